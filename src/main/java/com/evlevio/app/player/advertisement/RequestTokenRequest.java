/*
 * Token request that uses the password grant. It adds the grant type, account and password, taken
 * either from decrypted preferences or from the caller's arguments.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class RequestTokenRequest extends TokenRequest
{
    private static final String PARAM_VALUE_GRANT_TYPE = "password";
    private static final String PARAM_NAME_USER_ACCOUNT = "username";
    private static final String PARAM_NAME_USER_PASSWORD = "password";

    /**
     * Reads both credentials from preferences when the request is built; missing or undecryptable
     * values are added as null.
     */
    public RequestTokenRequest(Context context)
    {
        super(context);

        // Add parameters
        params.add(new BasicNameValuePair(PARAM_GRANT_TYPE_NAME, PARAM_VALUE_GRANT_TYPE));
        params.add(new BasicNameValuePair(PARAM_NAME_USER_ACCOUNT, preferenceHelper.getUserAccount(context)));
        params.add(new BasicNameValuePair(PARAM_NAME_USER_PASSWORD, preferenceHelper.getUserPassword(context)));
    }

    /**
     * Uses the given credentials directly and does not write them to preferences.
     */
    public RequestTokenRequest(Context context, String account, String password)
    {
        super(context);

        // Add parameters
        params.add(new BasicNameValuePair(PARAM_GRANT_TYPE_NAME, PARAM_VALUE_GRANT_TYPE));
        params.add(new BasicNameValuePair(PARAM_NAME_USER_ACCOUNT, account));
        params.add(new BasicNameValuePair(PARAM_NAME_USER_PASSWORD, password));
    }
}
