/*
 * Loads, scales, caches, saves and downloads images. A process-wide LruCache, keyed by a file path
 * plus two size limits, holds decoded bitmaps; getCachedImage fills it on a miss by decoding the
 * file with power-of-two downsampling in decodeFile. executeLoadImage is the asynchronous entry:
 * CheckFileTask tests on a worker thread whether the file exists, and its onPostExecute hands the
 * request to a queued cache task or a queued download task kept by the singleton. downloadImage
 * streams a URL into a file, and writeJpegFile and drawableToBitmap convert bitmaps for storage or
 * from drawables.
 */
package com.evlevio.app.player.advertisement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtils {
	private static ImageUtils sInstance;

	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * Shared by every caller in the process; because the key includes the limits, one file can sit
	 * here several times at different sizes.
	 */
	private static LruCache<String, Bitmap> sCachedImages;

	private CacheImageTask mCacheImageTask;
	private DownloadImageTask mDownloadImageTask;

	private ImageUtils() {
	}

	public static ImageUtils getInstance() {
		if (sInstance == null) {
			sInstance = new ImageUtils();
		}

		return sInstance;
	}

	static {

		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// integer in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Example: a 256 MB heap gives 262144 KB and a 32768 KB cache; a 1000x500 ARGB_8888 bitmap
		// (4 bytes per pixel, 2,000,000 bytes) counts 1953 toward it, and the least recently used
		// entries are evicted once the total passes the limit.
		sCachedImages = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static void clearCachedImages() {
		sCachedImages.trimToSize(0);
	}

	/**
	 * Example: path /a.jpg with limits 300 and 200 gives "/a.jpg_300.0_200.0", since floats print
	 * with a decimal part, so lookups must pass the very same limits to hit an entry.
	 */
	private static String generateKey(String path, float rectLimitX, float rectLimitY) {
		return path + "_" + rectLimitX + "_" + rectLimitY;
	}

	public static Bitmap getCachedImage(String path, float rectLimitX, float rectLimitY) {
		Bitmap cachedImage = null;
		if (!TextUtils.isEmpty(path)) {
			String key = generateKey(path, rectLimitX, rectLimitY);
			cachedImage = sCachedImages.get(key);

			// On a miss the file is decoded against the larger limit from getRectLimit, not fitted
			// to both; a null result is not cached, so the next call reads the file again.
			if (cachedImage == null) {
				try {
					cachedImage = decodeFile(path, getRectLimit(rectLimitX, rectLimitY));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (cachedImage != null) {
					addCachedImage(key, cachedImage);
				}
			}
		}

		return cachedImage;
	}

	public static Bitmap getCachedImageWithoutLoadingFile(String path, float rectLimitX, float rectLimitY) {
		Bitmap cachedImage = null;
		if (!TextUtils.isEmpty(path)) {
			String key = generateKey(path, rectLimitX, rectLimitY);
			cachedImage = sCachedImages.get(key);
		}

		return cachedImage;
	}

	/**
	 * Takes a ready key, so it must be built as generateKey does for getCachedImage to find the
	 * entry.
	 */
	public static void addCachedImage(String key, Bitmap bitmap) {
		if (!TextUtils.isEmpty(key)) {
			sCachedImages.put(key, bitmap);
		}
	}

	public static void addCachedImage(String path, float rectLimitX, float rectLimitY, Bitmap bitmap) {
		if (!TextUtils.isEmpty(path)) {
			String key = generateKey(path, rectLimitX, rectLimitY);
			sCachedImages.put(key, bitmap);
		}
	}

	public static void removeCachedImage(String path, float rectLimitX, float rectLimitY) {
		if (!TextUtils.isEmpty(path)) {
			String key = generateKey(path, rectLimitX, rectLimitY);
			sCachedImages.remove(key);
		}
	}

	/**
	 * The width is rebuilt from the file's aspect ratio, so the file must still be readable: a
	 * 1920x1080 file at height 360 gives width 640, removing the entry stored under 640 and 360.
	 */
	public static void removeCachedPreviewImage(String path, int height) {
		if (!TextUtils.isEmpty(path)) {
			int width = getScaledWidth(path, height);
			removeCachedImage(path, width, height);
		}
	}

	public static Bitmap decodeFile(String path, float rectLimit) {
		Bitmap bm = null;
		try {
			FileInputStream fis;
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try {

				fis = new FileInputStream(path);
				BitmapFactory.decodeStream(fis, null, o);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// inSampleSize is the power of two nearest the shrink ratio on a log scale: limit 500
			// and a 2000x1500 image give log(0.25)/log(0.5) = 2, so scale 4 and a 500x375 bitmap;
			// a 1200-pixel longest side gives 1.26, rounding to 1, so scale 2 and 600 pixels,
			// above the limit.
			int scale = 1;
			if (o.outHeight > rectLimit || o.outWidth > rectLimit) {
				scale = (int) Math.pow(2, Math.round(Math.log(rectLimit / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			fis = new FileInputStream(path);
			bm = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

			if (bm == null) {
				// file is corrupted. Remove it
				StorageUtils.removeFile(path);
			}
		} catch (Exception e) {
			// file is corrupted. Remove it
			StorageUtils.removeFile(path);

			LogUtils.e(TAG, e.getMessage(), e);
		}

		return bm;
	}

	/**
	 * The Options object is created before the stream is opened, so it comes back even when
	 * reading fails; a failure shows in outWidth and outHeight rather than in a null result.
	 */
	public static BitmapFactory.Options getImageSize(String path) {
		BitmapFactory.Options o = null;

		try {
			FileInputStream fis;
			// Decode image size
			o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			fis = new FileInputStream(path);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage(), e);
		}

		return o;
	}

	public static int getScaledWidth(String path, int expectedHeight) {
		int scaledWidth = 0;

		BitmapFactory.Options o = getImageSize(path);

		if (o != null) {
			// Example: an 800x600 image at height 300 gives ratio 2.0 and width 400.
			double ratio = o.outHeight * 1.0 / expectedHeight;
			scaledWidth = (int) (o.outWidth / ratio);
		}

		return scaledWidth;
	}

	public static Bitmap resizeImage(Bitmap bm, float rectLimitX, float rectLimitY) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scale = 0;

		// Dividing by the larger proportion fits the result inside both limits with the aspect
		// ratio kept: 1000x500 into 400x400 gives 2.5 and 1.25, so 400x200; smaller images are
		// enlarged the same way, and both limits must be positive.
		float proportionX = width / rectLimitX;
		float proportionY = height / rectLimitY;
		scale = (proportionX > proportionY) ? proportionX : proportionY;

		int newWidth = (int) (width / scale);
		int newHeight = (int) (height / scale);

		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

	}

	public static float getRectLimit(float rectLimitX, float rectLimitY) {
		float rectLimit = 0;
		// Zero marks an unconstrained axis, so the other limit is used; otherwise the larger wins,
		// e.g. 400 and 300 give 400, and 0 and 300 give 300.
		if (rectLimitX == 0) {
			rectLimit = rectLimitY;
		} else if (rectLimitY == 0) {
			rectLimit = rectLimitX;
		} else {
			rectLimit = (rectLimitX > rectLimitY) ? rectLimitX : rectLimitY;
		}

		return rectLimit;
	}

	public static boolean writeJpegFile(Bitmap image, File output) {
		boolean isSaved = false;
		if (image != null) {
			FileOutputStream fos = null;
			try {
				try {
					fos = new FileOutputStream(output);
					boolean compressed = image.compress(Bitmap.CompressFormat.JPEG, 85, fos);
					fos.flush();
					// Forces the bytes onto the storage device, not just into buffers, before
					// success is reported; any IOException here leaves the result false.
					fos.getFD().sync();
					fos.close();
					isSaved = compressed;

				} catch (IOException e) {
					LogUtils.e(TAG, e.getMessage(), e);
				}
			} finally {
				CloseUtils.closeQuietly(fos);
			}
		}

		return isSaved;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return drawableToBitmap(drawable, 1, 1);
	}

	public static Bitmap drawableToBitmap(Drawable drawable, int colorDrawableWidth, int colorDrawableHeight) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			// No new bitmap is created for a BitmapDrawable; the drawable's own bitmap is
			// returned.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
				// Color drawables, and others without an intrinsic size, get the given size
				bitmap = Bitmap.createBitmap(colorDrawableWidth, colorDrawableHeight, Bitmap.Config.ARGB_8888);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(bitmap);
			// Bounds match the canvas so the drawable fills the whole new bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

	public static boolean downloadImage(String url, String path) {
		return downloadImage(url, path, false);
	}

	/**
	 * An existing file is kept, and true is reported, unless replace is set. Otherwise true means
	 * the stream was read to its end; after a failure no partly written file is left.
	 */
	public static boolean downloadImage(String url, String path, boolean replace) {
		Log.i("promo", "ImageUtils----downloadImage");
		Log.i("promo", "ImageUtils----downloadImage :" + url + " path: " + path);
		boolean downloaded = false;
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (replace || !file.exists()) {
				Log.i("promo", "ImageUtils----downloadImage--file.exists() :" + file.exists());

				InputStream is = null;
				OutputStream os = null;
				try {
					URL imageUrl = new URL(url);
					URLConnection connection = imageUrl.openConnection();
					// Both timeouts make a stalled connection end in an exception and a false
					// result rather than blocking the calling thread indefinitely.
					connection.setConnectTimeout(HttpTransactionHandler.DEFAULT_TIMEOUT);
					connection.setReadTimeout(HttpTransactionHandler.DEFAULT_TIMEOUT);
					is = connection.getInputStream();
					os = new BufferedOutputStream(new FileOutputStream(file));

					// Copies in 32 KB chunks; only end of stream (-1) counts as success, after the
					// buffered output is flushed.
					byte[] buff = new byte[32 * 1024];
					int len;
					while (true) {
						len = is.read(buff, 0, buff.length);

						if (len == -1) {
							os.flush();
							downloaded = true;
							break;
						}

						os.write(buff, 0, len);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, e.getMessage(), e);
				} finally {
					CloseUtils.closeQuietly(is);
					CloseUtils.closeQuietly(os);
					// Deletion depends on os being set, so a failure before the output file opens,
					// such as a bad URL or connection error, leaves an existing file untouched
					// even with replace; once opened, the file was already truncated, so it is
					// removed.
					if (!downloaded && os != null) {
						file.delete();
					}
				}
			} else {
				downloaded = true;
			}
		}

		LogUtils.critical(TAG, "Download image complete: ", downloaded);
		LogUtils.critical(TAG, "url: ", url);
		LogUtils.critical(TAG, "path: ", path);

		return downloaded;
	}

	/**
	 * The follow-up runs in CheckFileTask.onPostExecute on the main thread, so the two task fields
	 * are read and replaced only there.
	 */
	public void executeLoadImage(String url, String path, float rectLimitX, float rectLimitY, LoadImageTask.TaskCallback callback) {
		CheckFileTask checkFileTask = new CheckFileTask(url, path, rectLimitX, rectLimitY, callback);
		checkFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void executeCacheImage(String path, float rectLimitX, float rectLimitY, LoadImageTask.TaskCallback callback) {

		// While the current task is still dequeuing the request joins its queue; once it has
		// stopped a fresh task is made, since an AsyncTask instance can be executed only once.
		if (mCacheImageTask == null || !mCacheImageTask.isLoadingImage()) {
			mCacheImageTask = new CacheImageTask();
		}

		mCacheImageTask.addTask(path, rectLimitX, rectLimitY, callback);

		// Only a task that is neither dequeuing nor running gets started, so joining an active
		// queue never starts it twice.
		if (!mCacheImageTask.isLoadingImage() && (mCacheImageTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mCacheImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void executeDownloadImage(String url, String path, LoadImageTask.TaskCallback callback) {

		if (mDownloadImageTask == null || !mDownloadImageTask.isLoadingImage()) {
			mDownloadImageTask = new DownloadImageTask();
		}

		mDownloadImageTask.addTask(url, path, callback);

		Log.i("promo", "ImageUtils---executeDownloadImage.url:" + url);
		Log.i("promo", "executeDownloadImage:" + mDownloadImageTask.isLoadingImage() + "," + (mDownloadImageTask.getStatus() != AsyncTask.Status.RUNNING));
		if (!mDownloadImageTask.isLoadingImage() && (mDownloadImageTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mDownloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The existence check sends a present file to the cache queue and a missing one to the
	 * download queue.
	 */
	private class CheckFileTask extends AsyncTask<Object, Object, Boolean> {
		String url;
		String path;
		float rectLimitX;
		float rectLimitY;
		LoadImageTask.TaskCallback callback;

		public CheckFileTask(String url, String path, float rectLimitX, float rectLimitY, LoadImageTask.TaskCallback callback) {
			this.url = url;
			this.path = path;
			this.rectLimitX = rectLimitX;
			this.rectLimitY = rectLimitY;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			return new File(path).exists();
		}

		@Override
		protected void onPostExecute(Boolean existed) {
			Log.i("promo", "------l352---Imageutils---"+existed);

			if (existed) {
				executeCacheImage(path, rectLimitX, rectLimitY, callback);
			} else {
				executeDownloadImage(url, path, callback);
			}

		}
	}
}
