/*
 * Builds Dialog instances from a DialogBuilder's style, content view, cancelability and bottom
 * flag. The framed overload wraps a content view in a title-and-cancel layout and then takes the
 * same builder path. showDialog is create followed by show. All members are static, and the
 * private constructor keeps the class from being instantiated.
 */
package com.baidu.newbridge;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.yuexia.R;

/**
 * Builds the app's dialogs around a content view.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * Sets the content view only when one is given. One cancelable flag governs both back-press
     * and outside-touch cancelling. A bottom dialog gets a full-width, content-high window pinned
     * to the bottom with its own animation.
     */
    public static Dialog create(Context context, DialogBuilder builder) {
        Dialog dialog = new Dialog(context, builder.getStyle());
        if (builder.getContentView() != null) {
            dialog.setContentView(builder.getContentView());
        }
        dialog.setCancelable(builder.isCancelable());
        dialog.setCanceledOnTouchOutside(builder.isCancelable());
        Window window = dialog.getWindow();
        // With a null window the bottom layout is skipped, and the dialog keeps whatever placement
        // its style gives.
        if (window != null && builder.isShowBottom()) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.CoreDialogBottomAnim);
        }
        return dialog;
    }

    /**
     * A centred dialog framing the content with a title (hidden when empty) and a cancel button
     * (id ba_cancel_btn) that dismisses it.
     */
    public static Dialog create(Context context, View contentView, String title, boolean cancelable) {
        // The frame is inflated without a parent, so its root layout params take effect only once
        // setContentView attaches it.
        View frame = LayoutInflater.from(context).inflate(R.layout.dialog_common_frame, null);
        TextView titleView = frame.findViewById(R.id.ba_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        FrameLayout container = frame.findViewById(R.id.ba_content);
        if (contentView != null) {
            container.addView(contentView);
        }
        DialogBuilder builder = new DialogBuilder().setView(frame).setCancelable(cancelable);
        Dialog dialog = create(context, builder);
        // The listener is set after create so that the lambda can capture the built dialog;
        // cancel, unlike dismiss, also runs any cancel listener.
        frame.findViewById(R.id.ba_cancel_btn).setOnClickListener(v -> dialog.cancel());
        return dialog;
    }

    public static Dialog showDialog(Context context, DialogBuilder builder) {
        Dialog dialog = create(context, builder);
        dialog.show();
        return dialog;
    }
}
