package com.quarero.menuishopdisplay.callback;

import android.view.View;

/**
 * Single-method callback receiving the View of a clicked slide image.
 */
public interface SlideImageClickCallBack {
	public void onSlideImageClickCallBack(View view);
}
