/*
 * Copies view ids from the app's R class into constants under the names the widget code uses. Each
 * constant equals the R.id field of the same name, so those ids must exist in the app's resources.
 */
package com.baidu.newbridge;

import com.baidu.yuexia.R;

/**
 * 控件库布局中的视图id
 */
public final class ViewIds {

    public static final int loadingProgress = R.id.loadingProgress;
    public static final int loadingMessage = R.id.loadingMessage;
    public static final int loadingHint = R.id.loadingHint;
    public static final int loadingFooter = R.id.loadingFooter;
    public static final int loadingIcon = R.id.loadingIcon;
    public static final int loadingContent = R.id.loadingContent;
    public static final int loadingLottie = R.id.loadingLottie;
    public static final int dialogLoadingImage = R.id.dialogLoadingImage;
    public static final int dialogLoadingText = R.id.dialogLoadingText;

    private ViewIds() {
    }
}
