/*
 * Wraps the app's default SharedPreferences as a typed store for login credentials, the access and
 * refresh tokens with their expiry, a cached location, banner size, analytics and first-launch
 * flags, and cache, update and locale markers. Credential and token strings go through
 * setProtectedPreference and getProtectedPreference, which encrypt on write and decrypt on read
 * through SecureUtils, passing this helper along. The other values are stored as plain typed
 * entries. Every write uses an Editor and apply(), which updates the in-memory preferences at once
 * and saves them to disk in the background. isTokenValid combines the stored token with the
 * deadline that setTokenExpiredTime computes.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceHelper
{
    private static final String TAG = PreferenceHelper.class.getSimpleName();

    private static final String PREF_SECRET_KEY = "pref_magic";
    private static final String PREF_TOKEN = "pref_token";
    private static final String PREF_REFRESH_TOKEN = "pref_refresh_token";
    private static final String PREF_USER_ACCOUNT = "pref_user_account";
    private static final String PREF_USER_PASSWORD = "pref_user_password";
    private static final String PREF_TOKEN_EXPIRED_TIME = "pref_token_expired_time";
    private static final String PREF_LATITUDE = "pref_latitude";
    private static final String PREF_LONGITUDE = "pref_longitude";
    private static final String PREF_RANKING_BEST_APPLICATION_EXPIRED_TIME = "pref_ranking_best_application_expired_time";
    private static final String PREF_RANKING_BEST_GAME_EXPIRED_TIME = "pref_ranking_best_game_expired_time";
    private static final String PREF_RANKING_MONTHLY_APPLICATION_EXPIRED_TIME = "pref_ranking_monthly_application_expired_time";
    private static final String PREF_RANKING_MONTHLY_GAME_EXPIRED_TIME = "pref_ranking_monthly_game_expired_time";
    private static final String PREF_RANKING_WEEKLY_APPLICATION_EXPIRED_TIME = "pref_ranking_weekly_application_expired_time";
    private static final String PREF_RANKING_WEEKLY_GAME_EXPIRED_TIME = "pref_ranking_weekly_game_expired_time";
    private static final String PREF_BANNER_WIDTH = "pref_banner_width";
    private static final String PREF_BANNER_HEIGHT = "pref_banner_height";
    private static final String PREF_ALLOW_ANALYTIC = "pref_anatylic";
    private static final String PREF_FIRST_LAUNCH = "pref_first";
    private static final String PREF_LAST_CLEAR_CACHE = "pref_last_clear_cache";
    private static final String PREF_LAST_SELF_UPDATE = "pref_last_self_update";
    private static final String PREF_LAST_LOCALE = "pref_last_locale";

    // if token expired in 60 second, just consider it expired
    private static final long EXPIRED_TIME_SHIFT_SECOND = 60;
    /**
     * Returned when no latitude or longitude is stored; isLatLonValid treats any coordinate equal
     * to this value as unset.
     */
    private static final float DEFAULT_LAT_LON = 2317f;
    private static final long RANKING_EXPIRED_TIME = 1000 * 60 * 60; // 1 hour

    /**
     * Obtained once in the constructor, so every accessor reads and writes the same default
     * preference file.
     */
    private SharedPreferences mPref;

    public PreferenceHelper(Context context)
    {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A null or empty account removes the stored entry instead of encrypting it (see
     * setProtectedPreference).
     */
    public void setUserAccount(Context context, String account)
    {
        setProtectedPreference(context, PREF_USER_ACCOUNT, account);
    }

    /**
     * Returns null when nothing is stored or when decryption fails.
     */
    public String getUserAccount(Context context)
    {
        return getProtectedPreference(context, PREF_USER_ACCOUNT);
    }

    public void setUserPassword(Context context, String password)
    {
        setProtectedPreference(context, PREF_USER_PASSWORD, password);
    }

    public String getUserPassword(Context context)
    {
        return getProtectedPreference(context, PREF_USER_PASSWORD);
    }

    /**
     * True only when both account and password decrypt to non-empty strings; a decryption failure
     * in either one yields null and so false.
     */
    public boolean hasUserAccount(Context context)
    {
        return ((TextUtils.isEmpty(getUserAccount(context)) == false) && (TextUtils.isEmpty(getUserPassword(context)) == false));
    }

    public void setToken(Context context, String token)
    {
        setProtectedPreference(context, PREF_TOKEN, token);
    }

    public String getToken(Context context)
    {
        return getProtectedPreference(context, PREF_TOKEN);
    }

    public void setRefreshToken(Context context, String token)
    {
        setProtectedPreference(context, PREF_REFRESH_TOKEN, token);
    }

    public String getRefreshToken(Context context)
    {
        return getProtectedPreference(context, PREF_REFRESH_TOKEN);
    }

    /**
     * Takes a lifetime in seconds and stores an absolute epoch-millisecond deadline moved 60 s
     * earlier. Example: expiredIn 3600 at time T stores T + 3,540,000. A lifetime of 30 is below
     * the shift and stays unshifted, giving T + 30,000.
     */
    public void setTokenExpiredTime(long expiredIn)
    {
        long expiredTime = System.currentTimeMillis();

        if (expiredIn >= EXPIRED_TIME_SHIFT_SECOND)
        {
            // Shift time for expiration
            expiredIn -= EXPIRED_TIME_SHIFT_SECOND;
        }

        // The product is computed in long because expiredIn is long, so large lifetimes do not
        // overflow int.
        expiredTime += 1000 * expiredIn;

        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(PREF_TOKEN_EXPIRED_TIME, expiredTime);
        editor.apply();
    }

    /**
     * Stores the given absolute epoch-millisecond deadline as is, without the 60 s shift.
     */
    public void setTokenExpiredTimeExactly(long expiration)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(PREF_TOKEN_EXPIRED_TIME, expiration);
        editor.apply();
    }

    /**
     * One second in the past is enough because isTokenExpired uses a strict greater-than
     * comparison.
     */
    public void makeTokenExpired()
    {
        // Set token expired time to be past to make it expired
        setTokenExpiredTimeExactly(System.currentTimeMillis() - 1000);
    }

    /**
     * Returns 0 when no deadline has been stored, which isTokenExpired treats as long past.
     */
    public long getTokenExpiredTime()
    {
        return mPref.getLong(PREF_TOKEN_EXPIRED_TIME, 0);
    }

    /**
     * Expired only when the current time is strictly after the deadline; at exactly the deadline
     * the token still counts as unexpired.
     */
    public boolean isTokenExpired()
    {
        boolean result = false;
        long expiredTime = getTokenExpiredTime();

        if (System.currentTimeMillis() > expiredTime)
        {
            result = true;
        }

        return result;
    }

    /**
     * Needs both a non-empty decrypted token and an unexpired deadline. The two are stored
     * separately, so a token with no stored deadline reads as invalid.
     */
    public boolean isTokenValid(Context context)
    {
        boolean result = false;
        String token = getToken(context);

        if (TextUtils.isEmpty(token) == false && isTokenExpired() != true)
        {
            result = true;
        }

        return result;
    }

    /**
     * The value is narrowed to float for storage, so getLatitude returns a widened float with
     * about seven significant digits, not the original double.
     */
    public void setLatitude(double latitude)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putFloat(PREF_LATITUDE, (float)latitude);
        editor.apply();
    }

    public double getLatitude()
    {
        return mPref.getFloat(PREF_LATITUDE, DEFAULT_LAT_LON);
    }

    public void setLongitude(double longitude)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putFloat(PREF_LONGITUDE, (float)longitude);
        editor.apply();
    }

    public double getLongitude()
    {
        return mPref.getFloat(PREF_LONGITUDE, DEFAULT_LAT_LON);
    }

    /**
     * Writes both coordinates through one editor so they are applied together.
     */
    public void setLatLon(double lat, double lon)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putFloat(PREF_LATITUDE, (float)lat);
        editor.putFloat(PREF_LONGITUDE, (float)lon);
        editor.apply();
    }

    /**
     * With the keys removed, the getters fall back to DEFAULT_LAT_LON and isLatLonValid returns
     * false.
     */
    public void resetLatLon()
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(PREF_LATITUDE);
        editor.remove(PREF_LONGITUDE);
        editor.apply();
    }

    /**
     * Both coordinates must differ from the default; one stored and one missing counts as invalid.
     */
    public boolean isLatLonValid()
    {
        boolean result = false;

        float lat = mPref.getFloat(PREF_LATITUDE, DEFAULT_LAT_LON);
        float lon = mPref.getFloat(PREF_LONGITUDE, DEFAULT_LAT_LON);

        if (lat != DEFAULT_LAT_LON && lon != DEFAULT_LAT_LON)
        {
            result = true;
        }

        return result;
    }

    /**
     * Clears all six ranking deadline entries in a single apply.
     */
    public void deleteRankingExpiredTimes()
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(PREF_RANKING_BEST_APPLICATION_EXPIRED_TIME);
        editor.remove(PREF_RANKING_BEST_GAME_EXPIRED_TIME);
        editor.remove(PREF_RANKING_MONTHLY_APPLICATION_EXPIRED_TIME);
        editor.remove(PREF_RANKING_MONTHLY_GAME_EXPIRED_TIME);
        editor.remove(PREF_RANKING_WEEKLY_APPLICATION_EXPIRED_TIME);
        editor.remove(PREF_RANKING_WEEKLY_GAME_EXPIRED_TIME);
        editor.apply();
    }

    public void setSecretKey(String key)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_SECRET_KEY, key);
        editor.apply();
    }

    /**
     * Returns null when no key has been stored.
     */
    public String getSecretKey()
    {
        return mPref.getString(PREF_SECRET_KEY, null);
    }

    public void setBannerWidth(int width)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(PREF_BANNER_WIDTH, width);
        editor.apply();
    }

    /**
     * Returns 0 when no width has been stored.
     */
    public int getBannerWidth()
    {
        return mPref.getInt(PREF_BANNER_WIDTH, 0);
    }

    public void setBannerHeight(int height)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(PREF_BANNER_HEIGHT, height);
        editor.apply();
    }

    /**
     * Returns 0 when no height has been stored.
     */
    public int getBannerHeight()
    {
        return mPref.getInt(PREF_BANNER_HEIGHT, 0);
    }

    public void setAllowAnalytic(boolean allow)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(PREF_ALLOW_ANALYTIC, allow);
        editor.apply();
    }

    /**
     * Defaults to false, so this returns false until setAllowAnalytic(true) has been called.
     */
    public boolean allowAnalytic()
    {
        return mPref.getBoolean(PREF_ALLOW_ANALYTIC, false);
    }

    public void setFirstLaunch(boolean first)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(PREF_FIRST_LAUNCH, first);
        editor.apply();
    }

    /**
     * Defaults to true until setFirstLaunch(false) has been stored.
     */
    public boolean isFirstLaunch()
    {
        return mPref.getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public void setLastClearCacheTime(long clearCacheTime)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(PREF_LAST_CLEAR_CACHE, clearCacheTime);
        editor.apply();
    }

    /**
     * Returns -1 when no time has been stored, which keeps "never cleared" distinct from a stored
     * 0.
     */
    public long getLastClearCacheTime()
    {
        return mPref.getLong(PREF_LAST_CLEAR_CACHE, -1);
    }

    public void setLastSelfUpdate(int versionCode)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(PREF_LAST_SELF_UPDATE, versionCode);
        editor.apply();
    }

    public int getLastSelfUpdate()
    {
        // Returns 0 when no version code has been stored.
        return mPref.getInt(PREF_LAST_SELF_UPDATE, 0);
    }

    public void setLastLocale(String locale)
    {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_LAST_LOCALE, locale);
        editor.apply();
    }

    public String getLastLocale()
    {
        // Returns null when no locale has been stored.
        return mPref.getString(PREF_LAST_LOCALE, null);
    }

    /**
     * A null or empty value deletes the key instead of storing ciphertext, so
     * getProtectedPreference then returns null. An exception from encryption or from the editor is
     * logged and swallowed. In that case apply is never reached and the previous stored value
     * stays in place.
     */
    private void setProtectedPreference(Context context, String key, String value)
    {
        try
        {
            SharedPreferences.Editor editor = mPref.edit();
            if (TextUtils.isEmpty(value) == true)
            {
                editor.remove(key);
            }
            else
            {
                String encryptedValue = SecureUtils.encrypt(context, this, value);
                editor.putString(key, encryptedValue);
            }
            editor.apply();
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Reads the ciphertext and decrypts it. A missing or empty entry skips decryption and returns
     * null, and a decryption exception is logged and also yields null.
     */
    private String getProtectedPreference(Context context, String key)
    {
        String result = null;

        String encryptedValue = mPref.getString(key, null);
        if (TextUtils.isEmpty(encryptedValue) == false)
        {
            try
            {
                result = SecureUtils.decrypt(context, this, encryptedValue);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, e.getMessage(), e);
            }
        }

        return result;
    }
}
