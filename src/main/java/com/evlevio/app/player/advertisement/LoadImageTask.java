/*
 * Drains a queue of image requests within one AsyncTask run, handing each to the subclass's
 * doTask. addTask puts a new path at the front, so the newest request is served first, or adds its
 * callback to the holder already queued for that path. doInBackground takes the head, runs it,
 * then removes it, until the queue is empty or cancelTask was called; mIsDequeuing, set in
 * onPreExecute and cleared when draining ends, tells callers whether queued work will still be
 * picked up.
 */
package com.evlevio.app.player.advertisement;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class LoadImageTask extends AsyncTask<Void, Object, Object> {

	/**
	 * Volatile because the main thread and the worker thread each write and read them;
	 * cancellation is checked only between items, so the current doTask finishes first.
	 */
	protected volatile boolean mIsCancel = false;
	protected volatile boolean mIsDequeuing = false;
	protected List<TaskHolder> mImagesToLoad = Collections
			.synchronizedList(new ArrayList<TaskHolder>());

	public boolean isLoadingImage() {
		return mIsDequeuing;
	}

	public void cancelTask() {
		mIsCancel = true;
	}

	@Override
	protected void onPreExecute() {
		mIsDequeuing = true;
	}

	@Override
	protected Object doInBackground(Void... params) {
		Log.i("promo", "LoadImageTask---dodoInBackground--mImagesToLoad.isEmpty():" + mImagesToLoad.isEmpty() + "--mIsCancel:"
				+ mIsCancel);
		while (!mImagesToLoad.isEmpty() && !mIsCancel) {
			TaskHolder taskHolder = mImagesToLoad.get(0);
			doTask(taskHolder);

			synchronized (mImagesToLoad) {
				mImagesToLoad.remove(taskHolder);
			}

			if (mImagesToLoad.isEmpty() || mIsCancel) {
				mIsDequeuing = false;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mIsCancel) {

		}
	}

	/**
	 * The list lock spans indexOf and add so no other thread changes the list between lookup and
	 * insert; the HashSet keeps each callback once per path.
	 */
	protected void addTask(TaskHolder taskHolder) {
		synchronized (mImagesToLoad) {
			int index = mImagesToLoad.indexOf(taskHolder);
			if (index < 0) {
				mImagesToLoad.add(0, taskHolder);
			} else {
				mImagesToLoad.get(index).callbacks.add(taskHolder.callback);
			}
		}
	}

	protected abstract void doTask(TaskHolder taskHolder);

	protected static class TaskHolder {
		public String path;
		public HashSet<TaskCallback> callbacks;
		public TaskCallback callback;

		public TaskHolder(String path, TaskCallback callback) {
			this.path = path;
			this.callback = callback;
			this.callbacks = new HashSet<TaskCallback>();
			this.callbacks.add(callback);
		}

		/**
		 * Equality by path alone lets indexOf in addTask and remove in doInBackground find a
		 * request whatever its callback.
		 */
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof TaskHolder) {
				result = path.equals(((TaskHolder) o).path);
			} else {
				result = super.equals(o);
			}

			return result;
		}
	}

	public interface TaskCallback {
		public void onCacheComplete(String path, Bitmap bitmap);

		public void onDownloadComplete(String url, String path,
				boolean successful);
	}
}
