/*
 * Helpers for window insets, the soft keyboard and the full-screen image viewer opened through the
 * bigImage route. previewImages turns AI images with a URL into ImageItem entries, remaps the
 * tapped position onto that filtered list and starts the viewer for a result that
 * ImagePreviewCallback handles. previewImage opens a single URL and expects no result.
 */
package com.baidu.newbridge

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.baidu.newbridge.activity.image.pre.IntentImages
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import java.util.ArrayList

/**
 * 键盘布局相关的工具方法
 */
object KeyboardUtils {
    /**
     * 监听状态栏高度变化
     */
    fun Activity.listenStatusBarHeight(callback: (Int) -> Unit) {
        val view: View = window.decorView
        // Replaces any earlier insets listener on the decor view, and callback gets the status-bar
        // top inset in pixels on each dispatch; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            callback(insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            insets
        }
    }

    /**
     * 收起软键盘
     */
    fun hideKeyboard(context: Context, focusView: View?) {
        Log.d("TAG", "hideKeyboard: ")
        val inputMethodManager: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.windowToken, 0)
        }
    }

    fun previewImages(
        context: Context,
        items: List<AiImage>,
        position: Int,
        pageName: String,
        scriptName: String,
        checkedCall: (Int) -> Unit
    ) {
        // position must be a valid index into items, because it is read before any filtering.
        AiEventTracker.trackPreview(items[position], pageName, scriptName)
        val intentImages = IntentImages()
        val mutableList: ArrayList<ImageItem> = ArrayList()
        // Counts kept images at or before position. With items [blank, B, C] and position 2, B and
        // C are kept, so newPosition ends at 1, which is C's place in the viewer.
        var newPosition = -1
        items.forEachIndexed { index, aiImage ->
            if (aiImage.bg_image.isNullOrBlank().not()) {
                val options = ImageItem()
                options.originUrl = aiImage.bg_image ?: ""
                options.thumbnailUrl = aiImage.bg_image ?: ""
                options.type = MediaType.IMAGE
                if (aiImage.isChecked) {
                    options.isSelected = true
                }
                mutableList.add(options)
                if (index <= position) {
                    newPosition++
                }
            }
        }
        // When every URL is blank no viewer opens, and checkedCall is never invoked.
        if (mutableList.isEmpty()) return
        intentImages.images = mutableList
        val request = RouteRequest("bigImage")
        request.addParams("INTENT_FILE_DATA", intentImages)
        request.addParams("INTENT_SHOW_DOWN_BTN", false)
        request.addParams("INTENT_SHOW_SELECT_BTN", true)
        request.addParams("INTENT_DEFAULT_SHOW_POSITION", newPosition)
        // The result is matched against the unfiltered items, so checkedCall gets an index into
        // items, not into the viewer's list.
        ActivityLauncher.startActivityForResult(
            context, request, ImagePreviewCallback(items, checkedCall)
        )
    }

    /**
     * 预览图片
     */
    fun previewImage(item: String?, context: Context) {
        // isEmpty covers both null and an empty string, so the later item!! cannot fail; a string
        // of spaces still passes.
        if (TextUtils.isEmpty(item)) {
            ToastUtil.showToast("图片打开错误")
            return
        }
        val intentImages = IntentImages()
        val mutableList: ArrayList<ImageItem> = ArrayList()
        val options = ImageItem()
        options.originUrl = item!!
        options.thumbnailUrl = item
        options.type = MediaType.IMAGE
        mutableList.add(options)
        intentImages.images = mutableList
        val request = RouteRequest("bigImage")
        request.addParams("INTENT_FILE_DATA", intentImages)
        request.addParams("INTENT_SHOW_DOWN_BTN", false)
        ActivityLauncher.startActivity(
            context, request
        )
    }
}
