/*
 * Provides helpers that make sure directories exist before files are written under the
 * external-storage MenuiStore folder.
 */
package com.quarero.menuishopdisplay.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * Returns true only when the path was missing and mkdirs created it. An existing path, or a
	 * failed mkdirs, returns false.
	 */
	public static boolean isCreateFileOrNot(String file_path) {
		File file = new File(file_path);

		if (!file.exists()) {
			return file.mkdirs();
		}
		return false;
	}

	/**
	 * Returns a File for a fresh write. Missing parent directories are created, and an existing
	 * file at the path is deleted. The file itself is not created here.
	 */
	public static File isCreatedFile(String fileName) {
		File vFile = new File(Environment.getExternalStorageDirectory().getPath()+"/MenuiStore/" +fileName);
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		return vFile;
	}

}
