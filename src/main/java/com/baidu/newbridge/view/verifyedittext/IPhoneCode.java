/*
 * A code-entry view reports each change of its text to one listener, as complete or incomplete.
 */
package com.baidu.newbridge.view.verifyedittext;

/**
 * 验证码/密码格子输入框
 */
public interface IPhoneCode {

    void setOnVCodeCompleteListener(OnVCodeInputListener listener);

    interface OnVCodeInputListener {

        /**
         * 所有格子都输入完成
         */
        void vCodeComplete(String vCode);

        /**
         * 输入未满(删除或输入中)
         */
        void vCodeIncomplete(String vCode);
    }
}
