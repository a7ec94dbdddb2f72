/*
 * Inflates a vertical, horizontally centred button with an icon over a name, filled in by setData.
 */
package com.baidu.newbridge.view.share;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.crm.customui.baseview.BaseLinearView;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.yuexia.R;

/**
 * One channel button of the share panel: the channel's icon over its name.
 */
public class ShareItemView extends BaseLinearView {

    private ImageView iconIv;
    private TextView titleTv;

    public ShareItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(Context context) {
        return R.layout.view_share_item;
    }

    @Override
    protected void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Both views are looked up once here, and setData writes into them, so setData has to come
        // after init.
        iconIv = findViewById(R.id.share_item_icon);
        titleTv = findViewById(R.id.share_item_title);
    }

    /**
     * The first button of a row sits in a 55.5dp slot, the others in 63dp: the 7.5dp difference
     * is the gap on their left.
     */
    public void setData(String title, int icon, boolean first) {
        titleTv.setText(title);
        iconIv.setImageResource(icon);
        // Only the left padding is set. At density 2, 7.5dp is 15px on a non-first button and 0 on
        // the first, so a reused button that becomes first loses its earlier gap.
        setPadding(first ? 0 : DensityUtil2.dpToPx(7.5f), 0, 0, 0);
    }
}
