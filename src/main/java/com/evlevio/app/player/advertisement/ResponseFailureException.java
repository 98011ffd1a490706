/*
 * Checked exception for a malformed response. Each constructor only logs a debug line, naming the
 * field and value when they are given, and neither one sets an exception message.
 */
package com.evlevio.app.player.advertisement;

public class ResponseFailureException extends Exception
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = ResponseFailureException.class.getSimpleName();

    public ResponseFailureException()
    {
        LogUtils.d(TAG, "Wrong response");
    }

    public ResponseFailureException(String respName, String respValue)
    {
        LogUtils.d(TAG, "Wrong response, field: ", respName, ", value: ", respValue);
    }
}
