/*
 * Robolectric tests of HttpTransactionHandler and ExceptionHandler against the StandInServer that
 * the base class starts once for the class. Requests go through Transactions.send, which blocks
 * until onComplete, or straight through a handler. The server's request log, where "-" marks a
 * call sent without a token, shows how many tries went out and whether a token was attached. A
 * token the server never issued is stored locally to force 401 replies. The tests cover retries
 * after 401 and 500, cancellation, callback order, and the retry limits and matching rules of
 * exceptions.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionHandlerTest extends StandInServerTestBase {
    private static final String UPDATE = "/appstore/m/clientapp/update";
    private final Context context = ApplicationProvider.getApplicationContext();
    private final PreferenceHelper helper = new PreferenceHelper(context);

    /**
     * Asks for one package's version; the server answers from the apps map in its data file, where
     * the tests expect 42.
     */
    private CheckUpdateRequest update() {
        return new CheckUpdateRequest(context, Arrays.asList("com.example.maps"));
    }

    /**
     * Counts log entries equal to "path user"; comparing counts taken before and after a call
     * keeps each test independent of earlier traffic on the shared server.
     */
    private long count(String entry) {
        return server.requests.stream().filter(entry::equals).count();
    }

    /**
     * The server never issued "forged", so its tokenUser lookup gives null and every market call
     * carrying it gets 401, while locally the token looks valid for an hour.
     */
    private void forgeToken() {
        helper.setToken(context, "forged");
        helper.setTokenExpiredTime(3600);
    }

    @Test
    public void unauthorizedWithAccountExpiresTokenAndRetriesWithoutIt() throws Exception {
        helper.setUserAccount(context, "alice@example.com");
        helper.setUserPassword(context, "wonderland");
        forgeToken();
        // With stored credentials the handler is expected, on 401, to mark the token expired and
        // send the request again with no Authorization header, which the server logs under "-".
        long before = count(UPDATE + " -");

        Response response = Transactions.send(context, update());

        assertFalse(response.isError());
        assertEquals(Integer.valueOf(42), response.getPackageVersions().get("com.example.maps"));
        assertTrue(helper.isTokenExpired());
        assertEquals("forged", helper.getToken(context));
        assertEquals("the retry went without the token", before + 1, count(UPDATE + " -"));
    }

    @Test
    public void unauthorizedWithoutAccountKeepsTokenAndReports() throws Exception {
        // Without an account the 401 is passed on to the listener as an
        // HttpConnectionFailureException, and the stored token stays valid.
        forgeToken();
        Response response = Transactions.send(context, update());
        assertTrue(response.isError());
        assertEquals(401, ((HttpConnectionFailureException) response.getException()).getErrorCode());
        assertTrue(helper.isTokenValid(context));
    }

    @Test
    public void serverErrorIsRetriedOnceThenReported() throws Exception {
        DataRequestTime badTime = new DataRequestTime(DataRequestTime.OPERATION_PROMO, "0");
        // An unparsable requestTime makes the server's strict date parse throw, which its handler
        // turns into a 500 on every try.
        badTime.setRequestTime("yesterday");
        long before = count("/appstore/m/info/update -");

        Response response = Transactions.send(context, new CheckDataValidityRequest(context, badTime));

        assertTrue(response.isError());
        assertEquals(500, ((HttpConnectionFailureException) response.getException()).getErrorCode());
        // Two logged calls, the first try plus one retry, matching the retry limit of 1 for a
        // connection failure checked in exceptionHandlerRules.
        assertEquals(before + 2, count("/appstore/m/info/update -"));
    }

    @Test
    public void canceledRequestsReportOnCancelAndComplete() throws Exception {
        Transactions transactions = new Transactions();
        HttpTransactionHandler handler = new HttpTransactionHandler(context, transactions, false);
        handler.addRequest(update());
        handler.addRequest(update());
        // Canceling before start still hands each queued request to onCancel, sends none of them
        // to onFinish, and ends with onComplete, which await waits for.
        handler.cancel(false);
        handler.start();
        transactions.await();
        assertEquals(2, transactions.canceled.size());
        assertTrue(transactions.responses.isEmpty());
        assertTrue(handler.isCanceled());
    }

    @Test
    public void onCompleteComesOnceAfterAllRequests() throws Exception {
        Transactions transactions = new Transactions();
        HttpTransactionHandler handler = new HttpTransactionHandler(context, transactions, true);
        assertFalse(handler.addRequest(null));
        for (int i = 0; i < 3; i++) {
            assertTrue(handler.addRequest(new DownloadPromoRequest(context, i)));
        }
        handler.start();
        assertFalse("no request is taken once started", handler.addRequest(update()));
        transactions.await();
        // The pause leaves time for a second onComplete to arrive if one were sent, so the count
        // of 1 below proves there was just one.
        Thread.sleep(200);
        assertEquals(1, transactions.completions.get());
        // A value of 3 means all three onFinish calls were recorded before onComplete ran.
        assertEquals(3, transactions.finishedBeforeComplete);
        assertTrue(handler.isCompleted());
    }

    @Test
    public void sendRequestRunsOnTheCallersThread() {
        // sendRequest returns the response to the caller with no listener; with the forged token
        // below, the 401 comes back as an error with no retry.
        Response response = HttpTransactionHandler.sendRequest(context, update());
        assertEquals(Integer.valueOf(42), response.getPackageVersions().get("com.example.maps"));

        forgeToken();
        Response refused = HttpTransactionHandler.sendRequest(context, update());
        assertTrue("no retry, the status is reported", refused.isError());
    }

    @Test
    public void exceptionHandlerRules() {
        Exception connection = new HttpConnectionFailureException(500);
        Exception request = new RequestFailureException(2001);
        Exception response = new ResponseFailureException();
        // Retry limits by type: connection failure 1, request failure 2, invalid JSON 0, response
        // failure 1, any other exception 0.
        assertEquals(1, ExceptionHandler.getRetryCountLimit(connection));
        assertEquals(2, ExceptionHandler.getRetryCountLimit(request));
        assertEquals(0, ExceptionHandler.getRetryCountLimit(new InvalidJsonException()));
        assertEquals(1, ExceptionHandler.getRetryCountLimit(response));
        assertEquals(0, ExceptionHandler.getRetryCountLimit(new RuntimeException()));

        assertTrue(ExceptionHandler.compareExceptions(null, null));
        assertFalse(ExceptionHandler.compareExceptions(connection, null));
        // Two exceptions match when both are null, or when they share a type and, for connection
        // and request failures, the same code; response failures match whatever their constructor
        // arguments.
        assertTrue(ExceptionHandler.compareExceptions(connection, new HttpConnectionFailureException(500)));
        assertFalse(ExceptionHandler.compareExceptions(connection, new HttpConnectionFailureException(401)));
        assertTrue(ExceptionHandler.compareExceptions(request, new RequestFailureException(2001)));
        assertFalse(ExceptionHandler.compareExceptions(request, new InvalidJsonException()));
        assertTrue(ExceptionHandler.compareExceptions(response, new ResponseFailureException("a", "b")));
        assertFalse(ExceptionHandler.compareExceptions(connection, request));

        // A request failure outranks a connection failure, a connection failure does not outrank a
        // response failure, and any exception outranks null.
        assertTrue(ExceptionHandler.compareExceptionPriority(request, connection));
        assertFalse(ExceptionHandler.compareExceptionPriority(connection, response));
        assertTrue(ExceptionHandler.compareExceptionPriority(connection, null));
    }
}
