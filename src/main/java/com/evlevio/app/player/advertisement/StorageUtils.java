/*
 * Builds and manages the paths of app-private storage: an internal files folder for .apk files and
 * a "promo" folder under the app's external files area for .png files. Path helpers join a folder
 * with a name and an extension, ensureCacheFolders creates both folders, and deleteCacheFiles
 * empties them: the promo folder of all plain files, the internal folder of .apk and .png files
 * only. The other static helpers check, create, delete, copy and move files, and several of them
 * report failure through a boolean or int result instead of an exception.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class StorageUtils {

    protected static final String                TAG                   = StorageUtils.class.getSimpleName();

    /**
     * Storage selectors for isStorageAvailable and getStorageRootPath; any other value leaves
     * those methods' default result.
     */
    public static final int                      STORAGE_PHONE         = 0;
    public static final int                      STORAGE_DATA          = 1;

    /**
     * Results of touch: OK when the folder exists or was created, NOT_FOLDER when a non-directory
     * already sits at the path, NO_SPACE whenever mkdirs returns false, whatever the cause.
     */
    public static final int TOUCH_RESULT_OK = 0;
    public static final int TOUCH_RESULT_ERROR_NOT_FOLDER = 1;
    public static final int TOUCH_RESULT_ERROR_NO_SPACE   = 2;

    private static final String                  FOLDER_PROMO  = "promo";
    private static final String                  APK_FILE_EXTENSION = ".apk";
    private static final String                  PNG_FILE_EXTENSION = ".png";

    /**
     * Only STORAGE_PHONE is tested, by requiring external storage to be mounted; STORAGE_DATA and
     * any unknown value report true.
     */
    public static boolean isStorageAvailable(int storage) {
        boolean available = true;
        if(storage == STORAGE_PHONE) {
            // first check external storage
            available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        return available;
    }

    /**
     * Returns null for any value other than the two storage constants.
     */
    public static String getStorageRootPath(int storage) {
        String rootPath = null;
        if(storage == STORAGE_DATA) {
            rootPath = Environment.getDataDirectory().getAbsolutePath();
        } else if(storage == STORAGE_PHONE) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return rootPath;
    }

    /**
     * Creates the internal files folder, then the external promo folder through the lookup that
     * creates missing folders; both results are discarded.
     */
    public static void ensureCacheFolders(Context context) {
        touch(getDataFolderPath(context));
        getExternalFolderPath(context,FOLDER_PROMO);
    }

    /**
     * Internal app-private files folder; deleteCacheFiles removes the .apk and .png files found
     * here.
     */
    public static String getDataFolderPath(Context context) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Appends ".apk" to apkName, so pass the name without extension: "update" gives
     * "<filesDir>/update.apk". The built path is passed to LogUtils.critical before it is
     * returned.
     */
    public static String getApkFilePath(Context context,String apkName) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDataFolderPath(context)).append(File.separator).append(apkName).append(APK_FILE_EXTENSION);
        String filePath = builder.toString();
        LogUtils.critical(TAG, "filePath: ", filePath);
        return filePath;
    }

    /**
     * Shortcut that always asks for the folder to be created when it is missing.
     */
    private static String getExternalFolderPath(Context context,String folderName) {
        return getExternalFolderPath(context,folderName,true);
    }

    /**
     * The path is returned even if mkdirs fails, so callers can't tell whether the folder now
     * exists. Returns null when getExternalFilesDir(null) does, as when external storage is not
     * mounted.
     */
    private static String getExternalFolderPath(Context context,String folderName,boolean checkExistence) {
        File rootFolder = context.getExternalFilesDir(null);
        if(rootFolder == null) {
            return null;
        }
        File folderPath = new File(rootFolder, folderName);

        // With checkExistence false the path is built without touching the disk; in this class the
        // only caller is the two-argument overload, which passes true.
        if(checkExistence && !folderPath.exists()) {
            folderPath.mkdirs();
        }

        return folderPath.getAbsolutePath();
    }

    /**
     * Can return null when getExternalFilesDir(null) returns null.
     */
    public static String getPromoFolderPath(Context context) {
        return getExternalFolderPath(context,FOLDER_PROMO);
    }

    /**
     * Adds ".png" to fileName inside the promo folder, so "banner" gives "<promo>/banner.png".
     */
    public static String getPromoFilePath(Context context,String fileName) {
        StringBuilder builder = new StringBuilder();
        builder.append(getPromoFolderPath(context)).append(File.separator).append(fileName).append(PNG_FILE_EXTENSION);
        return builder.toString();
    }

    /**
     * The promo folder loses every plain file whatever its extension, while the internal folder
     * loses only .apk and .png files, so other files kept there survive; subfolders stay in both.
     */
    public static void deleteCacheFiles(Context context) {
        LogUtils.d(TAG,"clearCacheFiles");
        deleteFiles(getPromoFolderPath(context));
        deleteFilesByExtension(getDataFolderPath(context),APK_FILE_EXTENSION);
        deleteFilesByExtension(getDataFolderPath(context),PNG_FILE_EXTENSION);
    }
    
    /**
     * A null or empty path is skipped, which covers the null that getPromoFolderPath can return.
     */
    public static void deleteFiles(String folderPath) {
        if(!TextUtils.isEmpty(folderPath)) {
            File folder = new File(folderPath);
            deleteFiles(folder);
        }
    }
    
    public static void deleteFiles(File folder) {
        // Only direct children that are files are deleted; subdirectories and their contents stay,
        // and a failed delete is not reported.
        if(folder != null && folder.exists() && folder.isDirectory()) {
            File[] list = folder.listFiles();
            if(list != null) {
                for(File file : list) {
                    if(file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static void deleteFilesByExtension(String folderPath,String extension) {
        if(!TextUtils.isEmpty(folderPath)) {
            File folder = new File(folderPath);
            deleteFilesByExtension(folder,extension);
        }
    }

    /**
     * The filter compares the name suffix case-sensitively, so "AD.PNG" is not removed when the
     * extension is ".png".
     */
    private static void deleteFilesByExtension(File folder,final String extension) {
        if(folder != null && folder.exists() && folder.isDirectory()) {
            File[] list = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir,String filename) {
                    return filename.endsWith(extension);
                }
            });
            if(list != null) {
                for(File file : list) {
                    // isFile skips a directory whose name happens to end with the extension.
                    if(file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Creates the whole missing folder chain; the method is synchronized on the class, so
     * concurrent touch calls run one at a time.
     */
    public static synchronized int touch(String folderPath){
        int result = TOUCH_RESULT_OK;

        File folder = new File(folderPath);
        if(folder.exists()){
            if(!folder.isDirectory()){
                result = TOUCH_RESULT_ERROR_NOT_FOLDER;
            }
        } else {
            if(!folder.mkdirs()){
                result = TOUCH_RESULT_ERROR_NO_SPACE;
            }
        }

        LogUtils.d(TAG, "touch: ", result);
        return result;

    }

    /**
     * A null or empty name yields false without touching the disk; both files and directories
     * count as existing.
     */
    public static boolean exists(String fileName) {
        boolean exists = false;
        if(!TextUtils.isEmpty(fileName)) {
            File f = new File(fileName);
            exists = f.exists();
        }

        return exists;
    }

    /**
     * Creates only the last path element, so it returns false when a parent is missing, when the
     * folder already exists, or on an exception, which is logged.
     */
    public static boolean mkdir(String targetFolderPath) {
        boolean result = false;

        if(!TextUtils.isEmpty(targetFolderPath)) {
            try {
                File f = new File(targetFolderPath);
                result = f.mkdir();
            } catch(Exception e) {
                LogUtils.d(TAG, e.getMessage());
            }
        }

        return result;
    }

    /**
     * A missing file counts as success, so true means nothing exists at the path afterwards.
     */
    public static boolean removeFile(String fileName) {
        boolean deleted = false;

        File file = new File(fileName);
        if(!file.exists()) {
            deleted = true;
        } else {
            deleted = file.delete();
        }

        return deleted;
    }

    public static void removeFileRecursive(String fileName) {
        File fileOrDirectory = new File(fileName);
        removeFileRecursive(fileOrDirectory);
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete fails on a
     * non-empty directory. Failures are ignored and nothing is returned.
     */
    public static void removeFileRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if(files == null || files.length <= 0) {
                // do nothing
            } else {
                for (File child : files) {
                    removeFileRecursive(child);
                }
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Returns false when the source is null or missing, when the target is null, or when any
     * exception is thrown; both streams are closed in finally in every case.
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        boolean result = false;
        if(sourceFile != null && sourceFile.exists()) {
            if(targetFile != null) {
                FileInputStream in = null;
                FileOutputStream out = null;

                try {
                    in = new FileInputStream(sourceFile);
                    out = new FileOutputStream(targetFile);
                    result = copyFile(in, out);
                    // Forces the written bytes to the storage device before the streams are
                    // closed.
                    out.getFD().sync();
                } catch (Exception e) {
                    LogUtils.e(TAG,e.getMessage(),e);
                } finally {
                    CloseUtils.closeQuietly(in);
                    CloseUtils.closeQuietly(out);
                }
            }
        }
        return result;
    }

    /**
     * The caller owns the streams; this method neither opens nor closes them. It copies in
     * 1024-byte chunks until read returns -1 and returns true only when the whole copy finished.
     */
    public static boolean copyFile(FileInputStream in, FileOutputStream out) {
        boolean result = false;
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            result = true;
        } catch (IOException e) {
            LogUtils.d(TAG,e.getMessage(),e);
        }

        return result;
    }

    /**
     * A plain File.renameTo, whose outcome depends on the platform: it can fail where source and
     * target are on different file systems, and it never falls back to copying.
     */
    public static boolean moveDirectory(File sourceLocation , File targetLocation) {
        return sourceLocation.renameTo(targetLocation);
    }

    public static boolean moveFile(File sourceFile, File targetFile) {
        return sourceFile.renameTo(targetFile);
    }


    /**
     * Joins path and fileName, adding a separator only when one is missing: ("/a", "b") and
     * ("/a/", "b") both give "/a/b". Returns null when either part is null or empty.
     */
    public static String normalizePath(String path,String fileName) {
        String result = null;
        if(!TextUtils.isEmpty(path)) {
            if(!TextUtils.isEmpty(fileName)) {
                if(!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }

                result = path + fileName;
            }
        }
        return result;
    }



}
