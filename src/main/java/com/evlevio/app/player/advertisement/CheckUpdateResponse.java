/*
 * Parses an update-check reply whose data field is an array of objects, each holding a package
 * name and a version code, into a map from package name to version code.
 */
package com.evlevio.app.player.advertisement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateResponse extends DataResponse {

	
    protected static final String KEY_PACKAGE_NAME = "pakcageName";
    protected static final String KEY_VERSION_CODE = "versionCode";

    /**
     * Serial version identifier for this class
     */
    public static final long serialVersionUID = 15183501700166966L;

	private HashMap<String, Integer> packageVersions = new HashMap<String, Integer>();

    @Override
	protected void parseJsonObject(JSONObject jsonObject) throws JSONException {
    	final JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);
		// An empty array leaves the map empty, and a repeated package name keeps the last version
		// code seen. A missing key or a non-integer version throws JSONException out of this
		// method.
		for (int i=0, length=jsonArray.length(); i<length; i++) {
			final JSONObject packageObject = jsonArray.getJSONObject(i);
			final String packageName = packageObject.getString(KEY_PACKAGE_NAME);
			final int versionCode = packageObject.getInt(KEY_VERSION_CODE);
			packageVersions.put(packageName, versionCode);
		}
	}

    @Override
    public HashMap<String, Integer> getPackageVersions() {
    	return packageVersions;
    }
}
