/*
 * Both methods must be implemented; onDownload gets the preview activity, the button view and the
 * index of the image shown.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * The download button of an image preview: interceptDownload returning true stops the default
 * saving; onDownload is told about every download.
 */
public interface OnImageDownloadListener {
    boolean interceptDownload();

    void onDownload(@NonNull Activity activity, @NonNull View view, int position);
}
