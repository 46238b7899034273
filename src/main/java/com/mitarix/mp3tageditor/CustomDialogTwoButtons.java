/*
 * A confirm-style dialog with a title, a message and two buttons; showDialog sets their texts and
 * the callback. showDialog fills the public fields before calling show(), because show() triggers
 * onCreate, which copies them into the layout's views. After show() it narrows the window to the
 * screen width minus 120 pixels. Each button click calls its TwoButtonDialogListener method and
 * then dismisses; the back key and outside touches are ignored.
 */
package com.mitarix.mp3tageditor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Custom dialog with two buttons
 */
public class CustomDialogTwoButtons extends AlertDialog implements android.view.View.OnClickListener {

	/**
	 * Read only in onCreate, so it and the other text fields must be set before the dialog is
	 * first shown.
	 */
	public String message;
	/** interface **/
	public TwoButtonDialogListener listener;

	/** title, positive & negative buttons text **/
	public String title, positiveText, negativeText;

	public CustomDialogTwoButtons(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * listener must not be null, because onClick calls it without a check.
	 */
	public static void showDialog(Context context, String message, String title, String positiveText, String negativeText, TwoButtonDialogListener listener) {
		CustomDialogTwoButtons dialog = new CustomDialogTwoButtons(context, R.style.CustomAlertStyle); 
		dialog.message = message;
		dialog.title = title;
		dialog.positiveText = positiveText;
		dialog.negativeText = negativeText;
		dialog.listener = listener;
		// Not cancelable and with an empty onBackPressed, so only the two buttons can close the
		// dialog.
		dialog.setCancelable(false);
		dialog.show();

		Rect displayRectangle = new Rect();

		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int sWidth = metrics.widthPixels;
		int sHeight = metrics.heightPixels;
		displayRectangle.left = 0; 
		displayRectangle.top = 0; 
		displayRectangle.right = sWidth; 
		displayRectangle.bottom = sHeight;

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The window attributes are copied and changed after show(), once the window exists.
		// Example: on a display 1080 pixels wide the dialog becomes 960 pixels wide.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = displayRectangle.width() - 120;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_two_buttons);
		setTitle(title);
		String text = title;
		TextView tv = (TextView) findViewById(R.id.customDialogTitle);
		if (tv != null) tv.setText(text);
		text = message;
		tv = (TextView) findViewById(R.id.textViewMessage);
		if (tv != null) tv.setText(text);
		text = positiveText;
		tv = (TextView) findViewById(R.id.buttonOk);
		if (tv != null) {
			tv.setText(text);
		}
		text = negativeText;
		tv = (TextView) findViewById(R.id.buttonCancel);
		if (tv != null) {
			tv.setText(text);
		}
		setCanceledOnTouchOutside(false);
		findViewById(R.id.buttonOk).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	@Override
	public final void onBackPressed() {
		// do nothing
	}

	@Override
	public void onClick(View view) {
		// The listener runs before dismiss, so it is called while the dialog is still showing.
		if (R.id.buttonOk == view.getId()) {
			listener.onFirstButtonClick();
			dismiss();
		} else if (R.id.buttonCancel == view.getId()) {
			listener.onSecondButtonClick();
			dismiss();
		}
	}

}
