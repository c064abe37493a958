/*
 * Previews a photo whose path arrives in the intent and lets the user retake it with the camera
 * app or accept it. A retake writes to a new timestamped file. On success the preview path is
 * rebuilt from TAKE_PHOTOS_STORED_PATH and the same name, so that directory must match where
 * FileUtil.isCreatedFile puts the file. Accepting returns whichever path was shown last.
 */
package com.quarero.menuishopdisplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.FileUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@ContentView (R.layout.activity_photodetailshow)
public class EditDetailPhotoActivity extends BaseActivity{
	
	@ViewInject (R.id.photoViewpage) 	private ViewPager mViewPager;
	private static final int REQ_CAMERA = 0x1;
	@ViewInject (R.id.iv_show) private ImageView ivShow;
	private String prefix = "IMG_";
	private String suffix = ".png";
	private String imageName = "";
	private String pathName = "";
	private static final int REQ_TAKEPHOTO = 0x3;
	private static final int RESULT_TAKEPHOTO = 0x4;
	@ViewInject (R.id.tv_again) private TextView tvTakePhotoAgain;
	@ViewInject (R.id.tv_apply) private TextView tvApply;
	@ViewInject (R.id.ll_bottom) private LinearLayout llBottom;
	
	@Override
	protected void afterViewCreated() {
		
		initData();
		
	}
	
	private void  initData(){
		mViewPager.setVisibility(View.GONE);
		ivShow.setVisibility(View.VISIBLE);
		pathName = getIntent().getStringExtra(Constants.TAKEPHOTO_RESULT_PATH);
		// Decoded through BitmapUtil with argument 3, the same call that onActivityResult uses for
		// retakes.
		Bitmap bm = BitmapUtil.getBitmapWithPath(pathName, 3);
		ivShow.setImageBitmap(bm);
	}

	@OnClick (R.id.tv_again) private void takephotoAgain(View v){
	    takePhotos();
	}
	
	private void takePhotos() {

		Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Names take the form IMG_yyyyMMdd_HHmmss.png, so two shots within the same second share a
		// name and the second overwrites the first.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd_HHmmss");
		imageName = prefix + formater.format(new Date(
				System.currentTimeMillis())) + suffix;
		takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtil.isCreatedFile(imageName)));

		startActivityForResult(takeIntent, REQ_CAMERA);

	}
	
	@OnClick (R.id.tv_apply) private void takePhotoApply(View v){
		Intent intent = new Intent();
		intent.putExtra(Constants.TAKEPHOTO_RESULT_PATH,pathName);
		// The result code is RESULT_TAKEPHOTO (4), not RESULT_OK, so the caller must check for
		// this value.
		setResult(RESULT_TAKEPHOTO, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the camera is cancelled, pathName and the preview keep the previous photo.
		if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
			
			pathName = Constants.TAKE_PHOTOS_STORED_PATH+File.separator+imageName;
			Bitmap bm = BitmapUtil.getBitmapWithPath(pathName, 3);
			ivShow.setImageBitmap(bm);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
