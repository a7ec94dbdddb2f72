/*
 * Overlays a blurred copy of stacked images on top of those images. init places a frame container
 * of AImageView children at index 0 and a BlurShowView above it at index 1. When any image
 * finishes loading, refreshBlur draws the whole container into a bitmap, blurs it with
 * RenderScript and hands it to the BlurShowView on the main thread. That view then paints the blur
 * only inside its clip regions, so the sharp images show everywhere else.
 */
package com.baidu.crm.customui.imageview.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.crm.customui.add.AddFrameLayout;
import com.baidu.crm.customui.baseview.BaseAddView;
import com.baidu.crm.customui.imageview.AImageView;
import com.baidu.newbridge.CollectionUtils;
import com.baidu.newbridge.ImageLoadListener;
import com.baidu.newbridge.ImageOptions;
import com.baidu.newbridge.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有模糊效果的背景
 */
public class BlurBgImageView extends BaseAddView {

    private AddFrameLayout container;
    private List<View> children = new ArrayList<>();
    /**
     * 模糊效果对应的view
     */
    private BlurShowView blurShowView;
    /**
     * 图片的唯一标记
     */
    private List<String> tags;
    private List<AImageView> imageViews;
    /**
     * 模糊半径
     */
    private int blurRadius = 20;

    public BlurBgImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurBgImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId(Context context) {
        // No layout resource is used; init builds both children in code.
        return 0;
    }

    @Override
    protected void init(Context context) {
        tags = new ArrayList<>();
        imageViews = new ArrayList<>();
        container = new AddFrameLayout(context);
        // Index 0 puts the image container below the blur overlay added next, so the overlay draws
        // on top of it.
        addViewInLayout(container, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        blurShowView = new BlurShowView(context);
        addViewInLayout(blurShowView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Walks tags by position: a missing view at that position gives a new one, and otherwise it
     * returns the first view whose tag string differs from the tag. For example, with tags
     * ["a","b"] and one view tagged "a", i=0 matches and i=1 finds size 1 <= 1, so a view is
     * created. If every position matches, a new view is also created.
     */
    private AImageView getImage() {
        for (int i = 0; i < tags.size(); i++) {
            String string = tags.get(i);
            if (CollectionUtils.isEmpty(imageViews) || imageViews.size() <= i) {
                //创建
                return createImageView();
            } else {
                AImageView imageView = imageViews.get(i);
                if (!StringUtils.isEquals(string, String.valueOf(imageView.getTag()))) {
                    return imageView;
                }
            }
        }
        return createImageView();
    }

    private AImageView createImageView() {
        AImageView imageView = new AImageView(getContext());
        // Every created view is kept in imageViews, so the position-based lookup in getImage can
        // find it later.
        imageViews.add(imageView);
        // Load callbacks may arrive off the main thread, so refreshBlur is posted to the main thread.
        imageView.setCallBackInBackGround(true);
        imageView.setOnImageLoadListener(new ImageLoadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                // Each successful load re-snapshots the whole container, so the blur reflects
                // every image loaded so far.
                post(() -> refreshBlur());
            }
        });
        imageView.setImgScaleType(ImageOptions.ScaleType.CENTER_CROP);
        container.a(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * 显示模糊图像
     */
    private void refreshBlur() {
        // Uses the measured size, so a container not yet measured is skipped.
        // ARGB_8888 keeps the colour of the drawn images.
        if (container.getMeasuredWidth() <= 0 || container.getMeasuredHeight() <= 0) {
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(container.getMeasuredWidth(), container.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the container and all its image children into the bitmap, giving the source for
        // the blur.
        container.draw(canvas);
        // blurBitmap writes its result back into the same bitmap, so blurBitmap and bitmap are one
        // object.
        final Bitmap blurBitmap = blurBitmap(bitmap, blurRadius);
        // Posting keeps the ImageView update on the main thread.
        post(() -> {
            //这里要回收掉上一次的图片
            blurShowView.setImageBitmap(blurBitmap);
            Object prevImageObj = blurShowView.getTag();
            if (prevImageObj instanceof Bitmap) {
                ((Bitmap) prevImageObj).recycle();
            }
        });
    }

    /**
     * 图片虚化
     */
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        RenderScript rs = RenderScript.create(getContext());

        // Element.U8_4 below matches this allocation's four 8-bit channels from the ARGB_8888
        // bitmap.
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bitmap);

        // A separate output allocation of the same type, because the blur reads from its input
        // while writing.
        Allocation out = Allocation.createTyped(rs, overlayAlloc.getType());

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        blur.setInput(overlayAlloc);

        // ScriptIntrinsicBlur only accepts a radius greater than 0 and at most 25; the default 20
        // is inside that range.
        blur.setRadius(radius);

        blur.forEach(out);
        out.copyTo(bitmap);
        // Destroying the context after the copy releases the script and allocations made from it.
        rs.destroy();
        return bitmap;
    }

    /**
     * 模糊半径
     */
    public void setBlurRadius(int blurRadius) {
        // Takes effect on the next refreshBlur and is not checked here, so a value outside (0, 25]
        // fails inside blurBitmap.
        this.blurRadius = blurRadius;
    }
}
