/*
 * Fills a grid with one image cell per PhotoState, after sorting the given list in place with
 * Comparator. Two flags on each PhotoState pick what a cell shows: a local photo shows either the
 * default drawable or a thumbnail decoded from its local path, and a network photo is loaded from
 * its URL through the application's shared ImageLoader. A click on a cell goes to the
 * OnGridViewItemClickListener with the row index given at construction and the cell's own
 * position, so setmOnGridViewItemListener must be called before the grid is clicked.
 */
package com.quarero.menuishopdisplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.callback.OnGridViewItemClickListener;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.model.Comparator;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class DisplayDetailImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Index of the enclosing row, fixed at construction and sent back unchanged with every click.
	 */
	private int mPosition = 0;
	private ArrayList<PhotoState> listPhotoState;
	/**
	 * Compared against PhotoState.getLocalPic(); a value matching neither constant leaves a reused
	 * cell showing what it had before.
	 */
	private static final int LOCAL_PHOTO = 0;
	private static final int NET_PHOTO = 1;
	private static final int TAKE_PHOTO_MODE = 0;
    private static final int DELETE_PHOTO_MODE = 1;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private OnGridViewItemClickListener mOnGridViewItemListener;
	
	/**
	 * Leaves the list and context unset, so getCount and getView need the three-argument
	 * constructor.
	 */
	public DisplayDetailImageAdapter(){
		
	}
	
	public DisplayDetailImageAdapter(Context c, ArrayList<PhotoState> lp, int pos){
		mContext = c;
		listPhotoState = lp;
		mPosition = pos;
		imageLoader = MainApplication.getInstance().getImageLoader();
		// Empty URI, failed load and loading in progress all show the same default drawable;
		// loaded images are cached in memory and on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_photo_default2)
				.showImageOnFail(R.drawable.icon_photo_default2)
				.showImageOnLoading(R.drawable.icon_photo_default2)
				.cacheInMemory(true).cacheOnDisk(true).build();
		
		Comparator comp = new Comparator();
		// Sorts the caller's own list, so the positions reported by clicks follow the sorted
		// order.
		Collections.sort(listPhotoState, comp);
	}
	@Override
	public int getCount() {
		return listPhotoState.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_detail,null);
			viewHolder.ivHolder = (ImageView) convertView.findViewById(R.id.iv_holder);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PhotoState state = listPhotoState.get(position);
		String netPicUrl = listPhotoState.get(position).getPicUrl();
        String filePath = listPhotoState.get(position).getLocalPath();
        
        viewHolder.ivHolder.setScaleType(ImageView.ScaleType.FIT_XY);
        int isLocalPhoto = state.getLocalPic();
        int editmode = state.getState();
        if (isLocalPhoto == LOCAL_PHOTO) {
            // A recycled cell may still show, or be loading, a picture of the cell it was before.
            imageLoader.cancelDisplayTask(viewHolder.ivHolder);
            if (editmode == TAKE_PHOTO_MODE) {
            	// Clearing the bitmap lets the default background show instead of a picture left
            	// from the view's earlier use.
            	viewHolder.ivHolder.setImageDrawable(null);
            	viewHolder.ivHolder.setBackgroundResource(R.drawable.icon_photo_default2);
            } else if (editmode == DELETE_PHOTO_MODE) {
                // Decodes the file with the argument 6 and fits it to 80 by 50 dp; this happens on
                // the calling thread at every bind.
                Bitmap imageMap = BitmapUtil.getBitmapWithPath(filePath, 6);
				int width = Util.dpToPx(mContext, 80);
				int height = Util.dpToPx(mContext, 50);
                Bitmap cropBitmap = BitmapUtil.getThumbnailImage(imageMap,width,height);
                viewHolder.ivHolder.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.ivHolder.setImageBitmap(cropBitmap);
            }

        } else if (isLocalPhoto == NET_PHOTO) {
        	imageLoader.displayImage(netPicUrl, viewHolder.ivHolder, displayImageOptions);
        }
        
        viewHolder.ivHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured per bind, so a reused view reports the cell it shows now.
				mOnGridViewItemListener.onGridViewItemClick(state, v, mPosition, position);
			}
		});
		
		
		return convertView;
	}
	public int dp2Px(int dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }
	
	public OnGridViewItemClickListener getmOnGridViewItemListener() {
		return mOnGridViewItemListener;
	}

	public void setmOnGridViewItemListener(
			OnGridViewItemClickListener mOnGridViewItemListener) {
		this.mOnGridViewItemListener = mOnGridViewItemListener;
	}

	static class ViewHolder{
		ImageView ivHolder;
	}
}
