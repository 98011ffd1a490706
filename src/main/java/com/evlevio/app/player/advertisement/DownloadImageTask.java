/*
 * Downloads one image per queued holder and reports the result to every callback attached to it.
 * addTask wraps a URL, a target path and a callback in a holder, doTask does the work, and
 * publishProgress hands the holder and a Boolean success flag to onProgressUpdate.
 */
package com.evlevio.app.player.advertisement;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DownloadImageTask extends LoadImageTask {
    
    //------------APIs---------------
    public void addTask(String url, String path, TaskCallback callback) {
        DownloadImageTaskHolder holder = new DownloadImageTaskHolder(url, path, callback);
        addTask(holder);
    }
    
    //----------Override----------
    @Override
    protected void doTask(TaskHolder holder) {
    	Log.i("promo", "downloadImageTask---doTask");
        DownloadImageTaskHolder imageHolder = (DownloadImageTaskHolder) holder;
        boolean success = false;
        // With an empty URL or path nothing is fetched and the callbacks still receive false.
        if (!TextUtils.isEmpty(imageHolder.url) && 
                !TextUtils.isEmpty(imageHolder.path)) {
            // Download to a temporary file first, then move it into place
            String tmpPath = imageHolder.path + ".temp";
            success = ImageUtils.downloadImage(imageHolder.url, tmpPath);
            Log.i("promo", "downloadImageTask---success: "+success);
            if (success) {
                // The final path is only written by the move, so it never holds a half-downloaded
                // file; success becomes false if the move fails.
                success = StorageUtils.moveFile(new File(tmpPath), new File(imageHolder.path));
                
            	Log.i("promo", "downloadImageTask---l37");
            }
        }
        
        
        publishProgress(holder, success);
    }
    
    @Override
    protected void onProgressUpdate(Object...params) {
        // params[0] is the holder and params[1] the Boolean passed by doTask.
        DownloadImageTaskHolder holder = (DownloadImageTaskHolder) params[0];
        if (holder.callbacks == null || holder.callbacks.isEmpty()) {
            return;
        }
        
        // Iterating an array snapshot keeps the loop unaffected if a callback changes the holder's
        // callback collection.
        TaskCallback[] callbacks = new TaskCallback[holder.callbacks.size()];
        callbacks = holder.callbacks.toArray(callbacks);
        for (TaskCallback callback : callbacks) {
            callback.onDownloadComplete(holder.url, holder.path, (Boolean) params[1]);
        }
    }
    
    
    protected static class DownloadImageTaskHolder extends TaskHolder {
        public String url;
        
        public DownloadImageTaskHolder(String url, String path, TaskCallback callback) {
            super(path, callback);
            this.url = url;
        }
    }
}
