/*
 * onSelect gets a non-null activity and a url that carries no non-null mark.
 */
package com.baidu.newbridge;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * The select button of an image preview, with the url of the image shown.
 */
public interface OnImageSelectListener {
    void onSelect(@NonNull Activity activity, String url);
}
