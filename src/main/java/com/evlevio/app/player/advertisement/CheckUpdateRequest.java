/*
 * Builds a request to the store's clientapp/update endpoint that sends package names as a JSON
 * array, and parses the reply into a CheckUpdateResponse.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CheckUpdateRequest extends DataRequest {
    private static final String TARGET_URL = Constant.SERVER_URL_STORE + "clientapp/update";

    private static final String PARAM_NAME_PACKAGE_NAME_LIST = "packageNameList";

    /**
     * Serial version identifier for this class
     */
    public static final long serialVersionUID = 15723872100078402L;

    private ArrayList<String> mPackageNames;

    public CheckUpdateRequest(Context context, List<String> packageNames) {
        super(context, TARGET_URL);

        // The copy keeps later changes to the caller's list out of this request and out of
        // getPackageNames. A null list throws NullPointerException here.
        mPackageNames = new ArrayList<String>(packageNames);
        super.addJsonParameter(PARAM_NAME_PACKAGE_NAME_LIST, new JSONArray(mPackageNames));
    }

    @Override
    public Response parseResponse(Context context, String entityString) {
        return new CheckUpdateResponse().parse(entityString);
    }

    public ArrayList<String> getPackageNames() {
        return mPackageNames;
    }
}
