/*
 * An empty-state view that binds an image, two message lines, an action button and a wrapping
 * layout in init, and shows or hides each one on demand. The setters all go through lateinit
 * fields that init assigns, so they work only after init has run; before that, Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.baidu.newbridge.application.load

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.DensityUtil2
import com.baidu.yuexia.R

class YXBtnEmptyView : BaseView {
    private lateinit var imageView: ImageView
    private lateinit var msg1View: TextView
    private lateinit var msg2View: TextView
    private lateinit var emptyBtnView: TextView
    private lateinit var cusEmptyLayout: LinearLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The size change happens only when both dp values are positive. For example, showImage(id,
     * 120f, 0f) keeps the layout's own width and height and only swaps the drawable.
     */
    fun showImage(resId: Int, dpWidth: Float, dpHeight: Float) {
        imageView.setImageResource(resId)
        if (dpWidth > 0 && dpHeight > 0) {
            imageView.getLayoutParams().width = DensityUtil2.dpToPx(dpWidth)
            imageView.getLayoutParams().height = DensityUtil2.dpToPx(dpHeight)
        }
        imageView.setVisibility(VISIBLE)
    }

    /**
     * Each line is handled on its own. A null or empty message sets that view to GONE so it takes
     * no space; otherwise the view is shown with the text.
     */
    fun setMessages(msg1: String?, msg2: String?) {
        if (TextUtils.isEmpty(msg1)) {
            msg1View.setVisibility(GONE)
        } else {
            msg1View.setVisibility(VISIBLE)
            msg1View.setText(msg1)
        }
        if (TextUtils.isEmpty(msg2)) {
            msg2View.setVisibility(GONE)
        } else {
            msg2View.setVisibility(VISIBLE)
            msg2View.setText(msg2)
        }
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_works_list_empty
    }

    override fun init(context: Context) {
        imageView = findViewById<View>(R.id.image) as ImageView
        msg1View = findViewById<View>(R.id.msg1) as TextView
        msg2View = findViewById<View>(R.id.msg2) as TextView
        emptyBtnView = findViewById<View>(R.id.emptyBtn) as TextView
        cusEmptyLayout = findViewById<View>(R.id.cusEmptyLayout) as LinearLayout
    }

    fun hideEmptyBtn() {
        emptyBtnView.setVisibility(View.GONE)
    }

    /**
     * Makes the button visible and sets its text. It replaces any listener set by an earlier call.
     */
    fun setEmptyBtn(
        text: String,
        clickListener: View.OnClickListener
    ) {
        emptyBtnView.setVisibility(View.VISIBLE)
        emptyBtnView.setText(text)
        emptyBtnView.setOnClickListener(clickListener)
    }

    /**
     * Zero sizes fail the positive-size check in showImage, so the image keeps its layout size.
     */
    fun setImage(resId: Int) {
        showImage(resId, 0f, 0f)
    }

    /**
     * setPadding replaces all four paddings. Left, right and bottom become 0, and only the top
     * gets the converted dp value.
     */
    fun setTopMargin(top: Float) {
        cusEmptyLayout.setGravity(Gravity.CENTER_HORIZONTAL)
        cusEmptyLayout.setPadding(0, DensityUtil2.dpToPx(top), 0, 0)
    }
}
