/*
 * Token request that trades the stored refresh token for a new token. It adds the refresh_token
 * grant type and the decrypted refresh token to the request parameters.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class RefreshTokenRequest extends TokenRequest
{
    private static final String PARAM_VALUE_GRANT_TYPE = "refresh_token";
    private static final String PARAM_NAME_REFRESH_TOKEN = "refresh_token";

    public RefreshTokenRequest(Context context)
    {
        super(context);

        // Add parameters
        params.add(new BasicNameValuePair(PARAM_GRANT_TYPE_NAME, PARAM_VALUE_GRANT_TYPE));
        // The value is decrypted from preferences when the request is built; if nothing is stored,
        // it is null.
        params.add(new BasicNameValuePair(PARAM_NAME_REFRESH_TOKEN, preferenceHelper.getRefreshToken(context)));
    }
}
