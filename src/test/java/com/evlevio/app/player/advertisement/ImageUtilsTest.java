/*
 * Tests the download, decode, cache and conversion helpers in ImageUtils. Image requests go to the
 * StandInServer that StandInServerTestBase provides, and one case uses a raw loopback socket to
 * cut a reply short. executeLoadImage works asynchronously and reports through
 * LoadImageTask.TaskCallback, so tests poll with waitFor and idle the main looper so that posted
 * callbacks can run. Expected sizes come from the 896x596 promo image in stubs.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest extends StandInServerTestBase {
    private static final String URL = "https://market.example/images/summer_sale.png";
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Fields are volatile because a callback sets them on another thread while waitFor polls them;
     * null means that callback has not run.
     */
    private static class Callback implements LoadImageTask.TaskCallback {
        volatile Boolean downloaded;
        volatile Bitmap bitmap;

        @Override
        public void onCacheComplete(String path, Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onDownloadComplete(String url, String path, boolean successful) {
            downloaded = successful;
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives each wait 30 seconds before it fails with "timed out".
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs work posted to the main looper each round; the sleep gives the loader thread
            // time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A copy of the stand-in's 896x596 promo image. */
    private String image(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // Copies the image so tests can decode or delete it without touching the stubs file;
        // REPLACE_EXISTING lets a name be reused.
        Files.copy(new File("stubs/images/summer_sale.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    @Test
    public void loadImageDownloadsThenCaches() throws Exception {
        String path = StorageUtils.getPromoFilePath(context, "0_summer_sale");
        Callback download = new Callback();
        // No file exists at the path yet, so this call downloads. The bounds 448x298 are half of
        // 896x596.
        ImageUtils.getInstance().executeLoadImage(URL, path, 448, 298, download);
        waitFor(() -> download.downloaded != null);
        assertTrue(download.downloaded);
        assertTrue(new File(path).length() > 0);
        // The download is written through a ".temp" file, which is gone once it succeeds.
        assertFalse(new File(path + ".temp").exists());

        Callback cache = new Callback();
        // The file now exists, so this call decodes and caches it instead of downloading:
        // onCacheComplete delivers the bitmap and onDownloadComplete never runs.
        ImageUtils.getInstance().executeLoadImage(URL, path, 448, 298, cache);
        waitFor(() -> cache.bitmap != null);
        assertEquals(448, cache.bitmap.getWidth());
        assertEquals(298, cache.bitmap.getHeight());
        assertNull(cache.downloaded);
        // The cache hands back the same Bitmap instance for the same path and bounds.
        assertSame(cache.bitmap, ImageUtils.getCachedImageWithoutLoadingFile(path, 448, 298));
    }

    @Test
    public void unreachableImageReportsFailureAndLeavesNoFile() throws Exception {
        String path = StorageUtils.getPromoFilePath(context, "0_missing");
        Callback callback = new Callback();
        // A missing image reports failure and leaves neither the file nor its ".temp" file.
        ImageUtils.getInstance().executeLoadImage("https://market.example/images/missing.png", path, 100, 100, callback);
        waitFor(() -> callback.downloaded != null);
        assertFalse(callback.downloaded);
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".temp").exists());

        // A connection that drops partway through the body.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // Reads the request first, then declares a 16-byte chunk (hex 10) and closes
                    // without the final zero-length chunk, so the body ends early.
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n0123456789abcdef\r\n".getBytes("UTF-8"));
                } catch (IOException ignored) {
                }
            }).start();
            Callback dropped = new Callback();
            ImageUtils.getInstance().executeLoadImage("http://localhost:" + socket.getLocalPort() + "/x.png", path, 100, 100, dropped);
            waitFor(() -> dropped.downloaded != null);
            // A cut-off body counts as a failed download.
            assertFalse(dropped.downloaded);
        }
        assertFalse(new File(path).exists());
        // The partial ".temp" file is removed; otherwise a later call could take it for a finished
        // download.
        assertFalse("no partial file for the next call to take", new File(path + ".temp").exists());
    }

    @Test
    public void decodeFileSamplesToTheBoundAndRemovesCorruptFiles() throws Exception {
        // Sampling halves until the width fits: 896 becomes 448, still above 300, then 224. With a
        // limit of 1000 no sampling happens and the width stays 896.
        Bitmap sampled = ImageUtils.decodeFile(image("a.png"), 300);
        assertEquals("896 px at limit 300 samples by 4", 224, sampled.getWidth());
        assertEquals(896, ImageUtils.decodeFile(image("b.png"), 1000).getWidth());

        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File corrupt = new File(context.getFilesDir(), "corrupt.png");
        try (FileOutputStream out = new FileOutputStream(corrupt)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // A file that does not decode gives null and is deleted, so it is not read again.
        assertNull(ImageUtils.decodeFile(corrupt.getPath(), 300));
        assertFalse(corrupt.exists());
    }

    @Test
    public void cacheKeyHoldsBothBounds() throws Exception {
        String path = image("c.png");
        // getCachedImage loads and caches the image. The key holds both bounds, so (448, 0) and
        // (0, 448) are separate entries.
        Bitmap wide = ImageUtils.getCachedImage(path, 448, 0);
        assertSame(wide, ImageUtils.getCachedImageWithoutLoadingFile(path, 448, 0));
        assertNull(ImageUtils.getCachedImageWithoutLoadingFile(path, 0, 448));
        ImageUtils.removeCachedImage(path, 448, 0);
        assertNull(ImageUtils.getCachedImageWithoutLoadingFile(path, 448, 0));
        // An empty path gives null.
        assertNull(ImageUtils.getCachedImage("", 448, 0));
    }

    @Test
    public void sizesAndConversions() throws Exception {
        // Keeps the aspect ratio: 800x400 fitted into 400x400 becomes 400x200.
        Bitmap resized = ImageUtils.resizeImage(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 400, 400);
        assertEquals(400, resized.getWidth());
        assertEquals(200, resized.getHeight());
        // Width at height 298 for the 896x596 image: 896 * 298 / 596 = 448.
        assertEquals(448, ImageUtils.getScaledWidth(image("d.png"), 298));
        // A zero first value falls back to the second; a nonzero one is kept.
        assertEquals(300f, ImageUtils.getRectLimit(0, 300), 0);
        assertEquals(500f, ImageUtils.getRectLimit(500, 300), 0);

        File jpeg = new File(context.getFilesDir(), "out.jpg");
        assertTrue(ImageUtils.writeJpegFile(resized, jpeg));
        assertTrue(jpeg.length() > 0);
        // A null bitmap gives false rather than an exception.
        assertFalse(ImageUtils.writeJpegFile(null, jpeg));

        // A ColorDrawable has no intrinsic size, so the one-argument form yields a 1x1 bitmap
        // filled with its color.
        Bitmap color = ImageUtils.drawableToBitmap(new ColorDrawable(Color.RED));
        assertEquals(1, color.getWidth());
        assertEquals(1, color.getHeight());
        assertEquals(Color.RED, color.getPixel(0, 0));
        // For a drawable with no intrinsic size, the given 2x3 size is used.
        Bitmap gradient = ImageUtils.drawableToBitmap(new GradientDrawable(), 2, 3);
        assertEquals("no intrinsic size: the given one", 3, gradient.getHeight());
    }

    @Test
    public void downloadImageKeepsAnExistingFileUnlessReplacing() throws Exception {
        File file = new File(context.getFilesDir(), "kept.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("old".getBytes("UTF-8"));
        }
        // The non-replacing form returns true and leaves the old 3-byte file. The replacing form
        // overwrites it with the full image, and an empty URL returns false.
        assertTrue(ImageUtils.downloadImage(URL, file.getPath()));
        assertEquals(3, file.length());
        assertTrue(ImageUtils.downloadImage(URL, file.getPath(), true));
        assertEquals(new File("stubs/images/summer_sale.png").length(), file.length());
        assertFalse(ImageUtils.downloadImage("", file.getPath()));
    }
}
