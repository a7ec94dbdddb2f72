/*
 * A loading indicator built on ShimmerFrameLayout that holds one wrap-content ImageView child.
 * setType or refresh picks that child's drawable and the shimmer mask shape together, and show and
 * dismiss switch visibility.
 */
package com.baidu.sapi2.views.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.yuexia.R;

public class SapiShimmerView extends ShimmerFrameLayout implements ILoadingView<SapiShimmerView> {
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_WHITE_LINEAR = 1;
    private ImageView imageView;
    private int type;

    public SapiShimmerView(Context context) {
        this(context, null);
    }

    /**
     * Type 0 gives the default drawable with the LINEAR mask and type 1 the white drawable with
     * WHITE_LINEAR. Any other value returns, leaving image and mask unchanged. It dereferences
     * imageView, so initView must have run.
     */
    private void applyType() {
        int i = this.type;
        if (i != 0) {
            if (i != 1) {
                return;
            }
            this.imageView.setImageDrawable(getResources().getDrawable(R.drawable.sapi_shimmer_white));
            setMaskShape(ShimmerFrameLayout.MaskShape.WHITE_LINEAR);
            return;
        }
        this.imageView.setImageDrawable(getResources().getDrawable(R.drawable.sapi_shimmer_default));
        setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR);
    }

    @Override
    public void dismiss() {
        // 8 is View.GONE, so the view also gives up its layout space.
        setVisibility(8);
    }

    @Override
    public SapiShimmerView getLoadingView() {
        return this;
    }

    protected void initView(Context context) {
        ImageView imageView = new ImageView(context);
        this.imageView = imageView;
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        addView(this.imageView);
    }

    public void refresh() {
        applyType();
    }

    public void setType(int i) {
        this.type = i;
        applyType();
    }

    @Override
    public void show() {
        // 0 is View.VISIBLE.
        setVisibility(0);
    }

    public SapiShimmerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SapiShimmerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The constructors never call applyType, so the image stays unset until setType or refresh
        // is called.
        initView(context);
    }
}
