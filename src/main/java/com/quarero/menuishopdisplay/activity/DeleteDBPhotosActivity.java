/*
 * Pages through the database-stored photos of one KPI, which arrives through the static kpi field,
 * and deletes the photo on screen after confirmation. initData takes the photo list and the start
 * index, builds the pager and records the KPI id. The page listener keeps currentIndex on the
 * visible page, and doDeleteSomeThing uses it to delete that row through DBManager, drop it from
 * the list and rebuild the pager. Once no photo is left, the KPI's description row is deleted too
 * and the screen closes.
 */
package com.quarero.menuishopdisplay.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.customview.CustomDialog;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/*
 * 删除本地数据库中的照片
 */
@ContentView(R.layout.activity_delete)
public class DeleteDBPhotosActivity extends BaseActivity {

	@ViewInject(R.id.iv_goback)
	private ImageView ivGoBack;

	@ViewInject(R.id.iv_delete)
	private ImageView ivDelete;
	
	/**
	 * Static handoff: must hold a KPI with at least one photo before this screen starts, since
	 * initData reads its list and that list's first entry without checks.
	 */
	public static KPI kpi;
	/**
	 * Photos in pager order; entry i is shown on page i.
	 */
	private ArrayList<DBPicinfo> mListPicInfo;
	/**
	 * Taken from the first photo at start because after the last deletion the list is empty and
	 * deleteKPIDes still needs the id.
	 */
	private String kpiId;

	@ViewInject(R.id.photoViewpage)
	private ViewPager viewPager;

	@ViewInject(R.id.tv_indicator)
	private TextView tvIndicator;

	private SlideImageAdapter mAdapter;
	/**
	 * Page in view, kept current by ImagePageChangeListener and read by doDeleteSomeThing to
	 * choose the photo.
	 */
	private int currentIndex = 0;

	private DBManager dbManager;

	@Override
	protected void afterViewCreated() {
		initData();
	}

	private void initData() {
		// 拿到选中的动态绑定类中的列表对象
		mListPicInfo = kpi.getDbpic();
		// 拿到当前位置索引
		currentIndex = getIntent().getIntExtra(Constants.SHOW_PHOTO_INDEX, 0);
		// 为当前位置设置适配器
		setAdapter();
		// 设定当前位置,相片张数
		String showIndicator = (currentIndex + 1) + "/" + mListPicInfo.size();
		tvIndicator.setText(showIndicator);
		//拿到常规门店指标类之后直接拿到KPIId
		kpiId = mListPicInfo.get(0).getKpi_id();
		dbManager = new DBManager(getApplicationContext(), null);
		}

	// 设置适配器
	private void setAdapter() {
		// 创建要传给适配器的ArrayList
		ArrayList<View> listShowViews = new ArrayList<View>();
		// 遍历索引列表
		for (DBPicinfo picInfo : mListPicInfo) {
			// 动态创建ImageView对象
			ImageView imageView = new ImageView(this);
			// 设置布局
			LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// One full-size, center-cropped ImageView is built per photo, so every page exists
			// before the pager asks for any.
			imageView.setLayoutParams(imageLinerLayoutParames);
			// 设置图片自适应屏幕宽度居中
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 拿到图片字节数据,用BitmapFactory进行图片转换
			byte[] b = picInfo.getPic_byte();
			// Every stored photo is decoded again each time setAdapter runs, including after each
			// deletion.
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, null);
			// 为ImageView设置图片
			Drawable drawable = new BitmapDrawable(bitmap);
			imageView.setImageDrawable(drawable);
			// 添加到listShowViews
			listShowViews.add(imageView);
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
	 * 定义一个自定义的PagerAdapter
	 */
	private class SlideImageAdapter extends PagerAdapter {

		/**
		 * Pages built by setAdapter; the adapter never changes this list, so a changed photo list
		 * needs a new adapter.
		 */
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
			// The default answer keeps every page in place, which is why a deletion builds a new
			// adapter instead of notifying this one.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listShowViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listShowViews.get(position));
			// The page view itself is the key object, so isViewFromObject matches it by identity.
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
			// This index decides which photo a later deletion removes.
			currentIndex = index;
			String showIndicator = (currentIndex + 1) + "/" + mListPicInfo.size();
			tvIndicator.setText(showIndicator);
		}
	}

	/**
	 * 点击返回
	 */
	@OnClick(R.id.iv_goback)
	public void goBack(View view) {
		finish();
	}

	/**
	 * 点击删除
	 */
	@OnClick(R.id.iv_delete)
	public void doDelete(View view) {
		// Deletion runs only from the dialog's positive button; the negative button just
		// dismisses.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("\u60a8\u786e\u5b9a\u5220\u9664\u6b64\u56fe\u7247");
		builder.setPositiveButton("\u786e\u5b9a",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 列表不为空时删除当前相片
						if (!mListPicInfo.isEmpty() && mListPicInfo.size() > 0) {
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
	 * 删除某一项
	 */
	protected void doDeleteSomeThing() {
		// Sets SyncActivity's static isRefresh flag on every confirmed deletion, before the
		// database changes.
		SyncActivity.isRefresh = true;
		// 拿到图片列表
		ArrayList<DBPicinfo> list = dbManager.selectKPIPic(mListPicInfo.get(currentIndex).getKpi_id());
		// The KPI's rows are queried again and the one at currentIndex is deleted, so selectKPIPic
		// must return rows in the same order as mListPicInfo for the shown photo to be the one
		// removed.
		dbManager.deleteKPIPic_id(list.get(currentIndex).get_id());
		// 将数据库对象从列表中移除
		mListPicInfo.remove(currentIndex);
		doRefreshData();
		// 判断相片是否已全部删除
		if(mListPicInfo.size() == 0){
			//删除数据库中无照片的对象
			dbManager.deleteKPIDes(kpiId);
			finish();
		}
	}

	/**
	 * 刷新数据
	 */
	private void doRefreshData() {
		// 刷新数据
		setAdapter();
		// 调整当前索引
		if (currentIndex == 1 && mListPicInfo.size() == 1) {
			// Only this case is adjusted: with two photos, deleting the second (index 1) leaves
			// one, so the index becomes 0 and the indicator reads 1/1; setAdapter already ran with
			// the old index, which ViewPager clamps to its last page.
			currentIndex = 0;
		}
		String showIndicator = (currentIndex + 1) + "/" + mListPicInfo.size();
		tvIndicator.setText(showIndicator);
	}
}
