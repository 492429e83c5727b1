package com.raltelor.welot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * Waiting dialog shown while a request to the server is under way.
 */
public class C_dialog extends Dialog {

	private AnimationDrawable animation;

	public C_dialog(final Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		ImageView img = new ImageView(context);
		img.setBackgroundResource(R.drawable.espera);
		animation = (AnimationDrawable) img.getBackground();
		setContentView(img);
	}

	public void show() {
		super.show();
		animation.start();
	}

	public void dismiss() {
		super.dismiss();
		animation.stop();
	}
}
