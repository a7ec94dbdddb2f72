/*
 * doTask only calls onStart; the loader later ends the task through onSuccess or onFail, which
 * call complete or fail.
 */
package com.baidu.newbridge;

/**
 * 分页列表的首次加载任务，可交给TaskRunner与其他任务一起执行：
 * onStart开始加载，加载方以onSuccess/onFail结束任务
 */
public abstract class LoadTask extends BaseTask {

    /**
     * 开始加载
     */
    public abstract void onStart();

    @Override
    public void doTask() {
        onStart();
    }

    public void onSuccess() {
        complete();
    }

    public void onFail(String msg) {
        fail(msg);
    }
}
