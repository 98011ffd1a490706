/*
 * Builds the POST parameters for fetching promos of one area and turns the reply into a
 * DownloadPromoResponse bound to that same area.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

public class DownloadPromoRequest extends DataRequest {

	// ------------CONSTs--------------
	private static final String PARAM_NAME_AREA = "area";
	private static final String PARAM_WIDTH = "width";
	private static final String PARAM_HEIGHT = "height";
	private static final String PARAM_NUMBER = "number";

    private static final String TARGET_URL ="https://market.example/appstore/m/ads/main";

	private int area;

	// -------------Constructors-------------------

	public DownloadPromoRequest(Context context, int area, int count) {
		super(context, TARGET_URL);
		this.area = area;
		addJsonParameter(PARAM_NAME_AREA, area);
		addJsonParameter(PARAM_NUMBER, count);

	}

	// ----------Override---------------------

	@Override
	public Response parseResponse(Context context, String entityString) {
		// The response keeps the area so parsed promo names are prefixed with it.
		DownloadPromoResponse response = new DownloadPromoResponse(this.area);
		return response.parse(entityString);
	}

	// ----------APIs-------------------
	public int getArea() {
		return area;
	}

	/**
	 * This variant sends a fixed width of 896 and height of 596 instead of a count.
	 */
	public DownloadPromoRequest(Context context, int area) {
		super(context, TARGET_URL);
		this.area = area;
		addJsonParameter(PARAM_NAME_AREA, area);
		addJsonParameter(PARAM_WIDTH, 896);
		addJsonParameter(PARAM_HEIGHT, 596);
	}

}
