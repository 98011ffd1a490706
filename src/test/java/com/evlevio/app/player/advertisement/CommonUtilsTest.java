/*
 * Checks the formatting helpers in CommonUtils, banner sizing, download-failure notifications, and
 * network and process state, under Robolectric. The class-level qualifiers fix a 400x700 dp
 * portrait screen at mdpi, where one dp is one pixel, so the expected banner sizes can be written
 * as plain pixel numbers. Each test sets up the Robolectric shadows of the system services it
 * reads, and the time-zone test puts the default zone back in a finally block so later tests are
 * unaffected.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-port-mdpi")
public class CommonUtilsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void sizeStrings() {
        // A value moves to the next unit only when it is above 1024 of the smaller one: 1024 stays
        // "1024 B", 1536 / 1024 gives "1.50 KB", and 1 MiB still shows as "1024.00 KB".
        assertEquals("1024 B", CommonUtils.getSizeString(1024));
        assertEquals("1.50 KB", CommonUtils.getSizeString(1536));
        assertEquals("1024.00 KB", CommonUtils.getSizeString(1024 * 1024));
        assertEquals("2.00 MB", CommonUtils.getSizeString(2 * 1024 * 1024));
    }

    @Test
    public void downloadCountStrings() {
        // Counts under 1000 print exactly; larger ones round down to a power of ten with a plus,
        // so 4999 gives "1000+" and 12345 gives "10000+".
        assertEquals("999", CommonUtils.getDownloadCountString(999));
        assertEquals("1000+", CommonUtils.getDownloadCountString(4999));
        assertEquals("10000+", CommonUtils.getDownloadCountString(12345));
        assertEquals("100000+", CommonUtils.getDownloadCountString(123456));
        // The count and size strings are joined with " | ".
        assertEquals("1000+ | 1.50 KB", CommonUtils.getDownloadCountAndSizeString(1000, 1536));
    }

    @Test
    public void dateAndOsStrings() {
        TimeZone saved = TimeZone.getDefault();
        // Set to UTC because this instant falls late on 13 February in UTC; in a zone an hour or
        // more east of UTC it would format as the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2009/02/13", CommonUtils.getUpdateDateString(1234567890000L));
        } finally {
            TimeZone.setDefault(saved);
        }
        // Known API levels map to version names, such as 14 to "Android 4.0+" and 10 to "2.3.3";
        // an unmapped level such as 35 falls back to "SDK 35".
        assertEquals("Android 4.0+", CommonUtils.getMinOsString(14));
        assertEquals("2.3.3", CommonUtils.getAndroidVersionName(10));
        assertEquals("SDK 35", CommonUtils.getAndroidVersionName(35));
    }

    @Test
    public void bannerSizeFollowsTheDimens() {
        // setup() takes the activity through resume, so getBannerSize reads its live display
        // metrics.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Portrait: the full 400 px width, height kept at the 896x596 base ratio.
        assertArrayEquals(new int[] {400, (int) (596 * (400 / 896.0))}, CommonUtils.getBannerSize(activity));

        // "+land" adds landscape to the current qualifiers and swaps the screen to 700x400. A new
        // activity is built because the earlier one keeps its portrait configuration. Worked: 596
        // * 380 / 896 = 252.8, truncated to 252.
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Landscape: 700 px less the 320 dp main fragment.
        assertArrayEquals(new int[] {380, (int) (596 * (380 / 896.0))}, CommonUtils.getBannerSize(activity));
        // A null activity gives {0, 0} rather than throwing.
        assertArrayEquals(new int[] {0, 0}, CommonUtils.getBannerSize(null));
    }

    @Test
    public void downloadFailedNotificationNamesTheReason() {
        // Distinct ids 7, 8 and 9 keep all three notifications, so each reason's text can be read
        // back separately.
        CommonUtils.showDownloadFailedNotification(context, "Player", DownloadManager.ERROR_INSUFFICIENT_SPACE, 7);
        CommonUtils.showDownloadFailedNotification(context, "Maps", DownloadManager.ERROR_HTTP_DATA_ERROR, 8);
        CommonUtils.showDownloadFailedNotification(context, "Mail", DownloadManager.ERROR_UNKNOWN, 9);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification storage = shadowOf(manager).getNotification(7);
        // The title is the app name followed by "could not be downloaded".
        assertEquals("Player could not be downloaded", storage.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Each DownloadManager reason selects its own text: insufficient space gives the storage
        // text, an HTTP data error gives the server text, and an unknown error gives the common
        // one.
        assertEquals(context.getString(com.evlevio.app.player.R.string.text_download_failed_content_storage),
                storage.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(com.evlevio.app.player.R.string.text_download_failed_content_server),
                shadowOf(manager).getNotification(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(com.evlevio.app.player.R.string.text_download_failed_content_common),
                shadowOf(manager).getNotification(9).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Auto-cancel makes the notification go away once it is tapped.
        assertTrue((storage.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void networkConnected() {
        // Robolectric starts with a connected active network. Clearing it makes the check false,
        // and a null context also gives false.
        assertTrue(CommonUtils.isNetworkConnected(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(CommonUtils.isNetworkConnected(context));
        assertFalse(CommonUtils.isNetworkConnected(null));
    }

    @Test
    public void visibleAndBackground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, "com.evlevio.app.player.MainActivity");
        // isVisible compares the top activity of the running tasks with the given class name.
        shadowOf(manager).setTasks(Arrays.asList(task));
        assertTrue(CommonUtils.isVisible(context, "com.evlevio.app.player.MainActivity"));
        assertFalse(CommonUtils.isVisible(context, "com.evlevio.app.player.Other"));

        // This process is foreground, but its name only starts with the package name. Because
        // isBackground matches the exact name, the result follows the background importance of the
        // main process.
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(context.getPackageName() + ":remote", 2, null);
        service.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(manager).setProcesses(Arrays.asList(service, app));
        assertTrue("a suffixed process name is skipped", CommonUtils.isBackground(context));
        // Once the main process is foreground, isBackground reports false.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertFalse(CommonUtils.isBackground(context));
    }
}
