/*
 * Lets the user edit the description of one display item and manage its photos, then either upload
 * everything or save it on the device for later. afterViewCreated reads the item from the intent,
 * adds a take-photo tile when there are no photos, starts location and stores the photo list in
 * MainApplication. onResume reads that list back, may restore the tile, and rebuilds the grid.
 * Tapping the tile opens the camera and then EditDetailPhotoActivity, whose result adds a photo
 * entry stamped with the current coordinates. Submit posts the description first, and only after a
 * success status does MyHandler upload the pending photos one at a time; Submit later fetches a
 * server date and writes the description and pending photos to the local database. A photo is
 * pending when its localPic is 0 and its local path is non-empty, and static fields carry the
 * upload list, count and index from one upload callback to the next.
 */
package com.quarero.menuishopdisplay.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.adapter.DisplayDetailImageAdapter;
import com.quarero.menuishopdisplay.biz.GetDateBiz;
import com.quarero.menuishopdisplay.biz.UpdateDescriptionBiz;
import com.quarero.menuishopdisplay.biz.UpdatePicBiz;
import com.quarero.menuishopdisplay.callback.BaiduLocationCallBack;
import com.quarero.menuishopdisplay.callback.MyEditextListennerOld;
import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.callback.OnGridViewItemClickListener;
import com.quarero.menuishopdisplay.constant.Cache;
import com.quarero.menuishopdisplay.constant.Config;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.customview.CustomDialog;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.DateBean;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.LocationBean;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.model.Response;
import com.quarero.menuishopdisplay.model.UserInfo;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.CheckLocationUtil;
import com.quarero.menuishopdisplay.util.FileUtil;
import com.quarero.menuishopdisplay.util.NetUtils;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity serves as its own click listener, grid listener and location callback, registering
 * itself in onCreate-time setup through initGridViewData and initLocation.
 */
@ContentView(R.layout.activity_edit)
public class DetailActivity extends BaseActivity implements View.OnClickListener,
		OnGridViewItemClickListener, BaiduLocationCallBack {

	/**
	 * The two values PhotoState.getState is compared against: the tile that starts the camera, and
	 * a taken photo whose tap opens the delete screen.
	 */
	private static final int TAKE_PHOTO_MODE = 0x00;
	private static final int DELETE_PHOTO_MODE = 0x01;
	/**
	 * List size at which doRefreshDataInGridView drops the take-photo tile.
	 */
	private static final int IMAGES_COUNT_CONTROL = 5;

	private static final int MAX_LENGTH = 50;

	/**
	 * localPic value given to an entry after its upload succeeds, which takes it out of the
	 * pending set (pending means localPic == 0).
	 */
	private static final int NET_PHOTO = 1;
	/**
	 * REQ_CAMERA and REQ_TAKEPHOTO are request codes checked in onActivityResult; RESULT_TAKEPHOTO
	 * is the result code the photo editor must return for its path to be used.
	 */
	private static final int REQ_CAMERA = 1;
	private static final int REQ_TAKEPHOTO = 3;
	private static final int RESULT_TAKEPHOTO = 4;

	@ViewInject(R.id.root)
	private View mRootView;

	@ViewInject(R.id.ll_lastlocation)
	private LinearLayout llLastLocation;
	@ViewInject(R.id.tv_address)
	private TextView tvAddress;
	@ViewInject(R.id.tv_locationinfo)
	private TextView tvLocationInfo;

	@ViewInject(R.id.tv_cancel)
	private TextView tvCancel;
	@ViewInject(R.id.tv_submit)
	private TextView tvSubmit;
	@ViewInject(R.id.tv_submit_later)
	private TextView mTvSubmitLater;
	@ViewInject(R.id.tv_info)
	private TextView tvInfo;
	@ViewInject(R.id.et_info)
	private EditText etInfo;
	@ViewInject(R.id.ll_correct)
	private LinearLayout llCorrect;
	@ViewInject(R.id.ll_wrong)
	private LinearLayout llWrong;
	@ViewInject(R.id.gridview_detail)
	private GridView gridViewPic;

	/**
	 * The list behind the grid; after onResume the same object is held by MainApplication and by
	 * displayItemInfo.
	 */
	private ArrayList<PhotoState> listPhotoState;
	private DisplayDetailImageAdapter mAdapter;
	private MyEditextListennerOld mTextWatcher;

	private String kpi;
	private String detail;

	/**
	 * imageName is set in takePhotos before the camera starts and read again in onActivityResult,
	 * so it must keep its value between the two calls.
	 */
	private String prefix = "IMG_";
	private String suffix = ".png";

	private String imageName = "";
	private String pathName = "";

	/**
	 * Static, so every instance shares it; both submit paths show it, and each completion or
	 * failure callback dismisses it if it is still showing.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * MyHandler acts only on UPLOAD_DESCRIPTION_SUCCESS; any other what value falls to its default
	 * branch.
	 */
	private static final int UPLOAD_DESCRIPTION_SUCCESS = 1;
	private static final int UPLOAD_PIC_INSEQUENCE_SUCCESS = 2;
	private MyHandler mHandler = new MyHandler();

	private String kpiId = "";
	/**
	 * True after setup; cleared when the delete screen is opened, so the next onResume checks
	 * whether the take-photo tile must be restored.
	 */
	private static boolean isNeedAdjust = false;
	private DBManager dbManager;
	/**
	 * Pending entries captured by doUploadPhoto, with their count and the index of the upload in
	 * progress; they link each upload callback to the next.
	 */
	private static ArrayList<PhotoState> listPhotoStateNeeUpload;
	private static int UPLOAD_PIC_COUNTS = 0;
	private static int CURRENT_UPLOAD_PIC_INDEX = 0;

	private UserInfo userInfo;
	/**
	 * Static item under edit; checkHavePicUpload, doUploadPhoto and insertIntoDateBase all read
	 * the photo list from it.
	 */
	private static DisplayItemInfo displayItemInfo;
	
	@SuppressLint("NewApi")
	public boolean isValidContext() {
		return !isFinishing();
	}

	private LocationClient mLocationClient;
	private LocationBean mCurrentLocationBean;

	/**
	 * Returns true on the first pending entry; the take-photo tile never counts because its path
	 * is null, and uploaded entries do not because their localPic is NET_PHOTO.
	 */
	public boolean checkHavePicUpload() {
		boolean isHavePicUpload = false;
		ArrayList<PhotoState> listPhotoStates = displayItemInfo
				.getListPhotoState();
		for (PhotoState state : listPhotoStates) {
			int localPic = state.getLocalPic();
			String localPath = state.getLocalPath();
			if (localPic == 0 && localPath != null && !"".equals(localPath)) {
				isHavePicUpload = true;
				break;
			}
		}

		return isHavePicUpload;
	}

	/**
	 * Rebuilds the pending list with the same test as checkHavePicUpload and resets the index to 0
	 * before the first upload. It needs at least one pending entry, since doUploadPhotoTask reads
	 * index 0 at once; MyHandler calls it only after checkHavePicUpload returns true.
	 */
	public void doUploadPhoto() {
		ArrayList<PhotoState> listPhotoStates = displayItemInfo
				.getListPhotoState();
		listPhotoStateNeeUpload = new ArrayList<PhotoState>();
		for (PhotoState state : listPhotoStates) {
			int localPic = state.getLocalPic();
			String localPath = state.getLocalPath();
			if (localPic == 0 && localPath != null && !"".equals(localPath)) {
				listPhotoStateNeeUpload.add(state);
			}
		}
		UPLOAD_PIC_COUNTS = listPhotoStateNeeUpload.size();
		CURRENT_UPLOAD_PIC_INDEX = 0;
		doUploadPhotoTask();
	}

	/**
	 * Uploads the entry at CURRENT_UPLOAD_PIC_INDEX; the next upload starts only from this
	 * upload's success callback, so uploads never overlap.
	 */
	public void doUploadPhotoTask() {
		final PhotoState state = listPhotoStateNeeUpload
				.get(CURRENT_UPLOAD_PIC_INDEX);
		final UpdatePicBiz picBiz = new UpdatePicBiz();
		picBiz.setCallBack(new NetCallBack() {

			// Every list entry whose path equals the uploaded one is marked NET_PHOTO after its
			// path is passed to BitmapUtil.isDeletedSuccess, so a later Submit skips photos
			// already sent.
			public void takeSuccess(String response) {
				ArrayList<PhotoState> listPhotoStates = displayItemInfo
						.getListPhotoState();
				String localPath = state.getLocalPath();
				for (int index = 0; index < listPhotoStates.size(); index++) {
					PhotoState s = listPhotoStates.get(index);
					String path = s.getLocalPath();
					if (localPath != null && path != null) {
						if (localPath.equals(path)) {
							BitmapUtil.isDeletedSuccess(state.getLocalPath());
							s.setLocalPic(NET_PHOTO);
						}
					}
				}
				// With 3 pending photos the index goes 0, 1, 2; after the third success it is 3,
				// equal to the count, so the dialog closes and the activity finishes 1 s later.
				CURRENT_UPLOAD_PIC_INDEX++;
				if (CURRENT_UPLOAD_PIC_INDEX < UPLOAD_PIC_COUNTS) {
					doUploadPhotoTask();
				} else {
					if (isValidContext()) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Util.showToast("所有图片已经上传完毕");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								DetailActivity.this.finish();
							}
						}, 1000);
					}
				}
			}

			// The chain stops here and the index is not advanced. Photos already uploaded keep
			// NET_PHOTO, so pressing Submit again re-posts the description and uploads only the
			// rest.
			public void takeError(String response) {
				if (isValidContext()) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Util.showToast("上传图片发生失败,点击提交按钮重新提交");
				}
			}
		});
		// Values are read into finals before the thread starts, so the worker uses only these
		// locals and picBiz.
		final String path = state.getLocalPath();
		final String lat = state.getPicLat();
		final String lng = state.getPicLng();
		final String kpiId = state.getKpiId();
		new Thread() {
			public void run() {
				// Decoding, compressing and encoding run off the main thread; the bitmap is
				// recycled after doUpdatePic returns.
				Bitmap bp = BitmapUtil.getBitmapWithPath(path, 10);
				bp = BitmapUtil.compressImage(bp);
				String picUploadStr = BitmapUtil.convertBitmapToEncodedStr(bp);
				picBiz.doUpdatePic(Config.URL_POST_PIC, picUploadStr, kpiId, lat,
						lng);
				if (bp != null && !bp.isRecycled()) {
					bp.recycle();
				}
			};
		}.start();
	}

	@Override
	protected void afterViewCreated() {
		// The intent must carry EDIT_DISPLAY_INFO; kpiId, the photo list, the KPI name and the
		// detail text all come from it.
		displayItemInfo = (DisplayItemInfo) getIntent().getSerializableExtra(
				Constants.EDIT_DISPLAY_INFO);
		kpiId = displayItemInfo.getKpiId();
		listPhotoState = displayItemInfo.getListPhotoState();

		boolean isFromTakePhotoMode = getIntent().getBooleanExtra(
				Constants.IS_FROM_TAKEPHOTO_MODE, false);
		LocationBean locationBean = (LocationBean) getIntent()
				.getSerializableExtra(Constants.LOCATION_FROM_TAKEPHOTO_MODE);

		kpi = displayItemInfo.getKpi();
		detail = displayItemInfo.getDetail();

		tvCancel.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		mTvSubmitLater.setOnClickListener(this);

		// With no photos, the grid gets a single take-photo tile (TAKE_PHOTO_MODE, no path).
		// checkHavePicUpload never counts it because its path is null.
		if (listPhotoState == null || listPhotoState.isEmpty()) {
			listPhotoState = new ArrayList<PhotoState>();
			PhotoState state = new PhotoState();
			state.setState(TAKE_PHOTO_MODE);
			state.setDeletedIndex(0);
			state.setLocalPath(null);
			state.setLocalPic(0);
			state.setPicUrl(null);
			state.setPicId(null);
			state.setPicLat(null);
			state.setPicLng(null);
			listPhotoState.add(state);
		}

		initLocation();

		// onResume reads the list back from MainApplication, so it is stored there first. Setting
		// isNeedAdjust makes the first onResume skip the tile check, since the tile was just added
		// if it was needed.
		MainApplication.getInstance().setmListPhotoStates(listPhotoState);
		isNeedAdjust = true;
		showTakeLocationDetail(isFromTakePhotoMode, locationBean);

		// Null or empty names are shown unchanged; otherwise the three Util filters are applied in
		// this order before display.
		if (kpi != null && !"".equals(kpi)) {
			kpi = Util.getFilterStrKpi(kpi);
			kpi = Util.stringFilter(kpi);
			kpi = Util.ToDBC(kpi);
		}

		tvInfo.setText(kpi);
		etInfo.setText(detail);

		// 初始化数据库
		userInfo = new UserInfo();
		// DBManager gets the stored token, phone and password; the token is also written on each
		// KPI row saved by insertIntoDateBase.
		userInfo.setToken(PreferencesUtil.getString(Constants.USER_TOKEN));
		userInfo.setPhone(PreferencesUtil.getString(Constants.USER_PHONE));
		userInfo.setPassWord(PreferencesUtil.getString(Constants.USER_PWD));
		dbManager = new DBManager(getApplicationContext(), userInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MainApplication list replaces the field, so changes made to it while this screen was
		// hidden show up here.
		listPhotoState = MainApplication.getInstance().getmListPhotoStates();
		if (!isNeedAdjust) {
			boolean isHaveTakePhotoMode = false;
			for (PhotoState photoState : listPhotoState) {
				if (photoState.getState() == TAKE_PHOTO_MODE) {
					isHaveTakePhotoMode = true;
					break;
				}
			}
			// This runs only after returning from the delete screen, when isNeedAdjust is false.
			// If photos were removed and no take-photo tile is left, one is re-added. For example,
			// 3 photos and no tile become 3 photos plus a tile.
			if ((listPhotoState.isEmpty() || listPhotoState.size() < 4)
					&& !isHaveTakePhotoMode) {
				PhotoState state = new PhotoState();
				state.setState(TAKE_PHOTO_MODE);
				state.setDeletedIndex(0);
				state.setLocalPath(null);
				state.setLocalPic(0);
				state.setPicUrl(null);
				state.setPicId(null);
				state.setPicLat(null);
				state.setPicLng(null);
				listPhotoState.add(state);
			}
		}
		// Writing the list back keeps displayItemInfo in step with the grid for the pending-photo
		// checks.
		displayItemInfo.setListPhotoState(listPhotoState);
		initData();
	}

	public void initData() {
		// The watcher limits the text to MAX_LENGTH characters and is given this message.
		String msg = "您输入的内容不能超过50个字符";
		// initData runs on every resume; the text needs one watcher.
		if (mTextWatcher == null) {
			mTextWatcher = new MyEditextListennerOld(this, etInfo, MAX_LENGTH, msg);
			etInfo.addTextChangedListener(mTextWatcher);
		}
		initGridViewData();
	}

	/**
	 * A new adapter is built on each call rather than refreshing the old one; it is used by
	 * onResume and after each new photo.
	 */
	public void initGridViewData() {
		mAdapter = new DisplayDetailImageAdapter(this, listPhotoState,
				TAKE_PHOTO_MODE);
		gridViewPic.setAdapter(mAdapter);
		mAdapter.setmOnGridViewItemListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Submit sends the description first; photo upload starts only from MyHandler after a
			// success status.
			UpdateDescriptionBiz descBiz = new UpdateDescriptionBiz();
			descBiz.setCallBack(new NetCallBack() {
				// The status is checked before photos go up. A success message goes through
				// mHandler, whose handleMessage runs on the main thread where it was created; any
				// other status fails as an error does.
				@Override
				public void takeSuccess(String response) {
					Response baseResult = JSON.parseObject(response,
							Response.class);
					String code = baseResult.getStatus();
					if (Constants.RESULT_CODE_SUCCESS.equals(code)) {
						mHandler.sendEmptyMessage(UPLOAD_DESCRIPTION_SUCCESS);
					} else {
						takeError(response);
					}
				}

				@Override
				public void takeError(String response) {
					if (isValidContext()) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Util.showToast("上传描述失败");
					}
				}
			});
			// If the trimmed text contains emoji, the box gets the filtered text and nothing is
			// sent; the user must press Submit again.
			String desc = etInfo.getText().toString().trim();
			if (Util.containsEmoji(desc)) {
				Util.showToast("上传的字符不能包含Emoji表情符号");
				String desNew = Util.getFilterStr(desc);
				etInfo.setText(desNew);
				break;
			}
			descBiz.doUpdateDescription(Config.URL_POST_KPI, kpiId, desc);
			mProgressDialog = Util.showUploadDialog(this, false);
			break;

		// Confirming closes the dialog and finishes the activity 1 s later; choosing the other
		// button only closes the dialog.
		case R.id.tv_cancel:
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.stop(); // 停止定位服务
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("此操作不可恢复，请谨慎操作。");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									DetailActivity.this.finish();
								}
							}, 1000);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
			break;
		case R.id.tv_submit_later:
			// With no pending photos nothing is saved, not even the description.
			if (!checkHavePicUpload()) {
				Util.showToast("暂时还没有图片要缓存");
				break;
			}
			String desc2 = etInfo.getText().toString().trim();
			// The raw KPI name from the item is stored, not the filtered text shown in tvInfo.
			final String kpi_name = displayItemInfo.getKpi();
			if (Util.containsEmoji(desc2)) {
				Util.showToast("上传的字符不能包含Emoji表情符号");
				String desNew = Util.getFilterStr(desc2);
				etInfo.setText(desNew);
				break;
			}
			// A non-empty server date is put in Cache.dataCache before the local save; an empty or
			// missing date counts as a failure and closes the dialog.
			GetDateBiz biz = new GetDateBiz();
			biz.setCallBack(new NetCallBack() {
						@Override
						public void takeSuccess(String response) {
							DateBean bean = JSON.parseObject(response,
									DateBean.class);
							String date = bean.getToday();
							if (date != null && !"".equals(date)) {
								Cache.dataCache = date;
								insertIntoDateBase(kpiId, kpi_name, desc2);
							} else {
								Util.showToast("保存失败，请重试");
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}

						}

						@Override
						public void takeError(String response) {
							Util.showToast("保存失败，请重试");
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					});
			mProgressDialog = Util.showUploadDialog(this, false);
			biz.getDate();
			break;

		default:
			break;
		}
	}

	/**
	 * Upserts the description by kpi_id, then adds one picture row per pending photo; for example
	 * 2 pending photos give 2 addKpiPic calls. The one DBPicinfo is refilled for each photo before
	 * it is written.
	 */
	private void insertIntoDateBase(String kpi_id, String kpi_name,
			String desc) {
		KPI kpiNow = new KPI();
		kpiNow.setKpi_id(kpi_id);
		kpiNow.setName(kpi_name);
		kpiNow.setDescription(desc);
		kpiNow.setToken_id(userInfo.getToken());
		// No existing row for this kpi_id means insert; one or more means update.
		List<KPI> kpiList = dbManager.selectKPIDes(kpi_id);
		if (kpiList.size() == 0) {
			dbManager.addKpiDes(kpiNow);
		} else {
			dbManager.updateKPIDes(kpiNow);
		}
		ArrayList<PhotoState> listPhotoStates = displayItemInfo
				.getListPhotoState();
		listPhotoStateNeeUpload = new ArrayList<PhotoState>();
		for (PhotoState state : listPhotoStates) {
			int localPic = state.getLocalPic();
			String localPath = state.getLocalPath();
			if (localPic == 0 && localPath != null && !"".equals(localPath)) {
				listPhotoStateNeeUpload.add(state);
			}
		}
		int number = listPhotoStateNeeUpload.size();
		if (number > 0) {
			DBPicinfo dbPicinfo = new DBPicinfo();
			for (int i = 0; i < number; i++) {
				dbPicinfo.setKpi_id(kpi_id);
				dbPicinfo.setLat(listPhotoStateNeeUpload.get(i).getPicLat());
				dbPicinfo.setLng(listPhotoStateNeeUpload.get(i).getPicLng());
				Bitmap bp = BitmapUtil.getBitmapWithPath(listPhotoStateNeeUpload
						.get(i).getLocalPath(), 10);
				dbPicinfo.setPic_byte(BitmapUtil.getPicture(BitmapUtil
						.compressImage(bp)));
				dbManager.addKpiPic(dbPicinfo);
			}
			Util.showToast("本地保存成功");
			// The dialog is closed and the screen finished only inside the number > 0 branch.
			if (isValidContext()) {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				finish();
			}
		}
	}

	@Override
	public void onGridViewItemClick(PhotoState state, View view, int position,
			int gridItemPos) {
		// The camera tile needs a network connection and a current location that passes
		// CheckLocationUtil.checkLatLng; each failure shows a toast and returns.
		int currentState = state.getState();
		if (currentState == TAKE_PHOTO_MODE) {
			if (!NetUtils.isNetworkConnected(this)) {
				Util.showToast("当前无网络连接，请连接网络之后再进行使用");
				return;
			}

			if (mCurrentLocationBean == null) {
				Util.showToast("定位失败，暂时不能拍照，请重试");
				return;
			}

			if (!CheckLocationUtil.checkLatLng(mCurrentLocationBean)) {
				Util.showToast("定位失败，暂时不能拍照，请重试");
				return;
			}

			takePhotos();
		} else if (currentState == DELETE_PHOTO_MODE) {

			// Only photo entries (DELETE_PHOTO_MODE) are passed on, so the take-photo tile is left
			// out.
			// Clearing isNeedAdjust lets the next onResume restore the tile.
			ArrayList<PhotoState> listPhotoState = displayItemInfo
					.getListPhotoState();
			DisplayItemInfo info = new DisplayItemInfo();
			ArrayList<PhotoState> list = new ArrayList<PhotoState>();
			for (PhotoState s : listPhotoState) {
				int mode = s.getState();
				if (mode == DELETE_PHOTO_MODE) {
					list.add(s);
				}
			}
			info.setListPhotoState(list);
			Intent intent = new Intent(this, DeletePhotosActivity.class);
			intent.putExtra(Constants.DELETED_PHOTOS, info);
			// gridItemPos tells the delete screen which photo to show first.
			intent.putExtra(Constants.SHOW_PHOTO_INDEX, gridItemPos);
			startActivity(intent);
			isNeedAdjust = false;
		}
	}

	/**
	 * Required by OnGridViewItemClickListener; this screen does nothing with database picture
	 * clicks.
	 */
	@Override
	public void onGridViewItemClick(DBPicinfo picInfo, View view, int position,
			int gridItemPos) {
		
	}

	/**
	 * Saved database rows for this KPI plus the current list entries (the tile counts too) may
	 * total at most 4. For example 1 saved row plus 2 photos and the tile is 4 and allowed; 2
	 * saved rows give 5 and the capture is refused.
	 */
	private void takePhotos() {
		ArrayList<PhotoState> listPhotoStates = displayItemInfo.getListPhotoState();
		List<DBPicinfo> infoList = dbManager.selectKPIPic(kpiId);
		if ( infoList.size() + listPhotoStates.size() > 4) {
			Util.showToast("图片数量已达上限");
			return;
		}
		Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A name such as IMG_20240101_120000.png is built from the time; two shots in the same
		// second get the same name.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd_HHmmss");
		imageName = prefix + formater.format(new Date(System.currentTimeMillis()))
				+ suffix;
		// The camera writes to the file from FileUtil.isCreatedFile, while onActivityResult
		// rebuilds the path from TAKE_PHOTOS_STORED_PATH, so both must name the same directory.
		takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtil.isCreatedFile(imageName)));
		startActivityForResult(takeIntent, REQ_CAMERA);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The second branch accepts only the editor's custom RESULT_TAKEPHOTO code.
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			pathName = Constants.TAKE_PHOTOS_STORED_PATH + File.separator
					+ imageName;
			showTakePhotoResult(pathName);
		} else if (requestCode == REQ_TAKEPHOTO
				&& resultCode == RESULT_TAKEPHOTO) {
			// The path returned by the editor, not the camera path, is what gets added to the
			// grid.
			pathName = data.getStringExtra(Constants.TAKEPHOTO_RESULT_PATH);
			doRefreshDataInGridView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Passes the captured file to the editor; its result comes back to onActivityResult under
	 * REQ_TAKEPHOTO.
	 */
	public void showTakePhotoResult(String photoPath) {
		Intent intent = new Intent();
		intent.setClass(this, EditDetailPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.TAKEPHOTO_RESULT_PATH, photoPath);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_TAKEPHOTO);
	}

	public void doRefreshDataInGridView() {

		// With no live fix, the last location saved in preferences stamps the photo instead.
		if (mCurrentLocationBean == null) {
			mCurrentLocationBean = new LocationBean();
			mCurrentLocationBean.setAddress(PreferencesUtil
					.getString(Constants.CURRENT_LOCATION));
			mCurrentLocationBean.setCity(PreferencesUtil
					.getString(Constants.CURRENT_CITY));
			mCurrentLocationBean.setLat(PreferencesUtil
					.getString(Constants.CURRENT_LAT));
			mCurrentLocationBean.setLng(PreferencesUtil
					.getString(Constants.CURRENT_LNG));
		}

		PhotoState state = new PhotoState();
		state.setPicUrl(null);
		state.setLocalPic(0);
		state.setLocalPath(pathName);
		state.setDeletedIndex(0);
		state.setState(DELETE_PHOTO_MODE);
		state.setPicLat(mCurrentLocationBean.getLat());
		state.setPicLng(mCurrentLocationBean.getLng());
		state.setPicId(null);
		state.setKpiId(kpiId);
		listPhotoState.add(state);
		// A new photo has state DELETE_PHOTO_MODE, so tapping it opens the delete screen. Five
		// entries means four photos plus the take-photo tile, so the tile is dropped and four
		// becomes the cap. The break right after remove keeps the
		// for-each from iterating over a changed list.
		if (listPhotoState.size() == IMAGES_COUNT_CONTROL) {
			for (PhotoState photoState : listPhotoState) {
				if (photoState.getState() == TAKE_PHOTO_MODE) {
					listPhotoState.remove(photoState);
					break;
				}
			}
		}

		displayItemInfo.setListPhotoState(listPhotoState);
		initGridViewData();
		showLocationDetail();
	}

	/**
	 * A null fix leaves the previous location in place, so the last good fix stays in use.
	 */
	@Override
	public void onLocatedCityCallBack(LocationBean location) {
		if (location != null) {
			mCurrentLocationBean = location;// 获取所在城市成功
		} else {
			Util.showToast("定位失败，正在重新定位");
		}
	}

	/**
	 * Coordinates are shown longitude first, then latitude.
	 */
	private void showLocationDetail() {
		if (mCurrentLocationBean != null) {
			llLastLocation.setVisibility(View.VISIBLE);
			tvAddress.setText("拍摄于：" + mCurrentLocationBean.getAddress());
			String lng = mCurrentLocationBean.getLng();
			String lat = mCurrentLocationBean.getLat();
			tvLocationInfo.setText(lng + ", " + lat);
		}
	}

	private void showTakeLocationDetail(boolean isFromTakePhotoMode,
			LocationBean location) {
		if (isFromTakePhotoMode && location != null) {
			llLastLocation.setVisibility(View.VISIBLE);
			tvAddress.setText("拍摄于：" + location.getAddress());
			String lng = location.getLng();
			String lat = location.getLat();
			tvLocationInfo.setText(lng + ", " + lat);
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_DESCRIPTION_SUCCESS:
				if (checkHavePicUpload()) {
					doUploadPhoto();
				} else {
					if (isValidContext()) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Util.showToast("暂时还没有图片要上传");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								DetailActivity.this.finish();
							}
						}, 1000);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The client is shared through MainApplication; options are set before start, and this
	 * activity becomes the callback target, so fixes keep arriving every second until stop is
	 * called here or on cancel.
	 */
	private void initLocation() {
		mLocationClient = MainApplication.getInstance()
				.getBaiduLocationClient();
		// 定位参数设置
		initLocationParams();
		mLocationClient.start();// 启动定位
		MainApplication.getInstance().setBaiduLocationCallBack(this);
	}

	private void initLocationParams() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop(); // 停止定位服务
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
