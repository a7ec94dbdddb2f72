/*
 * AImageView that every constructor makes round by putting circle rounding on the Fresco
 * hierarchy. setBorder edits the same RoundingParams, so the circle and the border live in one
 * object.
 */
package com.baidu.crm.customui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;

/**
 * AImageView cut to a circle, with an optional border.
 */
public class CircleImageView extends AImageView {

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        RoundingParams params = getHierarchy().getRoundingParams();
        // Rounding params that are already there, for instance from XML attributes, are kept and
        // only forced to a circle, so a border set earlier survives.
        if (params == null) {
            params = RoundingParams.asCircle();
        }
        params.setRoundAsCircle(true);
        getHierarchy().setRoundingParams(params);
    }

    /**
     * Border of a colour value, width in pixels.
     */
    public void setBorder(int color, int width) {
        RoundingParams params = getHierarchy().getRoundingParams();
        // Falls back to a fresh circle when the hierarchy holds no rounding params.
        if (params == null) {
            params = RoundingParams.asCircle();
        }
        params.setBorder(color, width);
        // Set back on the hierarchy so the new border is drawn.
        getHierarchy().setRoundingParams(params);
    }
}
