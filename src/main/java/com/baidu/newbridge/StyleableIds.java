/*
 * Two constants point to the generated R.styleable arrays themselves, not copies. A view passes
 * one to obtainStyledAttributes and reads each attribute by its index in the order listed. The
 * private constructor keeps the class from being instantiated.
 */
package com.baidu.newbridge;

import com.baidu.yuexia.R;

/**
 * Attribute arrays of the app's custom views, for obtainStyledAttributes. The views read them by
 * index, so each array's attributes are declared in that index order.
 */
public final class StyleableIds {
    /**
     * 0 ugcDarkStyle, 1 ugcLabelText, 2 ugcHintText, 3 ugcUpCountStyle, 4 ugcBackgroundRes,
     * 5 ugcMaxHeight, 6 ugcMaxWordCount, 7 ugcTagText, 8 ugcMinHeight, 9 ugcMustShow,
     * 10 ugcShowBackground, 11 ugcSpaceVisible, 12 ugcTipText, 13 ugcTitleText.
     */
    public static final int[] UGCInputView = R.styleable.UGCInputView;

    /**
     * 0 tbBackInRight, 1 tbTitle (declared with the title bar in uilib_attrs.xml).
     */
    public static final int[] YXTitleBar = R.styleable.YXTitleBar;

    private StyleableIds() {
    }
}
