/*
 * Drives the character creation form: it binds the inputs and hands AI writing, draft loading,
 * saving and publishing to UgcPresenter. The results come back through the UgcView callbacks.
 * AiImageManager is the shared store for generated images and the chosen background music. The
 * page resets it on entry and exit, and rereads it on every resume and on return from the image
 * and music pages. agentId links the form to a stored draft: null means a new character, and it is
 * filled from a loaded draft or a publish reply.
 */
package com.baidu.newbridge.modules.ugc.create.activity

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.RequestHandle
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.UgcPresenter
import com.baidu.newbridge.UgcView
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.view.AiPicView
import com.baidu.newbridge.modules.ugc.create.event.RefreshDraftListEvent
import com.baidu.newbridge.modules.ugc.create.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.create.model.UGCDraftModel
import com.baidu.newbridge.modules.ugc.create.model.UGCPublishModel
import com.baidu.newbridge.modules.ugc.create.request.param.UGCContentParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCCreateParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCPublishParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCUpdateParam
import com.baidu.newbridge.modules.ugc.create.view.UGCInputView
import com.baidu.newbridge.modules.ugc.create.view.UGCSelectTimbreView
import com.bumptech.glide.Glide
import com.baidu.yuexia.R

/**
 * 创建角色页：名称、设定、简介、开场白（可AI帮写），AI生成形象，音色和背景音乐；可存草稿或发布。
 * 带 agentId 打开时先加载该角色的草稿再编辑。
 */
class UGCCreateActivity : LoadingBaseActivity(), UgcView {

    companion object {
        /**
         * Intent key for the draft id; the value is read as a string and parsed to Long.
         */
        const val INTENT_AGENT_ID = "agentId"
        /**
         * Page tag passed to the image list.
         */
        private const val PAGE_NAME = "ugc_create"
    }

    private lateinit var presenter: UgcPresenter
    private lateinit var avatarIv: ImageView
    private lateinit var aiPicView: AiPicView
    private lateinit var nameInput: UGCInputView
    private lateinit var characterInput: UGCInputView
    private lateinit var introInput: UGCInputView
    private lateinit var prologueInput: UGCInputView
    private lateinit var timbreView: UGCSelectTimbreView
    private lateinit var bgmNameTv: TextView
    private lateinit var publishLoadingLayout: View
    private lateinit var publishLottie: LottieAnimationView

    private var agentId: Long? = null
    /**
     * Image url sent as avatar. It is set from the chosen generated image or the loaded draft, and
     * publishing requires it.
     */
    private var avatar: String? = null
    private var bgImage: String? = null
    /**
     * The input that a running AI write fills. While non-null it blocks another write, and it is
     * cleared only in hideGenerateLoading.
     */
    private var generatingInput: UGCInputView? = null
    /**
     * Kept so the write can be cancelled when the page is destroyed.
     */
    private var generateHandle: RequestHandle? = null

    override fun getFragmentLayoutId() = R.layout.activity_ugc_create

    override fun initExtraViews() {
        setTitleText(getString(R.string.ugc_create_title))
        presenter = UgcPresenter(this)
        // 每次进入创建页都从空的生图、背景音乐状态开始
        AiImageManager.reset()

        avatarIv = findViewById(R.id.createAvatarIv)
        aiPicView = findViewById(R.id.createAiPicView)
        nameInput = findViewById(R.id.createNameInput)
        characterInput = findViewById(R.id.createCharacterInput)
        introInput = findViewById(R.id.createIntroInput)
        prologueInput = findViewById(R.id.createPrologueInput)
        timbreView = findViewById(R.id.createTimbreView)
        bgmNameTv = findViewById(R.id.createBgmNameTv)
        publishLoadingLayout = findViewById(R.id.createPublishLoadingLayout)
        publishLottie = findViewById(R.id.createPublishLottie)
        timbreView.prologueInputView = prologueInput

        aiPicView.setCheckedListener { image -> onImageChecked(image) }
        findViewById<View>(R.id.createAiImageTv).setOnClickListener { openAiImage() }
        avatarIv.setOnClickListener { openAiImage() }
        findViewById<View>(R.id.createCharacterAiTv).setOnClickListener {
            generateText("character", characterInput)
        }
        findViewById<View>(R.id.createIntroAiTv).setOnClickListener {
            generateText("intro", introInput)
        }
        findViewById<View>(R.id.createPrologueAiTv).setOnClickListener {
            generateText("prologue", prologueInput)
        }
        findViewById<View>(R.id.createBgmLayout).setOnClickListener { openBgm() }
        findViewById<View>(R.id.createSaveDraftTv).setOnClickListener { saveDraft() }
        findViewById<View>(R.id.createPublishTv).setOnClickListener { publish() }
    }

    /**
     * 首次加载和出错重试：有 agentId 时加载草稿，否则直接显示空白表单。
     */
    override fun onErrorRetry() {
        // Read again on every retry; a value that is not a number counts as no draft, so the blank
        // form opens.
        agentId = getStringParam(INTENT_AGENT_ID)?.toLongOrNull()
        val id = agentId
        if (id == null) {
            showContent()
        } else {
            presenter.loadDraft(id)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both are reread here as well as in the result callbacks, so the page matches
        // AiImageManager whenever it comes back to the front.
        refreshBgm()
        refreshAiImages()
    }

    override fun onPause() {
        super.onPause()
        // Speech preview stops when the page leaves the front.
        timbreView.pauseSpeech()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a write still in flight, then empties the shared image and music state so it
        // does not carry into the next creation.
        generateHandle?.cancel()
        timbreView.releaseSpeech()
        AiImageManager.reset()
    }

    private fun openAiImage() {
        // The image page receives the current text of the four fields.
        val request = RouteRequest("ugc")
        request.setPage("aiImage")
        request.addParams("INTENT_NAME", nameInput.inputContentString)
        request.addParams("INTENT_CHARACTER", characterInput.inputContentString)
        request.addParams("INTENT_PROLOGUE", prologueInput.inputContentString)
        request.addParams("INTENT_ABSTRACT", introInput.inputContentString)
        ActivityLauncher.startForResult(this, request) { _, _ -> refreshAiImages() }
    }

    /**
     * 选中的背景音乐保存在 AiImageManager 中。
     */
    private fun openBgm() {
        val request = RouteRequest("ugc")
        request.setPage("bgm")
        ActivityLauncher.startForResult(this, request) { _, _ -> refreshBgm() }
    }

    /**
     * 生成的图片保存在 AiImageManager 中，回到本页时展示出来供选择。列表在还没有图片时也绑定，
     * 生图任务的轮询要在它上面开始。
     */
    private fun refreshAiImages() {
        // When the manager has no list yet, an empty one is stored in it, so the manager and the
        // view are handed the same list.
        val images = AiImageManager.aiImages ?: mutableListOf<AiImage>().also { AiImageManager.aiImages = it }
        aiPicView.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
        AiImageManager.bindAiPicView(aiPicView)
        // agentId goes as a string, or as an empty one for a new character.
        aiPicView.setAiImages(images, aiPicView, true, this, PAGE_NAME, agentId?.toString() ?: "", true)
    }

    private fun onImageChecked(image: AiImage) {
        // Prefers the avatar and falls back to the background image: avatar empty and bg_image
        // "b.png" give avatar = bgImage = "b.png". With both empty the pick is ignored and the
        // previous image stays.
        val url = if (TextUtils.isEmpty(image.avatar)) image.bg_image else image.avatar
        if (TextUtils.isEmpty(url)) {
            return
        }
        avatar = url
        bgImage = image.bg_image
        showAvatar()
    }

    private fun showAvatar() {
        // An empty avatar leaves whatever the view already shows.
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(avatarIv).load(avatar).into(avatarIv)
        }
    }

    private fun refreshBgm() {
        val name = AiImageManager.bgmName
        // An empty or null name shows the no-music text.
        bgmNameTv.text = if (TextUtils.isEmpty(name)) getString(R.string.ugc_create_bgm_none) else name
    }

    /**
     * AI帮写一个字段：以角色名称为依据，同一时间只写一个字段。
     */
    private fun generateText(type: String, input: UGCInputView) {
        // Only one field is written at a time; generatingInput is cleared in hideGenerateLoading.
        if (generatingInput != null) {
            ToastUtil.showToast("正在生成中，请稍候")
            return
        }
        // The name is required because the write is based on it; the field's current text goes
        // along too.
        val name = nameInput.inputContentString.trim()
        if (name.isEmpty()) {
            nameInput.setErrorTip("请先填写角色名称")
            ToastUtil.showToast("请先填写角色名称")
            return
        }
        // Set before the request so showGenerateLoading and onSuccess reach this input.
        generatingInput = input
        generateHandle = presenter.generateAi(type, input.inputContentString, null, null, null, name)
    }

    private fun <T : UGCContentParam> fillParam(param: T): T {
        // Only the name is trimmed; the other texts are sent as typed. The music fields come from
        // AiImageManager, where the music page and fillDraft put them.
        param.name = nameInput.inputContentString.trim()
        param.avatar = avatar
        param.bgImage = bgImage
        param.character = characterInput.inputContentString
        param.intro = introInput.inputContentString
        param.prologue = prologueInput.getText()
        param.voice = timbreView.voiceModel
        param.bgmId = AiImageManager.bgmId
        param.bgmName = AiImageManager.bgmName
        param.bgmUrl = AiImageManager.bgmUrl
        return param
    }

    private fun saveDraft() {
        // A draft needs only a name.
        if (nameInput.inputContentString.trim().isEmpty()) {
            nameInput.setErrorTip("请填写角色名称")
            ToastUtil.showToast("请填写角色名称")
            return
        }
        val id = agentId
        // No id means a new draft; with one, the stored draft is updated under that id.
        if (id == null) {
            presenter.saveDraft(fillParam(UGCCreateParam()))
        } else {
            val param = fillParam(UGCUpdateParam())
            param.agentId = id
            presenter.updateDraft(param)
        }
    }

    /**
     * 发布前检查必填项：名称、设定、开场白和形象。
     */
    private fun publish() {
        var valid = true
        // All three checks run before returning, so every empty field shows its tip at once.
        if (nameInput.getTrimmedContent().trim().isEmpty()) {
            nameInput.setErrorTip("请填写角色名称")
            valid = false
        }
        if (characterInput.getTrimmedContent().trim().isEmpty()) {
            characterInput.setErrorTip("请填写角色设定")
            valid = false
        }
        if (prologueInput.getTrimmedContent().trim().isEmpty()) {
            prologueInput.setErrorTip("请填写开场白")
            valid = false
        }
        if (!valid) {
            ToastUtil.showToast("请完成必填项")
            return
        }
        // The image is checked only after the text fields pass.
        if (TextUtils.isEmpty(avatar)) {
            ToastUtil.showToast("请先生成角色形象")
            return
        }
        val param = fillParam(UGCPublishParam())
        // agentId stays null for a character never saved.
        param.agentId = agentId
        presenter.publish(param)
    }

    private fun fillDraft(draft: UGCDraftModel) {
        // A draft without an id keeps the page's current one.
        draft.agentId?.let { agentId = it }
        nameInput.setText(draft.name)
        characterInput.setText(draft.character)
        introInput.setText(draft.intro)
        prologueInput.setText(draft.prologue)
        avatar = draft.avatar
        bgImage = draft.bgImage
        showAvatar()
        timbreView.setSelectContent(draft.voice)
        // Music missing from the draft is stored as empty strings, which refreshBgm shows as no
        // music.
        AiImageManager.setBgm(draft.bgmName ?: "", draft.bgmUrl ?: "", draft.bgmId ?: "")
        refreshBgm()
    }

    override fun onSuccess(any: Any?) {
        // Replies are told apart by their type; other types are ignored.
        when (any) {
            is AiGenerateModel -> {
                // An empty reply leaves the field's text unchanged.
                if (!TextUtils.isEmpty(any.content)) {
                    generatingInput?.setTextWithLimit(any.content, true)
                }
            }

            is UGCDraftModel -> fillDraft(any)
            is UGCPublishModel -> any.agentId?.let { agentId = it }
        }
    }

    override fun getViewContext(): Context = this

    override fun showGenerateLoading() {
        generatingInput?.showLottieLayout()
    }

    override fun hideGenerateLoading() {
        // Clearing generatingInput here is what lets generateText start another write.
        generatingInput?.hideLottieLayout()
        generatingInput = null
        generateHandle = null
    }

    /**
     * Loading a draft: the base's hideLoading is the one that shows the spinner.
     */
    override fun showLoading() {
        super<LoadingBaseActivity>.hideLoading()
    }

    /**
     * 草稿加载完成后显示表单。
     */
    override fun hideLoading() {
        showContent()
    }

    override fun showError(msg: String?) {
        super<LoadingBaseActivity>.showError(msg)
    }

    override fun onDraftSaved() {
        EventBusHelper.getDefault().post(RefreshDraftListEvent())
    }

    override fun onDraftNotFound() {
        ToastUtil.showToast("草稿不存在，已为你新建")
        // Forgetting the id makes the next save create a new draft.
        agentId = null
        showContent()
    }

    override fun showPublishLoadingView() {
        publishLoadingLayout.visibility = View.VISIBLE
        publishLottie.playAnimation()
    }

    /**
     * true 表示发布成功：通知作品列表刷新并关闭本页。
     */
    override fun hidePublishLoadingView(isRealFirstCache: Boolean) {
        publishLottie.cancelAnimation()
        publishLoadingLayout.visibility = View.GONE
        // false only hides the overlay, so the form stays for another try.
        if (isRealFirstCache) {
            ToastUtil.showToast("发布成功")
            EventBusHelper.getDefault().post(RefreshDraftListEvent())
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onPublishStart() {
        showPublishLoadingView()
    }

    override fun onPublishFailed() {
        hidePublishLoadingView(false)
    }

    override fun onPublishFinish() {
        hidePublishLoadingView(true)
    }
}
