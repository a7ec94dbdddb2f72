/*
 * Holds the default dialog theme and reads the status and navigation bar heights from the system's
 * own dimension resources.
 */
package com.baidu.newbridge;

import android.content.res.Resources;

import com.baidu.yuexia.R;

/**
 * Dialog themes and the system bar sizes dialogs lay themselves out around.
 */
public final class DialogStyles {
    /**
     * A floating dialog without title or window background, over a dimmed screen.
     */
    public static final int DEFAULT = R.style.CoreDialog;

    private DialogStyles() {
    }

    public static int statusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavBarHeight() {
        return systemDimen("navigation_bar_height");
    }

    /**
     * Looks the dimension up by name in the android package; an id of 0 means there is no such
     * resource, and 0 px is returned.
     */
    private static int systemDimen(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
