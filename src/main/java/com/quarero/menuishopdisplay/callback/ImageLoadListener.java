/*
 * Image-loader listener that keeps the library's empty callbacks for every event except failure,
 * where it logs the image URI and the failure type as an error.
 */
package com.quarero.menuishopdisplay.callback;

import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 网络图片加载监听，加载失败时记录日志
 */
public class ImageLoadListener extends SimpleImageLoadingListener {
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		LogUtils.e("图片加载失败: " + imageUri + " " + failReason.getType());
	}
}
