/*
 * Acts as the app-wide holder set up once per process: onCreate wires a Baidu LocationClient to an
 * inner listener, initialises the shared ImageLoader with its default configuration, opens the
 * xUtils database and installs the crash handler, and stores itself in a static field for
 * getInstance. Screens share in-memory state through it: photo states, display items, the selected
 * detail position and a continue-download flag. A location fix goes from MyLocationListener into
 * setLocationBean, which builds a LocationBean, writes it to preferences and hands it to the
 * registered BaiduLocationCallBack. That callback must be set through setBaiduLocationCallBack
 * before a fix arrives, since both paths call it without a null check.
 */
package com.quarero.menuishopdisplay.main;

import android.app.Application;

import com.quarero.menuishopdisplay.callback.BaiduLocationCallBack;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.constant.CrashHandler;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.LocationBean;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MainApplication extends Application{
	
	private static final String DB_NAME = "Menniu.db";//数据库名称
	
	/**
	 * Assigned in onCreate, so getInstance returns null for any call made before the Application
	 * has been created.
	 */
	private static MainApplication mthis;
	
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration configurations;
	
	private ArrayList<PhotoState> mListPhotoStates;
	public LocationClient mLocationClient;
	private MyLocationListener mLocationListener;
	public LocationBean mLocationBean;
	private BaiduLocationCallBack mLocationCallBack;
	
	private DbUtils dbUtil;
	private ArrayList<DisplayItemInfo> mDisplayItemInfos;
	/**
	 * Starts at 0, so the first detail item is selected until a screen sets another position.
	 */
	private int mDetailItemPos = 0;
	
	public boolean isContinuteDownload() {
		return isContinuteDownload;
	}

	public void setContinuteDownload(boolean isContinuteDownload) {
		this.isContinuteDownload = isContinuteDownload;
	}

	private boolean isContinuteDownload;
	
	public int getmDetailItemPos() {
		return mDetailItemPos;
	}



	public void setmDetailItemPos(int mDetailItemPos) {
		this.mDetailItemPos = mDetailItemPos;
	}

	public ArrayList<DisplayItemInfo> getmDisplayItemInfos() {
		return mDisplayItemInfos;
	}

	public void setmDisplayItemInfos(ArrayList<DisplayItemInfo> mDisplayItemInfos) {
		this.mDisplayItemInfos = mDisplayItemInfos;
	}



	public ImageLoader getImageLoader() {
		return imageLoader;
	}



	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	

	public ArrayList<PhotoState> getmListPhotoStates() {
		return mListPhotoStates;
	}



	public void setmListPhotoStates(ArrayList<PhotoState> mListPhotoStates) {
		this.mListPhotoStates = mListPhotoStates;
	}



	public LocationClient getBaiduLocationClient() {
		return mLocationClient;
	}



	public void setBaiduLocationClient(LocationClient mLocationClient) {
		this.mLocationClient = mLocationClient;
	}

	
	public DbUtils getDbUtil() {
		return dbUtil;
	}
	public void setDbUtil(DbUtils dbUtil) {
		this.dbUtil = dbUtil;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mthis = this;
		
		// The listener is registered here, but this method does not start the client, so no fixes
		// arrive until other code starts it.
		mLocationClient = new LocationClient(this);
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		
		imageLoader = ImageLoader.getInstance();
		configurations = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(configurations);
		
		// Opens or creates the database file named by DB_NAME, with transactions and debug output
		// enabled.
		dbUtil = DbUtils.create(this, DB_NAME);
		dbUtil.configAllowTransaction(true);
		dbUtil.configDebug(true);
		
		// Runs after the database and image loader are ready, so the crash handler receives a
		// fully set-up Application.
		CrashHandler.getInstance().init(mthis);
		
		setBaiduLocationClient(mLocationClient);
	}
	
	public static MainApplication getInstance() {
		return mthis;
	}
	
	
	/**
	 * Declared as an inner class so it can write mLocationBean and reach mLocationCallBack on the
	 * Application.
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			// If building the bean throws, the bean is cleared and the callback receives null, so
			// a listener can tell a failed fix apart from a stale one.
			try {
				setLocationBean(location);
			} catch (Exception e) {
				mLocationBean=null;
				mLocationCallBack.onLocatedCityCallBack(mLocationBean);
			}
		}
	}
	
	/**
	 * Copies the city, city code, address and coordinates into a new LocationBean and persists
	 * them, so code that reads preferences sees the last fix even without the callback.
	 */
	public void setLocationBean(BDLocation location) {
		String city = location.getCity();// 获取用户所在城市
		String cityCode = location.getCityCode();// 获取用户所在城市编码
		String address = location.getAddrStr();// 获取用户所在地址（汉字）
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		
		mLocationBean = new LocationBean();
		mLocationBean.setCity(city);
		mLocationBean.setCityCode(cityCode);
		// Coordinates are stored as text, so a latitude of 39.9 is kept as "39.9".
		mLocationBean.setLat(String.valueOf(lat));
		mLocationBean.setLng(String.valueOf(lng));
		mLocationBean.setAddress(address);

		PreferencesUtil.putString(Constants.CURRENT_LOCATION, address);
		PreferencesUtil.putString(Constants.CURRENT_LAT, String.valueOf(lat));
		PreferencesUtil.putString(Constants.CURRENT_LNG, String.valueOf(lng));
		PreferencesUtil.putString(Constants.CURRENT_CITY, city);
		mLocationCallBack.onLocatedCityCallBack(mLocationBean);
	}

	public String getCityName() {
		return "ddddd";
	}

	public void setBaiduLocationCallBack(BaiduLocationCallBack callBack) {
		this.mLocationCallBack = callBack;
	}
	
}
