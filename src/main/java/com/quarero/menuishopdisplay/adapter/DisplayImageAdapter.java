/*
 * Builds the image grid for one row: each PhotoState becomes a cell holding a placeholder, a local
 * thumbnail or a network image. The list is sorted in place with Comparator when the adapter is
 * built, and every click is forwarded with the row index fixed at construction plus the cell
 * position. Compared with the detail grid, local thumbnails are larger and centred, and network
 * loads also pass an ImageLoadListener. The row adapter that creates this one builds a new
 * instance on each bind and registers itself as the click listener.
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
import com.quarero.menuishopdisplay.callback.ImageLoadListener;
import com.quarero.menuishopdisplay.callback.OnGridViewItemClickListener;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.model.Comparator;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class DisplayImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PhotoState> listPhotoState;

    /**
     * Row index of the owning list item; it is not tied to any cell.
     */
    private int mPosition = 0;
    private static final int LOCAL_PHOTO = 0;
    private static final int NET_PHOTO = 1;
    /**
     * Edit states read from PhotoState.getState(); they matter only when the photo is local.
     */
    private static final int TAKE_PHOTO_MODE = 0;
    private static final int DELETE_PHOTO_MODE = 1;

    /**
     * One listener object is shared by every network load this adapter starts.
     */
    private ImageLoadListener imageLoadListener = new ImageLoadListener();
    private DisplayImageOptions displayImageOptions;

    private ImageLoader imageLoader;
    private OnGridViewItemClickListener mOnGridViewItemListener;

    public DisplayImageAdapter() {

    }

    public DisplayImageAdapter(Context c, ArrayList<PhotoState> lp, int pos) {
        mContext = c;
        this.listPhotoState = lp;
        mPosition = pos;
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_photo_default2)
                .showImageOnFail(R.drawable.icon_photo_default2)
                .showImageOnLoading(R.drawable.icon_photo_default2)
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = MainApplication.getInstance().getImageLoader();
        // allowE is a static LogUtils flag, so this assignment affects all LogUtils users in the
        // process, not just this adapter.
        LogUtils.allowE = false;

        Comparator comp = new Comparator();
        // Reorders the list the caller passed in, not a copy.
        Collections.sort(lp, comp);
    }

    public int getCount() {
        return listPhotoState.size();
    }

    public Object getItem(int position) {
        // Returns the position index rather than the PhotoState.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate( R.layout.grid_item_detail_main,null);
            viewHolder.ivHolder = (ImageView) convertView.findViewById(R.id.iv_holder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PhotoState state = listPhotoState.get(position);
        String netPicUrl = listPhotoState.get(position).getPicUrl();
        String filePath = listPhotoState.get(position).getLocalPath();
        int editMode = listPhotoState.get(position).getState();
        int isLocalPhoto = state.getLocalPic();
        if (isLocalPhoto == LOCAL_PHOTO) {
            // A recycled cell may still show, or be loading, a picture of the cell it was before.
            imageLoader.cancelDisplayTask(viewHolder.ivHolder);
            if (editMode == TAKE_PHOTO_MODE) {
                viewHolder.ivHolder.setImageDrawable(null);
                viewHolder.ivHolder.setBackgroundResource(R.drawable.icon_photo_default2);
            } else if (editMode == DELETE_PHOTO_MODE) {
                // Decodes the local file with the argument 3, then fits it to a 100 by 60 dp
                // thumbnail shown unscaled in the centre.
                Bitmap imageMap = BitmapUtil.getBitmapWithPath(filePath, 3);
                int width = Util.dpToPx(mContext, 100);
				int height = Util.dpToPx(mContext, 60);
                Bitmap cropBitmap = BitmapUtil.getThumbnailImage(imageMap,width,height);
                viewHolder.ivHolder.setScaleType(ImageView.ScaleType.CENTER);
                viewHolder.ivHolder.setImageBitmap(cropBitmap);
            }
        } else if (isLocalPhoto == NET_PHOTO) {
            // The display options supply the placeholder during loading or after a failure, so the
            // cell never stays blank while waiting.
            imageLoader.displayImage(netPicUrl, viewHolder.ivHolder,
                    displayImageOptions, imageLoadListener);
         }
        viewHolder.ivHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws if no listener was set before the click.
                mOnGridViewItemListener.onGridViewItemClick(state, v, mPosition,
                        position);
            }
        });
        return convertView;
    }

    public int dp2Px(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0
        // + 0.5, cast to 15; at 1.33 it is 13.3 + 0.5, cast to 13.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    public OnGridViewItemClickListener getmOnGridViewItemListener() {
        return mOnGridViewItemListener;
    }

    public void setmOnGridViewItemListener(OnGridViewItemClickListener mOnGridViewItemListener) {
        this.mOnGridViewItemListener = mOnGridViewItemListener;
    }

    static class ViewHolder {
        ImageView ivHolder;
    }
}
