/*
 * A full-screen screen that loads an image named by an intent extra and lets the user rotate,
 * reset and crop it. It then uploads the cropped file and hands the upload model back as
 * RESULT_OK. init calls initCropView, which reads the extras and loads the image, and then
 * initResetButtons, which starts the reset controls disabled. After each crop animation ends, they
 * are enabled or disabled by canReset. Cropping runs crop, then ImageUploader.upload, then
 * returnResult. The loading dialog opened for a crop is dismissed on each exit path.
 */
package com.baidu.newbridge.modules.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.newbridge.CropAnimListener
import com.baidu.newbridge.CropCallback
import com.baidu.newbridge.ImageLoadListener
import com.baidu.newbridge.ImageUploader
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.crop.view.CropImageView
import com.baidu.newbridge.modules.ugc.image.ImgUploadModel
import com.baidu.yuexia.R

import java.io.File

class CropActivity : BaseFragActivity() {
    private var avatarMode = false
    private var rotateEnabled = false
    private var noRiskMode = false
    private lateinit var resetIv: View
    private lateinit var resetTv: View
    private lateinit var pageLoadingView: PageLoadingView
    private lateinit var cropImageView: CropImageView

    protected override fun init() {
        pageLoadingView = findViewById<PageLoadingView>(R.id.pageLoading)
        // -0x1000000 is the signed-int form of 0xFF000000, which is opaque black.
        pageLoadingView.setBackgroundColor(-0x1000000)
        pageLoadingView.putParam("loading_type", "black")
        pageLoadingView.showLoading()
        setTitleBarVisible(false)
        initCropView()
        initResetButtons()
        // 关闭
        findViewById<View>(R.id.close)
            .setOnClickListener { onBackPressed() }
        // 旋转
        findViewById<View>(R.id.rotateImage).setOnClickListener { v: View? ->
            cropImageView.rotate(90f)
        }
        // 裁剪
        findViewById<View>(R.id.crop).setOnClickListener { v: View? -> cropAndUpload() }
    }

    /**
     * The icon and the label are always enabled or disabled together.
     */
    private fun setResetEnabled(b: Boolean) {
        resetIv.setEnabled(b)
        resetTv.setEnabled(b)
    }

    /**
     * The result goes under "INTENT_URL", the same key this screen reads its input from. A null
     * model still returns RESULT_OK.
     */
    private fun returnResult(url: ImgUploadModel?) {
        val intent = Intent()
        intent.putExtra("INTENT_URL", url)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The crop-failure and empty-path handlers post their UI work to the main looper, so
     * dismissing and toasting run there whatever thread calls them.
     */
    private fun cropAndUpload() {
        showLoadingDialog()
        cropImageView.crop(false, object : CropCallback {
            override fun onCropFail() {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    dismissLoadingDialog()
                    ToastUtil.show("图片裁剪失败")
                }
            }
            override fun onCropSuccess(bitmap: Bitmap?, localPath: String?) {
                // The non-empty check is what keeps localPath!! from throwing. An empty path only
                // dismisses the dialog and leaves the screen open.
                if (!TextUtils.isEmpty(localPath)) {
                    val imageUploader = ImageUploader(context)
                    // avatarMode is passed as is. The third argument is the inverse of noRiskMode,
                    // so the default (false) passes true.
                    imageUploader.upload(localPath!!, avatarMode, !noRiskMode, object :
                        ResponseCallback<ImgUploadModel?>() {
                        override fun onSuccess(imgUploadModel: ImgUploadModel?) {
                            dismissLoadingDialog()
                            // Stores the local cropped file path on the returned model alongside
                            // the upload response.
                            imgUploadModel?.setLocalPath(localPath)
                            returnResult(imgUploadModel)
                        }

                        override fun onFail(errNo: Int, errMsg: String?) {
                            // Any error code other than 4000 closes the screen without setting a
                            // result. With 4000, the screen stays open on the crop view.
                            if (errNo != 4000) {
                                finish()
                            }
                            dismissLoadingDialog()
                        }
                    })
                } else {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        dismissLoadingDialog()
                    }
                }
            }
        })
    }

    private fun initCropView() {
        cropImageView = findViewById<CropImageView>(R.id.cropImage)
        cropImageView.setOnImageLoadListener(object : ImageLoadListener {
            override fun onSuccess() {
                pageLoadingView.hide()
            }

            override fun onFail() {
                pageLoadingView.showError("图片异常")
            }

        })
        cropImageView.setOnCropAnimListener(object : CropAnimListener {
            override fun onAnimEnd() {
                // Runs after every crop animation, so the reset controls follow cropImageView's
                // current state.
                setResetEnabled(cropImageView.canReset())
            }

            override fun onAnimStart() {
            }
        })
        // Rotation defaults to on and no-risk mode to off when the extras are absent. An avatar
        // request switches the crop view to model 1.
        val imgUrl = getStringParam("INTENT_URL")
        avatarMode = getBooleanParam("INTENT_AVATAR")
        rotateEnabled = getBooleanParamOrDefault("INTENT_ROTATE", true)
        noRiskMode = getBooleanParamOrDefault("INTENT_NO_RISK", false)
        if (avatarMode) {
            cropImageView.setCropModel(1)
        }
        if (!rotateEnabled) {
            findViewById<View>(R.id.rotateImage).visibility = View.GONE
        }
        // A missing or empty URL calls finish(). finish() does not return early, so init still
        // goes on to wire up the buttons.
        if (!TextUtils.isEmpty(imgUrl)) {
            // an absolute path is a local file, anything else is parsed as a uri
            if (imgUrl!!.startsWith("/")) {
                val file = File(imgUrl)
                val uri = Uri.fromFile(file)
                cropImageView.setImageURI(uri)
            } else {
                cropImageView.setImageURI((Uri.parse(imgUrl)))
            }
        } else {
            finish()
        }
    }

    private fun initResetButtons() {
        val resetBtn = findViewById<View>(R.id.resetImage)
        resetIv = findViewById(R.id.resetIv)
        resetTv = findViewById(R.id.resetTv)
        // The container, the icon and the label all trigger the same reset. Only the icon and the
        // label are toggled by setResetEnabled.
        resetBtn.setOnClickListener { cropImageView.reset() }

        resetIv.setOnClickListener { cropImageView.reset() }
        resetTv.setOnClickListener { cropImageView.reset() }
        // Starts disabled until the first animation end reports canReset.
        setResetEnabled(false)
    }

    protected override fun initTitleBar() {
    }

    protected override fun getNavigationBarColorRes(): Int = R.color.black

    override fun refreshData() {}

    override fun initListeners() {}

    override fun getLayoutId(): Int = R.layout.activity_crop_image

    protected override fun getStatusBarColorRes(): Int = R.color._FF1E1E1E

    override fun initData() {}

    companion object
}
