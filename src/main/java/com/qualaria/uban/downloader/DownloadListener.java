/*
 * Callback contract for one download: its start, completion with the saved file path, failure with
 * a reason, or cancellation.
 */
package com.qualaria.uban.downloader;

import android.view.View;

public interface DownloadListener {
    public void onStarted(String imageUri, View view);

    public void onComplete(String imageUri, String filePath, View view);

    public void onFailed(String imageUri, FailReason failReason, View view);

    public void onCancelled(String imageUri, View view);
}
