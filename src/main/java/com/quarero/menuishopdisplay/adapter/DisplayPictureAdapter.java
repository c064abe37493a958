/*
 * Shows a list of KPI rows, each with a select dot, a delete-all icon, normalised title and
 * description text, and a grid of its stored DBPicinfo pictures. Tapping the dot flips the KPI's
 * own select flag and its drawable. Tapping delete passes the KPI id to the PicAdapterCallBack.
 * Each bind builds a DisplayDBImageAdapter for the row's pictures and registers this adapter as
 * its listener. Picture clicks are then forwarded, with row and cell positions, to the
 * OnPassOnItemListener.
 */
package com.quarero.menuishopdisplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.callback.OnGridViewItemClickListener;
import com.quarero.menuishopdisplay.callback.OnPassOnItemListener;
import com.quarero.menuishopdisplay.callback.PicAdapterCallBack;
import com.quarero.menuishopdisplay.customview.CitysGridView;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.util.Util;

import java.util.ArrayList;

public class DisplayPictureAdapter extends BaseAdapter implements
		OnGridViewItemClickListener, View.OnClickListener {
	private Context mContext;
	private int mPosition;
	/**
	 * Selection lives on these KPI objects, so it survives view recycling and can be read back
	 * from the list by the caller.
	 */
	private ArrayList<KPI> listDisplayInfos;
	public OnPassOnItemListener passOnItemClickListener;
	/**
	 * Handles delete-all requests, keyed by KPI id.
	 */
	private PicAdapterCallBack callBack;

	public class ViewHolder {
		TextView tvTitle;
		TextView tvDetail;
		CitysGridView gridView;
		RelativeLayout llImages;
		LinearLayout llMid;
		ImageView mIvSelect;
		ImageView mIvDelete;
	}

	public DisplayPictureAdapter() {

	}

	/**
	 * The callback must be non-null before a delete icon is tapped.
	 */
	public DisplayPictureAdapter(Context c, ArrayList<KPI> lp, PicAdapterCallBack piCallBack) {
		mContext = c;
		listDisplayInfos = lp;
		callBack = piCallBack;
	}

	@Override
	public int getCount() {
		return listDisplayInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listDisplayInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mPosition = position;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_sync, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvDetail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			viewHolder.gridView = (CitysGridView) convertView
					.findViewById(R.id.gd_images_sync);
			viewHolder.llImages = (RelativeLayout) convertView
					.findViewById(R.id.ll_images_sync);
			viewHolder.llMid = (LinearLayout) convertView
					.findViewById(R.id.ll_mid);
			viewHolder.mIvSelect = (ImageView) convertView
					.findViewById(R.id.iv_dot_sync);
			viewHolder.mIvDelete = (ImageView) convertView
					.findViewById(R.id.iv_delete_all);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A final copy is needed so the click listener below can reach the row's views.
		final ViewHolder holder = viewHolder;
		// Replaced on every bind, so a recycled row toggles the KPI at its current position rather
		// than the one it was first built for.
		viewHolder.mIvSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checkd = listDisplayInfos.get(position).isSelect();
				// Flips the stored flag first, then repaints the dot to match: an unselected KPI
				// becomes selected with the select drawable, and the reverse.
				if (!checkd) {
					listDisplayInfos.get(position).setSelect(true);
					holder.mIvSelect.setBackgroundDrawable(mContext
							.getResources().getDrawable(R.drawable.select));

				} else {
					listDisplayInfos.get(position).setSelect(false);
					holder.mIvSelect.setBackgroundDrawable(mContext
							.getResources().getDrawable(R.drawable.unselect));
				}
			}
		});

		// A recycled view shows the dot of the KPI it is bound to now.
		viewHolder.mIvSelect.setBackgroundDrawable(mContext.getResources().getDrawable(
				listDisplayInfos.get(position).isSelect() ? R.drawable.select : R.drawable.unselect));

		viewHolder.mIvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the KPI id is passed; removing the pictures and refreshing the list is left
				// to the callback.
				callBack.onClickDelAll(listDisplayInfos.get(position).getKpi_id());
			}
		});
		String title = listDisplayInfos.get(position).getName();
		String detail = listDisplayInfos.get(position).getDescription();
		ArrayList<DBPicinfo> lPhotoState = listDisplayInfos.get(position).getDbpic();

		if (title != null && !"".equals(title)) {
			// 去除全形空格
			title = Util.stringFilter(Util.getFilterStrKpi(title));
			// 全形转半形
			title = Util.ToDBC(title);
		}
		viewHolder.tvTitle.setText(title);
		viewHolder.tvDetail.setText(detail);

		int width = 0;
		// Column choice matches the photo count up to 3, then falls back to 2 columns; 5 pictures
		// give 2 columns 160 dp wide.
		if (lPhotoState.size() > 0 && lPhotoState.size() < 2) {
			viewHolder.gridView.setNumColumns(1);
			width = 1 * Util.dpToPx(mContext, 80);
		}
		if (lPhotoState.size() > 1 && lPhotoState.size() < 3) {
			viewHolder.gridView.setNumColumns(2);
			width = 2 * Util.dpToPx(mContext, 80);
		}
		if (lPhotoState.size() == 3) {
			viewHolder.gridView.setNumColumns(3);
			width = 3 * Util.dpToPx(mContext, 80);
		}
		if (lPhotoState.size() > 3) {
			viewHolder.gridView.setNumColumns(2);
			width = 2 * Util.dpToPx(mContext, 80);
		}

		// Keeps the grid 80 dp from the left, 20 dp from the right and below the middle block,
		// whose id the rule names.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				width, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParams.leftMargin = Util.dpToPx(mContext, 80);
		rlParams.rightMargin = Util.dpToPx(mContext, 20);
		rlParams.addRule(RelativeLayout.BELOW, R.id.ll_mid);

		viewHolder.llImages.setLayoutParams(rlParams);
		DisplayDBImageAdapter adapter = new DisplayDBImageAdapter(mContext,lPhotoState, position);
		// The listener is attached before the grid receives the adapter, so no bound cell lacks
		// it.
		adapter.setmOnGridViewItemListener(this);
		viewHolder.gridView.setAdapter(adapter);

		return convertView;
	}

	@Override
	public void onGridViewItemClick(PhotoState state, View v, int position, int p) {
		// Forwards PhotoState clicks unchanged; passOnItemClickListener must already be set.
		passOnItemClickListener.onGridViewItemClick(state, v, position, p);

	}

	public OnPassOnItemListener getPassOnItemClickListener() {
		return passOnItemClickListener;
	}

	public void setPassOnItemClickListener(
			OnPassOnItemListener passOnItemListener) {
		passOnItemClickListener = passOnItemListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	@Override
	public void onGridViewItemClick(DBPicinfo picInfo, View view, int position,
			int gridItemPos) {
		// Hands database picture clicks from the inner grid to the outer listener, with the row
		// and cell positions the inner adapter supplied.
		passOnItemClickListener.onGridViewItemClick(picInfo, view, position, gridItemPos);
	}

}
