/*
 * Pages through a list of image URLs in a ViewPager, one zoomable full-screen page per URL. For
 * each page, instantiateItem inflates the item layout and shows a black loading view. It then asks
 * Glide to download the URL to a file. When the file is ready, a main-looper handler posts
 * showImage, which hands the file to the SubsamplingScaleImageView and hides the loader. Tapping
 * the image or the page background finishes the hosting activity with no exit animation.
 */
package com.baidu.newbridge.activity.image.pre;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.crm.customui.loading.PageLoadingView;
import com.baidu.yuexia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.List;

/**
 * 大图展示适配器
 */
public class ImageDetailViewPageAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * Backs getCount and the position lookups; if the list changes, the pager must be told through
     * notifyDataSetChanged or its page count goes stale.
     */
    private List<String> imageUrls;
    private LayoutInflater inflater;

    public ImageDetailViewPageAdapter(Activity context, List<String> imageUrls) {
        this.activity = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // The cast throws ClassCastException unless the item layout's root is a RelativeLayout,
        // because object is the root view that instantiateItem returned.
        view.removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageLayout = inflater.inflate(R.layout.chat_image_detail_item, view,
                false);
        final PageLoadingView loadingView = (PageLoadingView) imageLayout
                .findViewById(R.id.loading_view);
        loadingView.setBackgroundColor(Color.BLACK);
        loadingView.putParam("loading_type", "black");
        final SubsamplingScaleImageView imgDisplay = imageLayout
                .findViewById(R.id.imgDisplay);
        imgDisplay.setZoomEnabled(true);
        imgDisplay.setMaxScale(4f);
        loadingView.showLoading();
        // Posting to the main looper makes sure showImage touches the views on the UI thread,
        // whatever thread the Glide callback arrives on.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            // Guards the list lookup so a stale position yields a page that keeps its loader
            // instead of throwing IndexOutOfBoundsException.
            if (position < imageUrls.size()) {
                // Downloads the raw file instead of a decoded bitmap, so the subsampling view can
                // decode large images in tiles itself.
                Glide.with(activity).download(imageUrls.get(position)).into(new SimpleTarget<File>() {

                    @Override
                    public void onResourceReady(final File resource, Transition<? super File> glideAnimation) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showImage(resource, imgDisplay, loadingView);
                            }
                        });
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The image view consumes its own taps, so it needs the same close handler as the page
        // root to make a tap anywhere close the viewer.
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        imgDisplay.getDrawingCache();
        ((ViewPager) view).addView(imageLayout);
        return imageLayout;
    }

    /**
     * 显示图片
     */
    private static void showImage(File resource, SubsamplingScaleImageView imageView, PageLoadingView loadingView) {
        // Uri.fromFile builds a file URI for the file Glide downloaded.
        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
        loadingView.hide();
    }
}
