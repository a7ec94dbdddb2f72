/*
 * The layout is set and the views are looked up in the constructor, so every setter works on a
 * dialog that has not been shown yet. Button taps go through onButtonClick, which calls the stored
 * listener and then always dismisses the dialog. The two click handlers read the listener fields
 * at tap time, so buttons can be configured at any point before the tap. The main and deputy
 * methods, and the content and sub-title methods, are aliases of the positive and negative button
 * methods and of setMessage. The size setters take sp values; the colour setters take colour
 * resource ids, not colour ints.
 */
package com.baidu.newbridge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.yuexia.R;

/**
 * Confirm dialog: a title, a message (the sub title) or a custom view, and up to two buttons. The
 * main button is the positive one, the deputy button the negative one; a button shows once it has
 * a text, and a click calls its listener and closes the dialog.
 */
public class ConfirmDialog2 extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout customLayout;
    private final TextView positiveView;
    private final TextView negativeView;
    private final View buttonDivider;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog2(Context context) {
        // DialogStyles.DEFAULT is the theme passed to Dialog, applied before the content view is
        // set.
        super(context, DialogStyles.DEFAULT);
        setContentView(R.layout.dialog_confirm2);
        titleView = findViewById(R.id.confirm_title);
        messageView = findViewById(R.id.confirm_message);
        customLayout = findViewById(R.id.confirm_custom);
        positiveView = findViewById(R.id.confirm_positive);
        negativeView = findViewById(R.id.confirm_negative);
        buttonDivider = findViewById(R.id.confirm_button_divider);
        positiveView.setOnClickListener(v -> onButtonClick(positiveListener, DialogInterface.BUTTON_POSITIVE));
        negativeView.setOnClickListener(v -> onButtonClick(negativeListener, DialogInterface.BUTTON_NEGATIVE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // The width is fixed at 280 dp, converted with the display density, while the height
            // follows the content. This is applied in onCreate, once the window belongs to the
            // dialog.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
                    getContext().getResources().getDisplayMetrics());
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void onButtonClick(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) {
            // The listener receives this dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE
            // constant. A tap on a button without a listener still closes the dialog.
            listener.onClick(this, which);
        }
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty or null title hides the view; hideTitle hides it regardless of its text.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setTitleSize(int sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(CharSequence text) {
        setMessage(text);
    }

    public void setSubTitle(CharSequence text, int colorRes) {
        setMessage(text);
        // colorRes must be a colour resource id; it is resolved through ContextCompat against the
        // dialog's context.
        messageView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    public void setContentGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setSubTitleGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setSubTitleSize(int sp) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Needed for clickable spans in the message.
     */
    public void setMessageMovementMethod(MovementMethod movementMethod) {
        messageView.setMovementMethod(movementMethod);
    }

    /**
     * Shown in place of the message.
     */
    public void setCustomView(View view) {
        // Any previous custom view is removed first, so at most one is ever shown, and null hides
        // the container. The message view's visibility is not changed here, so whether both appear
        // depends on the message being empty or hidden.
        customLayout.removeAllViews();
        if (view != null) {
            customLayout.addView(view);
            customLayout.setVisibility(View.VISIBLE);
        } else {
            customLayout.setVisibility(View.GONE);
        }
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        showButton(positiveView, text);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        showButton(negativeView, text);
    }

    public void setMainButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setDeputyButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void setMainButtonTextColor(int colorRes) {
        positiveView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setMainButtonTextSize(int sp) {
        positiveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setDeputyButtonTextColor(int colorRes) {
        negativeView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setDeputyButtonTextSize(int sp) {
        negativeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private void showButton(TextView button, CharSequence text) {
        button.setText(text);
        // A button becomes visible even if its text is empty, and none of these setters ever hides
        // it again.
        button.setVisibility(View.VISIBLE);
        // The divider shows only while both buttons are visible. For example, setPositiveButton
        // alone leaves it hidden, and a later setNegativeButton shows it.
        boolean both = positiveView.getVisibility() == View.VISIBLE && negativeView.getVisibility() == View.VISIBLE;
        buttonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
