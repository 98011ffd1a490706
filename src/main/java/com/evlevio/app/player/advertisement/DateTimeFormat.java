package com.evlevio.app.player.advertisement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The "yyyy-MM-dd HH:mm:ss" form in which request times are stored and sent.
 */
public class DateTimeFormat {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getNowDateTime() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }
}
