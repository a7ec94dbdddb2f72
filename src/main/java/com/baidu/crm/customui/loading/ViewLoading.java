/*
 * Inline loading widget that inflates one layout and switches its children between a progress
 * state (state 0) and a message state (state 1). Which children appear depends on style. The
 * static config is applied at construction; setCurrentConfig applies per-instance overrides
 * through the same method. A click listener set with setErrorClick only fires while a message is
 * showing.
 */
package com.baidu.crm.customui.loading;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.newbridge.ViewIds;
import com.baidu.newbridge.JsonConverter;
import com.baidu.newbridge.DrawableIds;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.LayoutIds;
import com.baidu.newbridge.LoadingConfig;

public class ViewLoading extends FrameLayout {
    /**
     * Static and shared by every instance. It is read at construction and again in
     * showMessageInternal for the fallback icon.
     */
    private static LoadingConfig config;
    private ConstraintLayout contentLayout;
    private TextView footerText;
    private TextView hintText;
    private ImageView iconImage;
    private LottieAnimationView lottieView;
    private TextView messageText;
    private ProgressBar progressBar;
    /**
     * 0 after showProgress and 1 after showMessageInternal. It starts at 0, so clicks are ignored
     * until a message has been shown.
     */
    private int state;
    /**
     * Read at show time. A change takes effect on the next showProgress or showMessageInternal
     * call.
     */
    private int style;

    public ViewLoading(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.viewLoadingLayout, this);
        this.progressBar = findViewById(ViewIds.loadingProgress);
        this.messageText = findViewById(ViewIds.loadingMessage);
        this.hintText = findViewById(ViewIds.loadingHint);
        this.footerText = findViewById(ViewIds.loadingFooter);
        this.iconImage = findViewById(ViewIds.loadingIcon);
        this.contentLayout = findViewById(ViewIds.loadingContent);
        this.lottieView = findViewById(ViewIds.loadingLottie);
        // Runs after all children are found, because setViewConfig writes to them. A null static
        // config changes nothing.
        setViewConfig(config);
    }

    // Forwards clicks only while a message (error) state is shown.
    private void handleErrorClick(View.OnClickListener onClickListener, View view) {
        if (onClickListener != null && this.state == 1) {
            onClickListener.onClick(view);
        }
    }

    public static void setConfig(LoadingConfig loadingConfig) {
        config = loadingConfig;
    }

    private void setViewConfig(LoadingConfig loadingConfig) {
        if (loadingConfig != null) {
            // A value of 0 or an empty string means "leave the layout default".
            if (loadingConfig.messageBackgroundRes != 0) {
                this.messageText.setBackgroundResource(loadingConfig.messageBackgroundRes);
            }
            if (loadingConfig.iconRes != 0) {
                this.iconImage.setImageResource(loadingConfig.iconRes);
            }
            if (loadingConfig.iconHeight != 0) {
                this.iconImage.getLayoutParams().height = loadingConfig.iconHeight;
            }
            if (loadingConfig.iconWidth != 0) {
                this.iconImage.getLayoutParams().width = loadingConfig.iconWidth;
            }
            if (loadingConfig.messageTextColorRes != 0) {
                // The color state list below is applied after this, so it wins when both are set.
                this.messageText.setTextColor(getResources().getColor(loadingConfig.messageTextColorRes));
            }
            if (loadingConfig.messageTextColorStateListRes != 0) {
                this.messageText.setTextColor(getResources().getColorStateList(loadingConfig.messageTextColorStateListRes));
            }
            if (loadingConfig.messageTextSize != 0) {
                // setTextSize(float) interprets the value in scaled sp units.
                this.messageText.setTextSize(loadingConfig.messageTextSize);
            }
            // Applied only when exactly four values are given, in the order left, top, right,
            // bottom.
            if (loadingConfig.messagePadding != null && loadingConfig.messagePadding.length == 4) {
                int[] padding = loadingConfig.messagePadding;
                this.messageText.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
            // Uses -1 as the "unset" marker, so a top margin of 0 can still be applied.
            if (loadingConfig.hintTopMargin != -1) {
                ((ConstraintLayout.LayoutParams) this.hintText.getLayoutParams()).topMargin = loadingConfig.hintTopMargin;
            }
            if (!TextUtils.isEmpty(loadingConfig.message)) {
                this.messageText.setText(loadingConfig.message);
            }
            if (!TextUtils.isEmpty(loadingConfig.lottieAnimation)) {
                this.lottieView.setAnimation(loadingConfig.lottieAnimation);
                // Restarts the animation from its first frame each time a config with an animation
                // is applied.
                this.lottieView.setProgress(0.0f);
                this.lottieView.playAnimation();
            }
            // Needed so the icon size and margin changes made above take effect.
            requestLayout();
        }
    }

    public void showMessageDefault(String message) {
        showMessageWithIcon(message, 0);
    }

    public void setCurrentConfig(LoadingConfig loadingConfig) {
        setViewConfig(loadingConfig);
    }

    public void setErrorClick(final View.OnClickListener onClickListener) {
        // Replaces any earlier click listener on this view. State is checked at click time, so one
        // listener keeps working across state changes.
        setOnClickListener(view -> handleErrorClick(onClickListener, view));
    }

    /**
     * Sets state 1 so clicks are forwarded. hintText always carries the message. When
     * showMessageText is false, messageText keeps whatever visibility it had before.
     */
    public void showMessageInternal(String message, int iconRes, boolean showMessageText) {
        this.state = 1;
        this.hintText.setText(message);
        this.hintText.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.contentLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
        // Compact styles show only the hint text. The other styles also show the icon and, when
        // showMessageText is true, the message.
        if (this.style == 0 || this.style == 2) {
            this.messageText.setVisibility(View.GONE);
            this.iconImage.setVisibility(View.GONE);
            this.footerText.setVisibility(View.GONE);
        } else {
            if (showMessageText) {
                this.messageText.setVisibility(View.VISIBLE);
            }
            // The icon comes from the explicit iconRes, then from config.iconRes, then from the
            // built-in default. showMessageDefault passes 0, so it uses the config icon when one
            // is set.
            if (iconRes == 0) {
                if (config != null && config.iconRes != 0) {
                    this.iconImage.setImageResource(config.iconRes);
                } else {
                    this.iconImage.setImageResource(DrawableIds.defaultErrorIcon);
                }
            } else {
                this.iconImage.setImageResource(iconRes);
            }
            this.iconImage.setVisibility(View.VISIBLE);
            this.footerText.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    public void showMessageWithIcon(String message, int iconRes) {
        showMessageInternal(message, iconRes, true);
    }

    public void showProgressDefault() {
        showProgress(false);
    }

    public LoadingConfig getCopyConfig() {
        return JsonConverter.fromJson(JsonConverter.toJson(config), LoadingConfig.class);
    }

    public int getStyle() {
        return this.style;
    }

    public void setStyle(int style) {
        this.style = style;
        // Style 2 gives the hint the height of contentLayout. getHeight is 0 before the first
        // layout pass, so an early call falls back to 30dp.
        if (style == 2) {
            // A null layout params object passes the cast, and that case is handled below.
            ViewGroup.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.hintText.getLayoutParams();
            int height = this.contentLayout.getHeight();
            if (height == 0) {
                height = DensityUtil2.dp2px(30.0f);
            }
            if (layoutParams == null) {
                layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            } else {
                layoutParams.height = height;
            }
            this.hintText.setLayoutParams(layoutParams);
        }
    }

    /**
     * showFooter matters only in style 0. A false value there leaves the footer's visibility as it
     * was.
     */
    public void showProgress(boolean showFooter) {
        this.state = 0;
        this.progressBar.setVisibility(View.VISIBLE);
        // Style 0 shows only the spinner, plus the footer when showFooter is true. Style 2 swaps
        // the spinner for contentLayout.
        if (this.style == 0) {
            this.hintText.setVisibility(View.GONE);
            this.messageText.setVisibility(View.GONE);
            this.iconImage.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.GONE);
            if (showFooter) {
                this.footerText.setVisibility(View.VISIBLE);
            }
        } else if (this.style == 2) {
            this.hintText.setVisibility(View.GONE);
            this.messageText.setVisibility(View.GONE);
            this.iconImage.setVisibility(View.GONE);
            this.footerText.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps these children's space in the layout, so the
            // spinner stays in the same place as in the message state.
            this.messageText.setVisibility(View.INVISIBLE);
            this.iconImage.setVisibility(View.INVISIBLE);
            this.hintText.setVisibility(View.INVISIBLE);
            this.footerText.setVisibility(View.INVISIBLE);
            this.contentLayout.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    public ViewLoading(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public ViewLoading(@NonNull Context context) {
        super(context);
        initViews(context);
    }
}
