/*
 * AImageView with rounded corners and a border, both kept in one RoundingParams on the Fresco
 * hierarchy. roundingParams returns the hierarchy's current object or a fresh one. Each setter
 * changes that object and sets it back, so setting a corner keeps an earlier border and the other
 * way round.
 */
package com.baidu.crm.customui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;

/**
 * AImageView with rounded corners and an optional border.
 */
public class CornerImageViewV2 extends AImageView {
    /**
     * The last radius passed to setCorner; 0 until then.
     */
    private int corner;

    public CornerImageViewV2(Context context) {
        super(context);
    }

    public CornerImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerImageViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private RoundingParams roundingParams() {
        RoundingParams params = getHierarchy().getRoundingParams();
        // A new RoundingParams rounds nothing until a radius or border is set on it.
        return params != null ? params : new RoundingParams();
    }

    /**
     * Corner radius in pixels.
     */
    public void setCorner(int radius) {
        this.corner = radius;
        RoundingParams params = roundingParams();
        params.setCornersRadius(radius);
        getHierarchy().setRoundingParams(params);
    }

    public int getCorner() {
        return corner;
    }

    /**
     * Border of a colour resource, width in pixels.
     */
    public void setBorder(int colorRes, int width) {
        RoundingParams params = roundingParams();
        // Unlike CircleImageView.setBorder, this takes a colour resource id and resolves it
        // through ContextCompat, so a raw colour value passed here would be looked up as a
        // resource id.
        params.setBorder(ContextCompat.getColor(getContext(), colorRes), width);
        getHierarchy().setRoundingParams(params);
    }
}
