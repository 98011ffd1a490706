/*
 * Base of the token requests, sent as POST to a fixed token endpoint with the client id and secret
 * added to the inherited params at construction; responses are parsed into TokenResponse. The two
 * newInstance factories choose the concrete subclass from stored state: RequestTokenRequest when
 * no refresh token is saved, RefreshTokenRequest otherwise.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.message.BasicNameValuePair;

public abstract class TokenRequest extends Request {

    /**
     * Parameter name kept for subclasses; this class does not add it to params.
     */
    protected static final String    PARAM_GRANT_TYPE_NAME  = "grant_type";

    // url
    private static final String TARGET_URL = "https://account.vendor.example/fluffy/oauth/token";

    // params
    private static final String PARAM_NAME_CLIENT_ID     = "client_id";
    private static final String PARAM_NAME_CLIENT_SECRET = "client_secret";

    // certificate
    private static final String CERTIFICATE_NAME = "fc811id.crt";

    private static final String TAG = TokenRequest.class.getSimpleName();

    /**
     * Subclass constructors run after these two params are added, so any params they add come
     * after them.
     */
    public TokenRequest(Context context) {
        super(context, TARGET_URL);

        // assign params
        params.add(new BasicNameValuePair(PARAM_NAME_CLIENT_ID, getClientId()));
        params.add(new BasicNameValuePair(PARAM_NAME_CLIENT_SECRET, getClientSecret()));
    }

    @Override
    public int getRequestType() {
        return REQUEST_TYPE_POST;
    }

    @Override
    public String getCertificateName() {
        return CERTIFICATE_NAME;
    }

    @Override
    public Response parseResponse(Context context, String entityString) {
        return new TokenResponse(context, entityString);
    }

    /**
     * Returns null for a null context; an empty or missing saved refresh token selects
     * RequestTokenRequest.
     */
    public static TokenRequest newInstance(Context context) {
        TokenRequest request = null;
        if(context != null) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            String refreshToken = preferenceHelper.getRefreshToken(context);
            if(TextUtils.isEmpty(refreshToken)) {
                request = new RequestTokenRequest(context);
            } else {
                request = new RefreshTokenRequest(context);
            }
        }

        return request;
    }

    /**
     * Same choice as above, but account and password reach only the RequestTokenRequest path and
     * are ignored once a refresh token is saved.
     */
    public static TokenRequest newInstance(Context context, String account, String password) {
        TokenRequest request = null;
        if (context != null) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            String refreshToken = preferenceHelper.getRefreshToken(context);
            if (TextUtils.isEmpty(refreshToken)) {
                request = new RequestTokenRequest(context, account, password);
            } else {
                request = new RefreshTokenRequest(context);
            }
        }

        return request;
    }

    private static String getClientId() {
        return "YOUR_CLIENT_ID";
    }

    private static String getClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }
}
