package com.evlevio.app.player.advertisement;

// dummy class to handle Analytic response from server
public class AnalyticResponse extends Response {
    /**
     * Serial version identifier for this class
     */
    public static final long serialVersionUID = 27328360092027488L;

    /**
     * Nothing in the body is checked, so every instance reports success.
     */
    public AnalyticResponse() {
        super.isError = false;
    }

}
