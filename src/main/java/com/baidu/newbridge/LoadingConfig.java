/*
 * A plain holder of public fields that the caller sets directly. A new instance has ints and
 * floats at 0, references at null and the margin at -1, so by default it overrides nothing.
 */
package com.baidu.newbridge;

/**
 * Look of a list's loading/empty view (ViewLoading); 0, null and -1 keep the view's own value.
 */
public class LoadingConfig {
    public int iconRes;
    public int iconWidth;
    public int iconHeight;
    public int messageBackgroundRes;
    public int messageTextColorRes;
    public int messageTextColorStateListRes;
    public float messageTextSize;
    /**
     * Left, top, right and bottom padding of the message, in pixels.
     */
    public int[] messagePadding;
    public int hintTopMargin = -1;
    public String message;
    /**
     * Asset path of the Lottie animation shown while loading.
     */
    public String lottieAnimation;
}
