/*
 * Fragment that shows one image of a preview pager and turns touches on its page into calls on an
 * ImagePreviewListener. newInstance puts the position and the Serializable ImageItem into the
 * arguments and hands the listener over directly. onCreateView builds a full-screen FrameLayout
 * with a fitted ImageView, attaches the gesture handling to the root and starts the Glide load.
 * The drag state in downY and dragging is shared across the events of one gesture and reset on
 * every ACTION_DOWN.
 */
package com.baidu.crm.bigimage.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.baidu.newbridge.ImageItem
import com.baidu.newbridge.ImagePreviewListener
import com.bumptech.glide.Glide

/**
 * One page of the big-image preview: the image fitted to the screen (thumbnail first, then the
 * original). A tap closes, a long press is reported, and a vertical drag moves the image and fades
 * the host's background; released past a fifth of the height it closes, otherwise it springs back.
 */
class ImagePreviewFragment : Fragment() {
    /**
     * Held only in memory. A fragment the system recreates loses it, and onAttach then takes it
     * from the host if the host implements the interface.
     */
    private var listener: ImagePreviewListener? = null
    private var imageView: ImageView? = null
    private var dragging = false
    private var downY = 0f

    companion object {
        private const val ARG_POSITION = "position"
        private const val ARG_ITEM = "item"

        @JvmStatic
        fun newInstance(listener: ImagePreviewListener, position: Int, item: ImageItem): ImagePreviewFragment {
            val fragment = ImagePreviewFragment()
            // The listener is not in the Bundle, so it lasts only as long as this instance.
            fragment.listener = listener
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            args.putSerializable(ARG_ITEM, item)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // After a recreation the listener is the host screen again.
        if (listener == null && context is ImagePreviewListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        root.setBackgroundColor(Color.TRANSPARENT)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        imageView = image
        bindGestures(root, image)
        loadImage(image)
        return root
    }

    private fun loadImage(image: ImageView) {
        @Suppress("DEPRECATION")
        val item = arguments?.getSerializable(ARG_ITEM) as? ImageItem ?: return
        val request = Glide.with(this).load(item.originUrl)
        // The thumbnail request is added only when its URL differs from the original, so Glide
        // shows it until the original arrives; when both URLs are equal, one request does the job.
        if (!item.thumbnailUrl.isNullOrEmpty() && item.thumbnailUrl != item.originUrl) {
            request.thumbnail(Glide.with(this).load(item.thumbnailUrl))
        }
        request.into(image)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindGestures(root: View, image: ImageView) {
        val detector = GestureDetector(root.context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown keeps the gesture in the detector, which it needs in
            // order to report taps and long presses.
            override fun onDown(e: MotionEvent): Boolean = true

            // The confirmed form waits until a double tap is ruled out, so the close fires a short
            // delay after the finger lifts.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                listener?.onClose()
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                listener?.onLongPress()
            }
        })
        root.setOnTouchListener { view, event ->
            detector.onTouchEvent(event)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Each gesture starts fresh: the start height is recorded and any earlier drag
                    // flag is cleared.
                    downY = event.rawY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = event.rawY - downY
                    // A drag starts only after the finger moves more than a fiftieth of the page
                    // height in either direction: 40 px on a 2000 px page. Smaller moves stay
                    // taps.
                    if (!dragging && Math.abs(dy) > view.height / 50f) {
                        dragging = true
                        listener?.onDragStart()
                    }
                    if (dragging) {
                        // The image follows the finger exactly, up or down, and the background
                        // alpha follows the distance.
                        image.translationY = dy
                        listener?.onAlphaChanged(dragAlpha(dy, view.height))
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        dragging = false
                        val dy = event.rawY - downY
                        listener?.onDragEnd()
                        // Closing needs a real ACTION_UP past a fifth of the height (400 px on a
                        // 2000 px page); a cancelled gesture always springs back.
                        if (event.actionMasked == MotionEvent.ACTION_UP && Math.abs(dy) > view.height / 5f) {
                            listener?.onClose()
                        } else {
                            // Spring back: the image animates home over 160 ms while the alpha
                            // jumps straight to 1.
                            image.animate().translationY(0f).setDuration(160L).start()
                            listener?.onAlphaChanged(1f)
                        }
                    }
                }
            }
            // Consuming ACTION_DOWN is what keeps the later MOVE and UP events coming to this
            // listener.
            true
        }
    }

    /**
     * 1 at rest, falling linearly to 0 at half the page height.
     */
    private fun dragAlpha(dy: Float, height: Int): Float {
        // A view that has not been measured has height 0; returning 1 avoids a division by zero.
        if (height <= 0) {
            return 1f
        }
        // On a 2000 px page, dy = 500 gives 1 - 500/1000 = 0.5, and dy = -1200 gives -0.2, clamped
        // to 0.
        return (1f - Math.abs(dy) / (height / 2f)).coerceIn(0f, 1f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the reference is dropped to stop it holding the
        // old ImageView.
        imageView = null
    }
}
