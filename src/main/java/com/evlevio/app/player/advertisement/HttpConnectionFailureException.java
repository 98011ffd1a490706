/*
 * Failure that carries only an integer error code; no message is passed to Exception, so
 * getMessage returns null.
 */
package com.evlevio.app.player.advertisement;

public class HttpConnectionFailureException extends Exception {
    
    //----------Constants-----------
    private static final long serialVersionUID = 1L;
    
    
    //--------Attributes------------
    private int errorCode;
    
    
    
    //----------Constructors---------
    public HttpConnectionFailureException(int errorCode) {
        this.errorCode = errorCode;
    }
    
    //------------APIs---------
    public int getErrorCode() {
        return errorCode;
    }

}
