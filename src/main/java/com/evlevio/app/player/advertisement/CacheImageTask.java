/*
 * Loads bitmaps for image paths, checking an in-memory cache first, and hands each result to the
 * callbacks registered on its task holder. addTask wraps a path and size limits in a
 * CacheImageTaskHolder and queues it through LoadImageTask. doTask looks up or decodes the image
 * and publishes it, and onProgressUpdate then delivers it to the callbacks.
 */
package com.evlevio.app.player.advertisement;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class CacheImageTask extends LoadImageTask {

	private static final String TAG = CacheImageTask.class.getSimpleName();

	public void addTask(String path, float rectLimitX, float rectLimitY, TaskCallback callback) {
		CacheImageTaskHolder taskHolder = new CacheImageTaskHolder(path, rectLimitX, rectLimitY, callback);
		addTask(taskHolder);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The positions follow the publishProgress call in doTask, holder first and bitmap second;
		// the bitmap may be null when decoding failed.
		final TaskHolder taskHolder = (TaskHolder)values[0];
		final Bitmap imageBitmap = (Bitmap) values[1];
		
        if ((taskHolder.callbacks != null) && (!taskHolder.callbacks.isEmpty())) {
            // iterate over a copy of the callbacks
            TaskCallback[] callbacks = new TaskCallback[taskHolder.callbacks.size()];
            callbacks = taskHolder.callbacks.toArray(callbacks);

            for (TaskCallback callback : callbacks) {
                callback.onCacheComplete(taskHolder.path, imageBitmap );
            }
        }
	    
    }

	@Override
	protected void doTask(TaskHolder taskHolder) {
		final CacheImageTaskHolder cacheTaskHolder = (CacheImageTaskHolder)taskHolder;
		if (!TextUtils.isEmpty(cacheTaskHolder.path)) {
			Bitmap image = ImageUtils.getCachedImageWithoutLoadingFile(cacheTaskHolder.path, cacheTaskHolder.rectLimitX, cacheTaskHolder.rectLimitY);
			
	        if (image == null) {
	        	try {
	        		// A decode failure is printed and leaves image null, and only non-null results
	        		// are added to the cache.
	        		image = ImageUtils.decodeFile(cacheTaskHolder.path, ImageUtils.getRectLimit(cacheTaskHolder.rectLimitX, cacheTaskHolder.rectLimitY));
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
    
	        	if (image != null) {
	        		ImageUtils.addCachedImage(cacheTaskHolder.path, cacheTaskHolder.rectLimitX, cacheTaskHolder.rectLimitY, image);
	        	}
	        }

			// This is published even when image is null, so callbacks still hear about a failed
			// decode. For an empty path nothing is published and no callback runs.
			publishProgress(cacheTaskHolder, image);
		}
		else {
			LogUtils.w(TAG, "path is empty");
		}
	}

	protected static class CacheImageTaskHolder extends TaskHolder {
		public float rectLimitX;
		public float rectLimitY;

		public CacheImageTaskHolder(String path, float rectLimitX, float rectLimitY, TaskCallback callback) {
			super(path, callback);
			this.rectLimitX = rectLimitX;
			this.rectLimitY = rectLimitY;
		}
	}
}
