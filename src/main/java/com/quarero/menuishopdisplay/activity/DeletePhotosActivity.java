/*
 * Pages through the photos of one display item, passed in the intent as a serialized
 * DisplayItemInfo under DELETED_PHOTOS, and deletes the photo on screen after confirmation. Local
 * photos (localPic 0) are dropped from the list and their file deleted at once; network photos
 * (localPic 1) are removed only after the server replies with the success status. After each
 * change the pager is rebuilt and the list is published to MainApplication, which also happens on
 * back and before closing once the last network photo is gone.
 */
package com.quarero.menuishopdisplay.activity;

import android.content.DialogInterface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.biz.UpDeletePicBiz;
import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.callback.SlideImageClickCallBack;
import com.quarero.menuishopdisplay.constant.Config;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.customview.CustomDialog;
import com.quarero.menuishopdisplay.customview.ImageLayout;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.model.Response;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 删除相册中的相片(本地或网络)
 */
@ContentView(R.layout.activity_delete)
public class DeletePhotosActivity extends BaseActivity {

	@ViewInject(R.id.iv_goback)
	private ImageView ivGoBack;

	@ViewInject(R.id.iv_delete)
	private ImageView ivDelete;

	private DisplayItemInfo mDisplayItemInfo;
	/**
	 * Working list shown by the pager; it is the list handed back through
	 * MainApplication.setmListPhotoStates.
	 */
	private ArrayList<PhotoState> listPhotoStates;

	@ViewInject(R.id.photoViewpage)
	private ViewPager viewPager;

	@ViewInject(R.id.tv_indicator)
	private TextView tvIndicator;

	private SlideImageAdapter mAdapter;
	/**
	 * Page in view, kept current by ImagePageChangeListener and read by doDeleteSomeThing.
	 */
	private int currentIndex = 0;

	/**
	 * Values of PhotoState.getLocalPic(); any other value makes doDeleteSomeThing do nothing.
	 */
	private static final int LOCAL_PHOTO = 0;
	private static final int NET_PHOTO = 1;

	@Override
	protected void afterViewCreated() {
		initData();
	}

	/**
	 * 点击返回
	 */
	@OnClick(R.id.iv_goback)
	public void goBack(View view) {
		// 将删除后的列表重新传递给显示相册列表页
		MainApplication.getInstance().setmListPhotoStates(listPhotoStates);
		// The list is published before closing, so the album screen receives it even when no
		// deletion happened.
		finish();
	}

	/**
	 * 点击删除
	 */
	@OnClick(R.id.iv_delete)
	public void doDelete(View view) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("\u60a8\u786e\u5b9a\u5220\u9664\u6b64\u56fe\u7247");
		builder.setPositiveButton("\u786e\u5b9a",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 列表不为空时删除当前相片
						if (!listPhotoStates.isEmpty() && listPhotoStates.size() > 0) {
							doDeleteSomeThing();
						}
					}
				});
		builder.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 拿到要展示的相片列表对象
		listPhotoStates = ((DisplayItemInfo) getIntent().getSerializableExtra(
				Constants.DELETED_PHOTOS)).getListPhotoState();

		// 拿到当前位置索引
		currentIndex = getIntent()
				.getIntExtra(Constants.SHOW_PHOTO_INDEX, 0);
		// 为当前位置设置适配器
		setAdapter();
		// 设定当前位置,相片张数
		String showIndicator = (currentIndex + 1) + "/"
				+ listPhotoStates.size();
		tvIndicator.setText(showIndicator);
	}

	// 设置适配器
	public void setAdapter() {
		// 创建要传给适配器的ArrayList
		ArrayList<View> listShowViews = new ArrayList<View>();

		// 遍历PhotoState
		ImageLayout layout = new ImageLayout(DeletePhotosActivity.this);
		// One ImageLayout builds every slide, each with a click callback that does nothing.
		for (PhotoState state : listPhotoStates) {
			listShowViews.add(layout.getSlideImageLayout(state, new SlideImageClickCallBack() {

				@Override
				public void onSlideImageClickCallBack(View v) {
				}
			}));
		}

		// 将listShowView赋值给适配器
		mAdapter = new SlideImageAdapter(listShowViews);
		// 为ViewPage设置适配器
		viewPager.setAdapter(mAdapter);
		// 设置监听器
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
		// 设置当前项
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * 删除相片
	 */
	private void doDeleteSomeThing() {
		// 首先判断是本地相册还是网络相册
		final PhotoState state = listPhotoStates.get(currentIndex);
		int localPic = state.getLocalPic();
		if (localPic == LOCAL_PHOTO) {
			// 如果是本地相册,先移除list,然后删除磁盘上的文件
			listPhotoStates.remove(state);
			// The entry leaves the list before the file is deleted, so the pager and the shared
			// list are refreshed whether or not the file could be deleted.
			BitmapUtil.isDeletedSuccess(state.getLocalPath());
			doRefreshData();
		} else if (NET_PHOTO == localPic) {
			// 如果是网络相册,先要发请求,进行网络删除操作
			UpDeletePicBiz deleteBiz = new UpDeletePicBiz();
			// The photo was captured before the request, so the success callback removes this same
			// object even if the user pages away while the request is pending.
			deleteBiz.setCallBack(new NetCallBack() {
				@Override
				public void takeSuccess(String response) {
					Response r = JSON.parseObject(response, Response.class);
					// Any other status leaves the list and pager unchanged and shows no message.
					if (Constants.RESULT_CODE_SUCCESS.equals(r.getStatus())) {
						// 网络相册删除成功,移除list
						listPhotoStates.remove(state);
						// 判断是否为最后一张
						if (listPhotoStates.size() > 0) {
							// This rebuild also publishes the list; when none is left, the list is
							// published directly and the screen closes.
							doRefreshData();
						} else {
							// 相册删除完了,退到显示相册页
							// 将删除后的列表重新传递给显示相册列表页
							MainApplication.getInstance().setmListPhotoStates(
									listPhotoStates);
							finish();
						}
					}
				}

				@Override
				public void takeError(String response) {
					// On error the photo stays in the list and on screen.
					Util.showToast("删除失败");
				}
			});
			String pic_id = state.getPicId();
			// The server deletes by the photo's picId, sent to the delete URL from Config.
			deleteBiz.doUpdatePic(Config.URL_DELETE_PIC, pic_id);
		}
	}

	/**
	 * 刷新数据
	 */
	private void doRefreshData() {
		// 刷新数据
		setAdapter();
		// 调整当前索引
		if (currentIndex == 1 && listPhotoStates.size() == 1) {
			// Only the two-to-one case from the second page is corrected: index 1 becomes 0 so the
			// indicator reads 1/1 rather than 2/1; the pager already clamped its own item when
			// setAdapter ran.
			currentIndex = 0;
		}
		String showIndicator = (currentIndex + 1) + "/"
				+ listPhotoStates.size();
		tvIndicator.setText(showIndicator);
		// 将删除后的列表重新传递给显示相册列表页
		MainApplication.getInstance().setmListPhotoStates(listPhotoStates);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 切换页面监听器
	 */
	public class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// This index decides which photo doDeleteSomeThing removes.
			currentIndex = index;
			String showIndicator = (currentIndex + 1) + "/"
					+ listPhotoStates.size();
			tvIndicator.setText(showIndicator);
		}

	}

	/**
	 * 定义一个自定义的PagerAdapter
	 */
	private class SlideImageAdapter extends PagerAdapter {

		private ArrayList<View> listShowViews;

		public SlideImageAdapter() {
			super();
		}

		public SlideImageAdapter(ArrayList<View> showViews) {
			super();
			this.listShowViews = showViews;
		}

		@Override
		public int getCount() {
			return listShowViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default keeps pages in place, so setAdapter builds a new adapter after each
			// deletion instead of notifying this one.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listShowViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listShowViews.get(position));
			// The page view doubles as the key, matched by identity in isViewFromObject.
			return listShowViews.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
