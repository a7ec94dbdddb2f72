/*
 * Builds the content view for the picture-share dialog by inflating a layout and filling two rows
 * of share buttons. Items of types 13, 14 and 15 (the copy-link, save-picture and not-interested
 * channel types in this document) go to the second row and all others go to the first. While
 * walking the items it also picks up a bitmap from their share data and shows it as a preview. The
 * backdrop and the cancel button both dismiss through dismissDialog, which hides the preview
 * before asking the base class to close the dialog.
 */
package com.baidu.newbridge.view.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.crm.customui.add.AddLinearLayout;
import com.baidu.crm.te.share.dialog.BaseShareDialogView;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.DialogStyles;
import com.baidu.newbridge.ShareData;
import com.baidu.newbridge.ShareItem;
import com.baidu.yuexia.R;

import java.util.List;

/**
 * 分享图片
 */
public class SharePicDialogView extends BaseShareDialogView {

    /**
     * Preview image view, set in onCreateView and read by dismissDialog.
     */
    private ImageView imageIv;
    /**
     * Bitmap shown as the preview; when several items carry one, the last non-null bitmap in list
     * order wins.
     */
    private Bitmap imageBitmap;


    //分享渠道
    private void addItemView(Context context,
                             AddLinearLayout contentView,
                             ShareItem shareItem) {
        ShareItemView shareItemView = new ShareItemView(context);
        shareItemView.setOnClickListener((view) -> {
            onItemClick(context, shareItem);
        });
        // The third argument is true only for the first button in the row, so each row marks
        // exactly one leading button.
        shareItemView.setData(shareItem.getTitle(), shareItem.getIcon(), contentView.getChildCount() == 0);
        // The leading button is 55.5dp wide and every later one is 63dp. For example, three
        // buttons in one row get 55.5dp, 63dp and 63dp.
        if (contentView.getChildCount() == 0) {
            contentView.addItem(shareItemView,
                    new LinearLayout.LayoutParams(DensityUtil2.dpToPx(55.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            contentView.addItem(shareItemView,
                    new LinearLayout.LayoutParams(DensityUtil2.dpToPx(63), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    @Override
    public View onCreateView(Context context, List<ShareItem> data) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_share_pic_dialog, null);
        try {
            //所有功能按钮区域
            View bottomBtnLayout = dialogView.findViewById(R.id.bottomBtnLayout);
            // Adds the navigation bar height to the layout's own bottom padding so the buttons sit
            // above the bar. Left, top and right padding are forced to 0.
            bottomBtnLayout.setPadding(0, 0, 0, bottomBtnLayout.getPaddingBottom() + DialogStyles.getNavBarHeight());
            imageIv = dialogView.findViewById(R.id.image_iv);
            dialogView.setOnClickListener((view) -> {
                dismissDialog(imageIv);
            });
            dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog(imageIv);

                }
            });
            AddLinearLayout contentView = dialogView.findViewById(R.id.contentView);
            AddLinearLayout contentView2 = dialogView.findViewById(R.id.contentView2);
            for (ShareItem item : data) {
                // The row is chosen by the item's type alone. For example, a type 14 item lands in
                // contentView2 and a type 1 item lands in contentView.
                if (item.getType() == 14 || item.getType() == 13 || item.getType() == 15) {
                    addItemView(context, contentView2, item);
                } else {
                    addItemView(context, contentView, item);
                }
                ShareData shareData = item.getShareData();
                // Items without share data or without a bitmap leave imageBitmap unchanged.
                if (shareData != null) {
                    if (shareData.getBitmap() != null) {
                        imageBitmap = shareData.getBitmap();
                    }
                }
            }
            // The preview stays in the layout's default visibility when no item supplied a bitmap.
            if (imageBitmap != null) {
                imageIv.setVisibility(View.VISIBLE);
                imageIv.setImageBitmap(imageBitmap);
            }
        } catch (Exception e) {
            // 初始化失败时忽略，仍返回视图
        }
        return dialogView;

    }

    /**
     * Hides the preview if it is showing, then posts the dismissal to the image view's queue. The
     * dialog therefore closes on a later pass of the message loop, after the visibility change has
     * been queued.
     */
    private void dismissDialog(View  imageIv) {
        if (imageIv.getVisibility() == View.VISIBLE) {
            imageIv.setVisibility(View.INVISIBLE);
        }
        imageIv.post(() -> {
            dismissShareDialog();
        });
    }
}
