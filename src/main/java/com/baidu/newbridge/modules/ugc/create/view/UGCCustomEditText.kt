package com.baidu.newbridge.modules.ugc.create.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit field of UGCInputView. Unless it holds normal text, it starts with the role's name tag
 * (avatar and name drawn by TextTagDrawable over a placeholder); actualText is the text without
 * the tag. maxCount is the word limit that UGCInputView enforces.
 */
class UGCCustomEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    var maxCount: Int = Int.MAX_VALUE

    private var isNormalText = true
    private var roleName: String? = null
    private var roleImageBitmap: Bitmap? = null
    // Nullable: TextView moves the selection while this class is still being constructed.
    private var tagPrefix: String? = null

    init {
        // An edit never reaches into the tag: a backspace right after it keeps the tag whole.
        filters = arrayOf(InputFilter { _, _, _, dest, dstart, dend ->
            if (dstart in 1 until tagPrefix.orEmpty().length) dest.subSequence(dstart, dend) else null
        })
    }

    val actualText: String
        get() {
            val content = text?.toString() ?: ""
            val prefix = tagPrefix.orEmpty()
            return if (prefix.isNotEmpty() && content.startsWith(prefix)) {
                content.substring(prefix.length)
            } else {
                content
            }
        }

    fun setIsNormalText(isNormalText: Boolean) {
        this.isNormalText = isNormalText
        refreshTag()
    }

    fun setRoleName(roleName: String?) {
        this.roleName = roleName
        refreshTag()
    }

    fun setRoleImageBitmap(roleImageBitmap: Bitmap?) {
        this.roleImageBitmap = roleImageBitmap
        refreshTag()
    }

    /**
     * The cursor never goes inside the tag.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val length = text?.length ?: 0
        val prefixLength = tagPrefix.orEmpty().length
        if (prefixLength > 0 && length >= prefixLength && (selStart < prefixLength || selEnd < prefixLength)) {
            setSelection(maxOf(selStart, prefixLength), maxOf(selEnd, prefixLength))
            return
        }
        super.onSelectionChanged(selStart, selEnd)
    }

    private fun refreshTag() {
        val content = actualText
        val name = roleName
        val builder = SpannableStringBuilder()
        tagPrefix = null
        if (!isNormalText && !name.isNullOrEmpty()) {
            val prefix = "$ROLE_TAG "
            builder.append(prefix)
            val drawable = TextTagDrawable(context, name, roleImageBitmap?.let { scaleIcon(it) })
            builder.setSpan(ImageSpan(drawable), 0, ROLE_TAG.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tagPrefix = prefix
        }
        builder.append(content)
        setText(builder)
        setSelection(builder.length)
    }

    private fun scaleIcon(bitmap: Bitmap): Bitmap {
        val size = (12 * resources.displayMetrics.density).toInt().coerceAtLeast(1)
        return BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, size, size, true)).bitmap
    }

    companion object {
        private const val ROLE_TAG = "[角色]"
    }
}
