package com.ralleria.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/**
	 * 判断当前Url是否标准的content://样式，如果不是，则返回绝对路径
	 * @return the file path of a file:// uri, "" otherwise
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
			return uri.getPath();
		}
		return "";
	}

	/**
	 * 通过uri获取文件的绝对路径 from the media store; "" when it is not known there
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String path = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path == null ? "" : path;
	}

	/**
	 * 创建缩略图: scales the image down to at most square_size pixels wide (smaller images keep
	 * their size) and writes it as a JPEG of the given quality.
	 * @param context unused, may be null
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int square_size, int quality) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(largeImagePath, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= square_size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(largeImagePath, opts);
		if (bitmap == null) {
			throw new IOException("cannot decode " + largeImagePath);
		}
		if (bitmap.getWidth() > square_size) {
			int height = Math.max(1, bitmap.getHeight() * square_size / bitmap.getWidth());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, square_size, height, true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File file = new File(thumbfilePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
