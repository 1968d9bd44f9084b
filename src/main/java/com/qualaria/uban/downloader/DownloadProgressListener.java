/*
 * A single callback that receives progress for an image URI as current and total counts.
 */
package com.qualaria.uban.downloader;

import android.view.View;

public interface DownloadProgressListener {
    public void onProgressUpdate(String imageUri, View view, int current, int total);
}
