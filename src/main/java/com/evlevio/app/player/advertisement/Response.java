/*
 * Holds the outcome of a request. It keeps an error flag, set from HTTP or server response codes
 * or from an exception, and a map of package names to version codes parsed from a JSON data array.
 * setResponse and setException both change isError, so the later call decides the result. A null
 * passed to setException leaves the flag unchanged.
 */
package com.evlevio.app.player.advertisement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response
{
    public static final int RESPONSE_TYPE_HTTP = 0;
    public static final int RESPONSE_TYPE_SERVER = 1;

    public static final int RESPONSE_CODE_SERVER_SUCCESS = 200;

    // response keys
    protected static final String KEY_DATA = "data";
    protected static final String KEY_RESPONSE_CODE = "code";
    protected static final String KEY_PACKAGE_NAME = "pakcageName";
    protected static final String KEY_VERSION_CODE  = "versionCode";

    private static final String TAG = Response.class.getSimpleName();

    private HashMap<String, Integer> packageVersions;

    protected Exception exception;
    /**
     * false until setResponse or setException sets it.
     */
    protected boolean isError;


    public Response()
    {
        packageVersions = new HashMap<String, Integer>();
    }

    /**
     * Any responseType other than the two constants leaves isError as it was. Example: code 0 with
     * RESPONSE_TYPE_SERVER clears the flag, while code 0 with RESPONSE_TYPE_HTTP sets it.
     */
    public void setResponse(int responseCode, int responseType)
    {
        LogUtils.d(TAG, "responseType: ", responseType);
        LogUtils.d(TAG, "responseCode: ", responseCode);

        // Response code validation; for server responses, code 0 also counts as success
        if (responseType == RESPONSE_TYPE_HTTP)
        {
            if (responseCode == RESPONSE_CODE_SERVER_SUCCESS)
            {
                isError = false;
            }
            else
            {
                // Error
                isError = true;
            }
        }
        else if (responseType == RESPONSE_TYPE_SERVER)
        {
            if (responseCode == RESPONSE_CODE_SERVER_SUCCESS || responseCode == 0)
            {
                isError = false;
            }
            else
            {
                // Error
                isError = true;
            }
        }
    }

    /**
     * Expects a data array of objects, each with a package name and a version code. A missing key
     * or a wrong type throws JSONException partway through, leaving the entries read so far in the
     * map. For a duplicate package name, the last version code is kept.
     */
    protected void parseJsonObject(JSONObject data) throws JSONException
    {
        // Parse fields and values corresponding to the specific request

        JSONArray dataArray = data.getJSONArray(KEY_DATA);

        for (int index=0; index < dataArray.length(); index++)
        {
            JSONObject packageObject = dataArray.getJSONObject(index);

            String packageName = packageObject.getString(KEY_PACKAGE_NAME);
            int versionCode = packageObject.getInt(KEY_VERSION_CODE);

            packageVersions.put(packageName, versionCode);
        }
    }

    /**
     * Returns the map itself, not a copy.
     */
    public HashMap<String, Integer> getPackageVersions()
    {
        return packageVersions;
    }

    public Exception getException()
    {
        return exception;
    }

    /**
     * A non-null exception also marks the response as failed; a null one is only logged.
     */
    public void setException(Exception e)
    {
        if (e != null)
        {
            this.exception = e;
            this.isError = true;
        }
        else
        {
            LogUtils.d(TAG, "exception is null");
        }
    }

    public boolean isError()
    {
        return isError;
    }
}
