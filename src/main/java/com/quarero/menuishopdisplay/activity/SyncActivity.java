/*
 * Lists the KPI descriptions and pictures stored in the local database for the logged-in user, and
 * uploads the selected ones to the server, deleting each local row once the server accepts it. On
 * start it fetches the server date, deletes stored KPIs for which DateCompareUtil.compare returns
 * true against today, then reads the rest on a background thread and passes them to MyHandler,
 * which builds the list on the main thread. An upload runs as a chain of network callbacks and
 * handler messages. doUploadDes sends one description, UPLOAD_DESCRIPTION_SUCCESS moves to that
 * KPI's pictures, and doUploadPhotoTask sends the pictures one at a time. UPLOAD_PICTURES_SUCCESS
 * then either starts the next description or closes the screen. The counters currentDes, current,
 * desSize and picSize and the field kpi_id hold the chain's position and are reset by uploadData
 * before each run.
 */
package com.quarero.menuishopdisplay.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.adapter.DisplayPictureAdapter;
import com.quarero.menuishopdisplay.biz.GetDateBiz;
import com.quarero.menuishopdisplay.biz.UpdateDescriptionBiz;
import com.quarero.menuishopdisplay.biz.UpdatePicBiz;
import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.callback.OnGridViewItemClickListener;
import com.quarero.menuishopdisplay.callback.OnPassOnItemListener;
import com.quarero.menuishopdisplay.callback.PicAdapterCallBack;
import com.quarero.menuishopdisplay.constant.Cache;
import com.quarero.menuishopdisplay.constant.Config;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.customview.CustomDialog;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.DateBean;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.model.Response;
import com.quarero.menuishopdisplay.model.UserInfo;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.ButtonClickUtil;
import com.quarero.menuishopdisplay.util.DateCompareUtil;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据同步
 * 
 */
@ContentView(R.layout.activity_sync)
public class SyncActivity extends BaseActivity implements View.OnClickListener,
		PicAdapterCallBack, OnGridViewItemClickListener, OnPassOnItemListener {

	@ViewInject(R.id.ll_sync)
	private LinearLayout mLayoutShow;// 不可见的LAYOUT
	@ViewInject(R.id.relative_main_sync)
	private RelativeLayout mLayoutShowOff;// 可见的LAYOUT
	@ViewInject(R.id.iv_sync_back)
	private ImageView mIvBack;// 返回
	@ViewInject(R.id.tv_sync_sure)
	private TextView mTvSubmit;// 提交
	@ViewInject(R.id.tv_sync_chaoshi)
	private TextView mTvStoreName;// 超市名字
	@ViewInject(R.id.lv_sync)
	private ListView mListView;
	public DBManager mDbManager;
	/**
	 * Built from the stored token, phone and password, and passed to DBManager. Its token selects
	 * which user's KPI rows are read.
	 */
	private UserInfo userInfo;
	private List<KPI> mListKpi;// 数据库数据
	private ArrayList<KPI> mListKPIShow;// 显示列表数据
	/**
	 * The selected KPIs copied out of mListKPIShow at submit time. It is indexed by currentDes
	 * throughout the upload chain.
	 */
	private ArrayList<KPI> mUploadList;// 上传数据
	/**
	 * Reassigned per KPI while building the list and again per uploaded KPI. doUploadPhotoTask and
	 * the SELECT_DATABASE_SUCCESS case read whichever list was assigned last.
	 */
	private ArrayList<DBPicinfo> mListDBPic;// 每个KPI下的图片
	private DisplayPictureAdapter pictureAdapter;
	/**
	 * Number of selected KPIs in this upload. The chain ends when currentDes reaches it.
	 */
	private int desSize;
	private int currentDes = 0;// 用来标示当前文字上传,每一次上传完成后+1
	private int picSize = 0;// 每个标签下面的图片总数
	private int current = 0;// 用来标示每个标签上传图片的位置,在每个标签上传图片后重置为0
	/**
	 * Id of the KPI whose description was sent most recently. Picture uploads are tagged with it,
	 * and the UPLOAD_DESCRIPTION_SUCCESS case deletes that description locally.
	 */
	private String kpi_id;

	/**
	 * Message codes for MyHandler. Only their distinctness matters.
	 */
	private static final int UPLOAD_DESCRIPTION_SUCCESS = 3;
	private static final int UPLOAD_PICTURES_SUCCESS = 5;
	private static final int SELECT_DATABASE_SUCCESS = 4;
	private static final int NULL_DATA = 0;
	private static final int DATA_SHOW = 1;
	private static final int DELETE_SUCCESS = 2;
	private static ProgressDialog mProgressDialog;
	/**
	 * Read and cleared in onResume, so one setting causes exactly one reload.
	 */
	public static boolean isRefresh = false;

	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper.
	 * Background threads post here to touch views.
	 */
	private MyHandler mHandler = new MyHandler();

	@Override
	protected void afterViewCreated() {
		// initData must run first, because loadData uses mDbManager and userInfo.
		initData();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {// 如果查看界面有返回的数据,需要重新读取本地数据库,然后更新本地界面
			// The flag is cleared after starting the reload so that later resumes do not reload
			// again.
			loadData();
			isRefresh = false;
		}
	}

	private void initData() {
		mIvBack.setOnClickListener(this);
		mTvSubmit.setOnClickListener(this);

		mTvStoreName.setText(PreferencesUtil.getString(Constants.STORE_NAME));

		userInfo = new UserInfo();
		userInfo.setToken(PreferencesUtil
				.getString(Constants.USER_TOKEN));
		userInfo.setPhone(PreferencesUtil.getString(Constants.USER_PHONE));
		userInfo.setPassWord(PreferencesUtil.getString(Constants.USER_PWD));
		// The database manager is scoped to this user's credentials, and all KPI reads and deletes
		// below go through it.
		mDbManager = new DBManager(getApplicationContext(), userInfo);
		mListKpi = new ArrayList<KPI>();
		mListDBPic = new ArrayList<DBPicinfo>();
	}

	private void loadData() {
		// The server date is fetched before anything is shown. If it cannot be read, the list is
		// never built and only a toast appears.
		GetDateBiz biz = new GetDateBiz();
		biz.setCallBack(new NetCallBack() {

			@Override
			public void takeSuccess(String response) {
				DateBean bean = JSON.parseObject(response, DateBean.class);
				String date = bean.getToday();
				if (date != null && !"".equals(date)) {
					// The server date is cached for other screens before local rows are pruned.
					Cache.dataCache = date;
					mListKpi = mDbManager.selectKPIDes_user(userInfo.getToken());
					if (mListKpi != null && !mListKpi.isEmpty()){
						DateCompareUtil util = new DateCompareUtil();
						int yearNow = util.getYear();
						int monthNow = util.getMonth();
						int dayNow = util.getDay();
						KPI kpi;
						for (int i = 0; i < mListKpi.size(); i++) {
							kpi = mListKpi.get(i);
							// Each stored KPI is tested against today's year, month and day. When
							// compare returns true, both its description row and its picture rows
							// are deleted before the list is read again in setData.
							if (util.compare(kpi.getDate(), yearNow, monthNow,
									dayNow)) {
								mDbManager.deleteKPIDes(kpi.getKpi_id());
								mDbManager.deleteKPIPic(kpi.getKpi_id());
							}
						}
					}
					setData();
				} else {
					Util.showToast("加载数据失败");
				}
			}

			@Override
			public void takeError(String response) {
				Util.showToast("加载数据失败");
			}
		});
		biz.getDate();
	}

	/**
	 * 重新加载数据
	 */
	protected void setData() {
		// The database reads run off the main thread. The result reaches the UI only through
		// mHandler.
		new Thread() {

			public void run() {
				mListKpi = mDbManager.selectKPIDes_user(userInfo.getToken());
				mListKPIShow = new ArrayList<KPI>();
				if (mListKpi.size() != 0) {
					for (int i = 0; i < mListKpi.size(); i++) {
						// Fresh KPI objects are built so the list holds only token, id, name,
						// description and the pictures read for that id. For example, two stored
						// KPIs with 3 and 0 pictures give two rows whose getDbpic sizes are 3 and
						// 0.
						KPI kpi = new KPI();
						kpi.setToken_id(mListKpi.get(i).getToken_id());
						kpi.setKpi_id(mListKpi.get(i).getKpi_id());
						kpi.setName(mListKpi.get(i).getName());
						kpi.setDescription(mListKpi.get(i)
								.getDescription());
						mListDBPic = mDbManager.selectKPIPic(kpi.getKpi_id());
						kpi.setDbpic(mListDBPic);
						mListKPIShow.add(kpi);
					}
					mHandler.sendEmptyMessage(DATA_SHOW);
					// The source list is cleared after the message is posted. The displayed data
					// lives only in mListKPIShow.
					mListKpi.clear();
				} else {
					mHandler.sendEmptyMessage(NULL_DATA);
				}
			}
		}.start();
	}

	/**
	 * 初始化适配器
	 */
	private void initDisplayAdapter() {
		// A new adapter is created each time the list is rebuilt. This activity is passed as both
		// the adapter callback and the item listener.
		pictureAdapter = new DisplayPictureAdapter(getApplicationContext(),
				mListKPIShow, this);
		pictureAdapter.setPassOnItemClickListener(this);
		mListView.setAdapter(pictureAdapter);
	}

	public void deletePic(String KpiId, int positon) {

	}

	public void deleteKpi(final String KpiId) {
		// The local delete runs in the background, and DELETE_SUCCESS then reloads the whole list
		// through loadData.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mDbManager.deleteKPIDes(KpiId);
				mDbManager.deleteKPIPic(KpiId);
				mHandler.sendEmptyMessage(DELETE_SUCCESS);
			}
		}).start();
	}

	public void selectKpi(String KpiId) {

	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 没有数据同步
			case NULL_DATA:
				mLayoutShowOff.setVisibility(View.GONE);
				initDisplayAdapter();
				Util.showToast("没有同步数据");
				break;
			// 有数据显示
			case DATA_SHOW:
				mLayoutShowOff.setVisibility(View.GONE);
				mLayoutShow.setVisibility(View.VISIBLE);
				initDisplayAdapter();
				break;
			// 删除成功
			case DELETE_SUCCESS:
				loadData();
				break;
			// 上传描述成功
			case UPLOAD_DESCRIPTION_SUCCESS:
				// kpi_id is copied into a final local before the background delete, because
				// doUploadDes overwrites the field for the next KPI.
				final String acceptedKpiId = kpi_id;
				new Thread(new Runnable() {

					@Override
					public void run() {
						mDbManager.deleteKPIDes(acceptedKpiId);
					}
				}).start();
				// The chain alternates one description upload with all of that KPI's pictures.
				// Example: two selected KPIs, the first with 3 pictures and the second with none.
				// Description 0 is sent, currentDes becomes 1, and pictures 0 to 2 go up.
				// UPLOAD_PICTURES_SUCCESS sees 1 < 2 and sends description 1. currentDes becomes 2,
				// picSize is 0, and UPLOAD_PICTURES_SUCCESS sees 2 < 2 is false, so the upload
				// finishes.
				currentDes = currentDes + 1;
				doUploadPhoto();
				break;
			// 数据库返回数据成功
			case SELECT_DATABASE_SUCCESS:
				// picSize is set from the currently assigned mListDBPic before starting at index
				// current, so doUploadPhotoTask knows where to stop.
				picSize = mListDBPic.size();
				doUploadPhotoTask();
				break;
			// 上传图片成功
			case UPLOAD_PICTURES_SUCCESS:
				if (currentDes < desSize) {
					doUploadDes();
				} else {
					// The chain can finish after the activity has started closing. The dialog and
					// toast are touched only while it is still valid.
					if (isValidContext()) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Util.showToast("上传完成");
						// finish is delayed by one second so the completion toast is seen before
						// the screen closes.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						}, 1000);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sync_back:
			finish();
			break;
		case R.id.tv_sync_sure:
			// Rapid repeat taps are ignored so that two chains do not share the same counters.
			if (!ButtonClickUtil.isFastDoubleClick())
			uploadData();
			break;
		}
	}

	/**
	 * This relies on mListKPIShow having been filled by setData. Only rows whose isSelect is true
	 * are copied.
	 */
	private void uploadData() {
		mUploadList = new ArrayList<KPI>();
		for (int i = 0; i < mListKPIShow.size(); i++) {
			if (mListKPIShow.get(i).isSelect()) {
				KPI kpi = new KPI();
				kpi.setKpi_id(mListKPIShow.get(i).getKpi_id());
				kpi.setToken_id(mListKPIShow.get(i).getToken_id());
				kpi.setName(mListKPIShow.get(i).getName());
				kpi.setDescription(mListKPIShow.get(i).getDescription());
				kpi.setDbpic(mListKPIShow.get(i).getDbpic());
				mUploadList.add(kpi);
			}
		}
		desSize = mUploadList.size();
		// Both counters are reset here, so a chain that stopped on an error starts again from the
		// first selected KPI on the next submit.
		currentDes = 0;
		current = 0;
		if (desSize == 0) {
			Util.showToast("没有数据上传");
		} else {
			doUploadDes();
		}
	}

	private void doUploadDes() {
		UpdateDescriptionBiz descBiz = new UpdateDescriptionBiz();
		descBiz.setCallBack(new NetCallBack() {

			@Override
			public void takeSuccess(String response) {
				Response re = JSON.parseObject(response, Response.class);
				String status = re.getStatus();
				// Only status "200" advances the chain. Any other status fails as an error does.
				if (Constants.RESULT_CODE_SUCCESS.equals(status)) {
					mHandler.sendEmptyMessage(UPLOAD_DESCRIPTION_SUCCESS);
				} else {
					// A non-success status goes through the same path as a network error: dismiss
					// the dialog, reload from the database and show a failure toast. Descriptions
					// already accepted were deleted locally, so the reload shows only what
					// remains.
					takeError(response);
				}
			}

			@Override
			public void takeError(String response) {
				if (isValidContext()) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					loadData();
					Util.showToast("上传数据失败");
				}
			}
		});
		String desc = mUploadList.get(currentDes).getDescription();
		// The field is set before the request is sent, so the success handler and the following
		// picture uploads use this KPI's id.
		kpi_id = mUploadList.get(currentDes).getKpi_id();
		descBiz.doUpdateDescription(Config.URL_POST_KPI, kpi_id, desc);
		// The dialog is created only if none is showing, so successive descriptions in one chain
		// reuse the same dialog.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = Util.showUploadDialog(this, false);
		}
	}

	private void doUploadPhoto() {
		// UPLOAD_DESCRIPTION_SUCCESS has already advanced currentDes, so currentDes - 1 is the KPI
		// whose description was just accepted. A KPI with no pictures skips straight to the next
		// description.
		mListDBPic = mUploadList.get(currentDes - 1).getDbpic();
		picSize = mListDBPic.size();
		// 没有图片时直接进入下一条描述
		if (picSize == 0) {
			mHandler.sendEmptyMessage(UPLOAD_PICTURES_SUCCESS);
			return;
		}
		doUploadPhotoTask();
	}

	private void doUploadPhotoTask() {
		// current indexes the picture being sent. The callback advances it and calls this method
		// again until it reaches picSize.
		final DBPicinfo dbPicinfo = mListDBPic.get(current);
		final UpdatePicBiz picBiz = new UpdatePicBiz();
		picBiz.setCallBack(new NetCallBack() {

			@Override
			public void takeSuccess(String response) {
				// Example with picSize 3: after each success current goes 0→1→2→3. The third
				// success sees 3 < 3 is false, resets current to 0 and signals
				// UPLOAD_PICTURES_SUCCESS. Each accepted picture row is deleted by its _id as it
				// succeeds.
				current = current + 1;
				mDbManager.deleteKPIPic_id(dbPicinfo.get_id());
				if (current < picSize) {
					doUploadPhotoTask();
				} else {
					current = 0;
					mHandler.sendEmptyMessage(UPLOAD_PICTURES_SUCCESS);
				}
			}

			@Override
			public void takeError(String response) {
				// On failure the chain stops without sending a message. Pictures already accepted
				// stay deleted, and the rest remain for the next submit.
				if (isValidContext()) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Util.showToast("上传失败,请重新提交");
				}
			}
		});
		final byte[] b = dbPicinfo.getPic_byte();
		final String lat = dbPicinfo.getLat();
		final String lng = dbPicinfo.getLng();
		new Thread() {
			public void run() {
				// The stored bytes are decoded, compressed and encoded to a string on a worker
				// thread. The bitmap is recycled after the request call returns.
				Bitmap bp = BitmapFactory.decodeByteArray(b, 0, b.length, null);
				bp = BitmapUtil.compressImage(bp);
				String picUploadStr = BitmapUtil.convertBitmapToEncodedStr(bp);
				picBiz.doUpdatePic(Config.URL_POST_PIC, picUploadStr, kpi_id, lat,
						lng);
				if (bp != null && !bp.isRecycled()) {
					bp.recycle();
				}
			};
		}.start();
	}

	/**
	 * 判断activity是否还有效
	 */
	@SuppressLint("NewApi")
	public boolean isValidContext() {
		// Network callbacks can arrive after the user has left. Callers check this before showing
		// dialogs or toasts.
		return !isDestroyed() && !isFinishing();
	}

	@Override
	public void onClickDelAll(final String kpiId) {
		// The user must confirm first. On confirm, the KPI's description and pictures are deleted
		// in the background and the list is reloaded through DELETE_SUCCESS. Cancel only closes
		// the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("确定删除此条数据？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(new Runnable() {

					@Override
					public void run() {
						mDbManager.deleteKPIDes(kpiId);
						mDbManager.deleteKPIPic(kpiId);
						mHandler.sendEmptyMessage(DELETE_SUCCESS);
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onGridViewItemClick(PhotoState state, View v, int position,
			int gridItemPos) {
		
	}

	@Override
	public void onGridViewItemClick(DBPicinfo picInfo, View v, int position,
			int gridItemPos) {
		// position indexes mListKPIShow. Only that row's picture list is copied into a new KPI,
		// which is handed over through the static DeleteDBPhotosActivity.kpi field.
		KPI kpi = new KPI();
		ArrayList<DBPicinfo> listPhotoState = mListKPIShow.get(position)
				.getDbpic();
		// The viewer is opened only when the row has pictures. The tapped picture's index is
		// passed as the SHOW_PHOTO_INDEX extra.
		if (listPhotoState.size() != 0) {
			kpi.setDbpic(listPhotoState);
			DeleteDBPhotosActivity.kpi = kpi;
			Intent intent = new Intent(SyncActivity.this,
					DeleteDBPhotosActivity.class);
			intent.putExtra(Constants.SHOW_PHOTO_INDEX, gridItemPos);
			SyncActivity.this.startActivity(intent);
		}
	}
}
