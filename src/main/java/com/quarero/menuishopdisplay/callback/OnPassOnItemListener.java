package com.quarero.menuishopdisplay.callback;

/**
 * 接力监听类
 */
public interface OnPassOnItemListener extends OnGridViewItemClickListener{
}
