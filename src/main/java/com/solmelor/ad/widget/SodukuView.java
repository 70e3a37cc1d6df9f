/*
 * Builds a grid ad popup for a list of ad entries and returns it as one view tree. The tree is a
 * full-screen mask holding a centred white rounded panel, with a close icon over the panel's
 * top-right corner and up to three rows of three ad cells. Each cell stacks a shade image, the ad
 * image, a download badge and a one-line name, and tapping it starts a download for its entry.
 * getSudokuView computes realScale, derives every pixel size from it and records the views it
 * creates in a list. The dialog's dismiss listener later walks that list to detach them, while the
 * close icon and the mask cancel the dialog.
 */
package com.solmelor.ad.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.List;

/**
 * 矩阵View 一页九个
 */
public class SodukuView {
	private HashMap<Integer, Boolean> isShowMap = new HashMap<Integer, Boolean>();
	/**
	 * Set by the constructor; getSudokuView takes its own context parameter, which shadows this
	 * field inside that method, so building uses the argument and not this value.
	 */
	private Context context;
	CusWebView web;

	public SodukuView(Context context) {
		this.context = context;
	}

	/**
	 * Overwritten at the start of every getSudokuView call and then read for every size in that
	 * call, so all sizes of one grid share one scale; after a call it keeps that call's value.
	 */
	float realScale = 0;

	/**
	 * 返回 九宫格广告的View
	 */

	public View getSudokuView(final List<AdEntity> list,
			final AdListener adLintener, final Dialog dialog,
			final Context context) {

		// Collects the views that the dismiss listener clears and detaches; entries are added in
		// creation order, with the mask added last.
		final ArrayList<View> view_list = new ArrayList<View>();

		// 最底层 布局
		final RelativeLayout mask = new RelativeLayout(context);
		// The mask fills its parent, so any tap outside the inner panel lands on it.
		RelativeLayout.LayoutParams mask_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mask.setLayoutParams(mask_params);
		// Taps that reach the mask close the dialog only when the manager's isCancle() returns
		// true; otherwise outside taps do nothing.
		mask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The null check allows the view to be built without a dialog, in which case mask
				// taps never cancel anything.
				if (dialog != null && AdWindowsManager.getInstance().isCancle()) {
					dialog.cancel();
				}

			}
		});
		// Design size of the whole popup, including the 30-unit overhang the close icon needs: 580
		// + 30 wide and 682 + 30 high, matching the panel size and its 30-unit top margin below.
		int target_width = 610;
		int target_height = 712;

		// The scale is taken from the design height and width together; each size below goes
		// through getRealSize with the same scale, so the popup keeps its proportions.
		realScale = ResourceUtil.getRealScale(target_height, target_width,
				context);
		int real_width = ResourceUtil.getRealSize(realScale, target_width);
		int real_height = ResourceUtil.getRealSize(realScale, target_height);

		RelativeLayout view = new RelativeLayout(context);
		RelativeLayout.LayoutParams view_params = new RelativeLayout.LayoutParams(
				real_width, real_height);
		// Centres the popup with left and top margins of half the spare screen space; for example,
		// a screen width of 1080 and a real_width of 610 give a left margin of (1080 - 610) / 2 =
		// 235.
		view_params.setMargins((ScreenAdapterUtil.width - real_width) / 2,
				(ScreenAdapterUtil.height - real_height) / 2, 0, 0);
		view.setLayoutParams(view_params);

		try {

			// Panel size in design units; with the 30-unit top margin it fills the lower-left part
			// of the 610 by 712 box, leaving room on the top and right for half of the close icon.
			int bg_width = ResourceUtil.getRealSize(realScale, 580);
			int bg_height = ResourceUtil.getRealSize(realScale, 682);

			// 大容器布局
			LinearLayout sudoku_bg = new LinearLayout(context);
			RelativeLayout.LayoutParams sudoku_bg_params = new RelativeLayout.LayoutParams(
					bg_width, bg_height);
			// The 30-unit top margin equals half of the 60-unit close icon, so the icon's centre
			// sits on the panel's top edge.
			sudoku_bg_params.setMargins(0,
					ResourceUtil.getRealSize(realScale, 30), 0, 0);

			sudoku_bg.setLayoutParams(sudoku_bg_params);
			sudoku_bg.setOrientation(LinearLayout.VERTICAL);
			// A GradientDrawable serves as the panel background to give it a white fill with
			// rounded corners.
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.WHITE); // 设定颜色
			// The radius of 10 is passed as is and not through getRealSize, so the corner rounding
			// does not scale with the panel.
			gd.setCornerRadius(10); // 边框圆角弧率
			sudoku_bg.setBackgroundDrawable(gd);

			// 叉叉
			int sudoku_close_width = ResourceUtil.getRealSize(realScale, 60);

			final ImageView sudoku_close = new ImageView(context);
			RelativeLayout.LayoutParams sudoku_close_params = new RelativeLayout.LayoutParams(
					sudoku_close_width, sudoku_close_width);
			// Left margin of 580 minus half the icon width puts the icon's centre on the panel's
			// right edge; with the top margin of 0 and the panel starting 30 lower, the icon
			// straddles the panel's top-right corner.
			sudoku_close_params.setMargins(
					ResourceUtil.getRealSize(realScale, 580)
							- sudoku_close_width / 2, 0, 0, 0);
			sudoku_close.setLayoutParams(sudoku_close_params);
			sudoku_close.setImageBitmap(ResourceUtil.getImageFromAssetsFile(
					context, "image/poster_close.png"));
			// Tracked so the dismiss listener detaches the close icon along with the other views.
			view_list.add(sudoku_close);
			// Unlike the mask, the close icon cancels the dialog unconditionally whenever one was
			// given, and then reports the close to the listener.
			sudoku_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.cancel();
					}
					if (adLintener != null) {
						// Called even when dialog is null, so the listener learns of the close in
						// every case; the listener is only skipped when it is itself null.
						adLintener.adCloseDialog(1);
					}

				}
			});

			// Skipped for a null dialog, as the click handlers allow one. This call also replaces
			// any dismiss listener the dialog already had.
			if (dialog != null) dialog.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any exception while detaching is caught and ignored, so one failing view
					// stops the loop but never escapes from onDismiss.
					try {
						for (int i = 0; i < view_list.size(); i++) {
							View view = view_list.get(i);
							if (view != null) {
								// Clears each tracked view's background, then removes it from its
								// parent if it has one; views already detached are skipped by the
								// null parent check.
								view.setBackgroundDrawable(null);
								// Every parent in this tree is a ViewGroup, which makes the cast
								// hold for views built here.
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

			// One loader instance is used for all nine cells; each cell is given its image URL and
			// target view in the loop.
			ImageLoader loader = ImageLoader.getInstance();

			// Row and divider sizes in design units: a 530-wide row indented 40 fits inside the
			// 580-wide panel, and three 151-wide cells with two 35-unit gaps take 453 + 70 = 523
			// of those 530.
			int line_root_width = ResourceUtil.getRealSize(realScale, 530);
			int line_root_margin_left = ResourceUtil
					.getRealSize(realScale, 40);
			int line_root_margin_top = ResourceUtil.getRealSize(realScale, 30);
			int line_width = ResourceUtil.getRealSize(realScale, 497);
			int line_height = ResourceUtil.getRealSize(realScale, 2);

			// 矩阵第一行 LinearLayout
			LinearLayout first = new LinearLayout(context);
			LinearLayout.LayoutParams first_params = new LinearLayout.LayoutParams(
					line_root_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the first row carries a top margin; the second and third rows get their
			// vertical gap from the divider above them.
			first_params.setMargins(line_root_margin_left, line_root_margin_top,
					0, 0);
			first.setLayoutParams(first_params);
			first.setOrientation(LinearLayout.HORIZONTAL);

			ImageView first_line = new ImageView(context);
			LinearLayout.LayoutParams first_line_params = new LinearLayout.LayoutParams(
					line_width, line_height);
			// The divider has 30 units above and below it, which separates the rows it sits
			// between; its left margin matches the row indent.
			first_line_params.setMargins(line_root_margin_left,
					line_root_margin_top, 0, line_root_margin_top);
			first_line.setLayoutParams(first_line_params);
			first_line.setImageBitmap(ResourceUtil.getImageFromAssetsFile(
					context, "image/soduku_line.png"));
			view_list.add(first_line);

			// 矩阵第二行 LinearLayout
			LinearLayout second = new LinearLayout(context);
			LinearLayout.LayoutParams second_params = new LinearLayout.LayoutParams(
					line_root_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// No top margin here, because this row follows first_line, whose 30-unit bottom margin
			// already gives the gap.
			second_params.setMargins(line_root_margin_left, 0, 0, 0);
			second.setLayoutParams(second_params);
			second.setOrientation(LinearLayout.HORIZONTAL);

			// The second divider goes between the second and third rows and is only attached when
			// a third row exists.
			ImageView second_line = new ImageView(context);
			LinearLayout.LayoutParams second_line_params = new LinearLayout.LayoutParams(
					line_width, line_height);
			second_line_params.setMargins(line_root_margin_left,
					line_root_margin_top, 0, line_root_margin_top);
			second_line.setLayoutParams(second_line_params);
			second_line.setImageBitmap(ResourceUtil.getImageFromAssetsFile(
					context, "image/soduku_line.png"));
			view_list.add(second_line);

			// 矩阵第三行 LinearLayout
			LinearLayout third = new LinearLayout(context);
			LinearLayout.LayoutParams third_params = new LinearLayout.LayoutParams(
					line_root_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Like the second row, the third row relies on the divider above it for spacing.
			third_params.setMargins(line_root_margin_left, 0, 0, 0);
			third.setLayoutParams(third_params);
			third.setOrientation(LinearLayout.HORIZONTAL);

			// 默认图,阴影图,下载图
			Bitmap bitmaDefault = JSONParseLayout.getImageFromAssetsFile(
					context, "image/boyaa_ad_icon_defaut.png");
			Bitmap bitmashade = JSONParseLayout.getImageFromAssetsFile(context,
					"image/sudoku_shade.png");
			Bitmap bitmadownload = JSONParseLayout.getImageFromAssetsFile(
					context, "image/sudoku_download.png");

			// Cell width; the shade image uses the same width, while the ad image is a 130-unit
			// square.
			int root_width = ResourceUtil.getRealSize(realScale, 151);

			int shade_width = ResourceUtil.getRealSize(realScale, 151);
			int shade_height = ResourceUtil.getRealSize(realScale, 74);
			int shade_margin_left = ResourceUtil.getRealSize(realScale, 10);
			// The shade's top margin of 56 plus its height of 74 gives 130, so its bottom lines up
			// with the bottom of the 130-unit ad image.
			int shade_margin_top = ResourceUtil.getRealSize(realScale, 56);
			int img_width = ResourceUtil.getRealSize(realScale, 130);
			int download_width = ResourceUtil.getRealSize(realScale, 22);
			// The 22-unit download badge is placed at 118 by 118, so it sits over the lower-right
			// corner of the ad image and runs 10 units past it.
			int download_margin_left = ResourceUtil.getRealSize(realScale, 118);
			int download_margin_top = ResourceUtil.getRealSize(realScale, 118);

			JSONParseLayout jsonParseLayout = new JSONParseLayout(context);

			// Computed once through JSONParseLayout and applied to every cell's name label.
			float text_size = jsonParseLayout.getTextSize("10|auto");

			// Horizontal gap placed before the second and third cell of each row; the first cell
			// of a row has none, so it starts at the row's own indent.
			int margin_left = ResourceUtil.getRealSize(realScale, 35);

			// The list index picks both the cell's grid position and its row: indices 0 to 2 go
			// into first, 3 to 5 into second and 6 to 8 into third. Entries after index 8 match no
			// branch and get no cell, and a null list throws here and is caught below.
			for (int i = 0; i < list.size(); i++) {
				AdEntity adEntity = list.get(i);
				// First cell of the first row, with no left margin.
				if (i == 0) {
					LinearLayout one = new LinearLayout(context);
					LinearLayout.LayoutParams one_params = new LinearLayout.LayoutParams(
							root_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					one.setLayoutParams(one_params);
					one.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout one_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams one_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					one_relative.setLayoutParams(one_relative_params);

					ImageView img_shade = new ImageView(context);
					RelativeLayout.LayoutParams img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					img_shade.setLayoutParams(img_shade_params);
					img_shade.setImageBitmap(bitmashade);
					view_list.add(img_shade);

					ImageView one_img = new ImageView(context);
					RelativeLayout.LayoutParams one_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					one_img.setLayoutParams(one_img_params);
					// The default icon is set before the load call, so the cell has an image
					// whatever the loader does with the URL.
					one_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(0).getMdpiImageurl(), one_img);
					view_list.add(one_img);

					ImageView one_download = new ImageView(context);
					RelativeLayout.LayoutParams one_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					one_download_params
							.setMargins(download_margin_left,
									download_margin_top, 0, 0);
					one_download.setLayoutParams(one_download_params);
					one_download.setImageBitmap(bitmadownload);
					view_list.add(one_download);

					TextView one_text = new TextView(context);
					LinearLayout.LayoutParams one_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					one_text_params.gravity = Gravity.CENTER;
					one_text.setLayoutParams(one_text_params);
					one_text.setText(list.get(0).getName());
					one_text.setSingleLine();
					one_text.setTextColor(Color.BLACK);
					one_text.setTextSize(text_size);

					// RelativeLayout draws children in the order they are added, so the shade is
					// drawn first, the ad image over it and the download badge on top.
					one_relative.addView(img_shade);
					one_relative.addView(one_img);
					one_relative.addView(one_download);
					one.addView(one_relative);
					one.addView(one_text);
					first.addView(one);

					// The list index is stored as the view id so the shared click code can find
					// the entry; ids 0 to 8 come from i.
					one.setId(i);
					one.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Looks up the entry by the tapped view's id in the same list that was
							// passed in, and starts its download through DownAppUtil.
							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				} else if (i == 1) {
					// Second cell of the first row, offset by margin_left from the first cell.
					LinearLayout two = new LinearLayout(context);
					LinearLayout.LayoutParams two_params = new LinearLayout.LayoutParams(
							root_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					two_params.setMargins(margin_left, 0, 0, 0);
					two.setLayoutParams(two_params);
					two.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout two_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams two_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					two_relative.setLayoutParams(two_relative_params);

					ImageView two_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams two_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					two_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					two_img_shade.setLayoutParams(two_img_shade_params);
					two_img_shade.setImageBitmap(bitmashade);
					view_list.add(two_img_shade);

					ImageView two_img = new ImageView(context);
					RelativeLayout.LayoutParams two_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					two_img.setLayoutParams(two_img_params);
					two_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(1).getMdpiImageurl(), two_img);
					view_list.add(two_img);

					ImageView two_download = new ImageView(context);
					RelativeLayout.LayoutParams two_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					two_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					two_download.setLayoutParams(two_download_params);
					two_download.setImageBitmap(bitmadownload);
					view_list.add(two_download);

					TextView two_text = new TextView(context);
					LinearLayout.LayoutParams two_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					two_text_params.gravity = Gravity.CENTER;
					two_text.setLayoutParams(two_text_params);
					two_text.setText(list.get(1).getName());
					two_text.setSingleLine();
					two_text.setTextColor(Color.BLACK);
					two_text.setTextSize(text_size);

					two_relative.addView(two_img_shade);
					two_relative.addView(two_img);
					two_relative.addView(two_download);
					two.addView(two_relative);
					two.addView(two_text);
					first.addView(two);

					two.setId(i);
					two.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				} else if (i == 2) {
					// Third cell of the first row, built like the second.
					LinearLayout three = new LinearLayout(context);
					LinearLayout.LayoutParams three_params = new LinearLayout.LayoutParams(
							root_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					three_params.setMargins(margin_left, 0, 0, 0);
					three.setLayoutParams(three_params);
					three.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout three_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams three_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					three_relative.setLayoutParams(three_relative_params);

					ImageView three_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams three_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					three_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					three_img_shade.setLayoutParams(three_img_shade_params);
					three_img_shade.setImageBitmap(bitmashade);
					view_list.add(three_img_shade);

					ImageView three_img = new ImageView(context);
					RelativeLayout.LayoutParams three_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					three_img.setLayoutParams(three_img_params);
					three_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(2).getMdpiImageurl(), three_img);
					view_list.add(three_img);

					ImageView three_download = new ImageView(context);
					RelativeLayout.LayoutParams three_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					three_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					three_download.setLayoutParams(three_download_params);
					three_download.setImageBitmap(bitmadownload);
					view_list.add(three_download);

					TextView three_text = new TextView(context);
					LinearLayout.LayoutParams three_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					three_text_params.gravity = Gravity.CENTER;
					three_text.setLayoutParams(three_text_params);
					three_text.setText(list.get(2).getName());
					three_text.setSingleLine();
					three_text.setTextColor(Color.BLACK);
					three_text.setTextSize(text_size);

					three_relative.addView(three_img_shade);
					three_relative.addView(three_img);
					three_relative.addView(three_download);
					three.addView(three_relative);
					three.addView(three_text);
					first.addView(three);

					three.setId(i);
					three.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				} else if (i == 3) {
					// First cell of the second row; like index 0, it has no left margin.
					LinearLayout four = new LinearLayout(context);
					LinearLayout.LayoutParams four_params = new LinearLayout.LayoutParams(
							root_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					four.setLayoutParams(four_params);
					four.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout four_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams four_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					four_relative.setLayoutParams(four_relative_params);

					ImageView four_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams four_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					four_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					four_img_shade.setLayoutParams(four_img_shade_params);
					four_img_shade.setImageBitmap(bitmashade);
					view_list.add(four_img_shade);

					ImageView four_img = new ImageView(context);
					RelativeLayout.LayoutParams four_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					four_img.setLayoutParams(four_img_params);
					four_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(3).getMdpiImageurl(), four_img);
					view_list.add(four_img);

					ImageView four_download = new ImageView(context);
					RelativeLayout.LayoutParams four_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					four_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					four_download.setLayoutParams(four_download_params);
					four_download.setImageBitmap(bitmadownload);
					view_list.add(four_download);

					TextView four_text = new TextView(context);
					LinearLayout.LayoutParams four_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					four_text_params.gravity = Gravity.CENTER;
					four_text.setLayoutParams(four_text_params);
					four_text.setText(list.get(3).getName());
					four_text.setSingleLine();
					four_text.setTextColor(Color.BLACK);
					four_text.setTextSize(text_size);

					four_relative.addView(four_img_shade);
					four_relative.addView(four_img);
					four_relative.addView(four_download);
					four.addView(four_relative);
					four.addView(four_text);
					// Placed in the second row, which is only attached to the panel when the list
					// has more than three entries.
					second.addView(four);

					four.setId(i);
					four.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				} else if (i == 4) {

					// Middle cell of the second row, offset by margin_left.
					LinearLayout five = new LinearLayout(context);
					LinearLayout.LayoutParams five_params = new LinearLayout.LayoutParams(
							root_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					five_params.setMargins(margin_left, 0, 0, 0);
					five.setLayoutParams(five_params);
					five.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout five_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams five_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					five_relative.setLayoutParams(five_relative_params);

					ImageView five_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams five_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					five_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					five_img_shade.setLayoutParams(five_img_shade_params);
					five_img_shade.setImageBitmap(bitmashade);
					view_list.add(five_img_shade);

					ImageView five_img = new ImageView(context);
					RelativeLayout.LayoutParams five_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					five_img.setLayoutParams(five_img_params);
					five_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(4).getMdpiImageurl(), five_img);
					view_list.add(five_img);

					ImageView five_download = new ImageView(context);
					RelativeLayout.LayoutParams five_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					five_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					five_download.setLayoutParams(five_download_params);
					five_download.setImageBitmap(bitmadownload);
					view_list.add(five_download);

					TextView five_text = new TextView(context);
					LinearLayout.LayoutParams five_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					five_text_params.gravity = Gravity.CENTER;
					five_text.setLayoutParams(five_text_params);
					five_text.setText(list.get(4).getName());
					five_text.setSingleLine();
					five_text.setTextColor(Color.BLACK);
					five_text.setTextSize(text_size);

					five_relative.addView(five_img_shade);
					five_relative.addView(five_img);
					five_relative.addView(five_download);
					five.addView(five_relative);
					five.addView(five_text);
					second.addView(five);

					five.setId(i);
					five.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				} else if (i == 5) {
					// Last cell of the second row.
					LinearLayout six = new LinearLayout(context);
					LinearLayout.LayoutParams six_params = new LinearLayout.LayoutParams(
							root_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					six_params.setMargins(margin_left, 0, 0, 0);
					six.setLayoutParams(six_params);
					six.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout six_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams six_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					six_relative.setLayoutParams(six_relative_params);

					ImageView six_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams six_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					six_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					six_img_shade.setLayoutParams(six_img_shade_params);
					six_img_shade.setImageBitmap(bitmashade);
					view_list.add(six_img_shade);

					ImageView six_img = new ImageView(context);
					RelativeLayout.LayoutParams six_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					six_img.setLayoutParams(six_img_params);
					six_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(5).getMdpiImageurl(), six_img);
					view_list.add(six_img);

					ImageView six_download = new ImageView(context);
					RelativeLayout.LayoutParams six_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					six_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					six_download.setLayoutParams(six_download_params);
					six_download.setImageBitmap(bitmadownload);
					view_list.add(six_download);

					TextView six_text = new TextView(context);
					LinearLayout.LayoutParams six_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					six_text_params.gravity = Gravity.CENTER;
					six_text.setLayoutParams(six_text_params);
					six_text.setText(list.get(5).getName());
					six_text.setSingleLine();
					six_text.setTextColor(Color.BLACK);
					six_text.setTextSize(text_size);

					six_relative.addView(six_img_shade);
					six_relative.addView(six_img);
					six_relative.addView(six_download);
					six.addView(six_relative);
					six.addView(six_text);
					second.addView(six);

					six.setId(i);
					six.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				} else if (i == 6) {
					// First cell of the third row, with no left margin.
					LinearLayout seven = new LinearLayout(context);
					LinearLayout.LayoutParams seven_params = new LinearLayout.LayoutParams(
							root_width,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					seven.setLayoutParams(seven_params);
					seven.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout seven_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams seven_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					seven_relative.setLayoutParams(seven_relative_params);

					ImageView seven_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams seven_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					seven_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					seven_img_shade.setLayoutParams(seven_img_shade_params);
					seven_img_shade.setImageBitmap(bitmashade);
					view_list.add(seven_img_shade);

					ImageView seven_img = new ImageView(context);
					RelativeLayout.LayoutParams seven_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					seven_img.setLayoutParams(seven_img_params);
					seven_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(6).getMdpiImageurl(), seven_img);
					view_list.add(seven_img);

					ImageView seven_download = new ImageView(context);
					RelativeLayout.LayoutParams seven_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					seven_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					seven_download.setLayoutParams(seven_download_params);
					seven_download.setImageBitmap(bitmadownload);
					view_list.add(seven_download);

					TextView seven_text = new TextView(context);
					LinearLayout.LayoutParams seven_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					seven_text_params.gravity = Gravity.CENTER;
					seven_text.setLayoutParams(seven_text_params);
					seven_text.setText(list.get(6).getName());
					seven_text.setSingleLine();
					seven_text.setTextColor(Color.BLACK);
					seven_text.setTextSize(text_size);

					seven_relative.addView(seven_img_shade);
					seven_relative.addView(seven_img);
					seven_relative.addView(seven_download);
					seven.addView(seven_relative);
					seven.addView(seven_text);
					// The third row is only attached when the list has more than six entries, so
					// this cell shows only in that case.
					third.addView(seven);

					seven.setId(i);
					seven.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				} else if (i == 7) {
					// Middle cell of the third row.
					LinearLayout eight = new LinearLayout(context);
					LinearLayout.LayoutParams eight_params = new LinearLayout.LayoutParams(
							root_width,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					eight_params.setMargins(margin_left, 0, 0, 0);
					eight.setLayoutParams(eight_params);
					eight.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout eight_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams eight_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					eight_relative.setLayoutParams(eight_relative_params);

					ImageView eight_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams eight_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					eight_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					eight_img_shade.setLayoutParams(eight_img_shade_params);
					eight_img_shade.setImageBitmap(bitmashade);
					view_list.add(eight_img_shade);

					ImageView eight_img = new ImageView(context);
					RelativeLayout.LayoutParams eight_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					eight_img.setLayoutParams(eight_img_params);
					eight_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(7).getMdpiImageurl(), eight_img);
					view_list.add(eight_img);

					ImageView eight_download = new ImageView(context);
					RelativeLayout.LayoutParams eight_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					eight_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					eight_download.setLayoutParams(eight_download_params);
					eight_download.setImageBitmap(bitmadownload);
					view_list.add(eight_download);

					TextView eight_text = new TextView(context);
					LinearLayout.LayoutParams eight_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					eight_text_params.gravity = Gravity.CENTER;
					eight_text.setLayoutParams(eight_text_params);
					eight_text.setText(list.get(7).getName());
					eight_text.setSingleLine();
					eight_text.setTextColor(Color.BLACK);
					eight_text.setTextSize(text_size);

					eight_relative.addView(eight_img_shade);
					eight_relative.addView(eight_img);
					eight_relative.addView(eight_download);
					eight.addView(eight_relative);
					eight.addView(eight_text);
					third.addView(eight);

					eight.setId(i);
					eight.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				}

				// A separate if rather than another else if; since i cannot match any earlier
				// branch when it is 8, the result is the same.
				if (i == 8) {
					LinearLayout nine = new LinearLayout(context);
					LinearLayout.LayoutParams nine_params = new LinearLayout.LayoutParams(
							root_width,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					nine_params.setMargins(margin_left, 0, 0, 0);
					nine.setLayoutParams(nine_params);
					nine.setOrientation(LinearLayout.VERTICAL);

					RelativeLayout nine_relative = new RelativeLayout(context);
					RelativeLayout.LayoutParams nine_relative_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					nine_relative.setLayoutParams(nine_relative_params);

					ImageView nine_img_shade = new ImageView(context);
					RelativeLayout.LayoutParams nine_img_shade_params = new RelativeLayout.LayoutParams(
							shade_width, shade_height);
					nine_img_shade_params.setMargins(shade_margin_left,
							shade_margin_top, 0, 0);
					nine_img_shade.setLayoutParams(nine_img_shade_params);
					nine_img_shade.setImageBitmap(bitmashade);
					view_list.add(nine_img_shade);

					ImageView nine_img = new ImageView(context);
					RelativeLayout.LayoutParams nine_img_params = new RelativeLayout.LayoutParams(
							img_width, img_width);
					nine_img.setLayoutParams(nine_img_params);
					nine_img.setImageBitmap(bitmaDefault);
					loader.load(list.get(8).getMdpiImageurl(), nine_img);
					view_list.add(nine_img);

					ImageView nine_download = new ImageView(context);
					RelativeLayout.LayoutParams nine_download_params = new RelativeLayout.LayoutParams(
							download_width, download_width);
					nine_download_params.setMargins(download_margin_left,
							download_margin_top, 0, 0);
					nine_download.setLayoutParams(nine_download_params);
					nine_download.setImageBitmap(bitmadownload);
					view_list.add(nine_download);

					TextView nine_text = new TextView(context);
					LinearLayout.LayoutParams nine_text_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					nine_text_params.gravity = Gravity.CENTER;
					nine_text.setLayoutParams(nine_text_params);
					nine_text.setText(list.get(8).getName());
					nine_text.setSingleLine();
					nine_text.setTextColor(Color.BLACK);
					nine_text.setTextSize(text_size);

					nine_relative.addView(nine_img_shade);
					nine_relative.addView(nine_img);
					nine_relative.addView(nine_download);
					nine.addView(nine_relative);
					nine.addView(nine_text);
					// The ninth and last cell; any entries after this one never get a view.
					third.addView(nine);

					nine.setId(i);
					nine.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DownAppUtil.startDown(list.get(v.getId()), context,
									true);

						}
					});

				}

			}

			// Rows are attached only when they have cells; for example, 5 entries give first,
			// first_line and second, but neither second_line nor third, so there is no trailing
			// divider.
			if (list.size() > 0) {
				sudoku_bg.addView(first);
				sudoku_bg.addView(first_line);
			}
			// A list of 4 to 6 entries attaches second, and its last row stays partly empty when
			// the count is not 6.
			if (list.size() > 3) {
				sudoku_bg.addView(second);
			}

			// The second divider is attached together with the third row, so it only appears when
			// a row follows it.
			if (list.size() > 6) {
				sudoku_bg.addView(second_line);
				sudoku_bg.addView(third);
			}

			// The panel is added before the close icon, so the icon is drawn on top where they
			// overlap at the corner.
			view.addView(sudoku_bg);
			view.addView(sudoku_close);
			// Tracked so dismissal clears the panel's rounded background and detaches it from the
			// popup.
			view_list.add(sudoku_bg);

			// 拦截点击,避免点到内容区域时关闭弹窗
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}

			});

			// The popup box is only attached here, at the end of the try; if anything above
			// throws, the returned mask has no children but still handles taps as set up before
			// the try.
			mask.addView(view);
			view_list.add(mask);

		} catch (Exception e) {

			// Exceptions are only printed; the caller always gets the mask back and gets no error.
			e.printStackTrace();
		}

		// The mask is the root that the caller shows, with the panel, close icon and cells inside
		// it.
		return mask;

	}

}
