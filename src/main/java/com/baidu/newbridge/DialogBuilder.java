/*
 * A fluent holder of dialog options. Each setter returns this so calls can be chained, and the
 * getters hand the values to the code that builds the dialog.
 */
package com.baidu.newbridge;

import android.view.View;

/**
 * What DialogFactory builds: the content view, the theme, whether it sits at the bottom and
 * whether back and outside taps cancel it.
 */
public class DialogBuilder {
    private View contentView;
    /**
     * Defaults are cancelable, not at the bottom, and the DialogStyles.DEFAULT theme; the content
     * view stays null until it is set.
     */
    private boolean cancelable = true;
    private boolean showBottom;
    private int style = DialogStyles.DEFAULT;

    public DialogBuilder setView(View view) {
        this.contentView = view;
        return this;
    }

    public DialogBuilder setContentView(View view) {
        // An alias of setView; whichever of the two is called last wins.
        return setView(view);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * A bottom dialog spans the screen width and slides up from the bottom edge.
     */
    public DialogBuilder setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public DialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isShowBottom() {
        return showBottom;
    }

    public int getStyle() {
        return style;
    }
}
