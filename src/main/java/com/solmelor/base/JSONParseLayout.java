/*
 * Builds Android views from a JSON description read from assets, and supplies drawables made from
 * asset images for the activity window. decodeJSONLayout reads and parses the file, then decode
 * walks it recursively. It makes one view per node, nests children only under RelativeLayout, and
 * gives every view RelativeLayout parameters whose sizes and margins come from getRealSize. All
 * loading goes through the static mContext, which only the constructor sets. An instance must
 * therefore be built before any drawable getter is called, including the static
 * getHuodongLayoutBG.
 */
package com.solmelor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmelor.ad.util.ResourceUtil;
import com.solmelor.data.StaticParameter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按 JSON 描述生成布局，并提供活动窗口的默认图片。
 * 尺寸写作 "N|auto"：N 为 1280x720 设计屏幕上的像素，带 auto 时按屏幕宽（axis 0）或高（axis 1）缩放。
 * 布局 JSON：{"type": "RelativeLayout" | "ImageView" | "Button", "width": "N|auto", "height": "N|auto",
 * "left": "N|auto", "top": "N|auto", "src": "assets 图片", "background": "#AARRGGBB", "text": "按钮文字",
 * "children": [...]}
 */
public class JSONParseLayout {
	/**
	 * Static, so every instance and the static getters share the context passed to the most
	 * recently constructed instance.
	 */
	private static Context mContext;

	public JSONParseLayout(Context context) {
		mContext = context;
	}

	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		return ResourceUtil.getImageFromAssetsFile(context, fileName);
	}

	/**
	 * Ratio of the current screen to the 1280x720 design size. For example, a screen 1920 wide
	 * gives 1.5 on axis 0, and any axis other than 0 uses the height.
	 */
	private static float getScale(int axis) {
		return axis == 0 ? StaticParameter.screen_width / 1280f : StaticParameter.screen_height / 720f;
	}

	/** 文字大小：按屏幕缩放；无法解析时为 StaticParameter.default_textsize */
	public float getTextSize(String value) {
		try {
			float size = Float.parseFloat(value.split("\\|")[0]);
			// Scaling by the smaller of the two ratios keeps text from outgrowing either axis. For
			// example, "14|auto" on a 1920x1080 screen gives 14 * min(1.5, 1.5) = 21, while "14"
			// stays 14.
			return value.endsWith("|auto") ? size * Math.min(getScale(0), getScale(1)) : size;
		} catch (NumberFormatException e) {
			return StaticParameter.default_textsize;
		}
	}

	/**
	 * Parses the number before the bar and, when the |auto suffix is present, scales it and
	 * truncates toward zero: "100|auto" on axis 0 of a screen 1920 wide gives 150. Unlike
	 * getTextSize, a value that is not a number throws NumberFormatException to the caller.
	 */
	public int getRealSize(String value, int axis) {
		float size = Float.parseFloat(value.split("\\|")[0]);
		return (int) (value.endsWith("|auto") ? size * getScale(axis) : size);
	}

	public int getMarginSize(String value, int axis) {
		return getRealSize(value, axis);
	}

	public View decodeJSONLayout(String assetPath) {
		// Any failure in reading, parsing or building is caught here, including one in a deeply
		// nested child or a bad colour string, so a broken layout yields null rather than a
		// partial view tree.
		try (InputStream in = mContext.getAssets().open(assetPath)) {
			return decode(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private View decode(JSONObject obj) throws Exception {
		String type = obj.getString("type");
		View view;
		if (type.equals("RelativeLayout")) {
			RelativeLayout group = new RelativeLayout(mContext);
			// Children are optional and are added in array order, so later siblings draw above
			// earlier ones.
			JSONArray children = obj.optJSONArray("children");
			for (int i = 0; children != null && i < children.length(); i++) {
				group.addView(decode(children.getJSONObject(i)));
			}
			view = group;
		} else if (type.equals("Button")) {
			Button button = new Button(mContext);
			button.setText(obj.optString("text"));
			view = button;
		} else {
			// Any type other than RelativeLayout or Button, including an unknown or misspelled
			// name, becomes an ImageView.
			ImageView image = new ImageView(mContext);
			if (obj.has("src")) {
				image.setImageBitmap(getImageFromAssetsFile(mContext, obj.getString("src")));
			}
			view = image;
		}
		if (obj.has("background")) {
			view.setBackgroundColor(Color.parseColor(obj.getString("background")));
		}
		// Width is scaled on axis 0 and height on axis 1, and a missing key means WRAP_CONTENT.
		// Only the left and top margins are set, each defaulting to "0", so a view is placed by
		// its offset from the parent's top-left corner.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				obj.has("width") ? getRealSize(obj.getString("width"), 0) : ViewGroup.LayoutParams.WRAP_CONTENT,
				obj.has("height") ? getRealSize(obj.getString("height"), 1) : ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(getMarginSize(obj.optString("left", "0"), 0), getMarginSize(obj.optString("top", "0"), 1), 0, 0);
		view.setLayoutParams(params);
		return view;
	}

	private static Drawable getAssetDrawable(String fileName) {
		return ResourceUtil.bitmapToDrawable(getImageFromAssetsFile(mContext, fileName));
	}

	/** 关闭按钮：按下与常态两张图 */
	public Drawable getCancelButton() {
		StateListDrawable drawable = new StateListDrawable();
		// The pressed state goes in first because StateListDrawable uses the first matching state
		// set, and the empty set added after it matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, getAssetDrawable("image/cancel_press.png"));
		drawable.addState(new int[0], getAssetDrawable("image/cancel.png"));
		return drawable;
	}

	public Drawable getSubHuodongLayoutBG() {
		return getAssetDrawable("image/subhuodong_bg.png");
	}

	public Drawable getHuodongLayoutTop() {
		return getAssetDrawable("image/huodong_top.png");
	}

	public static Drawable getHuodongLayoutBG() {
		return getAssetDrawable("image/huodong_bg.png");
	}
}
