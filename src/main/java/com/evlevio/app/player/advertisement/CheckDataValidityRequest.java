/*
 * Builds a request to the store's info/update endpoint, sending the operation, operation key and
 * request time of a DataRequestTime as JSON parameters. The server reply is parsed into a
 * CheckDataValidityResponse. The DataRequestTime is kept so a caller can tell which entry a reply
 * belongs to.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

public class CheckDataValidityRequest extends DataRequest {
    private static final String TARGET_URL = Constant.SERVER_URL_STORE + "info/update";

    private static final String PARAM_NAME_OPERATION = "operation";
    private static final String PARAM_NAME_OPERATION_KEY = "operationKey";
    private static final String PARAM_NAME_REQUEST_TIME = "requestTime";

    /**
     * Serial version identifier for this class
     */
    public static final long serialVersionUID = 14903353867712403L;

    private DataRequestTime mDataRequestTime;

    public CheckDataValidityRequest(Context context, DataRequestTime dataRequestTime) {
        super(context, TARGET_URL);

        // dataRequestTime must not be null, because its getters are called right away.
        mDataRequestTime = dataRequestTime;
        super.addJsonParameter(PARAM_NAME_OPERATION, mDataRequestTime.getOperation());
        super.addJsonParameter(PARAM_NAME_OPERATION_KEY, mDataRequestTime.getOperationKey());
        super.addJsonParameter(PARAM_NAME_REQUEST_TIME, mDataRequestTime.getRequestTime());
    }

    @Override
    public Response parseResponse(Context context, String entityString) {
        return new CheckDataValidityResponse().parse(entityString);
    }

    public DataRequestTime getDataRequestTime() {
        return mDataRequestTime;
    }
}
