/*
 * Static helpers that classify request failures: how many retries each kind allows, whether two
 * failures count as the same, and which one ranks higher. Each check tests the known failure types
 * in a fixed order, and the first match decides.
 */
package com.evlevio.app.player.advertisement;

public class ExceptionHandler {
    
    /**
     * Connection and response failures allow one retry, request failures carry their own limit,
     * and anything else, including null, allows none.
     */
    public static final int getRetryCountLimit(Exception exception) {
        int retryLimit = 0;
        if (exception instanceof HttpConnectionFailureException) {
            retryLimit = 1;
        } else if (exception instanceof RequestFailureException) {
            RequestFailureException requestOne = (RequestFailureException) exception;
            retryLimit = requestOne.getRetryLimit();
        } else if (exception instanceof ResponseFailureException) {
            retryLimit = 1;
        } else {
            retryLimit = 0;
        }
        return retryLimit;
    }
    
    /**
     * Two failures match when both are null, when both are connection or both are request failures
     * with equal error codes, or when both are response failures whatever their content; any other
     * pair falls back to equals.
     */
    public static boolean compareExceptions(Exception one, Exception other) {
        boolean same = false;
        if (one == null && other == null) {
            same = true;
        } else if ((one != null && other == null) || (other != null && one == null)) {
            same = false;
        } else {
            if (one instanceof HttpConnectionFailureException && other instanceof HttpConnectionFailureException) {
                HttpConnectionFailureException exceptionOne = (HttpConnectionFailureException) one;
                HttpConnectionFailureException exceptionOther = (HttpConnectionFailureException) other;
                if (exceptionOne.getErrorCode() == exceptionOther.getErrorCode()) {
                    same = true;
                } else {
                	same = false;
                }
            } else if (one instanceof RequestFailureException && other instanceof RequestFailureException) {
                RequestFailureException exceptionOne = (RequestFailureException) one;
                RequestFailureException exceptionOther = (RequestFailureException) other;
                if (exceptionOne.getErrorCode() == exceptionOther.getErrorCode()) {
                    same = true;
                } else {
                	same = false;
                }
            } else if (one instanceof ResponseFailureException && other instanceof ResponseFailureException) {
                same = true;
            } else {
                same = one.equals(other);
            }
        }
        
        return same;
    }
    
    /**
     * Returns true when other ranks the same as or above one; for example one a request failure
     * (2) and other a connection failure (3) gives true, and the reverse gives false.
     */
    public static boolean compareExceptionPriority(Exception one, Exception other) {
        boolean sameOrHigher = false;
        int onePriority = getExceptionPriority(one);
        int otherPriority = getExceptionPriority(other);
        if (otherPriority >= onePriority) {
            sameOrHigher = true;
        } else {
            sameOrHigher = false;
        }
        
        return sameOrHigher;
    }
    
    /**
     * Unknown types and null get the highest rank, 4, since instanceof is false for null.
     */
    private static int getExceptionPriority(Exception one) {
        int priority = 0;
        if (one instanceof ResponseFailureException) {
            priority = 1;
        } else if (one instanceof RequestFailureException) {
            priority = 2;
        } else if (one instanceof HttpConnectionFailureException) {
            priority = 3;
        } else {
            priority = 4;
        }
        return priority;
    }

}
