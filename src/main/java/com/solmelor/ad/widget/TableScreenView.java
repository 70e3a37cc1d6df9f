/*
 * Builds the view tree for a centred, square ad popup shown in a Dialog: a full-screen mask
 * holding a close button and an image view. The image view shows a bundled bitmap and is handed to
 * ImageLoader with the entity's mdpi image URL. Clicks and the back key report a code to the
 * AdListener: 2 for a mask tap, 1 for the close button and 0 for back. Tapping the image starts
 * DownAppUtil for the entity. A dismiss listener on the dialog detaches every collected view from
 * its parent.
 */
package com.solmelor.ad.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmelor.ad.Abstractlistener.AdListener;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.image.ImageLoader;
import com.solmelor.ad.util.DownAppUtil;
import com.solmelor.ad.util.ResourceUtil;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.base.JSONParseLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class TableScreenView {

	private HashMap<Integer,Boolean> isShowMap = new HashMap<Integer,Boolean>();
	CusWebView web;
	private Context context;
	public TableScreenView(Context context) {
		super();
		this.context = context;
	}
    float realScale = 0;
	
	
	/**
	 * Returns null for a null entity, otherwise the mask. The context parameter is used
	 * throughout, not the field. With a null dialog, no dismiss or key listener is set, the close
	 * button only notifies the listener, and mask taps do nothing.
	 */
	@SuppressLint("NewApi")
	public View getTableScreenView(final AdEntity entity,final AdListener adLintener,final Dialog dialog, final Context context){
		if(entity == null){
			return null;
		}
		 // Holds the views that the dismiss listener later detaches: the close button, the image,
		 // its frame and the mask.
		 final ArrayList<View> view_list = new ArrayList<View>();
		
		RelativeLayout mask = new RelativeLayout(context);
		RelativeLayout.LayoutParams mask_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mask.setLayoutParams(mask_params);
		mask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null){
					// AdWindowsManager's isCancle() decides whether a mask tap closes the dialog;
					// the listener gets code 2 either way.
					if(AdWindowsManager.getInstance().isCancle()){
						dialog.cancel();
					}
					if(adLintener !=null){
						// 强制关闭 
						adLintener.adCloseDialog(2);
					}
				}
			}
		});
		realScale=ResourceUtil.getRealScale(570, 570, context);
    	RelativeLayout view = new RelativeLayout(context);
    	int rootW = ResourceUtil.getRealSize(realScale,570);
    	int rootH = ResourceUtil.getRealSize(realScale,570);
		RelativeLayout.LayoutParams view_params = new RelativeLayout.LayoutParams(rootW,rootH);
		// The margins centre the square on the screen size held by ScreenAdapterUtil.
		view_params.setMargins((ScreenAdapterUtil.width - rootW)/2, (ScreenAdapterUtil.height - rootH)/2, 0, 0);
		view.setLayoutParams(view_params);
		
		try {
			RelativeLayout view_bg = new RelativeLayout(context);
			RelativeLayout.LayoutParams view_bg_params = new RelativeLayout.LayoutParams(ResourceUtil.getRealSize(realScale,532),ResourceUtil.getRealSize(realScale,532));
			view_bg_params.setMargins(0, ResourceUtil.getRealSize(realScale,30), 0, 0);
			view_bg.setLayoutParams(view_bg_params);
			
			ImageView view_close = new ImageView(context);
			int closeSize = ResourceUtil.getRealSize(realScale,61);
			RelativeLayout.LayoutParams view_close_params = new RelativeLayout.LayoutParams(closeSize,closeSize);
			// The left margin is the frame width minus half the button's size, which with unscaled
			// numbers is 532-30=502, so the button straddles the frame's right edge. Its top
			// margin of 0, against the frame's 30, makes it straddle the top edge as well.
			view_close_params.setMargins(ResourceUtil.getRealSize(realScale,532) - closeSize/2, 0,0,0);
			view_close.setLayoutParams(view_close_params);
			view_close.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(context, "image/poster_close.png"));
			view_list.add(view_close);
			
			view_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(dialog != null){
						dialog.cancel();
					}
					if(adLintener !=null){
						adLintener.adCloseDialog(1);
					}
				
				}
			});
			
			if (dialog != null) dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					try {
						for (int i = 0; i < view_list.size(); i++) {
							View view = view_list.get(i);
							if (view != null) {
								view.setBackgroundDrawable(null);
								ViewGroup group = (ViewGroup) view.getParent();
								if (group != null) {
									group.removeView(view);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			});
			if (dialog != null) dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					// Only ACTION_DOWN of the back key is reported. Returning false leaves the
					// dialog's own back handling to run.
					if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (adLintener != null) {
							// 返回键取消
							adLintener.adCloseDialog(0);
						}
					}
					return false;
				}
			});
			ImageView content_img = new ImageView(context);
			RelativeLayout.LayoutParams content_img_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			content_img.setLayoutParams(content_img_params);
			content_img.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(context, "image/boyaa_ad_act_bg.png"));
			
	
			
			content_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DownAppUtil.startDown(entity, context, true);

				}
			});
			ImageLoader loader = ImageLoader.getInstance();
			loader.load(entity.getMdpiImageurl(), content_img);
			view_list.add(content_img);
			view_bg.addView(content_img);
			
			view.addView(view_bg);
			view.addView(view_close);
			
			view_list.add(view_bg);
			mask.addView(view);
			
			view_list.add(mask);

		} catch (Exception e) {
		}
		return mask;
	}
}
