/*
 * Shows a title-and-message alert whose positive button opens a fixed download page in another app
 * via ACTION_VIEW and whose negative button only dismisses it.
 */
package com.solmelor.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class WXConfirmDialog extends AlertDialog {
	public String _title;
	public String _content;
	private Context _context;
	public WXConfirmDialog(Context context) {
		super(context);
		_context = context;
	}
	
	public void set_title(String title) {
		_title = title;
	}
	
	public void set_content(String content) {
		_content = content;
	}
	
	/**
	 * show() never displays this dialog instance; it builds a new one from _context with _title
	 * and _content, so set both before calling it.
	 */
	@Override
	public void show() {
		new AlertDialog.Builder(_context).setTitle(_title).setMessage(_content).setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=&lang=zh_CN&check=false&t=w_down");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				_context.startActivity(intent);
				}
		}
				).setNegativeButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
