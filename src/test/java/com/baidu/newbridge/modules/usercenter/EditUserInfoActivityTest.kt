/*
 * Drives the profile editor end to end against the test backend, with seed user 10001 signed in.
 * Each test opens the editor through its route and waits for the loaded name. It then edits a
 * field and checks both the screen and the stored user record. Name edits go through a child name
 * page whose result is handed back by hand, and avatar edits go through the gallery answer and
 * crop page from UserCenterTestSupport. A selected save button means there is something to save,
 * and a finishing activity means the save went through.
 */
package com.baidu.newbridge.modules.usercenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.newbridge.ApiConfig
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.usercenter.activity.EditUserInfoActivity
import com.baidu.newbridge.modules.usercenter.activity.EditUserNameActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditUserInfoActivityTest {

    @Before
    fun setUp() {
        // start resets the backend and signs the seed user in, so every test begins from the same
        // stored record.
        UserCenterTestSupport.start()
    }

    private fun openEditor(): EditUserInfoActivity {
        val request = RouteRequest("userCenter")
        request.addParams("INTENT_CHECK_EDIT", false)
        val activity = UserCenterTestSupport.open<EditUserInfoActivity>(request)
        // The profile loads asynchronously, so waiting for the seed name in tvName makes sure the
        // fetched data is on screen before anything is read or edited.
        assertTrue(AppTestSupport.waitUntil { text(activity, R.id.tvName) == "晚风" })
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * publicLayout is the save button; the tests read its isSelected flag as "changes pending".
     */
    private fun saveButton(activity: Activity) = activity.findViewById<View>(R.id.publicLayout)

    /** Opens the name page from the name row, types [name] and hands the page's result back. */
    private fun editName(activity: EditUserInfoActivity, name: String) {
        activity.findViewById<View>(R.id.clName).performClick()
        // Robolectric only records the start, and the recorded intent is used twice. It builds the
        // name page with the editor's extras, and it later routes the result back under the
        // matching request code.
        val started = shadowOf(activity).nextStartedActivityForResult
        val page = Robolectric.buildActivity(EditUserNameActivity::class.java, started.intent).setup().get()
        // The name page must open prefilled with the name the editor currently shows.
        assertEquals(text(activity, R.id.tvName), page.findViewById<EditText>(R.id.etName).text.toString())
        page.findViewById<EditText>(R.id.etName).setText(name)
        page.findViewById<View>(R.id.tvDone).performClick()
        // Delivers the page's result code and intent as Android would, and settle gives the editor
        // time to update the row and the save button.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        AppTestSupport.settle(100)
    }

    @Test
    fun editedNameIsSaved() {
        val activity = openEditor()
        // The loaded id, gender and both tag labels must all be visible somewhere on the screen.
        assertTrue(AppTestSupport.shownTexts(activity.window.decorView).containsAll(listOf("10001", "男", "悬疑", "古风")))
        // nothing changed yet: nothing to save
        assertFalse(saveButton(activity).isSelected)

        editName(activity, "晚风与海")
        assertEquals("晚风与海", text(activity, R.id.tvName))
        assertTrue(saveButton(activity).isSelected)
        saveButton(activity).performClick()

        // Saving is asynchronous, so the test waits for the editor to finish before it reads the
        // toast and the stored record.
        assertTrue(AppTestSupport.waitUntil { activity.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val user = State.find("users", "yid", 10001)!!
        assertEquals("晚风与海", user.get("name").asString)
        // A name-only save must leave the stored tags as the ids 1 and 3.
        assertEquals("[1,3]", user.get("tags").toString())
    }

    @Test
    fun emptyOrSensitiveNameIsNotSaved() {
        val activity = openEditor()
        // a blank name leaves save off, and a tap sends nothing
        editName(activity, "   ")
        assertFalse(saveButton(activity).isSelected)
        saveButton(activity).performClick()
        // settle gives any request time to run, so a still-open editor shows that nothing was
        // sent.
        AppTestSupport.settle(300)
        assertFalse(activity.isFinishing)

        // the check refuses a name holding a sensitive word: the page stays with the row marked
        editName(activity, "官方晚风")
        // The background is captured before the tap, so a different background afterwards shows
        // the row was marked.
        val background = activity.findViewById<View>(R.id.clName).background
        saveButton(activity).performClick()
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "内容涉及敏感信息，请修改后重试" })
        assertFalse(activity.isFinishing)
        assertNotEquals(background, activity.findViewById<View>(R.id.clName).background)
        // The refused save leaves the stored name at the seed value.
        assertEquals("晚风", State.find("users", "yid", 10001)!!.get("name").asString)
    }

    @Test
    fun croppedAvatarIsUploadedAndSaved() {
        val activity = openEditor()
        activity.findViewById<View>(R.id.ivHead).performClick()
        UserCenterTestSupport.answerPicker(activity)
        UserCenterTestSupport.crop(activity)

        // After crop, the backend must hold exactly one upload, and it must be flagged as an
        // avatar.
        val uploads = State.list("uploads")
        assertEquals(1, uploads.size())
        assertTrue(uploads[0].asJsonObject.get("avatar").asBoolean)
        val uploaded = "/capi/v1/file/" + uploads[0].asJsonObject.get("id").asString
        // The head view's tag holds a full URL, so only its ending is compared with the file path
        // built from the upload id.
        assertTrue(activity.findViewById<View>(R.id.ivHead).tag.toString().endsWith(uploaded))
        assertTrue(saveButton(activity).isSelected)
        saveButton(activity).performClick()

        assertTrue(AppTestSupport.waitUntil { activity.isFinishing })
        assertEquals(uploaded, State.find("users", "yid", 10001)!!.get("avatar").asString)
        // the stand-in counts the change against the limit
        assertEquals(1, State.find("users", "yid", 10001)!!.getAsJsonArray("avatarChanges").size())
    }

    @Test
    fun failedUploadKeepsTheAvatar() {
        val activity = openEditor()
        val before = activity.findViewById<View>(R.id.ivHead).tag
        activity.findViewById<View>(R.id.ivHead).performClick()
        UserCenterTestSupport.answerPicker(activity)
        // the upload finds no server: the crop page closes without a result
        val url = System.getProperty(ApiConfig.BASE_URL_PROPERTY)
        // The base URL points at a local port where nothing answers, so the upload fails. The
        // finally block restores the earlier value so later tests reach the backend again.
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, "http://127.0.0.1:9")
        val crop = try {
            UserCenterTestSupport.crop(activity)
        } finally {
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, url)
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).resultCode)
        assertNull(shadowOf(crop).resultIntent)
        // On a canceled crop result the head tag stays the same, and save stays off.
        assertEquals(before, activity.findViewById<View>(R.id.ivHead).tag)
        assertFalse(saveButton(activity).isSelected)
    }

    @Test
    fun avatarLimitStopsThePicker() {
        State.write {
            // Three change times one hour back, in seconds, fill the user's list. With now =
            // 1_000_000, each entry is 996_400, which falls inside the window the editor checks.
            val now = System.currentTimeMillis() / 1000
            val changes = com.google.gson.JsonArray()
            repeat(3) { changes.add(now - 3600) }
            State.find("users", "yid", 10001)!!.add("avatarChanges", changes)
        }
        val activity = openEditor()
        assertTrue(text(activity, R.id.tvHint).startsWith("头像修改次数已达到上限"))
        activity.findViewById<View>(R.id.ivHead).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("头像修改次数已达到上限"))
        // The safe-call chain lets "nothing started at all" pass as well as "something other than
        // the gallery started".
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult?.intent?.action)
    }
}
