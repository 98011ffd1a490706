/*
 * Runs the module's main client flows end to end against a StandInServer built from a JSON data
 * file, and prints what each step yields. The same file is read here for user and package names
 * and by the server for its replies, so both sides agree. Each request goes through send, which
 * blocks until HttpTransactionHandler reports completion. The steps run in a fixed order: sign in
 * stores tokens in PreferenceHelper before the promo request, promos are written to the store by
 * doDefaultAction before ContentHelper reads them back, then versions are checked and a promo link
 * is reported with analytics allowed.
 */
package com.evlevio.app.player.example;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.evlevio.app.player.advertisement.CheckUpdateRequest;
import com.evlevio.app.player.advertisement.ContentHelper;
import com.evlevio.app.player.advertisement.DownloadPromoRequest;
import com.evlevio.app.player.advertisement.DownloadPromoResponse;
import com.evlevio.app.player.advertisement.HttpTransactionHandler;
import com.evlevio.app.player.advertisement.ImageUtils;
import com.evlevio.app.player.advertisement.PreferenceHelper;
import com.evlevio.app.player.advertisement.Promo;
import com.evlevio.app.player.advertisement.ReportLinkRequest;
import com.evlevio.app.player.advertisement.Request;
import com.evlevio.app.player.advertisement.Response;
import com.evlevio.app.player.advertisement.StorageUtils;
import com.evlevio.app.player.advertisement.TokenRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * What the app does with this module, against the stand-in server and the data file given by
 * -Dstandin.data (stubs/standin-data.json by default). Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class PromoExample {

    /** Sends one request through HttpTransactionHandler, as the app does, and waits for it. */
    private static Response send(Context context, Request request) throws Exception {
        // A one-element array lets the anonymous listener hand the response back, since a local
        // captured by it must be effectively final.
        final Response[] result = new Response[1];
        // The latch is released in onComplete, not onFinish, so the wait lasts until the handler
        // reports the whole transaction done. If onFinish never runs, result stays null and null
        // is returned.
        final CountDownLatch done = new CountDownLatch(1);
        HttpTransactionHandler.startRequest(context, new HttpTransactionHandler.TransactionFinishedListener() {
            public void onFinish(Request request, Response response) { result[0] = response; }
            public void onCancel(Request request) { }
            public void onComplete() { done.countDown(); }
        }, request);
        // The await result is not checked: after 60 seconds the method returns whatever result
        // holds, which is null if no response arrived.
        done.await(60, TimeUnit.SECONDS);
        return result[0];
    }

    @Test
    public void run() throws Exception {
        // The standin.data system property picks the data file. The default path is relative, so
        // it resolves against the working directory and needs the run to start where stubs lives.
        File dataFile = new File(System.getProperty("standin.data", "stubs/standin-data.json"));
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        // Started before any request and stopped in the finally block below, so a failing step
        // still releases the server.
        StandInServer server = StandInServer.start(dataFile);
        try {
            Context context = ApplicationProvider.getApplicationContext();
            // Reads back the tokens and analytics flag that the requests store.
            PreferenceHelper preferences = new PreferenceHelper(context);

            // The first entry of the users array; a missing array or entry throws JSONException
            // and ends the run.
            JSONObject user = data.getJSONArray("users").getJSONObject(0);
            // With no stored token this factory yields a sign-in request; once a token is stored,
            // the same call yields a refresh request instead.
            Response signIn = send(context, TokenRequest.newInstance(context, user.getString("username"), user.getString("password")));
            System.out.println("Sign in as " + user.getString("username") + ": " + (signIn.isError() ? "failed" : "ok"));
            System.out.println("  access token:  " + preferences.getToken(context));
            System.out.println("  refresh token: " + preferences.getRefreshToken(context));
            System.out.println("  token valid:   " + preferences.isTokenValid(context));

            DownloadPromoResponse promos = (DownloadPromoResponse) send(context, new DownloadPromoRequest(context, Promo.AREA_MAIN));
            // Writes the downloaded promos to the store, replacing the area's older rows and their
            // image files. getPromos below reads that store, not the response; an empty reply
            // leaves the stored promos in place.
            promos.doDefaultAction(context);
            System.out.println("Promos of area 0:");
            for (Promo promo : new ContentHelper(context).getPromos(Promo.AREA_MAIN)) {
                // The file path comes from the promo name, so the same name always maps to the
                // same file.
                String path = StorageUtils.getPromoFilePath(context, promo.getName());
                // This form keeps a file that already exists and still returns true, so on a
                // repeat run the earlier image is reported rather than fetched again.
                boolean downloaded = ImageUtils.downloadImage(promo.getUrl(), path);
                System.out.println("  " + promo.getOrder() + ". " + promo.getName() + " - " + promo.getDescription()
                        + " (operation " + promo.getOperation() + " " + promo.getOperationKey() + ")");
                System.out.println("     image " + promo.getUrl() + " -> " + path + ": "
                        + (downloaded ? new File(path).length() + " bytes" : "failed"));
            }

            List<String> packages = new ArrayList<String>();
            // Takes at most two package names, the first ones the key iterator yields; with fewer
            // apps, all of them are taken.
            for (Iterator<String> names = data.getJSONObject("apps").keys(); names.hasNext() && packages.size() < 2; ) {
                packages.add(names.next());
            }
            // The reply maps only the packages the server knows, so an unknown name is simply
            // absent from the printed map.
            Response versions = send(context, new CheckUpdateRequest(context, packages));
            System.out.println("Versions of " + packages + ": " + versions.getPackageVersions());

            // Must come before the report: without it the request still returns an
            // AnalyticResponse, but nothing reaches the server's outlinks.
            preferences.setAllowAnalytic(true);
            List<Promo> stored = new ContentHelper(context).getPromos(Promo.AREA_MAIN);
            // With no stored promo, the fixed market link is reported instead.
            String link = stored.isEmpty() ? "https://market.example/" : stored.get(0).getUrl();
            Response report = send(context, ReportLinkRequest.getReportPromoLinkRequest(context, link));
            // server.outlinks holds the links the server recorded, each prefixed by its kind, as
            // in "ad " followed by the URL for promo links.
            System.out.println("Reported promo link: " + report.getClass().getSimpleName() + "; stand-in recorded " + server.outlinks);
        } finally {
            server.stop();
        }
    }
}
