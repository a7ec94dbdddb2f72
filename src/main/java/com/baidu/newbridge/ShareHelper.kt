/*
 * Builds a ShareData from the caller's values, then picks the share type: a link share when no
 * content cover exists, otherwise a picture share once ImageWithLogoView has drawn the picture,
 * falling back to a link share if drawing yields null. show keeps the channels that accept that
 * type, initialises them with the WeChat app id setting, wraps each in a ShareItem and opens the
 * picture or link panel. A tapped item first calls the caller's callback, then shares, with
 * results toasted by one shared listener.
 */
package com.baidu.newbridge

import android.content.Context
import android.graphics.Bitmap
import com.baidu.crm.te.share.dialog.BaseShareDialogView
import com.baidu.newbridge.view.share.SharePicDialogView
import com.baidu.newbridge.view.share.ShareUrlDialogView
import com.baidu.newbridge.view.share.channel.CopyUrlChannel
import com.baidu.newbridge.view.share.channel.DownloadChannel
import com.baidu.newbridge.view.share.channel.NotInterestingChannel
import com.baidu.newbridge.view.share.channel.QqFriendChannel
import com.baidu.newbridge.view.share.channel.QqZoneChannel
import com.baidu.newbridge.view.share.channel.XhsChannel
import com.baidu.newbridge.view.share.image.ImageWithLogoView
import com.baidu.yuexia.R

/**
 * Opens the share panel for a script or character. With a cover the panel shares a picture drawn
 * from it (name, intro, logo and, unless turned off, a QR code of the link); without one it shares
 * the link. Each panel lists the channels that support the share type; a tapped channel is
 * reported to the caller's listener, then shares.
 */
class ShareHelper {

    /**
     * Told when the user taps any channel of the panel.
     */
    interface OnShareListener {
        fun onShareClick()
    }

    /**
     * The last panel opened; null until show runs, so isShowing is false before any share.
     */
    private var dialogView: BaseShareDialogView? = null

    /**
     * List order is panel order; -100 and -101 are the types ShareManager reports for chat and
     * timeline shares.
     */
    private val channels: List<ShareChannel> = listOf(
        WechatChannel(-100, R.drawable.icon_wechat, "微信好友"),
        WechatChannel(-101, R.drawable.icon_wechat_timeline, "朋友圈"),
        QqFriendChannel(),
        QqZoneChannel(),
        XhsChannel(),
        CopyUrlChannel(),
        DownloadChannel(),
        NotInterestingChannel()
    )

    /**
     * Shared by every share of this helper; successes do nothing, failures and statuses toast the
     * status message.
     */
    private val shareListener = object : ShareListener {
        override fun onShareSuccess(channelType: Int) {
        }

        override fun onShared(channelType: Int) {
        }

        override fun onShareFail(channelType: Int, status: ShareStatus) {
            ToastUtil.show(status.msg)
        }

        // WeChat's not-installed and low-version statuses come with their own toast
        override fun onStatus(channelType: Int, status: ShareStatus) {
            if (status == ShareStatus.SHARE_FAIL) {
                ToastUtil.show(status.msg)
            }
        }

        override fun onShareStatus(channelType: Int, status: ShareStatus) {
            ToastUtil.show(status.msg)
        }
    }

    fun isShowing(): Boolean {
        return dialogView?.isShowing == true
    }

    /**
     * The button text of the channel type, as traced; empty for an unknown type.
     */
    fun getChannelName(channel: Int): String {
        // Example: -101 gives the timeline button's text; the first channel with the type wins.
        return channels.firstOrNull { it.channelType == channel }?.btnText ?: ""
    }

    fun share(
        context: Context, title: String?, desc: String?, url: String?, imageUrl: String?,
        content: ShareContentData?, listener: ShareChannelListener?
    ) {
        // Passes the tapped channel's type on; the OnShareListener overload below drops it.
        share(context, title, desc, url, imageUrl, content) { listener?.onChannelClick(it) }
    }

    fun share(
        context: Context, title: String?, desc: String?, url: String?, imageUrl: String?,
        content: ShareContentData?, listener: OnShareListener?
    ) {
        share(context, title, desc, url, imageUrl, content) { listener?.onShareClick() }
    }

    private fun share(
        context: Context, title: String?, desc: String?, url: String?, imageUrl: String?,
        content: ShareContentData?, onChannelClick: (Int) -> Unit
    ) {
        val data = ShareData()
        data.title = title
        data.description = desc
        data.url = url
        data.imageUrl = imageUrl
        data.content = content
        val cover = content?.bitmap
        // Without a cover there is nothing to draw, so the link is shared at once.
        if (content == null || cover == null) {
            show(context, ShareConstants.ShareType.SHARE_URL, data, onChannelClick)
            return
        }
        // The panel opens from the draw callback, so it appears only after the picture is ready.
        drawPicture(context, content, cover, url) { picture ->
            if (picture != null) {
                data.bitmap = picture
                show(context, ShareConstants.ShareType.SHARE_PIC, data, onChannelClick)
            } else {
                show(context, ShareConstants.ShareType.SHARE_URL, data, onChannelClick)
            }
        }
    }

    private fun drawPicture(
        context: Context, content: ShareContentData, cover: Bitmap, url: String?,
        callback: (Bitmap?) -> Unit
    ) {
        val view = ImageWithLogoView(context)
        view.setBgColor(content.bgColor)
        view.setQrCode(if (content.isShowQrCode) url else null)
        // The intro wins when non-empty; otherwise the description, which may itself be null.
        val des = if (content.intro.isNullOrEmpty()) content.description else content.intro
        // The drawn title is prefix + story name with nulls as "": prefix "P|" and story name
        // "Tale" give "P|Tale".
        view.getBitmapWithLogo(
            (content.noteTitle ?: "") + (content.storyName ?: ""), des, content.logo, cover,
            object : BitmapLoadCallback {
                override fun onLoaded(bitmap: Bitmap?) {
                    callback(bitmap)
                }
            })
    }

    private fun show(context: Context, type: String, data: ShareData, onChannelClick: (Int) -> Unit) {
        // Built on every show and given to each supported channel's initShare.
        val setting = ShareSetting().put(ShareSetting.KEY_WECHAT_APP_ID, WECHAT_APP_ID)
        val items = ArrayList<ShareItem>()
        for (channel in channels) {
            if (channel.checkSupport(context, type)) {
                channel.initShare(context, setting)
                items.add(ShareItem(channel, type, data))
            }
        }
        // The panel kind follows the share type: picture panel for SHARE_PIC, link panel
        // otherwise.
        val view = if (ShareConstants.ShareType.SHARE_PIC == type) SharePicDialogView() else ShareUrlDialogView()
        view.setOnItemClickListener { itemContext, item ->
            onChannelClick(item.type)
            item.share(itemContext, shareListener)
        }
        dialogView = view
        view.show(context, items)
    }

    /**
     * WeChat chat (-100) or timeline (-101), for links and pictures.
     */
    private class WechatChannel(
        private val channel: Int,
        private val image: Int,
        private val text: String
    ) : ShareHandler() {
        override fun getChannelType(): Int = channel

        override fun getBtnImage(): Int = image

        override fun getBtnText(): String = text

        override fun checkSupport(context: Context, type: String): Boolean {
            return ShareConstants.ShareType.SHARE_URL == type || ShareConstants.ShareType.SHARE_PIC == type
        }
    }

    companion object {
        /**
         * Put into the ShareSetting of every show under KEY_WECHAT_APP_ID.
         */
        const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
