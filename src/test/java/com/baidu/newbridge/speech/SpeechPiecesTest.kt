/*
 * Exercises three speech SDK pieces under Robolectric: the recognition service as the app manifest
 * declares it, the ordering rules of the ASR multi-process result manager, and the long
 * connection's byte, gzip and config helpers. The ASR manager is a process-wide singleton fetched
 * once. setUp clears its results before every test. The removed-sn test shows that this clearing
 * does not forget sns that were removed. The service and helper tests share no state.
 */
package com.baidu.newbridge.speech

import android.content.Intent
import com.baidu.speech.aidl.EventRecognitionService
import com.baidu.speech.asr.ASRMutiplyProcManager
import com.baidu.speech.dcs.connection.Util
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.zip.GZIPInputStream

/**
 * The speech SDK pieces in the build (job 46 and 47): the recognition service as the manifest
 * declares it, the ASR result ordering, and the long connection's helpers.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechPiecesTest {

    /**
     * A singleton, so results left by one test would reach the next without the clear in setUp.
     */
    private val asr = ASRMutiplyProcManager.getInstance()

    @Before
    fun setUp() {
        asr.clearASRMutiplyResults()
    }

    /** The manifest's service resolves, is private to the app, binds and hands out no binder. */
    @Test
    fun recognitionServiceBinds() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, EventRecognitionService::class.java)
        // resolveService finds the service only through its manifest entry, so a null here means
        // the declaration is missing.
        val info = app.packageManager.resolveService(intent, 0)
        assertNotNull(info)
        assertFalse(info!!.serviceInfo.exported)
        val controller = Robolectric.buildService(EventRecognitionService::class.java, intent).create().bind()
        // The bound service hands back no binder, so a client binding to it gets nothing to call.
        assertNull(controller.get().onBind(intent))
        controller.unbind().destroy()
    }

    /** A final result moves the sn index on; older packets, and further packets of a taken sn, are refused. */
    @Test
    fun asrResultsKeepTheirOrder() {
        // Traced returns: a partial result for s1 gives 1 and its final result gives 0. After that
        // final, s0 at index 0 is refused with -1.
        assertEquals(1, asr.addASRMutiplyResult("s1", 0, "{\"result_type\":\"partial_result\"}", 1, null, null, 0, 0))
        assertEquals(0, asr.addASRMutiplyResult("s1", 0, "{\"result_type\":\"final_result\",\"best\":\"hi\"}", 1, null, null, 0, 0))
        assertTrue(asr.getASRMutiplyResult("s1").mAsrData.contains("hi"))
        // The two-byte array with length 2 is stored as one TTS chunk on s2's entry.
        assertEquals(1, asr.addASRMutiplyResult("s2", 1, "{\"error\":3}", 1, null, byteArrayOf(1, 2), 0, 2))
        assertEquals(1, asr.getASRMutiplyResult("s2").mTtsData.size)
        assertEquals(-1, asr.addASRMutiplyResult("s0", 0, null, 0, null, null, 0, 0))

        // With arguments 1 and 1 only s1, whose final arrived, is handed out; s2 stays behind.
        val taken = asr.getASRMutiplyResultSn(1, 1)
        assertEquals(listOf("s1"), taken!!.map { it.mSn })
        assertEquals(-1, asr.needReturnASRMutiplyResult("s1", 0))
        assertEquals(-1, asr.addASRMutiplyResult("s1", 2, null, 0, null, null, 0, 0))
        // A take with first argument 2 finds nothing left to hand out.
        assertNull(asr.getASRMutiplyResultSn(2, 1))
    }

    /** A removed sn is refused even after the results are cleared, and counts as finished. */
    @Test
    fun removedSnStaysRefused() {
        assertEquals(1, asr.addASRMutiplyResult("gone", 0, null, 0, null, null, 0, 0))
        // An sn still tracked needs its finished callback.
        assertTrue(asr.needCallbackFinished("gone", 0))
        asr.removeASRMutiplyResult("gone")
        asr.clearASRMutiplyResults()
        // The refusal outlives clearResults, so removal is not undone by clearing the result list.
        assertEquals(-1, asr.addASRMutiplyResult("gone", 0, null, 0, null, null, 0, 0))
        assertFalse(asr.needCallbackFinished("gone", 0))
        // An sn never seen counts as needing the finished callback, yet bothFinished is still
        // false for it.
        assertTrue(asr.needCallbackFinished("fresh", 1))
        assertFalse(asr.bothFinished("fresh"))
    }

    /** Frame lengths go big-endian both ways; gzip text unpacks to the input; without DumiParams the defaults hold. */
    @Test
    fun longConnectionHelpers() {
        // 300 is 0x0000012C, so with the high byte first the four bytes are 0, 0, 1, 44.
        assertArrayEquals(byteArrayOf(0, 0, 1, 44), Util.intToByteArray(300))
        // -2 round-trips, so the sign bit survives the four-byte form.
        assertEquals(-2, Util.byteArrayToInt(Util.intToByteArray(-2)))
        val packed = Util.compress("hello hello hello")
        // compress returns the gzip bytes as an ISO-8859-1 string, one char per byte, so encoding
        // it back with that charset recovers the exact stream.
        assertEquals("hello hello hello", GZIPInputStream(packed.toByteArray(Charsets.ISO_8859_1).inputStream()).readBytes().decodeToString())
        // Empty input gives an empty string, not a gzip header.
        assertEquals("", Util.compress(""))
        assertEquals("", Util.getDcsLCUrl())
        assertEquals(443, Util.getDcsLCPort())
        assertEquals(1, Util.isDcsLCSSlSocket())
    }
}
