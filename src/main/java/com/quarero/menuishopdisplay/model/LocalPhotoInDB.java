/*
 * Maps one row of the xUtils table localphotoIndb. pathIndex is the primary key through @Id, and
 * encodeStr carries a @Unique constraint, so the database refuses a second row that holds the same
 * encoded string.
 */
package com.quarero.menuishopdisplay.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name="localphotoIndb")
public class LocalPhotoInDB {
	
	@Id
	/**肯秀各店备拍照index+时间**/
	private String pathIndex;
	
	@Unique
	/**图片编码**/
	private String encodeStr;

	public String getPathIndex() {
		return pathIndex;
	}

	public void setPathIndex(String pathIndex) {
		this.pathIndex = pathIndex;
	}

	public String getEncodeStr() {
		return encodeStr;
	}

	public void setEncodeStr(String encodeStr) {
		this.encodeStr = encodeStr;
	}
	
}
