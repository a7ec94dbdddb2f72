package com.baidu.newbridge.modules.usercenter.activity

import android.app.Activity
import android.content.Intent
import com.baidu.newbridge.ActivityResultListener
import com.baidu.newbridge.BaseTask
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.modules.main.main.mine.model.MineNumModel

class AuthorActivity {
    private inner class LoadMineNumTask : BaseTask() {
        override fun doTask() {
            mineRequest.requestMineNum(
                getYid(), 1, MineNumCallback(
                    this@AuthorActivity, this
                )
            )
        }

        /**
         * Holds the activity and the task, so the result goes back to this screen and ends this
         * task.
         */
        internal inner class MineNumCallback(
            private val activity: AuthorActivity,
            private val loadMineNumTask: LoadMineNumTask
        ) : ResponseCallback<MineNumModel?>() {
            override fun onSuccess(model: MineNumModel?) {
                if (model != null) {
                    activity.mineNum = model
                    activity.bindMineNum(model)
                    // The task is completed only after the model is stored and bound, so anything
                    // waiting on it sees the new counts.
                    loadMineNumTask.complete()
                    StatisticsUtil.onPageShow("author_profile", activity.trackParams)
                    // The edit-profile item is logged as shown only for authors, where isAuthor
                    // equals 1.
                    if (model.isAuthor == 1) {
                        StatisticsUtil.onShow(
                            "author_profile",
                            "edit_profile",
                            activity.trackParams
                        )
                    }
                } else {
                    // A null body counts as a failure even though the request itself succeeded.
                    loadMineNumTask.fail("服务异常")
                }
            }

            override fun onFail(s: String) {
                loadMineNumTask.fail(s)
            }
        }
    }

    internal class ActivityResultCallback(private val activity: AuthorActivity) : ActivityResultListener {
        override fun onResult(resultCode: Int, intent: Intent?) {
            // Counts are reloaded only when the launched screen returns RESULT_OK; a cancel leaves
            // them as they are.
            if (resultCode == Activity.RESULT_OK) {
                activity.refreshMineNum()
            }
        }
    }
}
