// Stand-in for the Xiaohongshu share SDK's XhsShareSdkTools, which can't be had: whether notes can
// be shared, decided by whether the Xiaohongshu app is installed.
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class XhsShareSdkTools {
    public static final String XHS_PACKAGE = "com.xingin.xhs";

    public static final int RESULT_SUPPORTED = 0;
    public static final int RESULT_NOT_INSTALLED = 1;

    public static class SupportResult {
        public final int checkResultCode;

        SupportResult(int checkResultCode) {
            this.checkResultCode = checkResultCode;
        }
    }

    public static boolean isXhsInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static SupportResult isSupportShareNote(Context context) {
        // Only whether Xiaohongshu is installed is checked here, unlike the SDK, which also
        // reports an installed app too old to take notes.
        return new SupportResult(isXhsInstalled(context) ? RESULT_SUPPORTED : RESULT_NOT_INSTALLED);
    }
}
