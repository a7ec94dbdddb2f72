/*
 * Builds the content view for the link-share dialog as two rows of share buttons. Items of types
 * 13 and 15 (copy-link and not-interested in this document) go to the second row and all others go
 * to the first. Before the rows are filled, the caller's list is sorted so a type 15 item precedes
 * a type 13 item. Tapping the backdrop or the cancel button calls dismissShareDialog directly,
 * with no deferred step. Any exception during setup is swallowed, and the possibly half-filled
 * view is still returned.
 */
package com.baidu.newbridge.view.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.crm.customui.add.AddLinearLayout;
import com.baidu.crm.te.share.dialog.BaseShareDialogView;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.ShareItem;
import com.baidu.yuexia.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分享链接
 */
public class ShareUrlDialogView extends BaseShareDialogView {

    //分享渠道
    private void addItemView(Context context,
                             AddLinearLayout contentView1, AddLinearLayout contentView2,
                             ShareItem shareItem) {
        // Both branches build the same button and differ only in the target row. In each row the
        // first button gets the leading flag and a 55.5dp width, and later buttons get 63dp.
        if (shareItem.getType() != 13 && shareItem.getType() != 15) {
            ShareItemView shareItemView = new ShareItemView(context);
            shareItemView.setOnClickListener((view) -> {
                onItemClick(context, shareItem);
            });
            // The leading flag is read before the button is added, so it is true only while
            // contentView1 is still empty.
            shareItemView.setData(shareItem.getTitle(), shareItem.getIcon(), contentView1.getChildCount() == 0);
            if (contentView1.getChildCount() == 0) {
                contentView1.addItem(shareItemView,
                        new LinearLayout.LayoutParams(DensityUtil2.dpToPx(55.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                contentView1.addItem(shareItemView,
                        new LinearLayout.LayoutParams(DensityUtil2.dpToPx(63), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            ShareItemView shareItemView = new ShareItemView(context);
            shareItemView.setOnClickListener((view) -> {
                onItemClick(context, shareItem);
            });
            // contentView2 is counted separately, so its first button is also marked as leading.
            shareItemView.setData(shareItem.getTitle(), shareItem.getIcon(), contentView2.getChildCount() == 0);
            if (contentView2.getChildCount() == 0) {
                contentView2.addItem(shareItemView,
                        new LinearLayout.LayoutParams(DensityUtil2.dpToPx(55.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                contentView2.addItem(shareItemView,
                        new LinearLayout.LayoutParams(DensityUtil2.dpToPx(63), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public View onCreateView(Context context, List<ShareItem> data) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_share_dialog, null);
        try {
            dialogView.setOnClickListener((view) -> {
                dismissShareDialog();
            });
            dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissShareDialog();
                }
            });
            AddLinearLayout contentView1 = dialogView.findViewById(R.id.contentView);
            AddLinearLayout contentView2 = dialogView.findViewById(R.id.contentView2);
            // Sorts the caller's list in place and only orders 15 ahead of 13; every other pair
            // compares equal, so the stable sort keeps the rest of their order.
            Collections.sort(data, new Comparator<ShareItem>() {
                @Override
                public int compare(ShareItem shareItem, ShareItem t1) {
                    // Because 13 and 15 both end up in contentView2, this ordering decides their
                    // order in that row. For example, the input [13, 15] becomes [15, 13], so the
                    // type 15 button takes the leading 55.5dp slot.
                    if (shareItem.getType() == 15 && t1.getType() == 13) {
                        return -1;
                    } else if (shareItem.getType() == 13 && t1.getType() == 15) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Buttons are added in sorted order, so each row keeps the relative order of the items
            // it receives.
            for (ShareItem item : data) {
                addItemView(context, contentView1, contentView2, item);
            }
        } catch (Exception e) {
            // 初始化失败时忽略，仍返回视图
        }
        return dialogView;
    }
}
