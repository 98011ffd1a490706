/*
 * Checked exception that carries a numeric error code, with constants for an invalid token and
 * invalid JSON. getRetryLimit returns 2 for every instance.
 */
package com.evlevio.app.player.advertisement;

public class RequestFailureException extends Exception
{
    private static final long serialVersionUID = 1L;
    protected static final int ERROR_CODE_INVALID_TOKEN = 2001;
    protected static final int ERROR_CODE_INVALID_JSON = 2002;


    /**
     * The only constructor overwrites this initial 0.
     */
    private int errorCode = 0;

    public RequestFailureException(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public int getRetryLimit()
    {
        return 2;
    }

}
