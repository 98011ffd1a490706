package com.evlevio.app.player.advertisement;

import java.io.Closeable;

public class CloseUtils {
    private static final String TAG = CloseUtils.class.getSimpleName();

    /**
     * Null is ignored, and a failure to close is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage(), e);
            }
        }
    }
}
