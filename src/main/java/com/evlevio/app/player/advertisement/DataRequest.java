/*
 * Base for POST requests whose body is a JSON object of device and app details. The constructor
 * builds this object, and subclasses and the trace setters extend it through the addJsonParameter
 * overloads. It relies on the Request superclass for the context, URL, header list and
 * preferenceHelper. Headers start with content type and cache control; getHeaders adds a bearer
 * token header when the stored token is valid, and removeTokenHeader takes it out again.
 * setAnalytic marks a request as analytic and also writes a response flag into the body.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataRequest extends Request {

    public static final long serialVersionUID = 15725828947720812L;

    private static final String TAG = DataRequest.class.getSimpleName();

    private static final String CERTIFICATE_NAME = "fc811apps.crt";

    private static final String HEADER_AUTH_NAME = "Authorization";
    private static final String HEADER_AUTH_VALUE_PREFIX = "Bearer ";

    private static final String PARAM_NAME_LANGUAGE = "lang";
    private static final String PARAM_NAME_USER_AGENT = "ua";
    private static final String PARAM_NAME_USER_AGENT_EXTRA = "ua2";
    private static final String PARAM_NAME_DEVICE_SERIAL = "sn";
    private static final String PARAM_NAME_OS_VERSION = "os";
    protected static final String PARAM_NAME_APP = "app";
    private static final String PARAM_NAME_LATITUDE = "latitude";
    private static final String PARAM_NAME_LONGITUDE = "longitude";
    private static final String PARAM_NAME_RESOLUTION = "res";
    private static final String PARAM_NAME_RESPONSE = "response";

    protected static final String PARAM_NAME_USER_TRACE_FROM_TYPE = "e_n";
    protected static final String PARAM_NAME_USER_TRACE_FROM_VIEW = "e_c";
    protected static final String PARAM_NAME_USER_TRACE_FROM_INDEX = "e_v";
    protected static final String PARAM_NAME_USER_TRACE_ACTION = "e_a";

    protected static final String PARAM_NAME_USER_TRACE_ACTION_VALUE_DOWNLOAD = "download";
    protected static final String PARAM_NAME_USER_TRACE_ACTION_VALUE_CLICK = "click";

    protected static final String PARAM_NAME_NUMBER = "number";
    protected static final String PARAM_NAME_START = "start";

    protected JSONObject jsonParameters;
    protected BasicHeader tokenHeader;
    protected boolean isAnalytic;

    /**
     * Fills in the common body fields; latitude and longitude are added only when analytics is
     * allowed and a valid location is stored.
     */
    public DataRequest(Context context, String url) {
        super(context, url);

        jsonParameters = new JSONObject();
        addJsonParameter(PARAM_NAME_LANGUAGE, context.getResources().getConfiguration().locale.toString());
        addJsonParameter(PARAM_NAME_DEVICE_SERIAL, Build.SERIAL);
        addJsonParameter(PARAM_NAME_OS_VERSION, Build.VERSION.SDK_INT);
        if (preferenceHelper.allowAnalytic() && preferenceHelper.isLatLonValid()) {
            addJsonParameter(PARAM_NAME_LATITUDE, preferenceHelper.getLatitude());
            addJsonParameter(PARAM_NAME_LONGITUDE, preferenceHelper.getLongitude());
        }
        addJsonParameter(PARAM_NAME_USER_AGENT, "Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL);
        // ua2 combines a fixed prefix, the device code name and the app version name, which is
        // empty if the package lookup fails.
        addJsonParameter(PARAM_NAME_USER_AGENT_EXTRA, "app; " + Build.DEVICE + "; " + getVersionName(context));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        int width = size.x;
        int height = size.y;
        String resolution;
        // Resolution is written with the larger side first in either orientation; a 1080 by 1920
        // portrait screen gives 1920x1080.
        if (width > height) {
            resolution = new StringBuilder().append(width).append("x").append(height).toString();
        } else {
            resolution = new StringBuilder().append(height).append("x").append(width).toString();
        }
        addJsonParameter(PARAM_NAME_RESOLUTION, resolution);

        // The response field is not written until setAnalytic is called.
        isAnalytic = false;

        headers.add(new BasicHeader(HEADER_NAME_CONTENT_TYPE, HEADER_VALUE_CONTENT_TYPE));
        headers.add(new BasicHeader(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_CACHE_CONTROL));
    }

    @Override
    public int getRequestType() {
        return REQUEST_TYPE_POST;
    }

    @Override
    public String getCertificateName() {
        return CERTIFICATE_NAME;
    }

    /**
     * Each call adds a new Authorization header when preferenceHelper reports the token valid,
     * then returns the superclass list.
     */
    @Override
    public List<Header> getHeaders(Context context) {
        if (preferenceHelper.isTokenValid(context)) {
            headers.add(getTokenHeader(context, preferenceHelper));
        }
        return super.getHeaders(context);
    }

    /**
     * Returns the version name of the app's own package, or an empty string if the lookup throws.
     */
    private String getVersionName(Context context) {
        String result = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes only the first header named Authorization and leaves the list unchanged if there is
     * none.
     */
    public void removeTokenHeader() {
        if (headers != null && !headers.isEmpty()) {
            int index = -1;
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                if (HEADER_AUTH_NAME.equals(headers.get(i).getName())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                headers.remove(index);
            }
        }
    }

    public boolean isAnalytic() {
        return isAnalytic;
    }

    /**
     * Writes the view content, type name and index only when the content is nonempty; the public
     * callers add the action field either way.
     */
    private DataRequest setUserTrace(String viewContent, String viewTypeName, int viewIndex) {
        if (!TextUtils.isEmpty(viewContent)) {
            addJsonParameter(PARAM_NAME_USER_TRACE_FROM_VIEW, viewContent);
            addJsonParameter(PARAM_NAME_USER_TRACE_FROM_TYPE, viewTypeName);
            addJsonParameter(PARAM_NAME_USER_TRACE_FROM_INDEX, viewIndex);
        }
        return this;
    }

    /**
     * Does nothing unless analytics is allowed. When it is, it records the click action, plus the
     * view fields if the content is nonempty.
     */
    public DataRequest setUserTraceOnClick(String viewContent, String viewTypeName, int viewIndex) {
        if (preferenceHelper.allowAnalytic()) {
            setUserTrace(viewContent, viewTypeName, viewIndex);
            addJsonParameter(PARAM_NAME_USER_TRACE_ACTION, PARAM_NAME_USER_TRACE_ACTION_VALUE_CLICK);
        }
        return this;
    }

    /**
     * Same as the click variant, but writes the download action value.
     */
    public DataRequest setUserTraceOnDownload(String viewContent, String viewTypeName, int viewIndex) {
        if (preferenceHelper.allowAnalytic()) {
            setUserTrace(viewContent, viewTypeName, viewIndex);
            addJsonParameter(PARAM_NAME_USER_TRACE_ACTION, PARAM_NAME_USER_TRACE_ACTION_VALUE_DOWNLOAD);
        }
        return this;
    }

    public JSONObject getJsonParameters() {
        return jsonParameters;
    }

    /**
     * The response parameter is the inverse of the flag: setAnalytic(true) writes response=false,
     * and setAnalytic(false) writes true.
     */
    public void setAnalytic(boolean isAnalytic) {
        this.isAnalytic = isAnalytic;
        addJsonParameter(PARAM_NAME_RESPONSE, !isAnalytic);

    }

    /**
     * Each overload catches JSONException, logs it and skips the field, so a bad name or value
     * never stops the request from being built.
     */
    protected void addJsonParameter(String name, int value) {
        try {
            jsonParameters.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * JSONObject rejects NaN and infinite doubles, so such a value is logged and not added.
     */
    protected void addJsonParameter(String name, double value) {
        try {
            jsonParameters.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    protected void addJsonParameter(String name, boolean value) {
        try {
            jsonParameters.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    protected void addJsonParameter(String name, String value) {
        try {
            jsonParameters.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    protected void addJsonParameter(String name, JSONArray value) {
        try {
            jsonParameters.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds the Authorization value as the Bearer prefix followed by the stored token.
     */
    public static BasicHeader getTokenHeader(Context context, PreferenceHelper preferenceHelper) {
        return new BasicHeader(HEADER_AUTH_NAME, HEADER_AUTH_VALUE_PREFIX + preferenceHelper.getToken(context));
    }

    /**
     * Creates its own PreferenceHelper for the token lookup.
     */
    public static BasicHeader getTokenHeader(Context context) {
        return getTokenHeader(context, new PreferenceHelper(context));
    }
}
