/*
 * Drives the module's requests through Transactions.send against the StandInServer that
 * StandInServerTestBase provides, and checks what they leave in PreferenceHelper and
 * ContentHelper. Covered are sign-in and refresh, parsing of token replies, promo download and
 * storage, update and data-validity checks, link reports gated on analytics, and the pinned https
 * client. Token state lives in preferences, so tests that need a token header call signIn first.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest extends StandInServerTestBase {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final PreferenceHelper helper = new PreferenceHelper(context);

    /**
     * Signs in with an account from the server's data and fails at once if that does not work, so
     * later failures are not misread.
     */
    private void signIn() throws Exception {
        assertFalse(Transactions.send(context, TokenRequest.newInstance(context, "alice@example.com", "wonderland")).isError());
    }

    @Test
    public void signInThenRefresh() throws Exception {
        TokenRequest request = TokenRequest.newInstance(context, "alice@example.com", "wonderland");
        // With no stored token, the factory returns a RequestTokenRequest.
        assertTrue(request instanceof RequestTokenRequest);
        Response response = Transactions.send(context, request);
        assertTrue(response instanceof TokenResponse);
        assertFalse(response.isError());
        assertTrue(helper.isTokenValid(context));
        String token = helper.getToken(context);
        String refreshToken = helper.getRefreshToken(context);
        assertNotNull(refreshToken);
        // The expiry is stored as absolute milliseconds and must lie at least 3500 seconds past
        // now.
        assertTrue(helper.getTokenExpiredTime() > System.currentTimeMillis() + 3500 * 1000L);

        TokenRequest refresh = TokenRequest.newInstance(context, "alice@example.com", "wonderland");
        // A token is now stored, so the same factory call yields a RefreshTokenRequest; the
        // refresh replaces both tokens.
        assertTrue(refresh instanceof RefreshTokenRequest);
        assertFalse(Transactions.send(context, refresh).isError());
        assertNotEquals(token, helper.getToken(context));
        assertNotEquals(refreshToken, helper.getRefreshToken(context));
        assertTrue(helper.isTokenValid(context));
    }

    @Test
    public void wrongPasswordLeavesNoToken() throws Exception {
        Response response = Transactions.send(context, TokenRequest.newInstance(context, "alice@example.com", "guess"));
        // A failed sign-in returns an error and stores no token.
        assertTrue(response.isError());
        assertNull(helper.getToken(context));
        assertFalse(helper.isTokenValid(context));
    }

    @Test
    public void tokenReplyWithoutAccessTokenIsInvalidJson() {
        // TokenResponse parses in its constructor. A missing access_token gives
        // InvalidJsonException, and the refresh token in the reply is not stored either.
        Response response = new TokenResponse(context, "{\"refresh_token\":\"r\",\"expires_in\":60}");
        assertTrue(response.getException() instanceof InvalidJsonException);
        assertNull(helper.getRefreshToken(context));
    }

    @Test
    public void tokenReplyWithoutRefreshTokenKeepsTheStoredOne() {
        // A reply without refresh_token updates the access token and keeps the stored refresh
        // token.
        helper.setRefreshToken(context, "r1");
        assertFalse(new TokenResponse(context, "{\"access_token\":\"a2\",\"expires_in\":3600}").isError());
        assertEquals("a2", helper.getToken(context));
        assertEquals("r1", helper.getRefreshToken(context));
    }

    @Test
    public void downloadPromosReplacesTheArea() throws Exception {
        signIn();
        ContentHelper contentHelper = new ContentHelper(context);
        Promo stale = new Promo();
        stale.setName("0_stale");
        stale.setUrl("https://market.example/images/stale.png");
        contentHelper.addEntry(stale);
        File staleFile = new File(StorageUtils.getPromoFilePath(context, "0_stale"));
        // An empty file at the stale promo's image path, to show that replacing the area also
        // deletes old images.
        new FileOutputStream(staleFile).close();

        DownloadPromoResponse response = (DownloadPromoResponse) Transactions.send(context, new DownloadPromoRequest(context, 0));
        assertFalse(response.isError());
        // doDefaultAction replaces the stored promos with the reply's and removes the stale image
        // file.
        response.doDefaultAction(context);

        List<Promo> promos = contentHelper.getPromos(0);
        assertEquals(2, promos.size());
        assertEquals("0_summer_sale", promos.get(0).getName());
        assertEquals("https://market.example/images/summer_sale.png", promos.get(0).getUrl());
        // The server's operation and key for each promo are stored as given.
        assertEquals(5, promos.get(0).getOperation());
        assertEquals("com.example.maps", promos.get(0).getOperationKey());
        assertEquals("0_new_arrivals", promos.get(1).getName());
        assertFalse(staleFile.exists());
        // The server records each request as its path followed by the token header it carried.
        assertTrue("the token header went out", server.requests.contains("/appstore/m/ads/main " + helper.getToken(context)));

        // The third argument caps the reply at one promo.
        DownloadPromoResponse limited = (DownloadPromoResponse) Transactions.send(context, new DownloadPromoRequest(context, 0, 1));
        assertEquals(1, limited.getPromos().size());
        DownloadPromoResponse empty = (DownloadPromoResponse) Transactions.send(context, new DownloadPromoRequest(context, 7));
        // Area 7 has no promos on the server, and applying that empty reply leaves the area-0 rows
        // in place.
        empty.doDefaultAction(context);
        assertEquals("an empty reply keeps the stored promos", 2, contentHelper.getPromos(0).size());
    }

    @Test
    public void checkUpdates() throws Exception {
        // Packages the server does not know are left out of the map, so three names give two
        // entries.
        Response response = Transactions.send(context,
                new CheckUpdateRequest(context, Arrays.asList("com.example.maps", "com.example.mail", "com.example.none")));
        assertFalse(response.isError());
        assertEquals(Integer.valueOf(42), response.getPackageVersions().get("com.example.maps"));
        assertEquals(Integer.valueOf(7), response.getPackageVersions().get("com.example.mail"));
        assertEquals(2, response.getPackageVersions().size());
    }

    @Test
    public void dataValidityFollowsTheStoredRequestTime() throws Exception {
        ContentHelper contentHelper = new ContentHelper(context);
        // The fallback time of 1991 is sent, and the server reports that the data has changed
        // since then.
        DataRequestTime fallback = contentHelper.getDataRequestTime(DataRequestTime.OPERATION_PROMO, "0");
        CheckDataValidityResponse response = (CheckDataValidityResponse) Transactions.send(context,
                new CheckDataValidityRequest(context, fallback));
        assertTrue("changed since 1991", response.isUpdate());

        // Stores a later time, which the lookup then returns as the newest row; the server reports
        // no change since it.
        fallback.setRequestTime("2026-12-02 00:00:00");
        contentHelper.addEntry(fallback);
        DataRequestTime stored = contentHelper.getDataRequestTime(DataRequestTime.OPERATION_PROMO, "0");
        response = (CheckDataValidityResponse) Transactions.send(context, new CheckDataValidityRequest(context, stored));
        assertFalse(response.isError());
        assertFalse("no change since the stored time", response.isUpdate());
    }

    @Test
    public void linkReportGoesOutOnlyWhenAnalyticsAreAllowed() throws Exception {
        // With analytics off, the call still returns an AnalyticResponse, but the server records
        // nothing.
        Response response = Transactions.send(context, ReportLinkRequest.getReportPromoLinkRequest(context, "https://example.com/off"));
        assertTrue(response instanceof AnalyticResponse);
        assertFalse(server.outlinks.contains("ad https://example.com/off"));

        helper.setAllowAnalytic(true);
        // Developer links are recorded with an "app" prefix, while promo links use "ad".
        response = Transactions.send(context, ReportLinkRequest.getReportDeveloperLinkRequest(context, "https://example.com/dev"));
        assertTrue(response instanceof AnalyticResponse);
        assertTrue(server.outlinks.contains("app https://example.com/dev"));
        // A null context gives a null request.
        assertNull(ReportLinkRequest.getReportPromoLinkRequest(null, "x"));
    }

    @Test
    public void pinnedClientTrustsOnlyTheAssetCertificate() throws Exception {
        CheckUpdateRequest request = new CheckUpdateRequest(context, new ArrayList<String>(Arrays.asList("com.example.maps")));
        HttpPost post = new HttpPost(request.getTargetUrl());
        post.setEntity(new StringEntity(request.getJsonParameters().toString()));
        // The pinned client accepts the default server, whose certificate is in its trust store.
        HttpResponse response = HttpTransactionHandler.getFlmaHttpClient(context, request).execute(post);
        assertEquals(200, response.getStatusLine().getStatusCode());

        // Another certificate for the same names, trusted by the JVM but not by the asset.
        StandInServer other = StandInServer.start(new File("stubs/standin-data.json"), 8443, new File("stubs/other.p12"));
        try {
            HttpClient client = HttpTransactionHandler.getFlmaHttpClient(context, request);
            client.execute(new HttpPost("https://market.example:8443/appstore/m/clientapp/update"));
            fail("a server with another certificate was trusted");
        } catch (SSLException expected) {
        } finally {
            // Stopped in finally so port 8443 is freed even if the handshake unexpectedly
            // succeeds.
            other.stop();
        }
    }
}
