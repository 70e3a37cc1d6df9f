/*
 * Builds the view for a page prompt: a vertical layout with a text field hinted by the JSON title,
 * then a row holding the confirm and cancel buttons. Builder collects the button labels and the
 * callback, and create reads the labels when it runs. The click listeners read callback at click
 * time, so a callback set after create is still used. Only the view is returned, and the buttons
 * dismiss nothing, so showing and closing it fall to the caller.
 */
package com.solmelor.window;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * 网页 prompt 的输入框：一个输入框与确定、取消两个按钮；JSON 的 "title" 作输入提示
 */
public class BoyaaInputDialog {

	/**
	 * CallBack receives the typed text, which may be empty; CancelBack reports the cancel button.
	 */
	public interface InputDialog {
		public void CallBack(String results);

		public void CancelBack();
	}

	public static class Builder {
		private final Context context;
		private final JSONObject obj;
		private String positiveText;
		private String negativeText;
		private InputDialog callback;

		public Builder(Context context, JSONObject obj) {
			this.context = context;
			this.obj = obj;
		}

		public void setPositiveButton(String text) {
			positiveText = text;
		}

		public void setNegativeButton(String text) {
			negativeText = text;
		}

		public void setCallback(InputDialog callback) {
			this.callback = callback;
		}

		public View create() {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(context);
			// optString gives an empty hint when title is missing.
			input.setHint(obj.optString("title"));
			layout.addView(input);

			LinearLayout buttons = new LinearLayout(context);
			Button positive = new Button(context);
			// A label never set is null, which the button shows as empty text.
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.CallBack(input.getText().toString());
					}
				}
			});
			Button negative = new Button(context);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.CancelBack();
					}
				}
			});
			buttons.addView(positive);
			buttons.addView(negative);
			layout.addView(buttons);
			return layout;
		}
	}
}
