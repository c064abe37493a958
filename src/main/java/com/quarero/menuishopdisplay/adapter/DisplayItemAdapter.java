/*
 * Shows a list of DisplayItemInfo rows, each with a normalised KPI text, a detail text and a grid
 * of its photos. For each bind the row's photo count sets the grid's column count and container
 * width, and a fresh DisplayImageAdapter is built over that row's list. The row adapter registers
 * itself as that grid's click listener and passes each click on to the OnPassOnItemListener. A
 * click therefore carries the row position and the cell position up to whoever set
 * setPassOnItemClickListener.
 */
package com.quarero.menuishopdisplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.callback.OnGridViewItemClickListener;
import com.quarero.menuishopdisplay.callback.OnPassOnItemListener;
import com.quarero.menuishopdisplay.customview.CitysGridView;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.util.Util;

import java.util.ArrayList;

public class DisplayItemAdapter extends BaseAdapter implements OnGridViewItemClickListener {
    private Context mContext;
    private int mPosition;
    /**
     * Receives every forwarded grid click; it must be set before any photo is tapped.
     */
    public OnPassOnItemListener passOnItemClickListener;
    private ArrayList<DisplayItemInfo> listDisplayInfos;

    public DisplayItemAdapter() {

    }

    public DisplayItemAdapter(Context c, ArrayList<DisplayItemInfo> lp) {
        mContext = c;
        listDisplayInfos = lp;
    }

    public int getCount() {
        return listDisplayInfos.size();
    }

    /**
     * Returns the DisplayItemInfo itself, unlike the image adapters, which return the index.
     */
    public Object getItem(int position) {
        return listDisplayInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_home, null);
            viewHolder = new ViewHolder();
            viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            viewHolder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.gridView = (CitysGridView) convertView
                    .findViewById(R.id.gd_images);
            viewHolder.llImages = (RelativeLayout) convertView
                    .findViewById(R.id.ll_images);
            viewHolder.llMid = (LinearLayout) convertView
                    .findViewById(R.id.ll_mid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String info = listDisplayInfos.get(position).getKpi();
        String detail = listDisplayInfos.get(position).getDetail();
        ArrayList<PhotoState> lPhotoState = listDisplayInfos.get(position).getListPhotoState();

        // Null or empty text skips filtering and is set on the TextView as is.
        if(info != null && !"".equals(info)){
        	// 去除全形空格
        	info = Util.stringFilter(Util.getFilterStrKpi(info));
        	// 全形转半形
    		info = Util.ToDBC(info);
        }
        viewHolder.tvInfo.setText(info);
        viewHolder.tvDetail.setText(detail);
        
        int width = 0;
        // Picks columns by photo count: 1 gives 1 column, 2 gives 2, 3 gives 3, and 4 or more give
        // 2, wrapping into further lines. With 0 photos the width stays 0 and the reused grid
        // keeps its old column count.
        if (lPhotoState.size() > 0 && lPhotoState.size() < 2) {
            viewHolder.gridView.setNumColumns(1);
            width = 1 * Util.dpToPx(mContext, 80);
        }
        if (lPhotoState.size() > 1 && lPhotoState.size() < 3) {
            viewHolder.gridView.setNumColumns(2);
            width = 2 * Util.dpToPx(mContext, 80);
        }
        if (lPhotoState.size() == 3 ) {
            viewHolder.gridView.setNumColumns(3);
            width = 3 * Util.dpToPx(mContext, 80);
        }
        if (lPhotoState.size() > 3 ) {
            viewHolder.gridView.setNumColumns(2);
            width = 2 * Util.dpToPx(mContext, 80);
        }

        // Width is columns times the 80 dp cell, so 3 photos give a container 240 dp wide.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Indents the images 80 dp and places them under the middle block by id, so the params
        // must be rebuilt on each bind.
        rlParams.leftMargin = Util.dpToPx(mContext, 80);
        rlParams.rightMargin = Util.dpToPx(mContext, 20);
        rlParams.addRule(RelativeLayout.BELOW, R.id.ll_mid);

        viewHolder.llImages.setLayoutParams(rlParams);

        // A new adapter per bind re-sorts the row's photo list in place and binds the grid to the
        // current row.
        DisplayImageAdapter adapter = new DisplayImageAdapter(mContext,
                lPhotoState,position);
        viewHolder.gridView.setAdapter(adapter);
        adapter.setmOnGridViewItemListener(this);

        return convertView;
    }

    @Override
    public void onGridViewItemClick(PhotoState state, View v, int position, int p) {
        // Adds nothing; it hands the row and cell positions on unchanged.
        passOnItemClickListener.onGridViewItemClick(state, v, position, p);

    }

    public OnPassOnItemListener getPassOnItemClickListener() {
        return passOnItemClickListener;
    }

    public void setPassOnItemClickListener(OnPassOnItemListener passOnItemListener) {
        passOnItemClickListener = passOnItemListener;
    }

    static class ViewHolder {
        TextView tvInfo;
        TextView tvDetail;
        CitysGridView gridView;
        RelativeLayout llImages;
        LinearLayout llMid;
    }


    @Override
    public void onGridViewItemClick(DBPicinfo picInfo, View view, int position,
            int gridItemPos) {
        // Forwards clicks that carry a DBPicinfo, the overload used by database-backed grids.
        passOnItemClickListener.onGridViewItemClick(picInfo, view, position,
                gridItemPos);
    }

}
