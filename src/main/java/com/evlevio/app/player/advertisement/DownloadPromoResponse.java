/*
 * Parses a list of promos for one area out of the "data" array and can replace that area's stored
 * promos with them. parse, inherited from DataResponse, fills the promos list; doDefaultAction
 * then deletes the old promo files and rows for the area before inserting the new list. Each promo
 * keeps its array position as its order.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPromoResponse extends DataResponse {
    
    //-------------Constants------------------
    private static final String TAG = DownloadPromoResponse.class.getSimpleName();
    private static final String KEY_NAME = "name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_URL = "filelocation";
    private static final String KEY_TYPE = "type";
    private static final String KEY_OPERATION = "operation";
    private static final String KEY_OPERATION_KEY = "operationKey";
    
    
    //---------------Attributes----------------
    private int area;
    private ArrayList<Promo> promos;
    
   
    //---------------Constructors----------------
    public DownloadPromoResponse(int area) {
        this.area = area;
    }
    
    
    //------------Override---------------
    
    @Override
    protected void parseJsonObject(JSONObject root) throws JSONException {
        // A fresh list on every parse, so a second parse discards earlier results.
        promos = new ArrayList<Promo>();
        JSONArray banners = root.getJSONArray(KEY_DATA);
        int count = banners.length();
        for (int i = 0; i < count; i++) {
            JSONObject jPromo = banners.getJSONObject(i);
            
            Promo promo = new Promo();
            // Promo names are prefixed with the area
            if (jPromo.has(KEY_NAME)) {
            	// For area 3, a name "banner" becomes "3_banner"; without a name the index is
            	// used, so the third entry becomes "3_2".
            	promo.setName(String.valueOf(area)+"_"+jPromo.getString(KEY_NAME));
            } else {
            	promo.setName(String.valueOf(area)+"_"+String.valueOf(i));
            }
            if (jPromo.has(KEY_DESCRIPTION)) {
                promo.setDescription(jPromo.getString(KEY_DESCRIPTION));
            }
            
            // Missing type defaults to 0, while operation and operation key are left unset when
            // absent.
            if (jPromo.has(KEY_TYPE)) {
                promo.setType(jPromo.getInt(KEY_TYPE));
            } else {
                promo.setType(0);
            }
            // "filelocation" is required: a missing value throws, stops the loop, and leaves only
            // the promos parsed before it.
            promo.setUrl(jPromo.getString(KEY_URL));
            if (jPromo.has(KEY_OPERATION)) {
                promo.setOperation(jPromo.getInt(KEY_OPERATION));
            }
            if (jPromo.has(KEY_OPERATION_KEY)) {
                promo.setOperationKey(jPromo.getString(KEY_OPERATION_KEY));
            }
            promo.setArea(area);
            promo.setOrder(i);
            promos.add(promo);


            Log.i("load", "promos.size():downloadpromo:--"+promos.size());


        }
    }
    
    
    @SuppressWarnings("unused")
	@Override
    public void doDefaultAction(Context context) {
        if (context == null) {
            return;
        }
        
        // An empty reply keeps the existing promos and their files instead of wiping the area.
        if (promos.isEmpty()) {
            return;
        }
        
        ContentHelper promoDbHelper = new ContentHelper(context);
        List<Promo> oldPromos = promoDbHelper.getPromos(area);
        if (oldPromos != null && !oldPromos.isEmpty()) {
            for (Promo oldPromo : oldPromos) {
                // Files are located by promo name, so they are deleted before the rows that hold
                // those names.
                File promoFile = new File(StorageUtils.getPromoFilePath(context, oldPromo.getName())); 
                if (promoFile.exists()) {
                    try {
                        LogUtils.critical(TAG, "Delete: ", promoFile.getAbsolutePath());
                        promoFile.delete();
                    } catch (Exception e) {
                        LogUtils.w(TAG, e.getMessage(), e);
                    }
                }
            }
            
            // Old rows are removed only when some existed; the new list is then added in either
            // case.
            promoDbHelper.deletePromos(area);
        }
        
        promoDbHelper.addEntries(promos);
    }
    
    
    
    //-----------APIs----------------
    public ArrayList<Promo> getPromos() {
        return promos;
    }
}
