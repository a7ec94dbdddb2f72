/*
 * Lets the user edit their profile (avatar, name, gender and interest tags) and save it.
 * onErrorRetry loads the profile from UserInfoRepository. It keeps a JSON deep copy in
 * savedUserInfo and binds the loaded model as currentUserInfo. The name page, the preference page
 * and the picture-plus-crop flow each hand back a changed model, and bindUserInfo pushes it into
 * the views. bindUserInfo also decides whether the save row is selected, which the save listener
 * treats as its enabled flag. Saving sends the current fields through saveUserInfo. Depending on
 * riskLevel, it either posts a CreatorInfoEvent and finishes, or marks the flagged fields; back
 * press compares the two copies to decide whether to ask before leaving.
 */
package com.baidu.newbridge.modules.usercenter.activity

import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.crm.customui.imageview.CircleImageView
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.CreatorInfoEvent
import com.baidu.newbridge.ConfirmDialog2
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.JsonUtils
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.UserInfoRepository
import com.baidu.newbridge.ClipboardHelper
import com.baidu.newbridge.EditUserInfoTracker
import com.baidu.newbridge.modules.ugc.image.ImgUploadModel
import com.baidu.newbridge.modules.usercenter.model.UserInfoModel
import com.baidu.newbridge.modules.usercenter.model.UserInfoSaveModel
import com.baidu.newbridge.modules.usercenter.view.SingleLineTagLayout
import com.baidu.yuexia.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EditUserInfoActivity : LoadingBaseActivity() {

    /**
     * Snapshot of the profile as loaded; it is compared with currentUserInfo to enable saving and
     * to prompt on back. It stays null until loading succeeds, so back press before that simply
     * finishes.
     */
    private var savedUserInfo: UserInfoModel? = null
    /**
     * Working copy: editor screens replace it wholesale, while the crop flow mutates its avatar in
     * place.
     */
    private var currentUserInfo: UserInfoModel? = null
    /**
     * Assigned only at the end of initExtraViews; the listeners that use it run later, on click.
     */
    private lateinit var userInfoPresenter: UserInfoRepository

    private var avatarView: CircleImageView? = null
    private var genderView: TextView? = null
    private var nameView: TextView? = null
    private var idView: TextView? = null
    private var tagsView: SingleLineTagLayout? = null
    private var contentHintView: TextView? = null

    private var publicLayout: ConstraintLayout? = null
    /**
     * Shown by setRingVisible when a save reports the avatar column as sensitive, and hidden again
     * once a new crop comes back.
     */
    private var loadingRing: View? = null
    private var nameLayout: ConstraintLayout? = null
    private var genderLayout: ConstraintLayout? = null
    private var tagLayout: ConstraintLayout? = null
    private var contentLayout: ConstraintLayout? = null
    private var avatarHintView: TextView? = null
    private var copyLayout: View? = null

    override fun initExtraViews() {
        EditUserInfoTracker.trackPageShow()
        setTitleText("编辑资料")
        setTitleBarBackground(R.color._f5f6fa)
        setLoadingBackground(R.color._f5f6fa)
        nameView = findViewById(R.id.tvName)
        nameLayout = findViewById(R.id.clName)
        idView = findViewById(R.id.tvId)
        genderView = findViewById(R.id.tvGender)
        avatarHintView = findViewById(R.id.tvHint)
        avatarView = findViewById<CircleImageView?>(R.id.ivHead)?.apply {
            setDisableMemoryCache(true)
        }
        tagsView = findViewById(R.id.singleLineTags)
        tagLayout = findViewById(R.id.clTag)
        publicLayout = findViewById(R.id.publicLayout)
        loadingRing = findViewById(R.id.viewRing)
        copyLayout = findViewById(R.id.clCopy)
        contentHintView = findViewById(R.id.tvContentHint)
        // The gender row and the content (tags) row both open the same preference editor, which
        // edits sexInfo and tagInfo together.
        genderLayout = findViewById<ConstraintLayout?>(R.id.clGender)?.apply {
            setOnClickListener(View.OnClickListener {
                EditUserInfoTracker.trackGenderClick()
                openPreferenceEditor()
            })
        }
        contentLayout = findViewById<ConstraintLayout?>(R.id.clContent)?.apply {
            setOnClickListener(View.OnClickListener {
                EditUserInfoTracker.trackContentClick()
                openPreferenceEditor()
            })
        }
        copyLayout?.setOnClickListener(View.OnClickListener {
            EditUserInfoTracker.trackCopyClick()
            // Copies the id exactly as displayed, which bindUserInfo sets from yid.
            val idTxt = idView?.text?.toString()
            ClipboardHelper.copyText(this, idTxt, true)
        })
        avatarView?.setOnClickListener(View.OnClickListener {
            EditUserInfoTracker.trackAvatarClick()
            // checkEditBlocked already shows its own tip toast; here only the tracked result
            // differs, depending on whether banToast is set.
            if (checkEditBlocked()) {
                if (TextUtils.isEmpty(currentUserInfo?.banToast)) {
                    EditUserInfoTracker.trackAvatarResult("9")
                } else {
                    EditUserInfoTracker.trackAvatarResult("7")
                }
                return@OnClickListener
            }
            // When currentUserInfo is null, the comparison is null == 0, which is false, so the
            // limit check passes. When no changes are left, avatarNextTime (seconds) is shown as
            // month and day.
            if (currentUserInfo?.avatarChangesLeft == 0) {
                EditUserInfoTracker.trackAvatarResult("4")
                ToastUtil.showToast("头像修改次数已达到上限，${formatNextTime(currentUserInfo!!.avatarNextTime)}后再试试吧～")
                return@OnClickListener
            }
            // The picture module returns a content Uri. Its string form is passed to the crop
            // route along with the avatar, rotate and no-risk flags.
            ActivityLauncher.startModule(context, "picture") { _, data ->
                data?.data?.let {
                    val url = it.toString()
                    if (!TextUtils.isEmpty(url)) {
                        val request = RouteRequest("crop").apply {
                            addParams("INTENT_URL", url)
                            addParams("INTENT_CHECK", false)
                            addParams("INTENT_AVATAR", true)
                            addParams("INTENT_NO_RISK", true)
                            addParams("INTENT_ROTATE", true)
                        }
                        ActivityLauncher.startRoute(context, request) { _, cropData ->
                            if (cropData != null) {
                                // The ring is hidden because a new image replaces any avatar that
                                // was flagged earlier.
                                setRingVisible(false)
                                val imgModel =
                                    cropData.getSerializableExtra("INTENT_URL") as ImgUploadModel?
                                currentUserInfo?.avatar = imgModel?.bosImage
                                // bindUserInfo stores bosImage as the avatarView tag, and that tag
                                // is what saving sends as the avatar.
                                bindUserInfo(currentUserInfo!!)
                                // Shows the local cropped file instead of the remote URL. Any
                                // failure, including the NPE from a null localPath, is swallowed,
                                // leaving the image set by bindUserInfo.
                                try {
                                    val fileUri = Uri.fromFile(File(imgModel?.localPath!!))
                                    avatarView?.setImageURI(fileUri)
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        })
        nameLayout?.setOnClickListener(View.OnClickListener {
            EditUserInfoTracker.trackNameClick()
            // Same gate as the avatar: a ban or pending audit stops the edit before the
            // change-limit check.
            if (checkEditBlocked()) {
                if (TextUtils.isEmpty(currentUserInfo?.banToast)) {
                    EditUserInfoTracker.trackNameResult("9")
                } else {
                    EditUserInfoTracker.trackNameResult("7")
                }
                return@OnClickListener
            }
            if (currentUserInfo?.nameChangesLeft == 0) {
                EditUserInfoTracker.trackNameResult("4")
                ToastUtil.showToast("用户名修改次数已达到上限，${formatNextTime(currentUserInfo!!.avatarNextTime)}后再试试吧～")
                return@OnClickListener
            }
            val request = RouteRequest("userCenter").apply {
                setPage("editUserName")
                addParams("userInfo", currentUserInfo)
            }
            // The name page receives the whole model and returns it as JSON under "userInfo". A
            // successful return clears any red warning left by an earlier sensitive-name save.
            ActivityLauncher.startRoute(this, request) { resultCode, data ->
                if (resultCode == RESULT_OK && data != null) {
                    setNameLayoutWarning(false)
                    currentUserInfo =
                        JsonUtils.fromJson(data.getStringExtra("userInfo"), UserInfoModel::class.java)
                    currentUserInfo?.let {
                        bindUserInfo(it)
                    }
                }
            }
        })
        publicLayout?.setOnClickListener(View.OnClickListener {
            // The selected state is set only by bindUserInfo; an unselected row only records the
            // click.
            if (publicLayout?.isSelected == false) {
                EditUserInfoTracker.trackSaveClick(false)
                return@OnClickListener
            }
            EditUserInfoTracker.trackSaveClick(true)
            val yid = currentUserInfo?.yid
            val userName = currentUserInfo?.name
            // The avatar comes from the view tag, which bindUserInfo keeps equal to
            // currentUserInfo.avatar; a null tag becomes an empty string.
            val avatar = avatarView?.tag ?: ""
            val sexId = getSelectedSexId()
            val tagId = getSelectedTagIds()
            // A null yid is sent as 0 and a null name as an empty string. sexId and tagId may be
            // null when nothing is selected.
            userInfoPresenter.saveUserInfo(
                yid ?: 0L,
                userName ?: "",
                avatar.toString(),
                sexId,
                tagId,
                object : ResponseCallback<UserInfoSaveModel>() {
                    override fun onSuccess(model: UserInfoSaveModel?) {
                        // A null body goes to onFail with an empty string, so the toast shows that
                        // empty text rather than the no-network message.
                        if (model == null) {
                            onFail("")
                            return
                        }
                        // Audit status 1 keeps the user on the page with the wait-for-review
                        // toast.
                        if (model.auditStatus == 1) {
                            EditUserInfoTracker.trackSaveResult("9")
                            ToastUtil.showToast("请等待审核后再修改")
                            return
                        }
                        // Risk levels 0 to 2 save and leave. Level 3 shows banToast and highlights
                        // the flagged fields. Any other value does nothing visible.
                        when (model.riskLevel) {
                            0, 1 -> {
                                // 通过
                                ToastUtil.showToast("保存成功")
                                postResultAndExit(avatar.toString(), userName)
                            }
                            2 -> {
                                // 审核通过后公开展示
                                ToastUtil.showToast("保存成功，审核通过后将公开展示")
                                postResultAndExit(avatar.toString(), userName)
                            }
                            3 -> {
                                // 敏感
                                ToastUtil.showToast(model.banToast)
                                // Each spamInfo entry whose column is "name" turns the name row
                                // red, and each "avatar" entry shows the ring; other columns are
                                // ignored.
                                if (model.spamInfo?.isNotEmpty() == true) {
                                    // 敏感信息
                                    EditUserInfoTracker.trackSaveResult("2")
                                    ToastUtil.showToast("内容涉及敏感信息，请修改后重试")
                                    model.spamInfo?.forEach {
                                        if (it.column == "name") {
                                            setNameLayoutWarning(true)
                                        } else if (it.column == "avatar") {
                                            setRingVisible(true)
                                        }
                                    }
                                } else {
                                    EditUserInfoTracker.trackSaveResult("7")

                                }
                            }
                        }
                    }

                    override fun onFail(errorType: String?) {
                        super.onFail(errorType)
                        // A null errorType means no usable message, so the no-network string
                        // resource is shown; otherwise the text itself is the toast.
                        if (errorType == null) {
                            ToastUtil.showToastRes(R.string.page_data_loader_no_network_msg)
                        } else {
                            ToastUtil.showToast(errorType)
                        }
                        EditUserInfoTracker.trackSaveResult("3")
                    }
                })
        })
        userInfoPresenter = UserInfoRepository(this)
    }

    /**
     * Broadcasts the saved avatar and name on the event bus so subscribers can refresh, then
     * closes the page.
     */
    private fun postResultAndExit(avatar: String?, userName: String?) {
        val event = CreatorInfoEvent().apply {
            setAvatar(avatar)
            setName(userName)
        }
        EventBusHelper.getInstance().post(event)
        finish()
    }

    /**
     * banToast is checked first, so a banned user never sees the audit message; either case shows
     * a tip toast and returns true.
     */
    private fun checkEditBlocked(): Boolean {
        if (!TextUtils.isEmpty(currentUserInfo?.banToast)) {
            ToastUtil.showTipToast(currentUserInfo?.banToast)
            return true
        }
        if (currentUserInfo?.auditStatus == 1) {
            ToastUtil.showTipToast("请等待审核后再修改")
            return true
        }
        return false
    }

    /**
     * nextTime is in seconds, so it is multiplied by 1000 to get the milliseconds Date expects.
     * The pattern has no year, so only the month and day appear.
     */
    private fun formatNextTime(nextTime: Long): String {
        val date = Date(nextTime * 1000)
        val sdf = SimpleDateFormat("MM月dd日", Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Takes the first sex entry with select == 1; returns null if none is selected or the list is
     * missing.
     */
    private fun getSelectedSexId(): Int? {
        return currentUserInfo?.sexInfo?.find {
            it.select == 1
        }?.id
    }

    /**
     * Collects the ids of tags with select == 1 as Ints. For example, selected ids 3 and 7 give
     * intArrayOf(3, 7). Entries with a null id are skipped, and when none qualify the result is
     * null rather than an empty array.
     */
    private fun getSelectedTagIds(): IntArray? {
        val selectedList = ArrayList<Int>()
        currentUserInfo?.tagInfo?.forEach {
            if (it.select == 1) {
                it.id?.toInt()?.let {
                    selectedList.add(it)
                }
            }
        }
        if (selectedList.size != 0) {
            return selectedList.toIntArray()
        }
        return null
    }

    private fun setRingVisible(visible: Boolean) {
        // INVISIBLE, not GONE, so hiding the ring does not shift the avatar layout.
        loadingRing?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setNameLayoutWarning(warning: Boolean) {
        // Swaps the name row between the red warning background and the normal rounded-top
        // background.
        nameLayout?.setBackgroundResource(if (warning) R.drawable.bg_white_cornor_top_red_bg else R.drawable.bg_white_cornor_top_bg)
    }

    private fun bindUserInfo(currentUserInfo: UserInfoModel) {
        // Also reassigns the field, because the callers that pass a freshly parsed or mutated
        // model rely on this.
        this.currentUserInfo = currentUserInfo
        // The image reloads only when the avatar URL differs from the tag. Later binds with the
        // same URL therefore keep the local cropped preview instead of reloading from the network.
        if (avatarView!!.tag != currentUserInfo.avatar) {
            avatarView?.setImageURI(currentUserInfo.avatar)
        }
        avatarView?.tag = currentUserInfo?.avatar
        nameView?.text = currentUserInfo.name
        idView?.text = currentUserInfo.yid.toString()
        // For example, period 30, limit 3 and 2 left give a hint saying that up to 3 changes are
        // allowed within 30 days, with 2 left before the next reset date.
        if (currentUserInfo.avatarChangesLeft != 0) {
            val avatarHint =
                currentUserInfo.avatarPeriod.toString() + "天内可修改" + currentUserInfo.avatarLimit.toString() + "次头像，" + formatNextTime(
                    currentUserInfo.avatarNextTime
                ) + "前还可以修改" + currentUserInfo.avatarChangesLeft.toString() + "次"
            avatarHintView?.text = avatarHint
        } else {
            val avatarHint =
                "头像修改次数已达到上限，" + formatNextTime(currentUserInfo.avatarNextTime) + "后再试试吧～"
            avatarHintView?.text = avatarHint
        }

        // Starts with the grey placeholder and switches to dark text with the option name only if
        // a selected sex entry exists.
        genderView?.text = "请选择"
        genderView?.setTextColor(Color.parseColor("#B7B9C1"))
        currentUserInfo.sexInfo?.find {
            it.select == 1
        }?.let {
            genderView?.setTextColor(Color.parseColor("#000311"))
            genderView?.text = it.name
        }
        val selectTags = currentUserInfo.tagInfo?.filter {
            it.select == 1
        }?.map {
            it.name ?: ""
        } ?: listOf()
        // With no selected tags, the hint text shows in place of the tag row; INVISIBLE keeps both
        // views' space reserved.
        if (selectTags.isEmpty()) {
            contentHintView?.visibility = View.VISIBLE
            tagsView?.visibility = View.INVISIBLE
        } else {
            contentHintView?.visibility = View.INVISIBLE
            tagsView?.visibility = View.VISIBLE
            tagsView?.setTags(selectTags)
        }
        // Saving is enabled only with an avatar tag and a non-blank name, and only when equals
        // says the current model differs from the saved one.
        if (avatarView?.tag != null && !nameView?.text.isNullOrBlank()) {
            publicLayout?.isSelected = currentUserInfo != savedUserInfo
        } else {
            publicLayout?.isSelected = false
        }

    }

    override fun getFragmentLayoutId() = R.layout.activity_edit_user_info


    /**
     * Shows the loading state, then fetches the profile; a null body is treated as a failure.
     */
    override fun onErrorRetry() {
        showPageLoading()
        userInfoPresenter.getUserInfo(null, object : ResponseCallback<UserInfoModel>() {
            override fun onSuccess(model: UserInfoModel?) {
                if (model == null) {
                    onFail("")
                    return
                }
                // 深拷贝一份作为未修改时的对照
                savedUserInfo =
                    JsonUtils.fromJson(JsonUtils.toJson(model), UserInfoModel::class.java)
                showContent()
                bindUserInfo(model)
            }

            override fun onFail(errorType: String?) {
                super.onFail(errorType)
                // On failure the page returns to the default loading or error state, from which
                // retry can call this again.
                showLoadingDefault()
            }
        })
    }

    override fun onBackPressed() {
        EditUserInfoTracker.trackBackPressed(titleBar.getUserClick())
        // Asks before leaving only when a profile was loaded and the working copy differs from it.
        if (savedUserInfo != null && savedUserInfo != currentUserInfo) {
            showExitDialog()
        } else {
            finish()
        }
    }

    /**
     * Uses a custom body layout with no title: "继续编辑" only dismisses the dialog, while "退出"
     * dismisses it and finishes without saving.
     */
    private fun showExitDialog() {
        val dialog = ConfirmDialog2(this@EditUserInfoActivity).apply {
            hideTitle()
            setCustomView(
                LayoutInflater.from(this@EditUserInfoActivity)
                    .inflate(R.layout.dialog_ai_write, null)
            )
            setPositiveButton("继续编辑", DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
            })
            setNegativeButton("退出", DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                finish()
            })
        }
        dialog.show()
    }

    fun openPreferenceEditor() {
        // Does nothing until a profile has been loaded.
        currentUserInfo ?: return
        val request = RouteRequest("set").apply {
            setPage("prefer")
            addParams("userInfoModel", currentUserInfo!!)
        }
        // The preference page returns the updated model as JSON under "userInfo", which is bound
        // the same way as the name page's result.
        ActivityLauncher.startRoute(context, request) { resultCode, data ->
            if (resultCode == RESULT_OK && data != null) {
                currentUserInfo =
                    JsonUtils.fromJson(data.getStringExtra("userInfo"), UserInfoModel::class.java)
                currentUserInfo?.let {
                    bindUserInfo(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Page tracking is sent after super.onDestroy, using the parameters EditUserInfoTracker
        // provides.
        trackPage(EditUserInfoTracker.pageTrackParams())
    }
}
