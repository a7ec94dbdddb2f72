/*
 * Inflates the dialog loading layout through BaseView and holds its image and text children. init
 * can only find them if the layout from getLayoutId is already inflated into this view.
 */
package com.baidu.crm.customui.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.crm.customui.baseview.BaseView;
import com.baidu.crm.customui.imageview.AImageView;
import com.baidu.newbridge.ViewIds;
import com.baidu.newbridge.LayoutIds;

public class DialogLoadingView extends BaseView {
    /**
     * Both fields are looked up by id in init and stay null if the layout lacks those ids.
     */
    private AImageView loadingImage;
    private TextView loadingText;

    public DialogLoadingView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override // com.baidu.crm.customui.baseview.BaseView
    protected int getLayoutId(Context context) {
        return LayoutIds.dialogLoadingLayout;
    }

    @Override // com.baidu.crm.customui.baseview.BaseView
    protected void init(Context context) {
        this.loadingImage = findViewById(ViewIds.dialogLoadingImage);
        this.loadingText = findViewById(ViewIds.dialogLoadingText);
    }

    public DialogLoadingView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
