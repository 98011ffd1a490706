/*
 * Parses a token JSON reply, saves its access token, optional refresh token and expires_in value
 * through PreferenceHelper, then marks the response as a server success. Every field is read
 * before anything is saved, so malformed JSON or a missing access_token or expires_in only sets an
 * InvalidJsonException and leaves stored values unchanged.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse extends Response {

    private static final String KEY_TOKEN         = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRATION    = "expires_in";

    private static final String TAG = TokenResponse.class.getSimpleName();

    public TokenResponse(Context context, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String token = jsonObject.getString(KEY_TOKEN);
            String refreshToken = null;
            if(jsonObject.has(KEY_REFRESH_TOKEN)) {
                refreshToken = jsonObject.getString(KEY_REFRESH_TOKEN);
            }
            // getInt throws when the key is missing or not numeric, which lands in the catch below
            // before any value is written.
            int expiration = jsonObject.getInt(KEY_EXPIRATION);

            LogUtils.critical(TAG, "expiration: ", expiration);

            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            preferenceHelper.setToken(context, token);
            // When refresh_token is absent, the earlier value is kept.
            if(refreshToken != null) {
                preferenceHelper.setRefreshToken(context, refreshToken);
            }
            preferenceHelper.setTokenExpiredTime(expiration);

            setResponse(RESPONSE_CODE_SERVER_SUCCESS, RESPONSE_TYPE_SERVER);
        } catch (JSONException e) {
            LogUtils.w(TAG, e.getMessage(), e);
            setException(new InvalidJsonException());
        }
    }
}
