/*
 * Drives a hold-to-talk recorder from touch events. A down starts RecordManager and a one-second
 * countdown tick on the main handler, a move toggles cancel mode by how far the finger has risen,
 * and an up or a cancel ends the recording through finishRecording. A kept recording is stopped
 * and handed to VoiceRecognizer, and its text goes out through the bound ScriptView. The recording
 * flag, cancelMode and startTime are shared by the touch path, the tick and release, and each exit
 * clears the flag and removes the tick first.
 */
package com.baidu.newbridge.modules.main.main.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.RecordManager
import com.baidu.newbridge.SendCallback
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.voice.asr.VoiceRecognizer
import com.baidu.yuexia.R

/**
 * The hold-to-talk panel of the input bar. Holding it records; releasing sends what was
 * recognised as a text of the bound script page; sliding up before releasing cancels. A press
 * shorter than MIN_MILLIS is dropped, and recording stops by itself after MAX_SECONDS.
 */
class ScriptSpeckView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * arouseType says how recording was started ("press" on the panel, "longpress_input" from the
     * collapsed input text).
     */
    interface OnSpeckListener {
        fun onSpeckStart(arouseType: String)
        fun onSpeckResult(text: String?)
        fun onSpeckEnd()
        fun onSpeckCancel()
    }

    /**
     * Told each second while recording how many seconds are left.
     */
    interface OnSpeckDownTimeListener {
        fun onSpeckDownTime(remainSeconds: Int)
    }

    private val speckTv: TextView
    private val mainHandler = Handler(Looper.getMainLooper())
    private val recognizer = VoiceRecognizer()
    private var scriptView: ScriptView? = null
    private var scriptInputView: ScriptInputView? = null
    private var onSpeckListener: OnSpeckListener? = null
    private var onSpeckDownTimeListener: OnSpeckDownTimeListener? = null
    /**
     * True from a successful recorder start until finishRecording or release. It blocks a second
     * start and lets moves, ups and ticks act only on a live recording.
     */
    private var recording = false
    /**
     * Set while the finger is above the cancel line, and read on ACTION_UP to choose between
     * cancel and send.
     */
    private var cancelMode = false
    /**
     * Raw screen Y of the press, the baseline for measuring the upward slide.
     */
    private var downRawY = 0f
    private var startTime = 0L
    private var bgColor = Color.parseColor("#33FFFFFF")

    private val tick = object : Runnable {
        override fun run() {
            // Stops the chain if a tick still runs after the recording has ended.
            if (!recording) {
                return
            }
            val elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000
            // Works in whole seconds. The first run, about 1 s after start, gives elapsed 1 and
            // remain 59. At 60 s or more remain is 0 or below, and the recording ends and goes on
            // to recognition rather than being cancelled.
            val remain = (MAX_SECONDS - elapsed).toInt()
            onSpeckDownTimeListener?.onSpeckDownTime(remain)
            if (remain <= 0) {
                finishRecording(false)
            } else {
                mainHandler.postDelayed(this, 1000)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_script_speck, this, true)
        speckTv = findViewById(R.id.speckTv)
        showIdle()
    }

    fun setScriptView(scriptView: ScriptView?) {
        this.scriptView = scriptView
    }

    fun setScriptInputView(scriptInputView: ScriptInputView) {
        this.scriptInputView = scriptInputView
    }

    fun setOnSpeckListener(listener: OnSpeckListener?) {
        onSpeckListener = listener
    }

    fun setOnSpeckDownTimeListener(listener: OnSpeckDownTimeListener?) {
        onSpeckDownTimeListener = listener
    }

    /**
     * The panel takes the chapter's colour ("#RRGGBB"); other values keep the current one.
     */
    fun setBgColor(color: String?) {
        if (!TextUtils.isEmpty(color) && color!!.startsWith("#") && color.length == 7) {
            // For "#FF8800" this parses "#66FF8800", the same RGB with the 66 alpha byte in front.
            // Null, empty, a value without "#" or one not 7 characters long leaves bgColor
            // unchanged.
            bgColor = Color.parseColor("#66" + color.substring(1))
        }
        // Runs on every call, so the background is rebuilt even when the colour was rejected.
        applyBackground()
    }

    /**
     * Stops and drops a recording in progress.
     */
    fun release() {
        // Acts only on a live recording. Once finishRecording has cleared the flag, a recognition
        // already started still delivers its result.
        if (recording) {
            recording = false
            mainHandler.removeCallbacks(tick)
            RecordManager.getInstance().cancel()
            onSpeckListener?.onSpeckCancel()
            onSpeckListener?.onSpeckEnd()
        }
        showIdle()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouchSpeck(event, "press")
        return true
    }

    /**
     * Handles a press on the panel, or one forwarded from the input bar (raw screen
     * coordinates are read, so either works).
     */
    fun onTouchSpeck(event: MotionEvent, arouseType: String) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startRecording(event.rawY, arouseType)
            MotionEvent.ACTION_MOVE -> if (recording) {
                // Compares the upward slide with the dp threshold converted to pixels. For
                // example, if that gives 180 px, rising from rawY 1500 to 1300 (200 px) enters
                // cancel mode, and sliding back below the line clears it.
                val cancel = downRawY - event.rawY > DensityUtil2.dp2px(CANCEL_DISTANCE_DP)
                if (cancel != cancelMode) {
                    cancelMode = cancel
                    speckTv.text = if (cancel) "松开手指，取消发送" else "松开发送，上滑取消"
                }
            }
            MotionEvent.ACTION_UP -> if (recording) finishRecording(cancelMode)
            // A gesture taken away by the system always counts as cancelled, whatever cancelMode
            // says.
            MotionEvent.ACTION_CANCEL -> if (recording) finishRecording(true)
        }
    }

    private fun startRecording(rawY: Float, arouseType: String) {
        if (recording) {
            return
        }
        // Sending must be allowed now (the other side is not speaking).
        if (scriptInputView?.checkDisInputVisible(true) == false) {
            // Only an explicit false stops here; with no input view bound, the null result lets
            // recording go on.
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            (context as? Activity)?.let {
                // The request is made only from an Activity context. Either way this press ends,
                // so the user must press again after granting.
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD)
            }
            ToastUtil.showToast("请允许使用麦克风后再试")
            return
        }
        if (!RecordManager.getInstance().start(null)) {
            ToastUtil.showToast("麦克风不可用，请稍后重试")
            return
        }
        recording = true
        cancelMode = false
        downRawY = rawY
        startTime = SystemClock.elapsedRealtime()
        speckTv.text = "松开发送，上滑取消"
        mainHandler.postDelayed(tick, 1000)
        onSpeckListener?.onSpeckStart(arouseType)
    }

    private fun finishRecording(cancel: Boolean) {
        // Cleared and unscheduled first, so a pending tick can't call finishRecording a second
        // time.
        recording = false
        mainHandler.removeCallbacks(tick)
        val manager = RecordManager.getInstance()
        val duration = SystemClock.elapsedRealtime() - startTime
        if (cancel) {
            manager.cancel()
            showIdle()
            onSpeckListener?.onSpeckCancel()
            onSpeckListener?.onSpeckEnd()
            return
        }
        // For example, a 300 ms press is below the 500 ms minimum: the audio is cancelled and
        // listeners see cancel, then end, with no recognition.
        if (duration < MIN_MILLIS) {
            manager.cancel()
            showIdle()
            ToastUtil.showToast("说话时间太短")
            onSpeckListener?.onSpeckCancel()
            onSpeckListener?.onSpeckEnd()
            return
        }
        // Samples are taken only at this point, and the sample rate passed along comes from the
        // same manager.
        val pcm = manager.stop()
        speckTv.text = "识别中..."
        recognizer.recognize(pcm, manager.getSampleRate(), object : VoiceRecognizer.RecognizeListener {
            override fun onResult(text: String?) {
                showIdle()
                // The result is reported before the end callback even when empty, and only
                // non-empty text is sent.
                onSpeckListener?.onSpeckResult(text)
                onSpeckListener?.onSpeckEnd()
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast("没有听清，请再说一次")
                } else {
                    send(text!!)
                }
            }

            override fun onError(code: Int, message: String?) {
                showIdle()
                onSpeckListener?.onSpeckResult(null)
                onSpeckListener?.onSpeckEnd()
                ToastUtil.showToast("识别失败，请重试")
            }
        })
    }

    private fun send(text: String) {
        val page = scriptView ?: return
        page.sendText(text, object : SendCallback {
            // isSuccess and data are not read, so the input-state update below runs on every
            // outcome.
            override fun onResult(isSuccess: Boolean, data: String?) {
                // The input stays off until the reply has been shown, as after a typed text.
                scriptInputView?.updateInputState(false, null)
            }
        })
    }

    private fun showIdle() {
        speckTv.text = "按住 说话"
        applyBackground()
    }

    private fun applyBackground() {
        val drawable = GradientDrawable()
        drawable.cornerRadius = DensityUtil2.dp2px(22f).toFloat()
        drawable.setColor(bgColor)
        background = drawable
    }

    companion object {
        const val MIN_MILLIS = 500L
        const val MAX_SECONDS = 60L
        const val REQUEST_RECORD = 1001
        /**
         * Upward slide, in dp, past which a release cancels instead of sending.
         */
        private const val CANCEL_DISTANCE_DP = 60f
    }
}
