/*
 * Request body for polling one image task; taskId names the task whose state is asked for.
 */
package com.baidu.newbridge.modules.ugc.ai.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the state of one image task.
 */
public class AiImageTaskParam implements KeepAttr {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
