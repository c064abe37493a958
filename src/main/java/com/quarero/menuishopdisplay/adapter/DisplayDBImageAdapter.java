/*
 * Backs a grid with a list of stored pictures. For each cell it decodes the picture's bytes into a
 * full bitmap, shrinks it to a 100 by 60 dp thumbnail and binds a click handler. The row index
 * given at construction stays fixed, so every click reports it together with the picture, the
 * clicked image view and the cell index. The listener comes from setmOnGridViewItemListener and
 * must be set before any cell is clicked.
 */
package com.quarero.menuishopdisplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.callback.OnGridViewItemClickListener;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.Util;

import java.util.ArrayList;

/**
 * Grid adapter for the saved pictures of one SyncActivity row. Each cell shows a thumbnail decoded
 * from the stored bytes; a click reports the picture, the row and the cell.
 */
public class DisplayDBImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DBPicinfo> listPicInfo;
	/**
	 * Index of the outer row this grid belongs to, passed back unchanged on every click.
	 */
	private int mPosition;
	private OnGridViewItemClickListener mOnGridViewItemListener;

	public DisplayDBImageAdapter(Context c, ArrayList<DBPicinfo> lp, int pos) {
		mContext = c;
		listPicInfo = lp;
		mPosition = pos;
	}

	public int getCount() {
		return listPicInfo.size();
	}

	public Object getItem(int position) {
		return listPicInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_detail_main, null);
		}
		ImageView ivHolder = (ImageView) convertView.findViewById(R.id.iv_holder);
		final DBPicinfo picInfo = listPicInfo.get(position);
		byte[] b = picInfo.getPic_byte();
		// Decoded again on each getView call, also when a recycled cell is reused.
		Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		ivHolder.setImageBitmap(BitmapUtil.getThumbnailImage(bitmap,
				Util.dpToPx(mContext, 100), Util.dpToPx(mContext, 60)));
		ivHolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mOnGridViewItemListener.onGridViewItemClick(picInfo, v, mPosition, position);
			}
		});
		return convertView;
	}

	public void setmOnGridViewItemListener(OnGridViewItemClickListener listener) {
		mOnGridViewItemListener = listener;
	}
}
