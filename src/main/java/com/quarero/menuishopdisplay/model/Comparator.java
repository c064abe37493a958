/*
 * Orders PhotoState objects by state in descending order, so a state of 2 sorts ahead of a state
 * of 1 and equal states compare as 0.
 */
package com.quarero.menuishopdisplay.model;

public class Comparator implements java.util.Comparator<PhotoState>{

	@Override
	public int compare(PhotoState lhs, PhotoState rhs) {
		int lstate = lhs.getState();
		int rstate = rhs.getState();
		if (lstate>rstate) {
			return -1;
		}else if (lstate<rstate) {
			return 1;
		}else {
			return 0;
		}
	}
}
