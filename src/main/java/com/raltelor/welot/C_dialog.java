/*
 * Shows a dialog whose only content is an image view carrying a frame animation, which is started
 * when the dialog shows and stopped when it is dismissed.
 */
package com.raltelor.welot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Waiting dialog shown while a request to the server is under way.
 */
public class C_dialog extends Dialog {

	private ImageView img;
	private AnimationDrawable animation;

	public C_dialog(final Context context, int theme) {
		super(context, theme);
		img = new ImageView(context);
		img.setBackgroundResource(R.drawable.espera);
		// The cast requires R.drawable.espera to be an animation drawable. Any other kind of
		// drawable throws ClassCastException here, during construction.
		animation = (AnimationDrawable) img.getBackground();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
