package com.baidu.newbridge.modules.ugc.timbre.view

import android.widget.SeekBar
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreTabListItemModel

class TimbreEditView {
    private inner class ListAdapter {
        internal inner class SeekBarListener(
            private val view: TimbreEditView,
            private val model: TimbreTabListItemModel
        ) : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // mPlaying is true only between touch start and stop, so progress changes that do
                // not come from a drag never change the weight or reach the popup.
                if (view.mPlaying) {
                    model.setWeight(progress)
                    view.onSeekBarProgressChanged(seekBar)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Set before the popup update so that the following progress changes during this
                // drag are applied.
                view.mPlaying = true
                view.onSeekBarProgressChanged(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                view.mPlaying = false
                // Keep the value popup visible for a moment after the finger is lifted
                if (view.seekBarPopWindow.isShowing) {
                    // The popup closes 1000 ms after release; if it is already hidden, nothing is
                    // scheduled.
                    view.postDelayed({ dismissSeekBarPopup() }, 1000)
                }
                // Called once per drag, after the drag ends, instead of on every progress step.
                view.timbreChangeListener?.onSettingsChanged()
            }

            private fun dismissSeekBarPopup() {
                view.seekBarPopWindow.dismiss()
            }
        }
    }
}
