/*
 * Opens a plain AlertDialog with the story's name as title and its abstract after a fixed label. A
 * null abstract leaves the label alone, and the single button only closes the dialog.
 */
package com.baidu.newbridge

import android.app.AlertDialog
import android.content.Context
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel

/**
 * Shows the whole introduction of a story.
 */
class StoryDetailHelper {

    fun open(context: Context, story: HintStoryModel) {
        AlertDialog.Builder(context)
            .setTitle(story.name)
            .setMessage("故事简介：" + (story.abstract ?: ""))
            .setPositiveButton("知道了", null)
            .show()
    }
}
