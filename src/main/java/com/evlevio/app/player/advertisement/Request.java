/*
 * Base class for the HTTP requests. The constructor records the request time and target URL,
 * creates empty parameter and header lists, and creates a PreferenceHelper that subclasses read
 * credentials and tokens from. Subclasses supply the certificate name and request type, and they
 * override parseResponse to turn a response body into a Response. The retry counters and the
 * exception are holders for whatever code sends the request.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public abstract class Request
{
    /**
     * Header constants for subclasses; nothing in this class adds them to headers.
     */
    protected static final String HEADER_NAME_CONTENT_TYPE = "Content-Type";
    protected static final String HEADER_VALUE_CONTENT_TYPE = "application/json";
    protected static final String HEADER_NAME_CACHE_CONTROL = "Cache-Control";
    protected static final String HEADER_VALUE_CACHE_CONTROL = "no-cache";

    public static final int REQUEST_TYPE_GET = 0;
    public static final int REQUEST_TYPE_POST = 1;

    private static final String TAG = Request.class.getSimpleName();

    /**
     * Formatted time of construction, not of sending.
     */
    protected String requestTime;
    protected PreferenceHelper preferenceHelper;

    protected String targetUrl;
    /**
     * Subclass constructors append to these lists, and the getters return the lists themselves
     * rather than copies.
     */
    protected List<NameValuePair> params;
    protected List<Header> headers;
    protected Exception exception;

    /**
     * Both start at 0 and change only through their setters; this class never increments them.
     */
    protected int retryCountLimit;
    protected int retryCountCurrent;

    public Request(Context context, String targetUrl)
    {
        // Mark this request time and continue program
        requestTime = DateTimeFormat.getNowDateTime();

        this.targetUrl = targetUrl;
        this.preferenceHelper = new PreferenceHelper(context);
        this.params = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<Header>();
    }

    public abstract String getCertificateName();
    public abstract int getRequestType();
    public String getRequestTime()
    {
        return requestTime;
    }
    public String getTargetUrl()
    {
        return targetUrl;
    }

    /**
     * Returns the header list itself, so changes made by the caller show up in later calls.
     */
    public List<Header> getHeaders(Context context)
    {
        // Not override should return empty header list
        return headers;
    }

    public List<NameValuePair> getParameters()
    {
        // Not override should return empty parameter list
        return params;
    }

    public Exception getException()
    {
        return exception;
    }

    public void setException(Exception e)
    {
        this.exception = e;
    }

    public int getRetryCountLimit()
    {
        return this.retryCountLimit;
    }

    public void setRetryCountLimit(int retryCountLimit)
    {
        this.retryCountLimit = retryCountLimit;
    }

    public int getRetryCountCurrent()
    {
        return this.retryCountCurrent;
    }

    public void setRetryCountCurrent(int retryCountCurrent)
    {
        this.retryCountCurrent = retryCountCurrent;
    }

    /**
     * This default only logs a warning and returns null, so a subclass whose response is parsed
     * must override it.
     */
    public Response parseResponse(Context context, String data)
    {
        // Should not reach here
        LogUtils.w(TAG, "parseResponse not override");
        return null;
    }
}
