/*
 * Robolectric tests of StorageUtils path building and file operations on the application context's
 * internal and external files folders. A small write helper creates each file with given text. The
 * tests then check where promo and APK paths point, that storage with no external folder yields no
 * promo folder, which files deleteCacheFiles removes, and what copy, move, remove, touch, mkdir
 * and normalizePath return for present, missing and conflicting paths.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Writes the text as UTF-8, replacing any existing file, and returns the File so later
     * existence checks can use it.
     */
    private static File write(String path, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
        }
        return new File(path);
    }

    @Test
    public void promoAndApkPaths() {
        String promoFolder = StorageUtils.getPromoFolderPath(context);
        assertTrue("promo folder is created", new File(promoFolder).isDirectory());
        assertEquals(new File(context.getExternalFilesDir(null), "promo").getAbsolutePath(), promoFolder);
        // A promo path is the promo folder plus the name plus ".png", so "0_banner" gives
        // promo/0_banner.png. APK paths instead sit in the internal files folder with ".apk"
        // added.
        assertEquals(promoFolder + File.separator + "0_banner.png", StorageUtils.getPromoFilePath(context, "0_banner"));
        assertEquals(context.getFilesDir().getAbsolutePath() + File.separator + "player.apk",
                StorageUtils.getApkFilePath(context, "player"));
    }

    @Test
    public void unmountedStorageGivesNoPromoFolder() {
        // Returning null from getExternalFilesDir is how the test models storage that is not
        // mounted.
        Context unmounted = new ContextWrapper(context) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        StorageUtils.ensureCacheFolders(unmounted);
        assertNull(StorageUtils.getPromoFolderPath(unmounted));
    }

    @Test
    public void deleteCacheFilesKeepsOtherDataFiles() throws Exception {
        StorageUtils.ensureCacheFolders(context);
        String data = StorageUtils.getDataFolderPath(context);
        File promo = write(StorageUtils.getPromoFilePath(context, "0_a"), "p");
        File apk = write(StorageUtils.getApkFilePath(context, "app"), "a");
        File png = write(data + "/icon.png", "i");
        File upper = write(data + "/APP.APK", "u");
        File other = write(data + "/notes.txt", "n");
        File sub = new File(data, "sub");
        sub.mkdir();

        // Expected to remove the promo file and the lowercase .png and .apk files from the data
        // folder, leaving other extensions, subfolders and the promo folder itself in place.
        StorageUtils.deleteCacheFiles(context);

        assertFalse(promo.exists());
        assertFalse(apk.exists());
        assertFalse(png.exists());
        assertTrue("suffix match is case-sensitive", upper.exists());
        assertTrue(other.exists());
        assertTrue(sub.isDirectory());
        assertTrue(new File(StorageUtils.getPromoFolderPath(context)).isDirectory());
    }

    @Test
    public void copyMoveAndRemove() throws Exception {
        String data = StorageUtils.getDataFolderPath(context);
        File source = write(data + "/source.txt", "hello");
        File copy = new File(data, "copy.txt");
        assertTrue(StorageUtils.copyFile(source, copy));
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        // A missing source is reported as false rather than thrown.
        assertFalse("missing source", StorageUtils.copyFile(new File(data, "none"), copy));

        File moved = new File(data, "moved.txt");
        assertTrue(StorageUtils.moveFile(copy, moved));
        assertFalse(copy.exists());
        assertTrue(moved.exists());

        assertTrue(StorageUtils.removeFile(moved.getPath()));
        assertTrue("a missing file counts as removed", StorageUtils.removeFile(moved.getPath()));

        File tree = new File(data, "tree/inner");
        tree.mkdirs();
        write(tree + "/f.txt", "x");
        // The target folder holds a subfolder with a file in it, so a plain delete would fail and
        // the whole tree must be walked.
        StorageUtils.removeFileRecursive(data + "/tree");
        assertFalse(new File(data, "tree").exists());
    }

    @Test
    public void touchAndMkdir() throws Exception {
        String data = StorageUtils.getDataFolderPath(context);
        // touch creates missing parent folders on the way, while mkdir below needs its parent to
        // exist and returns false when the folder is already there.
        assertEquals(StorageUtils.TOUCH_RESULT_OK, StorageUtils.touch(data + "/a/b"));
        assertTrue(new File(data, "a/b").isDirectory());
        write(data + "/plain", "x");
        // touch on an existing plain file gives the not-folder result rather than OK.
        assertEquals(StorageUtils.TOUCH_RESULT_ERROR_NOT_FOLDER, StorageUtils.touch(data + "/plain"));

        assertFalse("parent must exist", StorageUtils.mkdir(data + "/x/y"));
        assertTrue(StorageUtils.mkdir(data + "/x"));
        assertFalse("already there", StorageUtils.mkdir(data + "/x"));
    }

    @Test
    public void normalizePath() {
        // A separator is added only when the folder lacks a trailing one, so "/a" and "/a/" both
        // give "/a/b"; an empty folder or a null name gives null.
        assertEquals("/a/b", StorageUtils.normalizePath("/a", "b"));
        assertEquals("/a/b", StorageUtils.normalizePath("/a/", "b"));
        assertNull(StorageUtils.normalizePath("", "b"));
        assertNull(StorageUtils.normalizePath("/a", null));
    }
}
