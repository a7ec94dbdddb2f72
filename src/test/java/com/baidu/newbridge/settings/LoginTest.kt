/*
 * Drives the phone-and-SMS login flow under Robolectric: a logged-out tap on the messages tab
 * starts the login page, the login page starts the verify page, and typing the code there signs
 * the account in. Robolectric only records started activities, so each page is built by hand from
 * the intent its parent recorded, and deliver hands each result back up the chain so the parent's
 * registered callback runs. The SMS sender installed in setUp stores each phone's code in sent,
 * which the tests read to type the right code or to prove that none was sent. setUp also logs out
 * and resets the countdown, so no test sees another's state.
 */
package com.baidu.newbridge.settings

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.CacheManager
import com.baidu.newbridge.activity.login.activity.OtherPhoneLoginActivity
import com.baidu.newbridge.activity.login.activity.VerifyCodeActivity
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.newbridge.view.verifyedittext.PhoneCode
import com.baidu.sapi2.SapiAccountManager
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Login with a phone number and an SMS code, from a tab that needs it, through the passport
 * stand-in; the privacy agreement must be agreed first.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * The main screen, built fresh for every test; openLogin taps its tab bar and the login result
     * is finally delivered back to it.
     */
    private lateinit var main: MainFastActivity
    /**
     * Maps a phone number to the last code the sender produced for it, so a later code for the
     * same number replaces the earlier one; tests clear it to check that a step sent nothing new.
     */
    private val sent = HashMap<String, String>()

    @Before
    fun setUp() {
        AppTestSupport.backend()
        // Starting logged out is what makes the messages tab ask for login instead of opening.
        AccountManager.getInstance().logout()
        // The countdown starts from 60 and its cached "downTime" entry is cancelled, so a
        // countdown left running by an earlier test can't carry over; resendWaitsForTheCountdown
        // expects its first shown value to be 59s.
        VerifyCodeActivity.downTime = 60
        CacheManager.getInstance().cancel("downTime")
        // Code delivery goes into sent instead of out as an SMS, which lets the tests type the
        // real code.
        SapiAccountManager.getInstance().accountService.setSmsSender { phone, code -> sent[phone] = code }
        // setup() takes the activity through create, start and resume, so its views and tab bar
        // exist when tests click them.
        main = Robolectric.buildActivity(MainFastActivity::class.java).setup().get()
    }

    /** The login page a logged-out tap on the messages tab opens, with its request code. */
    private fun openLogin(): Pair<OtherPhoneLoginActivity, Int> {
        // Both `!!` fail the test at once if the tab bar has no messages item or the item has no
        // view.
        main.findViewById<MainBottomTabView>(R.id.mainBottomTabView)
            .findTabItem(MainFastActivity.TAB_MSG)!!.getItemView()!!.performClick()
        // Reading nextStartedActivityForResult consumes the recorded start; its request code is
        // returned so the final result can be delivered to main under the code main used.
        val next = shadowOf(main).nextStartedActivityForResult
        return Robolectric.buildActivity(OtherPhoneLoginActivity::class.java, next.intent).setup().get() to next.requestCode
    }

    /**
     * Types the phone, taps the agreement checkbox when tick is true, then taps the button that
     * asks for a code. tick = false either leaves the box unticked on purpose or is used on a page
     * whose box is already ticked, so it is not tapped a second time.
     */
    private fun requestCode(page: OtherPhoneLoginActivity, phone: String, tick: Boolean = true) {
        page.findViewById<EditText>(R.id.phoneEdt).setText(phone)
        if (tick) {
            page.findViewById<View>(R.id.checkIv).performClick()
        }
        page.findViewById<View>(R.id.loginTv).performClick()
        // Runs queued work before callers look at the page, whose response to the tap may be
        // posted rather than immediate.
        AppTestSupport.settle(0)
    }

    private fun deliver(page: Activity, to: ComponentActivity, requestCode: Int) {
        // Feeds the child's recorded result code and intent into the parent's
        // ActivityResultRegistry under the parent's request code, which runs the callback the
        // parent registered; if no callback is registered under that code, nothing runs.
        to.activityResultRegistry.dispatchResult(requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    @Test
    fun phoneAndCodeSignInThenTheTabOpens() {
        val (login, loginCode) = openLogin()
        // A valid mobile number with the box ticked, so the tap sends a code and starts the verify
        // page for a result.
        requestCode(login, "13800138000")
        val next = shadowOf(login).nextStartedActivityForResult
        val verify = Robolectric.buildActivity(VerifyCodeActivity::class.java, next.intent).setup().get()
        assertEquals("验证码已发送至手机：13800138000", verify.findViewById<TextView>(R.id.phoneNumTv).text.toString())
        // Setting the whole code into the PhoneCode's edit text is enough to submit it; no button
        // is tapped.
        verify.findViewById<PhoneCode>(R.id.phoneCodeView).editText.setText(sent["13800138000"])
        AppTestSupport.settle(0)
        assertTrue(AccountManager.getInstance().isLogin())
        // The display name is the phone number with its middle four digits masked: 13800138000
        // becomes 138****8000.
        assertEquals("138****8000", AccountManager.getInstance().getDisplayName())
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)
        // Verify's OK result makes the login page finish; the login page's result, delivered to
        // main, switches main to the messages tab that first asked for login.
        deliver(verify, login, next.requestCode)
        assertTrue(login.isFinishing)
        deliver(login, main, loginCode)
        assertEquals(MainFastActivity.TAB_MSG, main.getTabManager().getCurrentTab())

        // a new number is a new account: the mine tab shows its own, empty profile
        main.findViewById<MainBottomTabView>(R.id.mainBottomTabView).findTabItem(MainFastActivity.TAB_MINE)!!.getItemView()!!.performClick()
        // The mine fragment's root view; requireView throws if the fragment has no view yet.
        val mine = main.getTabManager().getCurrentFragment()!!.requireView()
        val profile = listOf("138****8000", "ID：" + AccountManager.getInstance().getUid(), "还没有作品，快去创作吧~")
        // Polled because the profile loads asynchronously; containsAll passes however the texts
        // are ordered on screen.
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(mine).containsAll(profile) })
        // The follow and fan counts are looked up from main, which hosts the fragment's views.
        assertEquals(listOf("0", "0"), listOf(R.id.followNumsTv, R.id.fansNumsTv).map { main.findViewById<TextView>(it).text.toString() })
    }

    /** Unticked, the agreement is asked for: declining sends nothing, agreeing ticks it and goes on. */
    @Test
    fun agreementMustBeAgreed() {
        val (login, _) = openLogin()
        // Left unticked, the tap shows the agreement dialog instead of requesting a code.
        requestCode(login, "13800138001", tick = false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.confirm_negative).performClick()
        AppTestSupport.settle(0)
        // Declining must not reach the sender or start the verify page, and the user stays logged
        // out.
        assertTrue(sent.isEmpty())
        assertNull(shadowOf(login).nextStartedActivityForResult)
        assertFalse(AccountManager.getInstance().isLogin())

        // A second tap on the unchanged page asks again; agreeing ticks the box itself and carries
        // on with the request, with no further tap.
        login.findViewById<View>(R.id.loginTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_positive).performClick()
        AppTestSupport.settle(0)
        assertTrue(login.findViewById<View>(R.id.checkIv).isSelected)
        assertTrue(sent.containsKey("13800138001"))
        assertEquals(VerifyCodeActivity::class.java.name, shadowOf(login).nextStartedActivityForResult.intent.component!!.className)
    }

    /** A number that is no mobile number and a second ask within a minute are told under the field. */
    @Test
    fun refusedCodeRequests() {
        val (login, _) = openLogin()
        // Too short for a mobile number, so the error appears under the field and no verify page
        // starts.
        requestCode(login, "12345")
        val tip = login.findViewById<TextView>(R.id.errorTipTv)
        assertEquals("手机号错误，请重新输入", tip.text.toString())
        assertTrue(tip.isShown)
        assertNull(shadowOf(login).nextStartedActivityForResult)

        // Asking the passport service directly for this number, with a callback that ignores every
        // outcome, means the page's own ask a moment later falls within the minute and is refused.
        SapiAccountManager.getInstance().accountService.getDynamicPwd(NoCallback, "13800138002")
        login.findViewById<EditText>(R.id.phoneEdt).setText("13800138002")
        login.findViewById<View>(R.id.loginTv).performClick()
        AppTestSupport.settle(0)
        assertEquals("验证码发送太频繁，请稍后重试", tip.text.toString())
        assertNull(shadowOf(login).nextStartedActivityForResult)
    }

    /** A wrong code is told under the boxes, which empty for another try; no one is signed in. */
    @Test
    fun wrongCodeIsRefused() {
        val (login, _) = openLogin()
        requestCode(login, "13800138003")
        val verify = Robolectric.buildActivity(VerifyCodeActivity::class.java, shadowOf(login).nextStartedActivityForResult.intent).setup().get()
        // Chooses a code that can't equal the one sent: 000000, or 111111 if 000000 happens to be
        // the real code.
        val wrong = if (sent["13800138003"] == "000000") "111111" else "000000"
        val code = verify.findViewById<PhoneCode>(R.id.phoneCodeView)
        code.editText.setText(wrong)
        AppTestSupport.settle(0)
        assertEquals("验证码有误，请重新输入", verify.findViewById<TextView>(R.id.errorTipTv).text.toString())
        // The boxes are emptied and the page stays open, so the same page can take the correct
        // code next.
        assertEquals("", code.phoneCode)
        assertFalse(AccountManager.getInstance().isLogin())
        assertFalse(verify.isFinishing)
        code.editText.setText(sent["13800138003"])
        AppTestSupport.settle(0)
        assertTrue(AccountManager.getInstance().isLogin())
    }

    /**
     * The verify page counts down from 60 s before a resend; going back to the login page meanwhile
     * opens the verify page again without a new code.
     */
    @Test
    fun resendWaitsForTheCountdown() {
        val (login, _) = openLogin()
        requestCode(login, "13800138004")
        val verify = Robolectric.buildActivity(VerifyCodeActivity::class.java, shadowOf(login).nextStartedActivityForResult.intent).setup().get()
        val down = verify.findViewById<TextView>(R.id.downTimeTv)
        assertEquals("59s", down.text.toString())
        // Clearing sent means any code sent from here on would show up in it.
        sent.clear()
        // Asking again for the same number while the countdown runs opens the verify page again
        // without sending a code.
        login.findViewById<View>(R.id.loginTv).performClick()
        AppTestSupport.settle(0)
        assertTrue(sent.isEmpty())
        assertEquals(VerifyCodeActivity::class.java.name, shadowOf(login).nextStartedActivityForResult.intent.component!!.className)
        // A tap on the countdown while it is running sends nothing.
        down.performClick()
        assertTrue(sent.isEmpty())
        // each tick is posted a second after the last one ran, and every frame the main screen
        // draws meanwhile moves Robolectric's clock on, so the 59th tick may come a few ms late
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS)
        assertTrue(down.text.toString(), down.text.matches(Regex("[12]s")))
        // Two more seconds take the countdown past zero, and the text changes to the resend
        // prompt.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("重新发送", down.text.toString())
        // the passport still counts the minute from the first code, so it refuses and the countdown runs on
        down.performClick()
        AppTestSupport.settle(0)
        assertEquals("验证码发送太频繁，请稍后重试", ShadowToast.getTextOfLatestToast())
        // After the refusal the countdown shows 59s, so the prompt is not shown again until the
        // next minute passes.
        assertEquals("59s", down.text.toString())
    }

    /** Back from the verify page mid-countdown, a changed number gets its own code and signs in. */
    @Test
    fun anotherNumberGetsItsOwnCode() {
        val (login, _) = openLogin()
        requestCode(login, "13800138005")
        val first = Robolectric.buildActivity(VerifyCodeActivity::class.java, shadowOf(login).nextStartedActivityForResult.intent).setup()
        // Back press and then pause, stop and destroy tear the first verify page down the way the
        // system would, with its countdown still running.
        first.get().onBackPressed()
        first.pause().stop().destroy()
        // The box is still ticked from the first request, hence tick = false; the new number gets
        // its own code although the first number's countdown has not ended.
        requestCode(login, "13800138006", tick = false)
        assertTrue(sent.containsKey("13800138006"))
        val verify = Robolectric.buildActivity(VerifyCodeActivity::class.java, shadowOf(login).nextStartedActivityForResult.intent).setup().get()
        assertEquals("验证码已发送至手机：13800138006", verify.findViewById<TextView>(R.id.phoneNumTv).text.toString())
        verify.findViewById<PhoneCode>(R.id.phoneCodeView).editText.setText(sent["13800138006"])
        AppTestSupport.settle(0)
        assertTrue(AccountManager.getInstance().isLogin())
    }

    /**
     * A GetDynamicPwdCallback that ignores every outcome, for calls where only their effect on the
     * passport service matters.
     */
    private object NoCallback : com.baidu.sapi2.callback.GetDynamicPwdCallback {
        override fun onStart() {}
        override fun onFinish() {}
        override fun onSuccess(result: com.baidu.sapi2.result.GetDynamicPwdResult?) {}
        override fun onFailure(result: com.baidu.sapi2.result.GetDynamicPwdResult?) {}
        override fun onCaptchaRequired(result: com.baidu.sapi2.result.GetDynamicPwdResult?) {}
    }
}
