/*
 * Shows either a swipeable gallery of a display item's photos or one freshly taken photo, picked
 * by the TAKEPHOTO_SHOWPHOTO extra that initData reads. In the gallery mode only photo states with
 * state 1 become pages, and tapping any page closes the screen. In the photo mode the image at
 * pathName is shown with retake and apply buttons. Retake launches the camera into a timestamped
 * file, and onActivityResult reloads pathName from it. Apply appends a new state 1 photo entry,
 * built from pathName and mLocationBean, to mDisplayItemInfo, then hands both to DetailActivity
 * and finishes.
 */
package com.quarero.menuishopdisplay.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.callback.SlideImageClickCallBack;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.customview.CustomDialog;
import com.quarero.menuishopdisplay.customview.ImageLayout;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.LocationBean;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.FileUtil;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@ContentView(R.layout.activity_photoshow)
public class EditPhotoActivity extends BaseActivity{
	@ViewInject(R.id.iv_show)
	private ImageView ivShow;
	@ViewInject(R.id.photoViewpage)
	private ViewPager mViewPager;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout llBottom;
	@ViewInject(R.id.tv_again)
	private TextView tvTakePhotoAgain;
	@ViewInject(R.id.tv_apply)
	private TextView tvApply;
	
	private SlideImageAdapter mAdapter;
	private DisplayItemInfo mDisplayItemInfo;
	private LocationBean mLocationBean;
	
	
	/**
	 * Mode string from the launching intent; a value equal to neither SHOW_PHOTO nor TAKE_PHOTO
	 * leaves every view as the layout defines it.
	 */
	private String takephoto_showphoto ="";
	private boolean isEditAble;
	/**
	 * Compared with PhotoState.getState(): state 1 entries are the ones shown and the ones apply
	 * creates, and a state 0 entry is dropped when the list reaches five.
	 */
	private final static int TAKE_PHOTO_MODE = 0;
	private final static int DELETE_PHOTO_MODE = 1;
	private String prefix = "IMG_";
	private String suffix = ".png";
	/**
	 * Set by takePhotos and read back in onActivityResult, so both must see the same value for one
	 * capture.
	 */
	private String imageName = "";
	/**
	 * Comes from the intent in photo mode or from a successful capture, and becomes the new
	 * entry's local path on apply.
	 */
	private String pathName = "";
	private static final int REQ_CAMERA = 1;
	/**
	 * Index into the filtered list of visible photos, not into the item's full list.
	 */
	private int gridItemPos;
	
	@Override
	protected void afterViewCreated() {
		initData();
	}
	
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		takephoto_showphoto = bundle.getString(Constants.TAKEPHOTO_SHOWPHOTO);
		isEditAble = bundle.getBoolean(Constants.IS_EDITABLE);
		if(Constants.SHOW_PHOTO.equals(takephoto_showphoto)){
			mDisplayItemInfo = (DisplayItemInfo) bundle.getSerializable(Constants.DISPLAY_ITEM_INFO);
			gridItemPos = bundle.getInt(Constants.GRID_ITEM_POS);
			ivShow.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.INVISIBLE);
			ArrayList<PhotoState> listPhotoState = mDisplayItemInfo.getListPhotoState();
			DisplayItemInfo kpiVisibleItem = new DisplayItemInfo();
			ArrayList<PhotoState> listVisiblePhotoStates = new ArrayList<PhotoState>();
			// Filtering happens before paging, so gridItemPos counts only visible photos: with
			// states 1, 0, 1 and position 1, the pager opens on the third stored entry.
			for(PhotoState state:listPhotoState){
				if(state.getState()==DELETE_PHOTO_MODE){
					listVisiblePhotoStates.add(state);
				}
			}
			kpiVisibleItem.setListPhotoState(listVisiblePhotoStates);
			setAdapter(kpiVisibleItem,gridItemPos);
		}else if(Constants.TAKE_PHOTO.equals(takephoto_showphoto)){
			pathName = bundle.getString(Constants.TAKEPHOTO_RESULT_PATH);
			mLocationBean = (LocationBean) bundle.getSerializable(Constants.CURRENT_LOCATIONBEAN);
			mDisplayItemInfo = (DisplayItemInfo) bundle.getSerializable(Constants.DISPLAY_ITEM_INFO);
			ivShow.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);
			Bitmap bm = BitmapUtil.getBitmapWithPath(pathName,3);
			ivShow.setImageBitmap(bm);
		}
	}
	
	@OnClick({R.id.tv_again})
	private void takePhotoAgain(View v){
		takePhotos();
	}
	
	@OnClick({R.id.tv_apply})
	private void takeApply(View v){
		if(isEditAble){
			// mLocationBean is set only by the photo-mode extra; when it is absent, the stored
			// current location, city and coordinates from preferences are used.
			if(mLocationBean!=null){
				IsRedirctToDetailActivity();
			}else{
				mLocationBean = new LocationBean();
				mLocationBean.setAddress(PreferencesUtil.getString(Constants.CURRENT_LOCATION));
				mLocationBean.setCity(PreferencesUtil.getString(Constants.CURRENT_CITY));
				mLocationBean.setLat(PreferencesUtil.getString(Constants.CURRENT_LAT));
				mLocationBean.setLng(PreferencesUtil.getString(Constants.CURRENT_LNG));
				IsRedirctToDetailActivity();
			}
		}else{
			showWarn();
		}
	}

	/**
	 * A single-button dialog; touches outside it don't close it.
	 */
	public void showWarn(){
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		builder.setTitle("当前时间段内不能进行KPI编辑处理");
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog=builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Builds every page view at once, one per photo state, and the adapter keeps them all for its
	 * lifetime.
	 */
	public void setAdapter(DisplayItemInfo info,int gridItemPos){
		ArrayList<View> listShowViews = new ArrayList<View>();
		ImageLayout layout = new ImageLayout(this);
		ArrayList<PhotoState> listPhotoStates = info.getListPhotoState();
		for(PhotoState state:listPhotoStates){
			View v = layout.getSlideImageLayout(state,new SlideImageClickCallBack() {
				
				@Override
				public void onSlideImageClickCallBack(View v) {
					finish();
				}
			});
			listShowViews.add(v);
		}
		mAdapter = new SlideImageAdapter(listShowViews);
		mViewPager.setAdapter(mAdapter);
		// The listener's callbacks are empty, so page changes have no side effects.
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mViewPager.setCurrentItem(gridItemPos);
    }
	

	@SuppressLint("SimpleDateFormat") 
	private void takePhotos(){
		Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Names have one-second resolution, so two captures within the same second produce the
		// same name.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd_HHmmss");
		imageName = prefix + formater.format(new Date(System.currentTimeMillis())) + suffix;
		// The camera writes to this file, but the result handler reads the photo back from
		// TAKE_PHOTOS_STORED_PATH joined with imageName.
		takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.isCreatedFile(imageName)));
		startActivityForResult(takeIntent, REQ_CAMERA);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CAMERA:
				// Only RESULT_OK is handled; a cancelled capture keeps the previous pathName and
				// image.
				switch (resultCode) {
				case RESULT_OK:
					pathName = Constants.TAKE_PHOTOS_STORED_PATH + File.separator + imageName;
					Bitmap bm = BitmapUtil.getBitmapWithPath(pathName,3);
					ivShow.setImageBitmap(bm);
					break;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Pages are the prebuilt views themselves, so each view serves as its own key and
	 * isViewFromObject compares by identity.
	 */
	private class SlideImageAdapter extends PagerAdapter{
		
		private ArrayList<View> listShowViews;
	    
	    public SlideImageAdapter(ArrayList<View> showViews){
	    	this.listShowViews = showViews;
	    }
	    
		@Override
		public int getCount() {
			return listShowViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * Removes by position from the same list that instantiateItem adds from, so positions must
		 * not shift while the pager is attached.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(listShowViews.get(position));
		}

		@Override
		@SuppressWarnings("deprecation")
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(listShowViews.get(position));
			return listShowViews.get(position);
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		/**
		 * No pager state is saved, so the current page is not restored after recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void finishUpdate(View container) {
			
		}

	}
	
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int currentPos) {
		}
	}


	/**
	 * Needs mDisplayItemInfo and mLocationBean to be non-null. It mutates the item's photo list in
	 * place before passing the item on.
	 */
	public void IsRedirctToDetailActivity(){
		PhotoState state = new PhotoState();
		state.setPicUrl(null);
		state.setLocalPic(0);
		state.setLocalPath(pathName);
		state.setDeletedIndex(0);
		state.setState(DELETE_PHOTO_MODE);
		state.setPicId(null);
		state.setPicLat(mLocationBean.getLat());
		state.setPicLng(mLocationBean.getLng());
		state.setKpiId(mDisplayItemInfo.getKpiId());
		mDisplayItemInfo.getListPhotoState().add(state);
		// With five entries, drop the first entry in TAKE_PHOTO_MODE
		if(mDisplayItemInfo.getListPhotoState().size() == 5){
			// With four entries plus the new one the list holds five, and the first state 0 entry
			// is removed, leaving four. If there is no state 0 entry, five remain. The break stops
			// iteration right after the removal, so the loop never continues over a changed list.
			for(PhotoState photoState: mDisplayItemInfo.getListPhotoState()){
				if(photoState.getState() == TAKE_PHOTO_MODE){
					mDisplayItemInfo.getListPhotoState().remove(photoState);
					break;
				}
			}
		}
		Intent intent = new Intent(EditPhotoActivity.this, DetailActivity.class);
		intent.putExtra(Constants.EDIT_DISPLAY_INFO, mDisplayItemInfo);
		intent.putExtra(Constants.IS_FROM_TAKEPHOTO_MODE, true);
		intent.putExtra(Constants.LOCATION_FROM_TAKEPHOTO_MODE, mLocationBean);
		EditPhotoActivity.this.startActivity(intent);
		this.finish();
	}
	
	/**
	 * Back closes the screen without opening DetailActivity, so the photo is not added.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
