/*
 * Wraps an ArrayList of PhotoState in a single Serializable object, so the whole list can be
 * passed or stored as one value.
 */
package com.quarero.menuishopdisplay.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoStates implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<PhotoState> listPhotoStates;

	public ArrayList<PhotoState> getListPhotoStates() {
		return listPhotoStates;
	}

	public void setListPhotoStates(ArrayList<PhotoState> listPhotoStates) {
		this.listPhotoStates = listPhotoStates;
	}
	

}
