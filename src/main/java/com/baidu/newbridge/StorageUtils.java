/*
 * hasStoragePermission returns true on Android 10 (Q) and later without checking; below that it
 * asks the platform about WRITE_EXTERNAL_STORAGE. requestStoragePermission shows the system prompt
 * from the top activity. The user's answer arrives later in that activity's
 * onRequestPermissionsResult, tagged with REQUEST_CODE_STORAGE.
 */
package com.baidu.newbridge;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.newbridge.activity.BaseFragActivity;

/**
 * Storage permission for saving pictures. From Android 10 on MediaStore needs none; before that
 * the write permission is asked from the screen on top.
 */
public final class StorageUtils {
    /**
     * Request code the activity compares against to recognize this permission's result.
     */
    public static final int REQUEST_CODE_STORAGE = 0x5701;

    private StorageUtils() {
    }

    public static boolean hasStoragePermission() {
        // On Q and later the permission is never requested, so requestStoragePermission returns
        // true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission when it is missing and a screen is open; returns whether it is held
     * now.
     */
    public static boolean requestStoragePermission() {
        if (hasStoragePermission()) {
            return true;
        }
        Activity activity = BaseFragActivity.getTopActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
        // Returns false even when the prompt was shown, because the user has not answered yet.
        // With no top activity, nothing is asked at all.
        return false;
    }
}
