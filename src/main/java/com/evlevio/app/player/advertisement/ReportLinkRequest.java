/*
 * Analytic request that reports a followed link to a tracking endpoint, tagged as either a promo
 * link or a developer link. The private constructor adds the link and its reference as JSON
 * parameters. The two factory methods differ only in the reference value they pass.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

public class ReportLinkRequest extends DataRequest
{
    protected static final String PARAM_NAME_LINK = "link";
    protected static final String PARAM_NAME_LINK_REF = "link_ref";
    protected static final String PARAM_VALUE_LINK_REF_DEVELOPER = "app";
    protected static final String PARAM_VALUE_LINK_REF_PROMO = "ad";

    private static final String TARGET_URL = "https://market.vendor.example/appstore/m/tracking/outlink";

    /**
     * Kept so callers can read back which link this request reports.
     */
    protected String link;

    /**
     * Sets the isAnalytic flag, a field inherited from DataRequest, before adding the JSON
     * parameters.
     */
    private ReportLinkRequest(Context context, String link, String linkRef)
    {
        super(context, TARGET_URL);

        // Mark as analytic request
        isAnalytic = true;

        // Save link
        this.link = link;

        addJsonParameter(PARAM_NAME_LINK, link);
        addJsonParameter(PARAM_NAME_LINK_REF, linkRef);
    }

    /**
     * Returns null when context is null, so callers must check the result before using it;
     * otherwise the link is tagged as a promo link.
     */
    public static ReportLinkRequest getReportPromoLinkRequest(Context context, String link)
    {
        ReportLinkRequest result = null;

        if (context != null)
        {
            result = new ReportLinkRequest(context, link, PARAM_VALUE_LINK_REF_PROMO);
        }

        return result;
    }

    /**
     * Follows the same null rule as the promo factory but tags the link as a developer link.
     */
    public static ReportLinkRequest getReportDeveloperLinkRequest(Context context, String link)
    {
        ReportLinkRequest result = null;

        if (context != null)
        {
            result = new ReportLinkRequest(context, link, PARAM_VALUE_LINK_REF_DEVELOPER);
        }

        return result;
    }

    public String getLink()
    {
        return this.link;
    }
}
