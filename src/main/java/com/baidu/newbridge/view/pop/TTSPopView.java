/*
 * Builds and shows a long-press action popup over a chat message, offering speech playback, copy,
 * rewrite and a HuiSu action. The show method stores the anchor, message and flags, then registers
 * a pre-draw listener on the root view and a forever observer on the application's shared view
 * model. It then calls init to inflate the buttons and build a fresh PopupWindow, and showTipView
 * to place the arrow and display it. Because init reads msg, showPlayAudio and
 * onTipOptionsListener, setOnTipOptionsListener must be called before show. Closing the popup
 * through its dismiss listener unregisters the pre-draw listener and the observer.
 */
package com.baidu.newbridge.view.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.newbridge.AccountManager;
import com.baidu.newbridge.ActionRouter;
import kotlin.jvm.functions.Function0;
import com.baidu.newbridge.ClipboardHelper;
import com.baidu.newbridge.CountFormatter;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.KeyboardUtil;
import com.baidu.newbridge.SpeechManager;
import com.baidu.newbridge.StatisticsUtil;
import com.baidu.newbridge.ToastUtil;
import kotlin.Unit;
import com.baidu.newbridge.application.NewBridgeApplication;
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.HintNarrationModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel;
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo;
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView;
import com.baidu.newbridge.viewmodel.SharedViewModel;
import com.baidu.yuexia.R;

import java.util.Map;

/**
 * Each show call replaces popupWindow, view and the button fields, so an instance manages one
 * popup at a time.
 */
public class TTSPopView {

    private PopupWindow popupWindow;
    private Context context;
    private View locationView;
    private View view;
    private View rootLin;
    private String tip;
    private BaseChatItemModel msg;
    /**
     * Last recorded top of the root view's visible rect; 0 means no position has been recorded
     * yet.
     */
    private int y = 0;

    private View tipLayout;
    /**
     * Starts as the top arrow, but showTipView may swap it to tipArrowDown, and that swap stays on
     * the instance.
     */
    private ImageView arrowView;
    private ImageView tipArrowDown;
    private ConstraintLayout clPlay, clCopy, clHuiSu;
    private LottieAnimationView lottiePlay;
    private ImageView imPlay;


    private TextView tvPlay;

    private ImageView ivCopy;
    private TextView tvCopy;

    private View tvRewrite, ivRewrite, clRewrite;
    private int showTime;
    private OnTipOptionsListener onTipOptionsListener;
    private Bitmap originalBitmap;
    private BlurBgImageView bgImage;
    private boolean showPlayAudio;
    private SharedViewModel sharedViewModel;
    /**
     * Created anew in each show call and removed from the shared flag when the popup is dismissed.
     */
    private Observer<Boolean> finishTTSObserver;
    private View rootView;

    /**
     * Hint narration never speaks. OtherTextModel speaks only if its role has a voice id counting
     * above 0, a non-empty mm voice id, or a non-null UGC voice; a missing role or any exception
     * gives false. Every other model type speaks. Example: voice id counting 0, empty mm id and
     * null UGC voice gives false.
     */
    private boolean getTTSEnable() {
        if (msg instanceof HintNarrationModel) {
            return false;
        } else if (msg instanceof OtherTextModel) {
            try {
                OtherTextModel otherTextModel = (OtherTextModel) msg;
                RoleInfo roleInfo = otherTextModel.getRoleInfo();
                if (roleInfo != null) {
                    if (CountFormatter.toCount(roleInfo.getVoiceId()) > 0 || !TextUtils.isEmpty(roleInfo.getMmVoiceId())
                            || roleInfo.getUgcMMVoice() != null) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Relies on msg, tip, bgImage, showPlayAudio and onTipOptionsListener, which show sets before
     * calling this.
     */
    private void init(Context context, boolean isPause, Map<String, Object> traceMap) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // Clears both registrations so the root view and the application-scoped view model stop
        // calling into this popup after it closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.getViewTreeObserver()
                        .removeOnPreDrawListener(preDrawListener);
                if (sharedViewModel != null) sharedViewModel.getUnPeekFlag().removeObserver(finishTTSObserver);
            }
        });
        view = LayoutInflater.from(context).inflate(R.layout.pop_tts_layout, null);
        rootLin = view.findViewById(R.id.rootLin);
        clHuiSu = view.findViewById(R.id.clHuiSu);
        tipLayout = view.findViewById(R.id.tipLayout);
        arrowView = view.findViewById(R.id.tipArrowTop);
        tipArrowDown = view.findViewById(R.id.tipArrow);
        clPlay = view.findViewById(R.id.clPlay);
        lottiePlay = view.findViewById(R.id.lottiePlay);
        imPlay = view.findViewById(R.id.imPlay);
        tvPlay = view.findViewById(R.id.tvPlay);
        ivCopy = view.findViewById(R.id.ivCopy);
        tvCopy = view.findViewById(R.id.tvCopy);
        clCopy = view.findViewById(R.id.clCopy);

        ivRewrite = view.findViewById(R.id.ivRewrite);
        tvRewrite = view.findViewById(R.id.tvRewrite);
        clRewrite = view.findViewById(R.id.clRewrite);
        // Rewrite shows only when all of these hold: a listener exists, it returns TRUE for
        // checkIsNewOtherText, msg is OtherTextModel, and the story version is non-null, non-blank
        // and not "v1" while not in preview. For example, version "v1" hides it.
        if (onTipOptionsListener != null && Boolean.TRUE.equals(onTipOptionsListener.checkIsNewOtherText(msg)) && msg instanceof OtherTextModel &&
                onTipOptionsListener.getStoryVersion() != null && !onTipOptionsListener.getStoryVersion().isBlank() &&
                !onTipOptionsListener.getStoryVersion().equals("v1") && !onTipOptionsListener.isPreview()) {
            clRewrite.setVisibility(View.VISIBLE);
        } else clRewrite.setVisibility(View.GONE);

        clRewrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewrite and HuiSu both need a login; logged-out users are sent to login, and the
                // popup closes either way.
                if (AccountManager.getInstance().isLogin()) {
                    if (onTipOptionsListener != null) {
                        onTipOptionsListener.onRewrite(null);
                    }
                } else {
                    ActionRouter.toLogin(context, null, null);
                }
                dismiss();
            }
        });

        // Initial state comes from isPause when speech is available: true selects the stop state 1
        // and false selects the play state 0.
        if (getTTSEnable()) {
            setPlayBtnState(isPause ? 1 : 0);
        } else {
            setPlayBtnState(-1);
        }

        if (showPlayAudio) {
            // Opens the broadcast timing that the play click closes with recordEnd.
            StatisticsUtil.recordStart("aitheatre_chat", "longpress_broadcast", traceMap, true);
            clPlay.setVisibility(View.VISIBLE);
        } else {
            clPlay.setVisibility(View.GONE);
        }

        clPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTTSEnable()) {
                    // The label set by setPlayBtnState is the toggle state: the stop label means
                    // speech is running, so the click stops with code 7. Otherwise it starts
                    // speaking tip for msg with a callback that does nothing.
                    if (tvPlay.getText().equals("停止播报")) {
                        SpeechManager.INSTANCE.getInstance().stop(7);
                    } else {
                        SpeechManager.INSTANCE.getInstance().speak(tip, msg, bgImage, true, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                return null;
                            }
                        });
                    }
                } else {
                    ToastUtil.show("此消息暂无语音播报");
                }
                // The popup closes after a play, a stop or the toast.
                popupWindow.dismiss();
                StatisticsUtil.recordEnd("aitheatre_chat", "longpress_broadcast", traceMap, true);
            }
        });

        clCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed tip text, not the message model.
                ClipboardHelper.Companion.copyText(context, tip, true);
                popupWindow.dismiss();
                StatisticsUtil.recordClick("aitheatre_chat", "longpress_copy", traceMap);
            }
        });
        // Passing true asks the listener whether HuiSu is available. Only an explicit FALSE hides
        // it, so null, TRUE or no listener leaves it visible.
        if (onTipOptionsListener != null && Boolean.FALSE.equals(onTipOptionsListener.onHuiSu(null, true))) {
            clHuiSu.setVisibility(View.GONE);
        }
        clHuiSu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().isLogin()) {
                    if (onTipOptionsListener != null) {
                        // Passing false performs the HuiSu action instead of querying it.
                        onTipOptionsListener.onHuiSu(null, false);
                    }
                } else {
                    ActionRouter.toLogin(context, null, null);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        // Not focusable, so the popup does not take input focus from the window beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setContentView(view);
    }

    /**
     * States -1 and 0 differ only in alpha, 0.4 against 1. Both hide the Lottie view reset to its
     * last frame and show the static icon. State 1 swaps in the animated Lottie and the stop label
     * that the play click handler checks.
     */
    private void setPlayBtnState(int status) {
        //-1 不可播报 0播报 1停止
        switch (status) {
            case -1:
                lottiePlay.setVisibility(View.INVISIBLE);
                lottiePlay.setAlpha(0.4F);
                lottiePlay.cancelAnimation();
                lottiePlay.setProgress(1f);
                tvPlay.setText("播报");
                tvPlay.setAlpha(0.4F);
                imPlay.setVisibility(View.VISIBLE);
                imPlay.setAlpha(0.4F);
                break;
            case 0:
                lottiePlay.setVisibility(View.INVISIBLE);
                lottiePlay.setAlpha(1F);
                lottiePlay.cancelAnimation();
                lottiePlay.setProgress(1f);
                tvPlay.setText("播报");
                tvPlay.setAlpha(1F);
                imPlay.setVisibility(View.VISIBLE);
                imPlay.setAlpha(1F);
                break;
            case 1:
                lottiePlay.setVisibility(View.VISIBLE);
                // The animation is loaded from assets each time state 1 is applied.
                lottiePlay.setAnimation("lottie/lottie_pop_speak.json");
                lottiePlay.setAlpha(1F);
                lottiePlay.playAnimation();
                tvPlay.setText("停止播报");
                tvPlay.setAlpha(1F);
                imPlay.setVisibility(View.INVISIBLE);
                imPlay.setAlpha(1F);
                break;
        }
    }

    /**
     * Places the arrow under or over the anchor's horizontal centre and shows the popup centred on
     * the anchor. Any exception leaves the popup unshown.
     */
    private void showTipView(Context context) {
        try {
            // Downward offset for the normal case: the anchor's bottom padding minus 10dp, applied
            // as a negative y.
            int voffset = locationView.getPaddingBottom() - DensityUtil2.dp2px(10f);
            int locationWidth = locationView.getMeasuredWidth() / 2;
            int tipViewWidth = KeyboardUtil.getWidth(tipLayout) / 2;
            int[] location = new int[2];
            locationView.getLocationOnScreen(location);
            // An anchor whose top lies in the lower half of the screen gets the down arrow and a
            // popup placed above it.
            if (location[1] > DensityUtil2.getScreenHeight(locationView.getContext()) / 2) {
                arrowView.setVisibility(View.GONE);
                arrowView = tipArrowDown;
                arrowView.setVisibility(View.VISIBLE);
            }
            // Despite their names, leftDistance is the space from the anchor's centre to the
            // screen's right edge, and rightDistance is the centre's x from the left edge.
            int leftDistance = DensityUtil2.getScreenWidth(locationView.getContext()) - locationView.getMeasuredWidth() / 2 - location[0];
            int rightDistance = location[0] + locationView.getMeasuredWidth() / 2;
            int halfLocationViewHeight = locationView.getMeasuredHeight() / 2;
            ConstraintLayout.MarginLayoutParams layoutParams = (ConstraintLayout.MarginLayoutParams) tipLayout.getLayoutParams();
            LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            // Near the right edge the arrow shifts right. Example: screen 1080, anchor x 800 and
            // width 400 give leftDistance 80. A half-width of 300 and an arrow 20 wide give a
            // margin of 600-80-10=510, less the left padding.
            if (leftDistance < tipViewWidth) {
                int leftMargin = 2 * tipViewWidth - leftDistance - arrowParams.width / 2;
                arrowParams.leftMargin = leftMargin - tipLayout.getPaddingLeft();
            } else if (rightDistance >= tipViewWidth) {
                arrowParams.leftMargin = tipViewWidth - arrowParams.width / 2 - tipLayout.getPaddingLeft();
            } else {
                // Near the left edge the arrow margin is the anchor centre's screen x, less half
                // the arrow width and the padding.
                int leftMargin = location[0] + locationView.getMeasuredWidth() / 2 - (int) (arrowParams.width / 2);
                arrowParams.leftMargin = leftMargin - tipLayout.getPaddingLeft();
            }

            arrowView.requestLayout();
            tipLayout.requestLayout();
            Rect rect = new Rect();
            // Uses the same visibility test as the pre-draw listener, so a hidden or faded root
            // view never shows the popup.
            if (rootView.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0 && rootView.getAlpha() > 0.3f) {
                if (arrowView == tipArrowDown) {
                    // showAsDropDown places the popup below the anchor. Lifting it by the anchor
                    // height plus the tip height puts it above. The x offset, half the anchor
                    // minus half the tip, centres it.
                    int offset = locationView.getMeasuredHeight() + KeyboardUtil.getHeight(tipLayout);
                    popupWindow.showAsDropDown(locationView, locationWidth - tipViewWidth, offset * -1, Gravity.CENTER);
                } else {
                    popupWindow.showAsDropDown(locationView, locationWidth - tipViewWidth, voffset * -1, Gravity.CENTER);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the popup when the root view moves, meaning its visible top differs from the recorded
     * y, or when it stops being visible or its alpha falls to 0.3 or below. The first pass only
     * records y.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Rect rect = new Rect();
            if (rootView.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0 && rootView.getAlpha() > 0.3f) {
                if (y != 0 && y != rect.top) {
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    dismiss();
                }
                y = rect.top;
            } else {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                dismiss();
            }
            // Returning true lets the frame draw either way.
            return true;
        }
    };

    /**
     * Can be called before any show because of the null check; exceptions from the window's
     * dismiss are ignored.
     */
    public void dismiss() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void setOnTipOptionsListener(OnTipOptionsListener onTipOptionsListener) {
        this.onTipOptionsListener = onTipOptionsListener;
    }

    public void setRewriteParam() {

    }

    /**
     * Passes 0 for both showTime and pos.
     */
    public void show(View rootView, View location, String msg, boolean isPause, BaseChatItemModel chatItemModel, Bitmap originalBitmap,
                      BlurBgImageView bgImage, boolean showPlayAudio, Map<String, Object> traceMap) {
        show(rootView, location, msg, 0, 0, isPause, chatItemModel, originalBitmap, bgImage, showPlayAudio, traceMap);
    }

    /**
     * Order matters: fields first, then listener registration, then init, then observer
     * registration, then showTipView.
     */
    public void show(View rootView,
                     final View location,
                     final String tip,
                     int showTime,
                     int pos,
                     boolean isPause,
                     BaseChatItemModel chatItemModel,
                     Bitmap originalBitmap,
                     BlurBgImageView bgImage, boolean showPlayAudio, Map<String, Object> traceMap
    ) {
        this.rootView = rootView;
        this.bgImage = bgImage;
        this.locationView = location;
        this.tip = tip;
        this.msg = chatItemModel;
        this.showTime = showTime;
        this.originalBitmap = originalBitmap;
        this.showPlayAudio = showPlayAudio;
        rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // Flag true restores the play state and false switches to the stop state. Nothing changes
        // when speech is unavailable, so the greyed button stays.
        finishTTSObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (clPlay != null && getTTSEnable()) {
                    if (aBoolean)
                        setPlayBtnState(0);
                    else
                        setPlayBtnState(1);
                }
            }
        };
        // A touch-down on the anchor closes the popup. Returning false lets the anchor still
        // handle the event. Setting this replaces any touch listener the anchor already had.
        location.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });
        init(location.getContext(), isPause, traceMap);
        // The observer is registered only under NewBridgeApplication; otherwise sharedViewModel is
        // not set here.
        if (location.getContext().getApplicationContext() instanceof NewBridgeApplication) {
            NewBridgeApplication newBridgeApplication = (NewBridgeApplication) location.getContext().getApplicationContext();
            sharedViewModel = newBridgeApplication.getSharedViewModel();
            sharedViewModel.getUnPeekFlag().observeForever(finishTTSObserver);
        }
        showTipView(location.getContext());
        // Logs the menu impression after showTipView, whether or not the popup was actually shown.
        StatisticsUtil.recordShow("aitheatre_chat", "longpress_menu", traceMap);
    }

}
