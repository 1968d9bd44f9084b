/*
 * Clears cached data: clearCache empties the Fresco caches and the image loader's memory cache,
 * then deletes everything under the app directory. It then posts a ClearCacheEvent with the size
 * measured after the deletion, which is above 0 when some files could not be deleted.
 */
package com.qualaria.uban.util;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.event.ClearCacheEvent;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * 清除缓存
 */
public class CacheUtil {

	/**
	 * Empties the image caches and the app directory, then posts {@link ClearCacheEvent} with the
	 * size that is left.
	 */
	public static void clearCache(Context context) {
		Fresco.getImagePipeline().clearCaches();
		ImageLoader.getInstance().clearMemoryCache();
		File dir = new File(MyApplication.getInstance().mAppDir);
		deleteChildren(dir);
		EventBus.getDefault().post(new ClearCacheEvent(GetFileSizeUtil.getFileSize(dir)));
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries. dir
	 * itself is kept, and listFiles returns null for a missing or unreadable directory.
	 */
	private static void deleteChildren(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteChildren(child);
			}
			child.delete();
		}
	}
}
