/*
 * GridView that, while hasScrollBar is true, measures its height against an AT_MOST spec of the
 * largest size a MeasureSpec can hold, so it takes the full height of all its rows instead of
 * scrolling inside its parent.
 */
package com.quarero.menuishopdisplay.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

@SuppressLint("NewApi")
public class CitysGridView extends GridView {

	// 是否有滚动条
	private boolean hasScrollBar = true;

	public CitysGridView(Context context) {
		super(context);
	}

	public CitysGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CitysGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CitysGridView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// hasScrollBar starts true and no shown code changes it, so this branch is the one that
		// runs.
		if (hasScrollBar) {
			// 高2位代表模式，低30位代表大小
			// 以最大可用高度测量，使所有子项都能完整显示
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// The width spec passes through unchanged; only the height limit is lifted.
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
