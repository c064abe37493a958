/*
 * Grid click listener with two overloads, one for a PhotoState item and one for a DBPicinfo item,
 * each also given the clicked View, a position and an index.
 */
package com.quarero.menuishopdisplay.callback;

import android.view.View;

import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.PhotoState;

public interface OnGridViewItemClickListener {
	void onGridViewItemClick(PhotoState info,View v,int position, int index);
	void onGridViewItemClick(DBPicinfo info,View v,int position, int index);
}
