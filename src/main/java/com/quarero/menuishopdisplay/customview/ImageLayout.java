/*
 * Builds one slide view: a LinearLayout holding a single center-cropped ImageView whose picture
 * comes either from a local file path or from a URL. getSlideImageLayout stores the click
 * callback, fetches the shared ImageLoader from MainApplication and builds display options that
 * use one placeholder drawable for loading, failure and an empty URI. Only then does it call
 * loadPhoto. The network branch of loadPhoto reads imageLoader and displayImageOptions, so that
 * branch depends on getSlideImageLayout having run first. Clicks on the image go to the stored
 * callback.
 */
package com.quarero.menuishopdisplay.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.callback.SlideImageClickCallBack;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLayout implements View.OnClickListener {

	/**
	 * Values compared with PhotoState.getLocalPic(); for any other value loadPhoto leaves the view
	 * unchanged.
	 */
	private static final int NET_PHOTO = 1;
	private static final int LOCAL_PHOTO = 0;
	/**
	 * Passed to BitmapUtil.getBitmapWithPath together with the local path.
	 */
	private static final int SCALE_SIZE = 5;

	private Context mContext;

	private DisplayImageOptions displayImageOptions;
	private ImageLoader imageLoader;
	private PhotoState mState;
	private SlideImageClickCallBack mCallBack;

	public ImageLayout(Context context) {
		this.mContext = context;
	}

	/**
	 * Leaves mContext null, but getSlideImageLayout needs a Context to create its views.
	 */
	public ImageLayout() {
	}

	public View getSlideImageLayout(final PhotoState state,
			SlideImageClickCallBack callBack) {

		// One instance is the click listener for every view it builds, and each call replaces this
		// field, so clicks on earlier views also reach the newest callback.
		this.mCallBack = callBack;
		LinearLayout imageLinerLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(imageLinerLayoutParames);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		imageLoader = MainApplication.getInstance().getImageLoader();
		// 显示图像设置
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_photo_default2)
				.showImageOnFail(R.drawable.icon_photo_default2)
				.showImageOnLoading(R.drawable.icon_photo_default2)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// Runs after imageLoader and displayImageOptions are set, because the network branch uses
		// both.
		loadPhoto(iv, state);

		imageLinerLayout.addView(iv);
		
		iv.setOnClickListener(this);

		return imageLinerLayout;
	}
	
	// 本地图片按路径缩放加载，网络图片交给ImageLoader加载
	public void loadPhoto(ImageView imageView, PhotoState state) {
		int isLocalPhoto = state.getLocalPic();
		if (LOCAL_PHOTO == isLocalPhoto) {
			Bitmap bp = BitmapUtil.getBitmapWithPath(state.getLocalPath(),
					SCALE_SIZE);
			// A local picture switches from CENTER_CROP to FIT_XY and is stretched to fill the
			// view.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bp);
		} else if (NET_PHOTO == isLocalPhoto) {
			String url = state.getPicUrl();
			imageLoader.displayImage(url, imageView, displayImageOptions);
		}
	}

	@Override
	public void onClick(View v) {
		mCallBack.onSlideImageClickCallBack(v);
	}

}
