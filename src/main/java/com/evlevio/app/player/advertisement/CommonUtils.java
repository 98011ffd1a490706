/*
 * Static helpers with several jobs: turning byte sizes, download counts, dates and SDK levels into
 * display strings; computing a promo banner size from the screen; rebuilding a string from an
 * array of longs; reading network, top-activity and process state; and posting a download-failure
 * notification. The methods hold no state of their own. getDownloadCountAndSizeString and
 * getMinOsString are built on the other formatters, and decrypt sizes its buffer from
 * Constant.NB_CHAR.
 */
package com.evlevio.app.player.advertisement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.evlevio.app.player.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();

    private static final int SIZE_KB = 1024;

    private static final int SIZE_MB = 1024 * 1024;

    private static final String DATE_FORMAT = "yyyy/MM/dd";
    
    public static boolean isNetworkRoaming(Context context) {
        final ConnectivityManager connectivity =      
            (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);        
        if (connectivity != null) {
            final NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                info.getType();
            }
        }
        return false;
    }

    /**
     * The thresholds are strict, so exactly 1024 bytes prints "1024 B" and 1536 prints "1.50 KB".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String getSizeString(long bytes) {
        String result;
        if (bytes > SIZE_MB) {
            result = String.format("%.2f MB", ((float)bytes / SIZE_MB));
        }
        else if (bytes > SIZE_KB) {
            result = String.format("%.2f KB",((float)bytes / SIZE_KB));
        }
        else {
            result = String.format("%d B",(bytes));
        }

        return result;
    }

    /**
     * Counts below 1000 print as they are, and 1000 to 4999 give "1000+". Counts up to 49999 round
     * down to a multiple of 5000, so 12345 gives "10000+". Larger counts round down to a multiple
     * of 50000, so 123456 gives "100000+".
     */
    public static String getDownloadCountString(long count) {
        String result;
        if (count < 1000L) {
            result = String.valueOf(count);
        }
        else if (count < 5000L) {
            result = "1000+";
        }
        else if (count < 50000L) {
            final long base = count / 5000L;
            result = (base * 5000L) + "+";
        }
        else {
            final long base = count / 50000L;
            result = (base * 50000L) + "+";
        }
        return result;
    }

    public static String getDownloadCountAndSizeString(long downloadCount, long downloadSize) {
        return getDownloadCountString(downloadCount) + " | " + getSizeString(downloadSize);
    }

    public static String getUpdateDateString(long datamillis) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. It
        // uses the default locale and time zone, so the same millis can show as different days on
        // different devices.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        
        return sdf.format(new Date(datamillis));
    }

    /**
     * For example, 14 gives "Android 4.0+", and an unmapped level such as 21 gives "Android SDK
     * 21+".
     */
    public static String getMinOsString(int sdkVersion) {
        return "Android " + getAndroidVersionName(sdkVersion) + "+";
    }

    @SuppressWarnings("deprecation")
	public static String getAndroidVersionName(int sdkVersion) {
        String result;
    	switch (sdkVersion) {
    		case Build.VERSION_CODES.BASE:
    			result = "1.0";
    			break;
    		case Build.VERSION_CODES.BASE_1_1:
    			result = "1.1";
    			break;
    		case Build.VERSION_CODES.CUPCAKE:
    			result = "1.5";
    			break;
    		case Build.VERSION_CODES.DONUT:
    			result = "1.6";
    			break;
    		case Build.VERSION_CODES.ECLAIR:
    			result = "2.0";
    			break;
    		case Build.VERSION_CODES.ECLAIR_0_1:
    			result = "2.0.1";
    			break;
    		case Build.VERSION_CODES.ECLAIR_MR1:
    			result = "2.1";
    			break;
    		case Build.VERSION_CODES.FROYO:
    			result = "2.2";
    			break;
    		case Build.VERSION_CODES.GINGERBREAD:
    			result = "2.3";
    			break;
    		case Build.VERSION_CODES.GINGERBREAD_MR1:
    			result = "2.3.3";
    			break;
    		case Build.VERSION_CODES.HONEYCOMB:
    			result = "3.0";
    			break;
    		case Build.VERSION_CODES.HONEYCOMB_MR1:
    			result = "3.1";
    			break;
    		case Build.VERSION_CODES.HONEYCOMB_MR2:
    			result = "3.2";
    			break;
    		case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
    			result = "4.0";
    			break;
    		// Levels after Ice Cream Sandwich, and any unknown number, end up here.
    		default:
    			result = "SDK " + sdkVersion;
    			break;
    	}
    	return result;
    }
    
    /**
     * Returns {width, height} in pixels. Width is the real screen width in portrait, or that width
     * minus main_fragment_width otherwise. Height scales the base promo height by width/baseWidth,
     * so a 1000x400 base with width 1280 gives 512. A null activity yields {0, 0}.
     */
    @SuppressLint("NewApi")
    public static int[] getBannerSize(Activity activity) {
    	int[] size = new int[2];
    	if (activity != null) {
    		boolean isLandscapeMode;
	    	final Point screenSize = new Point();
			activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);

			final Resources res = activity.getResources(); 
			// Any orientation other than portrait, including undefined, counts as landscape.
			isLandscapeMode = (res.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);
	
			final int mainFragmentWidth = res.getDimensionPixelSize(R.dimen.main_fragment_width);
			final int baseWidth = res.getDimensionPixelSize(R.dimen.home_promo_image_width_base);
			final int baseHeight = res.getDimensionPixelSize(R.dimen.home_promo_image_height_base);

			size[0] = ((isLandscapeMode) ? screenSize.x - mainFragmentWidth : screenSize.x); 
			size[1] = (int)(baseHeight * ((double)size[0] / baseWidth));
    	}
    	
		return size;
    }
    
    /*
     * decrypt uuid from long array
     */
    public static String decrypt(long[] key) {
        final int len = key.length;
        if (len != 0) {
            // NB_CHAR per element is only an initial capacity; the builder grows if more
            // characters are produced.
            final StringBuilder sb = new StringBuilder(Constant.NB_CHAR * len);
            long tmp;
            long value;

            // Walks elements from last to first and splits each positive long into base-255
            // digits, least significant first, inserting each at the front. The result keeps array
            // order, with each element's digits most significant first; for example, 513 (2*255+3)
            // gives the characters with codes 2 and 3. Elements that are zero or negative add
            // nothing.
            for (int i = (len - 1); i >= 0; i--) {
                tmp = key[i];
                while (tmp > 0) {
                    value = tmp % 255;
                    sb.insert(0, (char) value);
                    tmp = tmp / 255;
                }
            }
            return sb.toString();
        }
        return "";
    }

    // checks network connectivity
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        // A null context, no active network, or a network that is not connected all give false.
        if (null != context) {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if ((null != activeNetInfo) && (activeNetInfo.isConnected())) {
                isNetworkConnected = true;
            }
        }
        return isNetworkConnected;
    }
    
    /**
     * Checks whether the activity with the given class name is on top of the running task.
     * @param activityClassName
     * @return true if that activity is in the foreground
     */
    public static boolean isVisible(Context context, String activityClassName)
    {
    	// Only the top running task is inspected, and its top activity's full class name must
    	// match exactly.
    	boolean visible = false;
    	ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
    	List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);  
    	if (list != null && list.size() > 0)
    	{  
    	    ComponentName cpn = list.get(0).topActivity; 
    	    if (activityClassName.equals(cpn.getClassName()))
    	    {  
    	        visible = true;  
    	    }  
    	}
    	return visible;
    }
	 
	 // checks whether this app's process runs in the background
	 public static boolean isBackground(Context context) {
	     ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	     // Only the entry whose process name equals the package name counts. It is background only
	     // at exactly IMPORTANCE_BACKGROUND; any other importance, or no matching entry, returns
	     // false.
	     for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	         if (appProcess.processName.equals(context.getPackageName())) {
	             if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
	                 Log.i("appdev", "后台" + appProcess.processName);
	                 return true;
	             } else {
	                 Log.i("appdev", "前台" + appProcess.processName);
	                 return false;
	             }
	         }
	     }
	     return false;
	 }
	 
	 @SuppressLint("NewApi")
	public static void showDownloadFailedNotification(Context context, String name, int reason, int downloadId) {
		 // Insufficient space and a missing device share the storage message, an HTTP data error
		 // gets the server message, and every other reason keeps the common one.
		 int contentRid = R.string.text_download_failed_content_common;
		 switch (reason) {
		 	case DownloadManager.ERROR_INSUFFICIENT_SPACE:
		 	case DownloadManager.ERROR_DEVICE_NOT_FOUND:
		 		contentRid = R.string.text_download_failed_content_storage;
		 		break;
		 	case DownloadManager.ERROR_HTTP_DATA_ERROR:
		 		contentRid = R.string.text_download_failed_content_server;
		 		break;
		 	default:
		 		break;
		 }
		 Notification notification = new Notification.Builder(context)
		 	.setSmallIcon(R.drawable.ic_launcher)
		 	.setContentTitle(context.getString(R.string.text_download_failed_title, name))
		 	.setContentText(context.getString(contentRid))
		 	.setAutoCancel(true)
		 	.build();

		 final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 // Using downloadId as the notification id means a later failure for the same download
		 // replaces this notification instead of adding another.
		 notificationManager.notify(downloadId, notification);

	 }
}
