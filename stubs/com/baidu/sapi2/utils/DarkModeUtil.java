// Stand-in for the Baidu passport (sapi2) SDK's DarkModeUtil: whether the UI is in night mode.
package com.baidu.sapi2.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DarkModeUtil {
    public static boolean isDarkMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
