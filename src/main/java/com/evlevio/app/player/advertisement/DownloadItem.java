/*
 * Immutable record of a package to download together with the view, type and index it was chosen
 * from, exposed through getters named as user-trace values.
 */
package com.evlevio.app.player.advertisement;

public class DownloadItem {
    private String packageName;
    private String fromView;
    private String fromType;
    private int fromIndex;
    
    public DownloadItem(String packageName, String fromView, String fromType, int fromIndex) {
        this.packageName = packageName;
        this.fromView = fromView;
        this.fromType = fromType;
        this.fromIndex = fromIndex;
    }
    
    
    public String getPackageName() {
        return packageName;
    }
    
    public String getUserTraceFromView() {
        return fromView;
    }
    
    public String getUserTraceFromType() {
        return fromType;
    }
    
    public int getUserTraceFromIndex() {
        return fromIndex;
    }
}
