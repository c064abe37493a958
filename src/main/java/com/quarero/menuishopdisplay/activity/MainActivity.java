/*
 * Runs the main KPI screen: on each resume it loads the KPI list from the server, turns every KPI
 * into a row of photo slots, and shows the rows in a list beside a drawer of account actions.
 * Tapping a slot either opens the camera, after network, location and photo-count checks, or opens
 * EditPhotoActivity on the existing pictures. A camera result goes back to EditPhotoActivity with
 * the file path. The same server reply carries version data, which a worker thread uses to scrape
 * an apk link; MyHandler then shows one of two upgrade dialogs on the main thread. Activity fields
 * and static flags (displayInfos, currentEditPosition, imageName, mLocationBean, isEditAble) carry
 * state between these callbacks.
 */
package com.quarero.menuishopdisplay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.adapter.DisplayItemAdapter;
import com.quarero.menuishopdisplay.biz.UpdateKPIListBiz;
import com.quarero.menuishopdisplay.callback.BaiduLocationCallBack;
import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.callback.OnPassOnItemListener;
import com.quarero.menuishopdisplay.callback.OnProgressChangedListener;
import com.quarero.menuishopdisplay.constant.Config;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.customview.CustomDialog;
import com.quarero.menuishopdisplay.customview.DownloadApkDialog;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.KPIS;
import com.quarero.menuishopdisplay.model.LocationBean;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.model.PicInfo;
import com.quarero.menuishopdisplay.util.AppManager;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.CheckLocationUtil;
import com.quarero.menuishopdisplay.util.DownloadFileUtil;
import com.quarero.menuishopdisplay.util.FileUtil;
import com.quarero.menuishopdisplay.util.NetUtils;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements BaiduLocationCallBack,
		OnPassOnItemListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Updated only by MyDrawerLayouListener, so it stays right even when the drawer is opened or
	 * closed by a swipe rather than by showLeft.
	 */
	private boolean isShowingLeft;
	private LinearLayout mLeftView;
	/**
	 * Joined with a seconds timestamp and suffix into names of the form IMG_yyyyMMdd_HHmmss.png.
	 */
	private String prefix = "IMG_";
	private String suffix = ".png";
	private String imageName = "";
	private String pathName = "";
	/**
	 * Set just before the camera intent is started and cleared in onActivityResult.
	 */
	private boolean isTakePhoto;
	private String TAG = "MainActivity";
	/**
	 * KPI of the row whose add slot was tapped; takePhotos counts that KPI's stored pictures with
	 * it.
	 */
	private String kpiId;
	@ViewInject(R.id.ll_main)
	private LinearLayout llMain;
	@ViewInject(R.id.tv_chaoshi)
	private TextView tvChaoshi;
	@ViewInject(R.id.tv_username)
	private TextView tvUserName;
	@ViewInject(R.id.tv_useraddress)
	private TextView tvUserAddress;
	/**
	 * Static, and written by MyHandler with the date from the last successful load.
	 */
	@ViewInject(R.id.tv_warn)
	private static TextView tvWarn;
	@ViewInject(R.id.tv_sure)
	private TextView tvSure;
	@ViewInject(R.id.tv_userphone)
	private TextView tvUserPhone;
	@ViewInject(R.id.tv_userpwd)
	private TextView tvPassword;
	@ViewInject(R.id.iv_edit)
	private ImageView ivEdit;
	@ViewInject(R.id.iv_head)
	private ImageView ivHead;
	private static long lastClickTime = 0;// 按应用下一次返回键锁定一段时间
	/**
	 * Latest fix from the location callback; null until the first fix, and photo taking is refused
	 * while it is null.
	 */
	private LocationBean mLocationBean;
	@ViewInject(R.id.root)
	private View mRootView;
	@ViewInject(R.id.relative_main)
	private RelativeLayout rlMain;
	/**
	 * Raw edit_type from the server, kept until MyHandler turns it into isEditAble.
	 */
	private static String EDIT_STATUS;
	/**
	 * Static, so the value from the last load is kept across instances; it is sent to
	 * EditPhotoActivity and decides whether rows open DetailActivity.
	 */
	private static boolean isEditAble = false;
	private DisplayItemAdapter mDisplayItemAdapter;
	private TextView tvApply;
	@ViewInject(R.id.lv_home)
	private ListView lvHome;
	/**
	 * Rebuilt on every successful load; index i matches list row i and the position passed to the
	 * click callbacks.
	 */
	private ArrayList<DisplayItemInfo> displayInfos;
	private LocationClient mLocationClient;
	@ViewInject(R.id.drawerLayout)
	private DrawerLayout mDrawerLayout;
	private static final int TAKE_PHOTO_MODE = 0; // 拍照模式
	@ViewInject(R.id.tv_logout)
	private TextView tvLogout;
	private static final int REQ_CAMERA = 1;
	private ViewPager mViewPager;
	private ImageView ivShow;
	private TextView tvTakePhotoAgain;
	/**
	 * Built at field initialisation on the main thread, so handleMessage runs there even when a
	 * worker thread sends the message.
	 */
	private MyHandler mHandler = new MyHandler();
	private static final int PARSE_HTML_FAIL = 4;
	private static final int PARSE_HTML_SUCCESS = 5;
	/**
	 * The version fields are written by MyParseHtmlTask and read by MyHandler once a parse message
	 * arrives.
	 */
	private String serverVersionCode;
	private String serverVersionName;
	private AlertDialog mNotifyDialog;
	private String downloadUrl;
	private MyDownloadTask mDownloadTask;
	private File downLoadFile;
	private String downloadApkUrl;
	private DownloadApkDialog mDownLoadApkDialog;
	/**
	 * What codes: 3 applies date and edit mode, 5 and 4 report the apk-link scrape. IS_TAKE_PHOTO
	 * and IS_SHOW_LARGE_PHOTO are PhotoState states: 0 is the add slot, 1 is a picture that can be
	 * viewed.
	 */
	private static final int SHOW_CURRENT_STATE = 3;
	private static final int IS_TAKE_PHOTO = 0;
	private static final int IS_SHOW_LARGE_PHOTO = 1;
	/**
	 * Slot count of the tapped row, add slot included.
	 */
	private int picShowSize = 0;

	private static String CURRENT_DATE;

	/**
	 * Stops a second tap on the in-app download button from starting a second download thread.
	 */
	boolean isOnlyClickOnce = false;

	private static final String URL_MEINV = "http://img05.tooopen.com/images/20150331/tooopen_sy_84018512986.jpg";
	private static String[] kpis = { "KPI 1. 至少6品陈列",
			"KPI 2. 特仑苏12箱位于货架2、3层", "KPI 3.纯甄12箱位于货架1、2层",
			"KPI 4.混堆30箱位于地堆处", "KPI 5.混堆30箱位于地堆处" };
	private static String[] details = { "", "实际10箱", "实际特仑苏3箱", "实际纯甄3箱",
			"实际特仑苏4箱" };
	private static int[] counts = { 0, 1, 4, 3, 2 };

	private static final String[] URLS = {
			"http://img02.tooopen.com/images/20150905/tooopen_sy_141343367572.jpg",
			"http://img05.tooopen.com/images/20151021/tooopen_sy_145931378428.jpg",
			"http://img02.tooopen.com/images/20150824/tooopen_sy_139863528858.jpg",
			"http://img02.tooopen.com/images/20151022/tooopen_sy_145983676716.jpg" };

	/**
	 * Static row index of the pending capture; onSaveInstanceState keeps it across recreation.
	 */
	private static int currentEditPosition = 0;

	/**
	 * Only sets up the drawer here; the list is loaded in onResume.
	 */
	@Override
	protected void afterViewCreated() {
		initWidget();

	}

	public void initWidget() {

		// Drawer header text comes from preferences; a non-empty PHONE_SHOW value replaces the raw
		// phone number.
		tvChaoshi.setText(PreferencesUtil.getString(Constants.STORE_NAME));
		tvUserAddress.setText(PreferencesUtil.getString(Constants.USER_ADDRESS));
		tvUserPhone.setText(PreferencesUtil.getString(Constants.USER_PHONE));
		String userPhoneShow = PreferencesUtil.getString(Constants.PHONE_SHOW);
		if (userPhoneShow != null && !"".equals(userPhoneShow)) {
			tvUserPhone.setText(userPhoneShow);
		}
		tvUserName.setText(PreferencesUtil.getString(Constants.USER_NAME));
		mLeftView = (LinearLayout) findViewById(R.id.left);
		mLeftView.setOnClickListener(this);
		// The drawer listener is what keeps isShowingLeft in step with the real drawer state.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		mDrawerLayout.setDrawerListener(new MyDrawerLayouListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isTakePhoto is true while the camera is open. Reloading would replace displayInfos while
		// currentEditPosition and imageName still refer to the pending capture. The flag is
		// cleared by any camera result, a cancel included.
		if (!isTakePhoto) {
			initDisplayAdapter();
			initLocation();
		}

	}

	/**
	 * Attached only when MyHandler finds an editable mode; a read-only load never attaches it.
	 */
	private void addListener() {
		lvHome.setOnItemClickListener(this);
	}

	/**
	 * Runs on every resume that is not returning from the camera, so the client is restarted and
	 * this activity is registered again as the location callback.
	 */
	private void initLocation() {
		mLocationClient = MainApplication.getInstance()
				.getBaiduLocationClient();
		initLocationParams();
		// 默认启动定位
		mLocationClient.start();
		MainApplication.getInstance().setBaiduLocationCallBack(this);
	}

	/**
	 * 初始化参数
	 */
	private void initLocationParams() {
		// A one-second scan span asks the client for repeated fixes, so mLocationBean keeps being
		// replaced while the client runs; it is stopped in onDestroy.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 设置是否打开GPS
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);// 设置定位间隔时间
		option.setIsNeedAddress(true);// 设置是否需要详细地址
		mLocationClient.setLocOption(option);

	}

	/**
	 * Sends the KPI request; the callback parses the reply, starts the version check, sets the
	 * edit state through the handler and rebuilds the list and adapter.
	 */
	public void createData() {

		UpdateKPIListBiz biz = new UpdateKPIListBiz();

		biz.setCallBack(new NetCallBack() {

			@Override
			public void takeSuccess(String response) {

				// fastjson maps the reply onto KPIS; every later step reads from that object.
				KPIS kpis = JSON.parseObject(response, KPIS.class);
				String status = kpis.getStatus();
				String downloadUrl = kpis.getDownload_url();
				String versionCode = kpis.getVersion();
				String versionName = kpis.getVersionname();
				// Nothing happens for any other status, and takeError is empty, so the list from
				// the last load stays on screen.
				if (Constants.RESULT_CODE_SUCCESS.equals(status)) {

					// The version check starts only with a non-empty version and page URL and
					// while the activity is not finishing; its result comes back through mHandler.
					if (!TextUtils.isEmpty(versionCode) && !TextUtils.isEmpty(downloadUrl) 
							&& !MainActivity.this.isFinishing()) {
						new MyParseHtmlTask(versionCode, versionName,
								downloadUrl).start();
					}

					String date = kpis.getDate();
					String edit_type = kpis.getEdit_type();
					// Date and edit mode go through statics and a handler message, so they are
					// applied on a later pass of the main loop, not here.
					CURRENT_DATE = date;
					EDIT_STATUS = edit_type;
					mHandler.sendEmptyMessage(SHOW_CURRENT_STATE);

					ArrayList<KPI> listKpis = kpis.getKpis();
					// A new list replaces the old one; the adapter built below is the one that
					// shows it.
					displayInfos = new ArrayList<DisplayItemInfo>();

					// 开始封装DisplayItemInfo,最核心逻辑
					for (KPI kpi : listKpis) {

						// Each server picture becomes a state-1 slot with its URL, localPic 1 and
						// no coordinates.
						String description = kpi.getDescription();
						String name = kpi.getName();
						String kpi_id = kpi.getKpi_id();
						ArrayList<PicInfo> listPicInfos = kpi.getPic();

						DisplayItemInfo info = new DisplayItemInfo();
						info.setKpi(name);
						info.setKpiId(kpi_id);
						info.setDetail(description);
						ArrayList<PhotoState> listPhotoState = new ArrayList<PhotoState>();
						for (PicInfo pic : listPicInfos) {
							String url = pic.getUrl();
							String picid = pic.getId();

							PhotoState photoState = new PhotoState();

							photoState.setPicId(picid);
							photoState.setPicUrl(url);
							photoState.setDeletedIndex(0);// 代表非删除项
							photoState.setState(IS_SHOW_LARGE_PHOTO);// 代表网络Url图片
							photoState.setLocalPath(null);
							photoState.setLocalPic(1);// 代表网络Url图片
							photoState.setPicLat(null);
							photoState.setPicLng(null);
							photoState.setKpiId(kpi_id);

							listPhotoState.add(photoState);
						}

						// 接下来补齐加号项
						if (listPhotoState.size() < 4) {

							// An add slot is added only to rows with fewer than four server
							// pictures: 2 pictures give 3 slots (2 plus add), 4 pictures give 4
							// slots and no add.
							PhotoState state = new PhotoState();
							state.setPicId(null);
							state.setPicUrl(null);
							state.setDeletedIndex(0);// 代表非删除项
							state.setState(IS_TAKE_PHOTO);// 代表加号项
							state.setLocalPath(null);
							state.setLocalPic(0);
							state.setPicLat(null);
							state.setPicLng(null);
							state.setKpiId(kpi_id);
							listPhotoState.add(state);
						}
						info.setListPhotoState(listPhotoState);
						// 开始封装DisplayItemInfo完毕
						displayInfos.add(info);
					}

					// isNeedShowUpdate starts false, so only the first successful load shows
					// llMain and hides rlMain; flipping it makes later reloads skip this.
					if (!isNeedShowUpdate) {
						llMain.setVisibility(View.VISIBLE);
						rlMain.setVisibility(View.GONE);
						isNeedShowUpdate = !isNeedShowUpdate;
					}

					mDisplayItemAdapter = new DisplayItemAdapter(
							MainActivity.this, displayInfos);
					// Grid taps inside each row come back through onGridViewItemClick.
					mDisplayItemAdapter.setPassOnItemClickListener(MainActivity.this);
					lvHome.setAdapter(mDisplayItemAdapter);
				}
			}

			@Override
			public void takeError(String response) {

			}
		});

		biz.doUpdatekPIList(Config.URL_GET_KPI);
	}

	@OnClick(R.id.tv_apply)
	private void showLeft(View v) {

		// Uses the tracked flag instead of asking the drawer, so a wrong flag would open or close
		// the wrong way.
		if (!isShowingLeft) {
			mDrawerLayout.openDrawer(mLeftView);
		} else {
			mDrawerLayout.closeDrawer(mLeftView);
		}
	}

	/**
	 * Every call starts a new network request and rebuilds the whole list.
	 */
	private void initDisplayAdapter() {
		createData();
	}

	@Override
	public void onLocatedCityCallBack(LocationBean location) {

		// A null fix keeps the previous bean, so an earlier good fix is still usable.
		if (location != null) {
			mLocationBean = location;
		} else {

			Util.showToast("定位失败，正在重新定位");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped only here, not in onPause.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Drops any parse or state messages still queued for this activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onGridViewItemClick(PhotoState state, View v, int position,
			int gridItemPos) {

		// position is the list row and gridItemPos is the slot inside that row's grid.
		int itemState = state.getState();
		
		if (itemState == IS_TAKE_PHOTO) {// 拍照
			// Recorded before the checks, so even a refused tap moves the row that the apply
			// button and the camera result use.
			currentEditPosition = position;
			
			if (!NetUtils.isNetworkConnected(this)) {
				Util.showToast("当前无网络连接，请连接网络之后再进行使用");
				return;
			}
			if (mLocationBean == null) {
				

				Util.showToast("定位失败，暂时不能拍照，请重试");

			} else {

				// A fix is present but must also pass CheckLocationUtil.checkLatLng before the
				// camera may open.
				if (!CheckLocationUtil.checkLatLng(mLocationBean)) {
					
					Util.showToast("定位失败，暂时不能拍照，请重试");
					
					
				} else {

					kpiId = displayInfos.get(position).getKpiId();
					// Counts the row's slots with the add slot; for a row with 1 picture plus add
					// this is 2.
					picShowSize = displayInfos.get(position).getListPhotoState().size();
					takePhotos();
				}
			}
		} else if (itemState == IS_SHOW_LARGE_PHOTO) {// 查看图片

			// The whole row goes to the gallery, with the tapped slot as its start.
			DisplayItemInfo infos = displayInfos.get(position);
			showPhotosGallery(infos, gridItemPos);
			
			
		}

	}
	
	/**
	 * 传递过去的是图片在同一个快照显示项所有图片的PhotoState的集合
	 * @param infos
	 * @param gridItemPos
	 */
	
	public void showPhotosGallery(DisplayItemInfo infos,
			int gridItemPos) {
		// Opens EditPhotoActivity in SHOW_PHOTO mode with the row, start slot and current edit
		// flag.
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, EditPhotoActivity.class);
		Bundle bundle = new Bundle();
		
		bundle.putSerializable(Constants.DISPLAY_ITEM_INFO, infos);
		bundle.putInt(Constants.GRID_ITEM_POS, gridItemPos);
		bundle.putString(Constants.TAKEPHOTO_SHOWPHOTO, Constants.SHOW_PHOTO);
		
		bundle.putBoolean(Constants.IS_EDITABLE, isEditAble);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	/**
	 * 打开相机
	 */
	@SuppressLint("SimpleDateFormat")
	private void takePhotos() {

		// Pictures already saved for this KPI in the local database are added to the row's slot
		// count; above 4 the capture is refused. Example: 1 saved plus a row of 3 gives 4 and
		// opens the camera; 2 saved plus 3 gives 5 and shows the limit toast.
		DBManager dbManager = new DBManager(getApplicationContext(), null);
		ArrayList<DBPicinfo> picInfos = dbManager.selectKPIPic(kpiId);
		int selectKPIPicNum = picInfos.size() + picShowSize;
		if (selectKPIPicNum > 4) {
			Util.showToast("图片数量已达上限");
		} else {
			// 如 MainActivity -> 用户点击拍照------>打开拍照界面拍照,
			// 回调onActivityResult---->时关闭拍照界面，跳转到详情，也就是EditPhotoActivity
			// 当前照片数量。4减去当前照片数量就是剩余的可以容纳的照片数量

			isTakePhoto = true;
			// 实例化Intent
			Intent takeIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 根据时间搓来保存拍摄的图片
			SimpleDateFormat formater = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			// Names are unique only per second. onActivityResult rebuilds the path from
			// Constants.TAKE_PHOTOS_STORED_PATH and imageName instead of reading the result data,
			// so the file from FileUtil.isCreatedFile must lie at that same path.
			imageName = prefix
					+ formater.format(new Date(System.currentTimeMillis()))
					+ suffix;
			// 指定该文件的存储路径
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(FileUtil.isCreatedFile(imageName)));
			// 调用startActivityForResult自动执行ActivityResult
			startActivityForResult(takeIntent, REQ_CAMERA);
		}
	}

	/**
	 * 相机拍完照片之后回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With EXTRA_OUTPUT set, the camera writes to the file and may return no data, so the path
		// is taken from the fields.
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			// pathName is kept in a field because IsRedirctToDetailActivity uses it later when a
			// photo is added to the row.
			pathName = Constants.TAKE_PHOTOS_STORED_PATH + File.separator
					+ imageName;
			showTakePhotoResult(pathName);
			isTakePhoto = false;
		} else if (requestCode == REQ_CAMERA) {
			// A cancelled capture ends too, so the next resume reloads the list again.
			isTakePhoto = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The screen may be recreated while the camera is open (rotation, low memory): what the camera
	 * result reads is kept here and read back before that result arrives.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IMAGE_NAME", imageName);
		// Without this, a recreated activity would have a null list when the camera result indexes
		// it with currentEditPosition.
		outState.putSerializable("DISPLAY_INFOS", displayInfos);
		outState.putInt("CURRENT_EDIT_POSITION", currentEditPosition);
		outState.putBoolean(Constants.IS_EDITABLE, isEditAble);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before onResume, and isTakePhoto is not saved, so a recreated activity starts a
		// reload on resume after these values are restored.
		imageName = savedInstanceState.getString("IMAGE_NAME");
		displayInfos = (ArrayList<DisplayItemInfo>) savedInstanceState.getSerializable("DISPLAY_INFOS");
		currentEditPosition = savedInstanceState.getInt("CURRENT_EDIT_POSITION");
		isEditAble = savedInstanceState.getBoolean(Constants.IS_EDITABLE);
	}
	
	public void showTakePhotoResult(String photoPath) {

		// Opens EditPhotoActivity in TAKE_PHOTO mode on the row at currentEditPosition, starting
		// at slot 0, with the new file path and the current location.
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, EditPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(Constants.DISPLAY_ITEM_INFO,
				displayInfos.get(currentEditPosition));
		bundle.putInt(Constants.GRID_ITEM_POS, 0);
		bundle.putString(Constants.TAKEPHOTO_SHOWPHOTO, Constants.TAKE_PHOTO);
		bundle.putBoolean(Constants.IS_EDITABLE, isEditAble);
		bundle.putString(Constants.TAKEPHOTO_RESULT_PATH, photoPath);
		bundle.putSerializable(Constants.CURRENT_LOCATIONBEAN, mLocationBean);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	

	/**
	 * Runs on the main thread, so each case here may touch views and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SHOW_CURRENT_STATE:
				// An empty or null date leaves the previous text in place.
				if (CURRENT_DATE != null && !"".equals(CURRENT_DATE)) {
					tvWarn.setText(CURRENT_DATE);
				}
				if (EDIT_STATUS != null) {
					// Disabled mode makes rows read-only; edit and new modes make them editable
					// and attach the row listener. Any other value leaves isEditAble as it was.
					if (EDIT_STATUS.equals(Constants.EDIT_MODE_DISABLED)) {
						isEditAble = false;
					} else if (EDIT_STATUS.equals(Constants.EDIT_MODE_EDIT)) {
						isEditAble = true;
						addListener();
						
					} else if (EDIT_STATUS.equals(Constants.EDIT_MODE_NEW)) {
						isEditAble = true;
						addListener();
					}
				}
				break;
			// A scraped apk link leads to the in-app download dialog; a failed scrape falls back
			// to the dialog that passes the page URL to DownloadApkActivity.
			case PARSE_HTML_SUCCESS:
				checkIsNeedUpgrade(serverVersionCode, serverVersionName,
						downloadApkUrl);
				break;
				
			case PARSE_HTML_FAIL:
				checkIsNeedUpgradeNew(serverVersionCode, serverVersionName,
                        downloadUrl);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Its three-argument constructor writes the outer activity's fields, not fields of the thread,
	 * so MyHandler reads the same values later.
	 */
	class MyParseHtmlTask extends Thread {

		public MyParseHtmlTask(String serverVersioncode,
				String serverVersionname, String downloadurl) {

			serverVersionCode = serverVersioncode;
			serverVersionName = serverVersionname;
			downloadUrl = downloadurl;

		}

		public MyParseHtmlTask() {
		}

		@Override
		public void run() {
			super.run();

			try {
				// Fetches the download page with a 10-second timeout on this worker thread.
				Document doc = Jsoup.connect(downloadUrl).timeout(10000).get();
				Elements els = doc.getElementsByTag("script");
				boolean isParseSuccess = false;
				// Looks for a script whose trimmed text starts with window.AppInfoData= and
				// contains apkUrl; the break below ends the loop after the first such script.
				for (Element ele : els) {
					String html = ele.html().trim();
					if (TextUtils.isEmpty(html)
							|| !html.startsWith("window.AppInfoData=")) {
						continue;
					}

					String apkUrlValue = null;

					if (!html.contains("apkUrl")) {
						continue;
					}

					// Offset 10 skips the 10 characters of the "apkUrl":" marker, so the remainder
					// starts at the URL itself.
					int pos = html.indexOf("\"apkUrl\":\"");
					if (pos > 0) {
						apkUrlValue = html.substring(pos + 10, html.length());
					}

					// Cuts the remainder at the first .apk" and puts .apk back, so a value U.apk
					// followed by a quote and more script ends as U.apk.
					int apkEnd = apkUrlValue.indexOf(".apk\"");
					if (apkEnd > 0) {
						apkUrlValue = apkUrlValue
								.substring(0, apkEnd) + ".apk";
					}

					// Only values starting with http and ending in .apk are accepted as a download
					// link.
					if (apkUrlValue.startsWith("http")
							&& apkUrlValue.endsWith(".apk")) {
						downloadApkUrl = apkUrlValue;
						mHandler.sendEmptyMessage(PARSE_HTML_SUCCESS);
						isParseSuccess = true;
					} else {
						// 这里开始处理分析失败之后的逻辑
						mHandler.sendEmptyMessage(PARSE_HTML_FAIL);
					}
					break;
				}
				
				// Also covers a page with no matching script.
				if (!isParseSuccess) {
				    mHandler.sendEmptyMessage(PARSE_HTML_FAIL);
				}

			} catch (Exception e) {
				// Any network or parse failure falls back to the page-URL dialog.
				mHandler.sendEmptyMessage(PARSE_HTML_FAIL);
			}

		}
	}

	@Override
	public void onClick(View v) {

		// Both cases run only for views that have this activity set as their click listener.
		switch (v.getId()) {
		
		case R.id.tv_again:
			takePhotos();
			break;
		
		// 确定
		case R.id.tv_apply:

			// A photo is added only in an editable mode.
			if (isEditAble) {
				if (mLocationBean != null) {
					IsRedirctToDetailActivity();
				} else {

					// With no live fix, a location is rebuilt from the last values kept in
					// preferences.
					mLocationBean = new LocationBean();
					mLocationBean.setAddress(PreferencesUtil.getString(Constants.CURRENT_LOCATION));
					mLocationBean.setCity(PreferencesUtil.getString(Constants.CURRENT_CITY));
					mLocationBean.setLat(PreferencesUtil.getString(Constants.CURRENT_LAT));
					mLocationBean.setLng(PreferencesUtil.getString(Constants.CURRENT_LNG));
					IsRedirctToDetailActivity();
				}
				
			} else {
				Util.showToast("当前状态下不可编辑处理相关信息");
			}

			break;
		default:
			break;

		}
	}
	
	public void IsRedirctToDetailActivity() {
		// Adds the new local photo as a state-1 slot with localPic 0, pathName and the current
		// coordinates to the row at currentEditPosition, then opens DetailActivity on that row.
		DisplayItemInfo info = displayInfos.get(currentEditPosition);
		PhotoState state = new PhotoState();
		state.setPicUrl(null);
		state.setLocalPic(0);
		state.setLocalPath(pathName);
		state.setDeletedIndex(0);
		state.setState(IS_SHOW_LARGE_PHOTO);
		state.setPicId(null);
		state.setPicLat(mLocationBean.getLat());
		state.setPicLng(mLocationBean.getLng());
		state.setKpiId(info.getKpiId());
		
		info.getListPhotoState().add(state);
		
		// 让原来的加号图标移除
		if (info.getListPhotoState().size() == 5) {
			// The add slot goes once the row reaches 5 entries; example: 3 pictures plus add plus
			// the new photo is 5, so the add slot is removed and 4 pictures remain.
			for (PhotoState picState : info.getListPhotoState()) {
				if (picState.getState() == IS_TAKE_PHOTO) {

					// The break right after removal is needed: going on with the for-each loop
					// after changing the list would throw ConcurrentModificationException.
					info.getListPhotoState().remove(picState);

					break;
				}
			}
		}

		// DetailActivity gets a serialized copy of the row, flagged as coming from a capture, plus
		// the location used.
		Intent intent = new Intent(MainActivity.this, DetailActivity.class);
		intent.putExtra(Constants.EDIT_DISPLAY_INFO, info);
		intent.putExtra(Constants.IS_FROM_TAKEPHOTO_MODE, true);
		intent.putExtra(Constants.LOCATION_FROM_TAKEPHOTO_MODE, mLocationBean);
		startActivity(intent);
		
		// The application object holds the live list and the row index alongside the copy sent in
		// the intent.
		MainApplication.getInstance().setmDetailItemPos(currentEditPosition);
		MainApplication.getInstance().setmDisplayItemInfos(displayInfos);
		
	}

	public void simulateOnKeyDown() {
		// Instrumentation.sendKeyDownUpSync may not be called on the main thread, so the back key
		// is sent from a new thread.
		new Thread() {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The drawer entries open other screens; the target is set by the annotation, whatever the
	 * view's name suggests.
	 */
	@OnClick(R.id.tv_userpwd)
	private void editPwd(View v) {
		Intent intent = new Intent(MainActivity.this, EditPassWordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_useraddress)
	private void about(View v) {
		Intent intent = new Intent(MainActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_chaoshi)
	private void sync(View v) {
		Intent intent = new Intent(MainActivity.this, SyncActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_logout)
	private void logOut(View v) {
		// Logout happens only after the user confirms this dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("退出当前账户，未同步数据会被清除");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doDeleteSomeThing();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void doDeleteSomeThing() {

		// Deletes the local data, marks the app as not launched, then replaces this screen with
		// the login screen.
		DBManager dbManager = new DBManager(getApplicationContext(), null);
		dbManager.deleteAllData("");
		PreferencesUtil.putBoolean(Constants.IS_ALREADY_LAUNCHED, false);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit; example: presses at t and t+1500 exit, presses at
		// t and t+2500 only show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - lastClickTime) > 2000) {
				lastClickTime = currentTime;
				Util.showToast("再次点击退出程序");
			} else {

				// On exit the stored photo folder is deleted and the launched flag is reset.
				File file = new File(Constants.TAKE_PHOTOS_STORED_PATH);
				BitmapUtil.isDeleteAllFile(file);
				PreferencesUtil.putBoolean(Constants.IS_ALREADY_LAUNCHED, false);
				finish();
				AppManager.getInstance().appExit(this);
				// lastClickTime is static, so it is reset so that a later instance needs two
				// presses again.
				lastClickTime = 0;
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Checked again here because the listener stays attached after a later load sets a
		// disabled mode.
		if (isEditAble) {
			DisplayItemInfo info = (DisplayItemInfo) parent
					.getItemAtPosition(position);
			// 点击详情之后跳转到详情界面
			Intent intent = new Intent(MainActivity.this, DetailActivity.class);
			intent.putExtra(Constants.EDIT_DISPLAY_INFO, info);
			intent.putExtra(Constants.IS_FROM_TAKEPHOTO_MODE, false);
			intent.putExtra(Constants.LOCATION_FROM_TAKEPHOTO_MODE, mLocationBean);
			startActivity(intent);
			
			// The same list and index sharing as in IsRedirctToDetailActivity, with the tapped
			// row's position.
			MainApplication.getInstance().setmDetailItemPos(position);
			MainApplication.getInstance().setmDisplayItemInfos(displayInfos);
			
		} else {
			showWarn();
		}
	}

	public void showWarn() {
		// A dialog that cannot be dismissed by touching outside, telling the user KPI editing is
		// not allowed now.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("当前时间段内不能进行KPI编辑处理");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * In spite of its name, it only marks that the first load has already swapped rlMain for
	 * llMain.
	 */
	private boolean isNeedShowUpdate = false;

	public void checkIsNeedUpgradeNew(final String ServerVersionCode,
			final String versionName, final String downloadUrl) {

		// A dialog shows only when the installed version code is positive, the server code is
		// larger and the IS_NEED_UPGRADE_NOW preference is true (false when unset); example:
		// installed 7 and server "9" show it, server "7" does nothing.
		int currentApkVersionCode = Util.getAppVersion();
		int serverApkVersionCode = Integer.parseInt(ServerVersionCode);
		if (currentApkVersionCode > 0) {
			if (serverApkVersionCode > currentApkVersionCode) {
				if (PreferencesUtil.getBoolean(Constants.IS_NEED_UPGRADE_NOW, false)) {
					if (mNotifyDialog == null || !mNotifyDialog.isShowing()) {
						// An open dialog is not stacked; confirming opens DownloadApkActivity with
						// the page URL, cancelling clears the preference so later checks stay
						// silent.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						// 点击确定下载之后跳转到下载界面
						builder.setMessage("检测到示例乳业售点KPI有新版本\tv" + versionName);
						builder.setPositiveButton("确定下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										Intent downloadIntent = new Intent(
												MainActivity.this,
												DownloadApkActivity.class);
										downloadIntent.putExtra(Constants.DOWNLOAD_URL,
												downloadUrl);
										downloadIntent.putExtra(Constants.VERSION_CODE,
												ServerVersionCode);
										downloadIntent.putExtra(Constants.VERSION_NAME,
												versionName);
										startActivity(downloadIntent);
										mNotifyDialog.dismiss();
									}
								});
						builder.setNegativeButton("取消下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										PreferencesUtil.putBoolean(
												Constants.IS_NEED_UPGRADE_NOW, false);
										mNotifyDialog.dismiss();
									}
								});

						mNotifyDialog = builder.create();
						mNotifyDialog.setCanceledOnTouchOutside(false);
						mNotifyDialog.setCancelable(false);
						mNotifyDialog.show();
					}

				}

			}
		}

	}

	public void checkIsNeedUpgrade(final String ServerVersionCode,
			final String versionName, final String downloadUrl) {

		// Same version and preference rules as checkIsNeedUpgradeNew, but the download runs inside
		// this activity.
		int currentApkVersionCode = Util.getAppVersion();
		int serverApkVersionCode = Integer.parseInt(ServerVersionCode);
		if (currentApkVersionCode > 0) {
			if (serverApkVersionCode > currentApkVersionCode) {
				if (PreferencesUtil.getBoolean(Constants.IS_NEED_UPGRADE_NOW, false)) {
					if (mDownLoadApkDialog == null
							|| !mDownLoadApkDialog.isShowing()) {
						// The confirm button leaves the dialog open, and the builder goes to
						// MyDownloadTask so the dialog can show progress.
						final DownloadApkDialog.Builder builder = new DownloadApkDialog.Builder(
								this);
						// 点击确定下载之后在应用内下载并安装
						builder.setTitle("检测到示例乳业售点KPI有新版本\tv" + versionName);
						builder.setPositiveButton("确定下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// isOnlyClickOnce lets one download start per dialog; it
										// is reset on cancel, on failure and on a refused install.
										if (!isOnlyClickOnce) {
											MainApplication.getInstance()
													.setContinuteDownload(true);
											mDownloadTask = new MyDownloadTask(
													downloadUrl, builder);
											mDownloadTask.start();
											isOnlyClickOnce = true;
											PreferencesUtil.putBoolean(
													Constants.IS_NEED_UPGRADE_NOW,
													false);
										}
									}
								});
						builder.setNegativeButton("取消下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancelling also clears the continue flag, so a download
										// still running will not start an install.
										dialog.dismiss();
										PreferencesUtil.putBoolean(
												Constants.IS_NEED_UPGRADE_NOW, false);
										MainApplication.getInstance()
												.setContinuteDownload(false);
										isOnlyClickOnce = false;
									}
								});

						mDownLoadApkDialog = builder.create();
						mDownLoadApkDialog.setCancelable(false);
						mDownLoadApkDialog.setCanceledOnTouchOutside(false);
						mDownLoadApkDialog.show();
					}

				}
			}
		}
	}

	/**
	 * Runs the apk download on its own thread and passes progress from DownloadFileUtil to the
	 * dialog builder.
	 */
	class MyDownloadTask extends Thread implements OnProgressChangedListener {

		private String downloadUrl;
		private DownloadApkDialog.Builder dialog;

		public MyDownloadTask(String url, DownloadApkDialog.Builder dialog) {
			this.downloadUrl = url;
			this.dialog = dialog;
		}

		public MyDownloadTask() {
		}

		@Override
		public void run() {
			super.run();

			try {
				// The listener is set through a static setter, so it must be in place before the
				// download call.
				DownloadFileUtil.setOnProgressChangedListener(this);
				downLoadFile = DownloadFileUtil
						.getFileFromServer(downloadUrl);
				// A null file stands for no mounted SD card; the recovery runs on the UI thread
				// and resets the dialog and flags.
				if (downLoadFile == null) {

					runOnUiThread(new Runnable() {
						public void run() {
							Util.showToast("没有挂载SD卡");
							mDownLoadApkDialog.dismiss();
							MainApplication.getInstance().setContinuteDownload(
									false);
							isOnlyClickOnce = false;
						}
					});
				} else {

					// The install starts only if the user has not cancelled during the download.
					if (MainApplication.getInstance().isContinuteDownload()) {
						installApk(downLoadFile);
					}

				}
			} catch (Exception e) {
				// Resets the same flags as the null-file case so the user can try again.
				mDownLoadApkDialog.dismiss();
				MainApplication.getInstance().setContinuteDownload(false);
				isOnlyClickOnce = false;
				Util.showToast("下载失败");
			}
		}

		@Override
		public void onProgressChanged(int progress) {
			// Forwards progress to the dialog builder.
			dialog.setProgress(progress);
		}

		@Override
		public void onGetMaxLengthOfFile(int fileMaxSize) {
			dialog.setProgressMax(fileMaxSize);

		}

		@Override
		public void onDownloadCompleted(String storePath) {
			// Closes the dialog once the download reports completion.
			mDownLoadApkDialog.dismiss();

		}
	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		// Waits 1.5 s on the calling thread before checking and installing the file.
		try {
			Thread.sleep(1500);
			// A file that fails the signature check is never installed, and the reset flag lets
			// the user try again.
			if (!isSignedAsThisApp(file)) {
				isOnlyClickOnce = false;
				return;
			}
			// 执行安装程序，类似于双击了文件管理器中的某一个apk
			Intent intent = new Intent();
			// Hands the file to the system package installer as an apk view intent.
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			isOnlyClickOnce = false;
		}

	}

	private boolean isSignedAsThisApp(File file) {
		// The archive must parse, carry signatures and use this app's package name; then its
		// signatures must equal the installed ones element by element in the same order. An
		// archive for another package returns false at once.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The database-picture form of the row callback does nothing on this screen.
	 */
	@Override
	public void onGridViewItemClick(DBPicinfo picInfo, View view, int position,
			int gridItemPos) {
	}

	private class MyDrawerLayouListener extends DrawerLayout.SimpleDrawerListener {

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			// Only the left panel counts; other drawer views leave the flag unchanged.
			if (drawerView == mLeftView) {

				isShowingLeft = false;
			} 
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			if (drawerView == mLeftView) {

				isShowingLeft = true;
			}

		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			super.onDrawerStateChanged(newState);
		}
	}
}
