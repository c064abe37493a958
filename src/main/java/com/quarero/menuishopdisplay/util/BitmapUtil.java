/*
 * Picture helpers: sampled file decoding, JPEG recompression at falling quality, JPEG bytes and
 * their Base64 form, thumbnails, and file deletion.
 */
package com.quarero.menuishopdisplay.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {
	/** 压缩后的图片不超过的大小 */
	private static final int MAX_KB = 100;

	/** 按采样率读取图片，文件不存在时为null */
	public static Bitmap getBitmapWithPath(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes a quarter of the width and height, so a 4000x3000 file
		// becomes 1000x750.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 质量压缩，直到不超过MAX_KB */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops in steps of 10 from 100 and stops at 10; integer division lets sizes just
		// under 101 KB pass, e.g. 103,423 bytes counts as 100.
		while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/** 上传用的Base64字符串 */
	public static String convertBitmapToEncodedStr(Bitmap bitmap) {
		// DEFAULT wraps the output with line breaks every 76 characters.
		return Base64.encodeToString(getPicture(bitmap), Base64.DEFAULT);
	}

	/** 存入数据库的图片字节 */
	public static byte[] getPicture(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap getThumbnailImage(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/** 删除目录下的所有文件 */
	public static boolean isDeleteAllFile(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		boolean deleted = true;
		for (File file : files) {
			// Keeps deleting after a failure and reports false if any file stayed; subdirectories
			// with content are not descended into.
			deleted &= file.delete();
		}
		return deleted;
	}

	public static boolean isDeletedSuccess(String path) {
		return path != null && new File(path).delete();
	}
}
