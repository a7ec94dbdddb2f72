/*
 * Shows an avatar full screen in an image preview fragment and, when opened with mine set to "1",
 * offers a change-avatar flow limited by the quota in the shared MineNumModel. The edit control's
 * alpha doubles as its enabled state: 1 means a change is allowed and 0.4 means it is not, and
 * both the edit click and the close tracking read it. A change runs picture picker, then crop,
 * then an avatar save whose riskLevel decides the toast; saved results end in finishWithImage,
 * which returns RESULT_OK and posts CreatorInfoEvent. Drag callbacks from the preview fade the
 * background, title bar and bottom bar.
 */
package com.baidu.newbridge.modules.usercenter.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.baidu.crm.bigimage.view.ImagePreviewFragment
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.CreatorInfoEvent
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.MathUtil
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ServiceManager
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.AnimUtils
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.UserInfoRepository
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.main.mine.model.MineNumModel
import com.baidu.newbridge.modules.ugc.image.ImgUploadModel
import com.baidu.newbridge.modules.usercenter.model.UserInfoSaveModel
import com.baidu.newbridge.ImageItem
import com.baidu.newbridge.ImagePreviewListener
import com.baidu.newbridge.MediaType
import com.baidu.newbridge.DateUtil
import com.baidu.newbridge.view.titlebar.YXTitleBar
import com.baidu.offline.utils.ListUtils
import com.baidu.yuexia.R
import java.util.Locale

class BigAvatarActivity : BaseFragActivity(), ImagePreviewListener {
    private lateinit var titleBar: YXTitleBar
    private lateinit var bottomLayout: View
    private lateinit var editTv: View
    /**
     * Set to true only when the mine parameter is "1"; it decides whether the bottom bar fades
     * with the title or stays hidden.
     */
    private var isMineMode = false
    private var isAuthor = false
    /**
     * Records that the bars were faded out, so the fade-out runs once per drag and not on every
     * alpha change.
     */
    private var titleHidden = false
    /**
     * Set only by the back key, so finish can tell a back press from closing by other means.
     */
    private var backPressed = false
    override fun onDragStart() {}
    override fun initData() {}
    override fun onLongPress() {}
    override fun onDragEnd() {}
    override fun getLayoutId(): Int {
        return R.layout.activity_big_avator
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onClose() {
        finish()
    }

    /**
     * Every exit path goes through finish, so closing is tracked once here; confirm_status reports
     * whether editing was allowed.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        val params: HashMap<String, Any> = HashMap<String, Any>()
        val closeType =
            if (backPressed) "active" else "passive"
        params["close_type"] = closeType
        params["confirm_status"] = if (::editTv.isInitialized && editTv.alpha == 1f) "1" else "0"
        trackEvent("icon_return", params, true)
    }

    override fun init() {
        titleBar = findViewById(R.id.titleBar)
        val statusBarHeight = KeyboardUtil.getStatusBarHeight(this)
        titleBar.setPadding(0, statusBarHeight, 0, 0)
        titleBar.setLeftDrawable(
            resources.getDrawable(R.drawable.ic_arrow_back_grey),
            DensityUtil.dip2px(20.880001F),
            DensityUtil.dip2px(20.880001F)
        )
        val imageUrl = getStringParam("image")
        // This local variable shadows the field; the field is set later, only when the value is
        // "1".
        val isMineMode = getStringParamOrDefault("mine", "0")
        isAuthor = StringUtils.isEqual(getStringParamOrDefault("author", "0"), "1")
        // With no image, the method returns before bottomLayout and editTv are assigned, so finish
        // checks that editTv is initialised before reading it.
        if (TextUtils.isEmpty(imageUrl)) return
        val img = ImageItem()
        img.originUrl = imageUrl
        img.thumbnailUrl = imageUrl
        img.type = MediaType.IMAGE
        val fragment: ImagePreviewFragment = ImagePreviewFragment.newInstance(this, 0, img)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, fragment)
        transaction.commitAllowingStateLoss()
        bottomLayout = findViewById(R.id.bottomLayout)
        editTv = findViewById(R.id.editTv)
        if (StringUtils.isEqual(isMineMode, "1")) {
            this.isMineMode = true
            // The model comes from a shared store and may be missing or of another type, which the
            // checks below handle.
            val mineNum: Any? =
                ServiceManager.getInstance().getData(
                    MineNumModel::class.java
                )
            editTv.setOnClickListener { onEditClick(mineNum, it) }
            if (mineNum is MineNumModel) {
                val tipTv: TextView =
                    findViewById<TextView>(R.id.tipTv)
                // avatarNextTime is multiplied by 1000 before being formatted as month and day.
                val nextTime: String =
                    DateUtil.format(mineNum.avatarNextTime * 1000, "MM月dd日")
                // With changes left, the tip shows the period, limit, date and remaining count and
                // the button is enabled; otherwise it shows the limit message and the button is
                // dimmed to 0.4.
                if (mineNum.avatarChangesLeft > 0) {
                    tipTv.setText(
                        mineNum.avatarPeriod.toString() + "天内可修改" + mineNum.avatarLimit + "次头像，" + nextTime + "前还可以修改" + mineNum.avatarChangesLeft + "次"
                    )
                    editTv.setSelected(true)
                    editTv.setAlpha(1f)
                } else {
                    tipTv.setText("已达到修改次数上限，" + nextTime + "后再试试吧～")
                    editTv.setSelected(true)
                    editTv.setAlpha(0.4f)
                }
            } else {
                editTv.setSelected(true)
                editTv.setAlpha(0.4f)
            }
        } else {
            // Outside mine mode the edit bar is hidden.
            bottomLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Only an enabled button with a model starts the flow. A ban message takes precedence over a
     * pending review, and either one blocks the picker.
     */
    private fun onEditClick(mineNum: Any?, view: View) {
        if (editTv.alpha == 1f && mineNum is MineNumModel) {
            val params: HashMap<String, Any> = HashMap<String, Any>()
            params["confirm_status"] = "1"
            trackEvent("icon_edit", params, true)
            if (!TextUtils.isEmpty(mineNum.banToast)) {
                ToastUtil.showToast(mineNum.banToast)
                trackToastType(7)
            } else if (mineNum.auditStatus == 1) {
                ToastUtil.showToast("请等待审核后再修改")
                trackToastType(9)
            } else {
                pickAvatarImage(mineNum)
            }
        } else if (mineNum is MineNumModel) {
            val params: HashMap<String, Any> = HashMap<String, Any>()
            params["confirm_status"] = "0"
            trackEvent("icon_edit", params, true)
        }
    }

    override fun getNavigationBarColor(): Int {
        return R.color.black
    }

    override fun getStatusBarColor(): Int {
        return R.color.black
    }

    private fun trackToastType(toastType: Int) {
        val params: HashMap<String, Any> = HashMap<String, Any>()
        params["toast_type"] = toastType.toString()
        trackEvent("icon_toast", params, false)
    }

    override fun onAlphaChanged(alpha: Float) {
        // The drag alpha is clamped to the range 0 to 1 first.
        val fAlpha: Float =
            MathUtil.min(1f, MathUtil.max(0f, alpha))
        // Black background whose alpha channel follows the drag progress
        val hex: String = java.lang.Integer.toHexString((255 * fAlpha).toInt())
            .lowercase(Locale.ROOT)
        // Values below 16 are padded to two hex digits so the colour stays #AARRGGBB: alpha 0.5
        // gives 127, then "7f" and "#7f000000"; alpha 0.01 gives 2, then "02".
        val color: Int =
            Color.parseColor("#" + (if (hex.length < 2) "0" else "") + hex + "000000")
        rootLayout.setBackgroundColor(color)
        // Full alpha means the drag ended back in place, so the bars fade in again; any lower
        // value fades them out once.
        if (fAlpha >= 1f) {
            titleHidden = false
            AnimUtils.fadeIn(titleBar, 160L)
            if (isMineMode) {
                AnimUtils.fadeIn(bottomLayout, 160L)
            }
        } else if (!titleHidden) {
            titleHidden = true
            AnimUtils.fadeOut(titleBar, 160L)
            if (isMineMode) {
                AnimUtils.fadeOut(bottomLayout, 160L)
            } else {
                bottomLayout.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Must be set before super.onBackPressed, which can reach finish, where it is read.
     */
    override fun onBackPressed() {
        backPressed = true
        super.onBackPressed()
    }

    override val activity: Activity
        get() = this

    /**
     * Chains two screens: the picked image's URI goes to the crop page, and the crop result's
     * uploaded image is saved as the avatar for the model's yid.
     */
    private fun pickAvatarImage(mineModel: MineNumModel) {
        ActivityLauncher.startForResult(context, "picture") { code, data ->
            if (data != null) {
                var imgUrl: String? = null
                if (data.data != null) {
                    imgUrl = data.data.toString()
                }
                // A result without a data URI ends the flow quietly.
                if (TextUtils.isEmpty(imgUrl)) return@startForResult
                val request = RouteRequest("crop")
                request.addParams("INTENT_URL", imgUrl)
                request.addParams("INTENT_CHECK", false)
                request.addParams("INTENT_AVATAR", true)
                request.addParams("INTENT_NO_RISK", true)
                request.addParams("INTENT_ROTATE", true)
                ActivityLauncher.startRequestForResult(
                    context,
                    request
                ) { code, data ->
                    if (data != null) {
                        val model: ImgUploadModel? =
                            data.getSerializableExtra(
                                "INTENT_URL"
                            ) as ImgUploadModel?
                        if (!TextUtils.isEmpty(model?.getBosImage())) {
                            val dv =
                                UserInfoRepository(context)
                            dv.saveAvatar(
                                mineModel.yid, model!!.getBosImage(),
                                uploadResultCallback(model)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Risk levels 0 and 1 save silently, 2 saves pending review, and 3 rejects the image with the
     * sensitive-content message or the ban toast; a null or other level does nothing. Every case
     * that is handled also tracks a toast type.
     */
    private fun uploadResultCallback(imageModel: ImgUploadModel): ResponseCallback<UserInfoSaveModel> {
        return object : ResponseCallback<UserInfoSaveModel>() {
            override fun onSuccess(model: UserInfoSaveModel?) {
                val riskLevel: Int? = model?.riskLevel
                if (riskLevel != null && riskLevel == 0 || riskLevel != null && riskLevel == 1) {
                    ToastUtil.showMessage("保存成功")
                    finishWithImage(imageModel.getBosImage())
                    trackToastType(8)
                } else if (riskLevel != null && riskLevel == 2) {
                    ToastUtil.showMessage("保存成功，审核通过后将公开展示")
                    finishWithImage(imageModel.getBosImage())
                    trackToastType(9)
                } else if (riskLevel != null && riskLevel == 3) {
                    if (!ListUtils.isEmpty(model!!.spamInfo)) {
                        ToastUtil.showMessage("内容涉及敏感信息，请修改后重试")
                        trackToastType(2)
                    } else {
                        ToastUtil.showMessage(model.banToast)
                        trackToastType(7)
                    }
                }
            }

            override fun onFail(errorMsg: String) {
                super.onFail(errorMsg)
                ToastUtil.showToastRes(R.string.page_data_loader_no_network_msg)
                trackToastType(3)
            }
        }
    }

    /**
     * The result intent serves whoever opened this page, and the posted event updates other open
     * screens such as AuthorActivity.
     */
    private fun finishWithImage(image: String) {
        val intent: Intent = Intent()
        intent.putExtra("image", image)
        setResult(Activity.RESULT_OK, intent)
        val event = CreatorInfoEvent()
        event.setAvatar(image)
        EventBusHelper.getInstance().post(event)
        finish()
    }

    /**
     * author_profile events gain is_author "1"; without the author flag, events go to my_tab
     * unchanged.
     */
    private fun trackEvent(event: String, params: HashMap<String, Any>, isClick: Boolean) {
        if (isAuthor) {
            params["is_author"] = "1"
            if (isClick) {
                StatisticsUtil.onClick(
                    "author_profile", event, params
                )
            } else {
                StatisticsUtil.onShow(
                    "author_profile", event, params
                )
            }
        } else {
            if (isClick) {
                StatisticsUtil.onClick("my_tab", event, params)
            } else {
                StatisticsUtil.onShow("my_tab", event, params)
            }
        }
    }

    companion object
}
