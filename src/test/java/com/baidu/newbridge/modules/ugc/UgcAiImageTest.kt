/*
 * Walks the AI-image flow between the character creation page and the AI image page against the
 * test backend. The tests read the backend's recorded State lists of tasks and drafts to see what
 * the app sent. UgcFlow opens pages by route, clicks, polls with until, and hands a finished
 * page's result back to the page that opened it. AiImageManager.aiImages holds the pictures that
 * the creation page lists. In these tests, state 2 means finished, 1 means failed and 0 means
 * asked for again. A network failure is simulated by pointing the yuexia.baseUrl property at an
 * unreachable port and restoring it in a finally block.
 */
package com.baidu.newbridge.modules.ugc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.modules.ugc.ai.view.AiPicView
import com.baidu.newbridge.modules.ugc.create.view.UGCInputView
import com.baidu.yuexia.AppTestSupport.shownTexts
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * AI images of a character: the image page opened from the creation page, its tasks polled and
 * the pictures shown back on the creation page; the description, task and upload failures.
 */
@RunWith(RobolectricTestRunner::class)
class UgcAiImageTest {

    @Before
    fun setUp() = UgcFlow.setUp()

    @After
    fun tearDown() = UgcFlow.tearDown()

    /** The creation page and the image page it opened, with the styles loaded. */
    private fun imagePage(name: String): Triple<Activity, Intent, Activity> {
        val create = UgcFlow.open("ugc")
        create.findViewById<UGCInputView>(R.id.createNameInput).setText(name)
        UgcFlow.click(create.findViewById(R.id.createAiImageTv))
        val (intent, ai) = UgcFlow.launched(create)
        assertTrue(UgcFlow.until { ai.findViewById<View>(R.id.rlBottom).visibility == View.VISIBLE })
        return Triple(create, intent, ai)
    }

    /**
     * A commit must finish the image page with result code 1. That result is then returned to the
     * creation page, which starts showing the new tasks.
     */
    private fun commitAndReturn(create: Activity, intent: Intent, ai: Activity) {
        UgcFlow.click(ai.findViewById(R.id.rlCommit))
        assertTrue(UgcFlow.until { ai.isFinishing })
        assertEquals(1, shadowOf(ai).resultCode)
        UgcFlow.returnResult(create, intent, ai)
    }

    @Test
    fun imageTaskIsCreatedPolledAndShown() {
        val (create, intent, ai) = imagePage("白衣剑客")
        assertEquals(listOf("国风水墨", "日系动漫", "赛博朋克"), shownTexts(ai.findViewById(R.id.rvDrawStyle)))
        // AI help-write makes the description from the creation page's name
        UgcFlow.click(ai.findViewById(R.id.linAiWrite))
        val description = ai.findViewById<UGCInputView>(R.id.etMain)
        // The help-write reply arrives asynchronously, so the test polls until the description
        // starts with the name followed by "的形象".
        assertTrue(UgcFlow.until { description.inputContentString.startsWith("白衣剑客的形象") })

        commitAndReturn(create, intent, ai)
        val tasks = State.list("ugcTasks")
        // One commit creates four tasks, and the first task carries the description as its prompt.
        assertEquals(4, tasks.size())
        assertEquals(description.inputContentString, tasks[0].asJsonObject.get("prompt").asString)
        val list = create.findViewById<AiPicView>(R.id.createAiPicView)
        val generating = shownTexts(list)
        // Right after the return, every label in the picture list starts with "生成中" while the
        // tasks run.
        assertTrue(generating.isNotEmpty() && generating.all { it.startsWith("生成中") })

        assertTrue(UgcFlow.until { AiImageManager.aiImages!!.all { it.state == 2 } })
        // Once every picture has finished, the list shows no labels at all.
        assertTrue(UgcFlow.until { shownTexts(list).isEmpty() })
        val images = AiImageManager.aiImages!!
        assertEquals(4, images.map { it.bg_image }.toSet().size)
        // the checked picture becomes the character's image
        val rv = list.findViewById<RecyclerView>(R.id.rvAIGeneratePic)
        // Clicking the second picture marks it checked. Saving the draft must then send that
        // picture's avatar and bg_image.
        UgcFlow.click(rv.findViewHolderForAdapterPosition(1)!!.itemView)
        assertTrue(images[1].isChecked)
        UgcFlow.click(create.findViewById(R.id.createSaveDraftTv))
        assertTrue(UgcFlow.until { State.list("ugcDrafts").size() == 2 })
        val draft = State.list("ugcDrafts")[1].asJsonObject
        assertEquals(images[1].avatar, draft.get("avatar").asString)
        assertEquals(images[1].bg_image, draft.get("bg_image").asString)
    }

    @Test
    fun emptyDescriptionIsRefused() {
        val ai = UgcFlow.open("ugc", "aiImage")
        assertTrue(UgcFlow.until { ai.findViewById<View>(R.id.rlBottom).visibility == View.VISIBLE })
        UgcFlow.click(ai.findViewById(R.id.rlCommit))
        assertTrue(UgcFlow.toasted("请完成形象描述填写"))
        // The wait always runs its full length, so a late finish or task would have time to appear
        // before the checks.
        UgcFlow.until(2000) { false }
        assertFalse(ai.isFinishing)
        assertEquals(0, State.list("ugcTasks").size())
    }

    @Test
    fun failedTasksOfferRetryAndFreeTheBatch() {
        val (create, intent, ai) = imagePage("剑客")
        // With this description, all four tasks end failed (state 1) on this backend.
        ai.findViewById<UGCInputView>(R.id.etMain).setText("满身血腥的剑客")
        commitAndReturn(create, intent, ai)
        val list = create.findViewById<AiPicView>(R.id.createAiPicView)
        assertTrue(UgcFlow.until { AiImageManager.aiImages!!.all { it.state == 1 } })
        assertTrue(UgcFlow.until { shownTexts(list).let { it.isNotEmpty() && it.all { t -> t.startsWith("生成失败") } } })
        // a failed picture is asked for again on its own
        val rv = list.findViewById<RecyclerView>(R.id.rvAIGeneratePic)
        UgcFlow.click(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        // Clicking a failed picture asks for it alone: one new task, the fifth.
        assertTrue(UgcFlow.until { State.list("ugcTasks").size() == 5 })
        val retried = State.list("ugcTasks")[4].asJsonObject.get("task_id").asString
        assertTrue(UgcFlow.until { AiImageManager.aiImages!![0].taskId == retried })
        // The retried picture takes the new task id and goes back to state 0.
        assertEquals(0, AiImageManager.aiImages!![0].state)
        // the failed batch no longer holds the slot: generating again starts a new one
        rv.scrollToPosition(4)
        UgcFlow.until(300) { false }
        UgcFlow.click(rv.findViewHolderForAdapterPosition(4)!!.itemView)
        // Clicking position 4 asks for a new batch of four, taking the task count from 5 to 9.
        assertTrue(UgcFlow.until { State.list("ugcTasks").size() == 9 })
    }

    @Test
    fun failedSecondBatchLeavesTheEarlierImages() {
        val (create, intent, ai) = imagePage("白衣剑客")
        ai.findViewById<UGCInputView>(R.id.etMain).setText("白衣剑客立于雪中")
        commitAndReturn(create, intent, ai)
        assertTrue(UgcFlow.until { AiImageManager.aiImages!!.all { it.state == 2 } })
        val rv = create.findViewById<AiPicView>(R.id.createAiPicView).findViewById<RecyclerView>(R.id.rvAIGeneratePic)
        rv.scrollToPosition(4)
        UgcFlow.until(300) { false }
        // the server can't be reached for the second batch
        val baseUrl = System.getProperty("yuexia.baseUrl")
        // Port 1 on the loopback address refuses connections, so every request in the second batch
        // fails.
        System.setProperty("yuexia.baseUrl", "http://127.0.0.1:1")
        try {
            UgcFlow.click(rv.findViewHolderForAdapterPosition(4)!!.itemView)
            assertTrue(UgcFlow.until { AiImageManager.aiImages!!.count { it.state == 1 } == 4 })
        } finally {
            System.setProperty("yuexia.baseUrl", baseUrl)
        }
        val images = AiImageManager.aiImages!!
        // The failed second batch adds four failed entries after the four finished ones. The
        // earlier pictures keep their state and their images.
        assertEquals(listOf(2, 2, 2, 2, 1, 1, 1, 1), images.map { it.state })
        assertTrue(images.take(4).none { it.bg_image.isNullOrEmpty() })
    }

    @Test
    fun referenceImageUploadFailureAndSuccess() {
        val ai = UgcFlow.open("ugc", "aiImage")
        assertTrue(UgcFlow.until { ai.findViewById<View>(R.id.rlBottom).visibility == View.VISIBLE })
        // A 40 by 30 PNG written to a temporary file stands as the picture picked from the
        // gallery.
        val file = File.createTempFile("refer", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        val picked = Intent().setData(Uri.fromFile(file))
        val added = ai.findViewById<View>(R.id.clAddedImg)

        val baseUrl = System.getProperty("yuexia.baseUrl")
        System.setProperty("yuexia.baseUrl", "http://127.0.0.1:1")
        try {
            UgcFlow.click(ai.findViewById(R.id.cvImage))
            // The picked file is fed back as the result of the picker that the click started.
            shadowOf(ai).receiveResult(shadowOf(ai).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
            assertTrue(UgcFlow.until { UgcFlow.toasted("服务异常") })
        } finally {
            System.setProperty("yuexia.baseUrl", baseUrl)
        }
        assertEquals(View.GONE, added.visibility)
        // After the failed upload, the added-image area stays hidden and no URL is stored in the
        // reference view's tag.
        assertEquals(null, ai.findViewById<View>(R.id.ivRefer).tag)

        UgcFlow.click(ai.findViewById(R.id.cvImage))
        shadowOf(ai).receiveResult(shadowOf(ai).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        assertTrue(UgcFlow.until { added.visibility == View.VISIBLE })
        // After a successful upload, the reference view's tag holds the uploaded URL.
        val url = ai.findViewById<View>(R.id.ivRefer).tag as String
        // the reference image stands in for a description
        UgcFlow.click(ai.findViewById(R.id.rlCommit))
        assertTrue(UgcFlow.until { State.list("ugcTasks").size() == 4 })
        // The commit goes through with no description, and each task sends the uploaded URL as
        // bos_img.
        assertEquals(url, State.list("ugcTasks")[0].asJsonObject.get("bos_img").asString)
        assertNotNull(ai.findViewById<TextView>(R.id.tvCommit).text)
    }
}
