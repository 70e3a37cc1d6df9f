package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BoyaaProgressDialog extends AlertDialog implements android.view.View.OnClickListener
{

  public interface onCancelListener
  {
    public abstract void onCancel();
  }

  private onCancelListener listener = null;
  private ImageView mImageView;
	private TextView mTipsView;
	private Context _context;
	private View view;
	private CharSequence mTitle;
	private AnimationDrawable animation;
    private Button loadingCancel;
	HashMap<String,HashMap<String, Integer>> _huodong_hashmap;
	

	private WeakReference<Activity> weaker; 
	
	public BoyaaProgressDialog(Activity context) {
		super(context);
		this._context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public void setOnCancelListener(onCancelListener cancelListener){
		this.listener = cancelListener;
	}

	public BoyaaProgressDialog(Activity context,HashMap<String,HashMap<String, Integer>> huodong_hashmap) {
		super(context);
		this._context = context;
		this._huodong_hashmap = huodong_hashmap;
		weaker = new WeakReference<Activity>(context);
	}

	public BoyaaProgressDialog(Activity context,CharSequence title,HashMap<String,HashMap<String, Integer>> huodong_hashmap) {
		super(context);
		this._context = context;
		this.mTitle = title;
		this._huodong_hashmap = huodong_hashmap;
		weaker = new WeakReference<Activity>(context);
	}

	public static BoyaaProgressDialog show(Activity context, CharSequence title) {
		BoyaaProgressDialog dialog = new BoyaaProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
		dialog.mTitle = title;
		dialog.show();
		return dialog;
	}

	public void show(){
		if(weaker.get()!=null && !weaker.get().isFinishing()){
			super.show();
		}
	}
	
	public void dismiss(){
		if(weaker.get()!=null && !weaker.get().isFinishing()){
			super.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 String json_path = "res/02/loading.json";
		 if(StaticParameter.screen_width <= 1280 && StaticParameter.screen_width > 860){
			json_path = "res/01/loading.json";
		 }else if(StaticParameter.screen_width <= 1920 && StaticParameter.screen_width > 1280){
			 json_path = "res/03/loading.json";
		 }
		 JSONParseLayout layout = new JSONParseLayout(_context);
		 view = layout.decodeJSONLayout(json_path);
		 ImageView layout_bg = (ImageView) ((RelativeLayout)view).getChildAt(0);
		 if(StaticParameter.loading_dialog_bg != 0){
			 layout_bg.setBackgroundResource(StaticParameter.loading_dialog_bg);
		 }
		 mImageView = (ImageView) ((RelativeLayout)view).getChildAt(1);
		 if(StaticParameter.loading_dialog_show != 0){
			 mImageView.setImageResource(StaticParameter.loading_dialog_show);
		 }
		 if(StaticParameter.loading_dialog_show_anim !=-1){
				AnimationExecuter.execute(_context, StaticParameter.loading_dialog_show_anim, mImageView, new AnimationExecuter.AnimSimpleListener(){
					@Override
					public void onAnimationEnd(Animation animation){
					}
				 });
		 }

		 loadingCancel = (Button) ((RelativeLayout)view).getChildAt(2);
		 if(StaticParameter.loading_button_bg != 0){
			 loadingCancel.setBackgroundResource(StaticParameter.loading_button_bg);
		 }
		 loadingCancel.setVisibility(StaticParameter.is_show_loading_cancel ? View.VISIBLE : View.GONE);
         loadingCancel.setOnClickListener(this);
		 setContentView(view);
    }

	public void setVisible(boolean flag){
		 view.setVisibility(flag ? View.VISIBLE : View.GONE);
		 mImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
		 if(mTipsView != null){
			 mTipsView.setVisibility(flag ? View.VISIBLE : View.GONE);
		 }
		 loadingCancel.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(animation!=null){
			animation.stop();
		}
		mImageView.clearAnimation();
		mImageView.setAnimation(null);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event. getRepeatCount() == 0) {
			cancelRequest();
			dismiss();
			if(listener!=null){
				listener.onCancel();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		cancelRequest();
		dismiss();
		if(listener!=null){
			listener.onCancel();
		}
	}
	
	private void cancelRequest() {
		if(StaticParameter.isHuodongWindow == true){
			HuodongPopuWindow huodong = (HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.HUODONG);
			if(huodong != null){//如果原来有获取数据的popupwindow则关掉
				huodong.close(StaticParameter.huodong_anim_out);
			}
			
		}else if(StaticParameter.isLeftHuodongWindow == true){
			LeftHuodongPopuWindow huodong = (LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.LEFT_HUODONG);
			if(huodong != null){//如果原来有获取数据的popupwindow则关掉
				huodong.close(StaticParameter.huodong_anim_out);
			}
			
		}else if(StaticParameter.isLeftRelatedHuodongWindow == true){
			LeftRelatedHuodongPopuWindow huodong = (LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.LEFT_RELATED_HUODONG);
			if(huodong != null){//如果原来有获取数据的popupwindow则关掉
				huodong.close(StaticParameter.huodong_anim_out);
			}
		} else{
			SubHuodongPopuWindow sub_huodong = (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.SUB_HUODONG);
			if(sub_huodong != null){//如果原来有获取数据的popupwindow则关掉
				sub_huodong.close(StaticParameter.huodong_anim_out);
			}
		}	
	}
}
