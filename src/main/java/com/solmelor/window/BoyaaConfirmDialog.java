package com.solmelor.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BoyaaConfirmDialog extends AlertDialog {
	
    public static boolean is_showing = false;
    
    public String _title;
    public String _content;
	private Context _context;

	
	public BoyaaConfirmDialog(Context context) {
		super(context);
		_context = context ;
	}

	public void set_title(String title){
		this._title = title;
	}
	
	public void set_content(String content){
		this._content = content;
	}

	@Override
	public void show(){
        
       new AlertDialog.Builder(_context).
                       setTitle(_title)//设置对话框的标题  
                       .setMessage(_content)//设置对话框的内容  
                       //设置对话框的按钮  
                       .setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {  
                                     
                           @Override  
                           public void onClick(DialogInterface dialog, int which) {  
                        	   dialog.dismiss();
                        	   is_showing = false;
						}
                       }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                           @Override
                           public void onDismiss(DialogInterface dialog) {
                               is_showing = false;
                           }
                       }).show();  
       is_showing = true;
       
	}
}
