/*
 * Shows a share panel that a subclass builds, in a cancelable dialog filling the window, and
 * routes a tapped item to one listener. Subclasses build the view in onCreateView and call
 * onItemClick from their item views. The dialog exists only after show, so isShowing and
 * dismissShareDialog have nothing to act on before that.
 */
package com.baidu.crm.te.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.newbridge.DialogBuilder;
import com.baidu.newbridge.DialogFactory;
import com.baidu.newbridge.ShareItem;

import java.util.List;

/**
 * A share panel: the subclass builds the panel's view from the share items, this class shows it as
 * a bottom dialog over the screen and hands a tapped item to the listener after closing.
 */
public abstract class BaseShareDialogView {

    public interface OnItemClickListener {
        void onItemClick(Context context, ShareItem item);
    }

    private Dialog dialog;
    private OnItemClickListener onItemClickListener;

    public abstract View onCreateView(Context context, List<ShareItem> data);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Each call builds a fresh view and dialog, and only the newest dialog is kept in the field.
     */
    public void show(Context context, List<ShareItem> data) {
        View view = onCreateView(context, data);
        DialogBuilder builder = new DialogBuilder()
                .setView(view)
                .setShowBottom(true)
                .setCancelable(true);
        dialog = DialogFactory.create(context, builder);
        // The panel's view covers the screen: a tap outside the buttons lands on its root and
        // closes it
        Window window = dialog.getWindow();
        if (window != null) {
            // MATCH_PARENT in both directions, so the panel's root spans the whole window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }

    /**
     * False before the first show as well as after the dialog is dismissed.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    protected void onItemClick(Context context, ShareItem item) {
        // The panel closes before the listener runs, so a listener that opens another page or
        // dialog does so with this one already gone.
        dismissShareDialog();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(context, item);
        }
    }

    public void dismissShareDialog() {
        // A call before show or after the dialog is gone does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
