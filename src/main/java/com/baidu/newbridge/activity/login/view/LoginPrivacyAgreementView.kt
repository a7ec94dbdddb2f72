/*
 * Shows the agreement line with tappable links to each policy and gates login on the user
 * accepting it. getAgreeContent builds that text and adds an operator's own terms only while
 * oneKeyLoginView is visible. init sets the text once and updateAgreementText rebuilds it, so
 * callers must rerun it after setting oneKeyLoginView or changing its visibility. checkAgreed
 * passes at once when the check box is selected and otherwise asks through a dialog that shows the
 * same text.
 */
package com.baidu.newbridge.activity.login.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.ApiConfig
import com.baidu.newbridge.BrowserLauncher
import com.baidu.newbridge.ClickableSpanFactory
import com.baidu.newbridge.ConfirmDialog2
import com.baidu.newbridge.StringUtils
import com.baidu.yuexia.R

class LoginPrivacyAgreementView : BaseView {

    private lateinit var checkIv: ImageView
    private lateinit var agreementTv: TextView
    var oneKeyLoginView: OneKeyLoginView? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Each call returns a new builder, so the inline text and the dialog message never share span
     * objects.
     */
    private fun getAgreeContent(): SpannableStringBuilder {
        return SpannableStringBuilder().apply {
            append("已阅读并同意月匣的 ")
            append(ClickableSpanFactory.create("服务协议", "#000311") {
                BrowserLauncher.open(context, ApiConfig.getBaseUrl() + "/amuse/agrt/user", "服务协议")
            })
            append(" 和 ")
            append(ClickableSpanFactory.create("隐私政策", "#000311") {
                BrowserLauncher.open(
                    context, ApiConfig.getBaseUrl() + "/amuse/agrt/privacy", "隐私政策"
                )
            })
            append(" 以及 ")
            append(ClickableSpanFactory.create("儿童个人信息保护声明", "#000311") {
                BrowserLauncher.open(
                    context,
                    "https://privacy.vendor.example/policy/children-privacy-policy/index.html",
                    "儿童个人信息保护声明"
                )
            })
            // A hidden or null oneKeyLoginView adds nothing. Otherwise the operator term is picked
            // by matching operator exactly against "CM", "CU" or "CT" through StringUtils.isSame.
            if (oneKeyLoginView?.visibility == View.VISIBLE) {
                append(" 以及 ")
                if (StringUtils.isSame(oneKeyLoginView?.operator, "CM")) {
                    append(ClickableSpanFactory.create("中国移动认证服务条款", "#000311") {
                        BrowserLauncher.open(
                            context,
                            "https://wap.cmpassport.com/resources/html/contract.html",
                            "中国移动认证服务条款"
                        )
                    })
                } else if (StringUtils.isSame(oneKeyLoginView?.operator, "CU")) {
                    append(ClickableSpanFactory.create("中国联通认证服务协议", "#000311") {
                        BrowserLauncher.open(
                            context,
                            "https://ms.zzx9.cn/html/oauth/protocol2.html",
                            "中国联通认证服务协议"
                        )
                    })
                } else if (StringUtils.isSame(oneKeyLoginView?.operator, "CT")) {
                    append(ClickableSpanFactory.create("天翼数字生活账号服务条款", "#000311") {
                        BrowserLauncher.open(
                            context, "https://e.189.cn/sdk/agreement/detail.do", "天翼数字生活账号服务条款"
                        )
                    })
                }
            }

        }
    }

    private fun showAgreementDialog(listener: (Boolean) -> Unit) {
        ConfirmDialog2(context).apply {
            setTitle("用户协议及隐私保护")
            // Without a movement method, the spans in the dialog message would not respond to
            // taps.
            setMessageMovementMethod(LinkMovementMethod.getInstance())
            setMessage(getAgreeContent())
            // Declining leaves the check box as it was and reports false.
            setNegativeButton("不同意") { dialog, which ->
                listener.invoke(false)
            }
            // Accepting ticks the check box first, so later checkAgreed calls pass without the
            // dialog.
            setPositiveButton("同意") { dialog, which ->
                checkIv.isSelected = true
                listener.invoke(true)
            }
            show()
        }
    }

    /**
     * When the box is already selected, the listener runs synchronously; otherwise it runs only
     * after the user taps a dialog button.
     */
    fun checkAgreed(listener: (Boolean) -> Unit) {
        if (checkIv.isSelected) {
            listener.invoke(true)
        } else {
            showAgreementDialog(listener)
        }
    }

    fun updateAgreementText(){
        agreementTv.text = getAgreeContent()
    }

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_login_privacy_agreement
    }

    override fun init(context: Context) {
        checkIv = findViewById(R.id.checkIv)
        agreementTv = findViewById(R.id.agreementTv)
        agreementTv.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps a tapped link from showing a colored background.
        agreementTv.highlightColor = context.getColor(R.color.transparent)
        agreementTv.text = getAgreeContent()
        // Tapping toggles the selection that checkAgreed reads as consent.
        checkIv.setOnClickListener {
            checkIv.isSelected = !checkIv.isSelected
        }
    }
}
