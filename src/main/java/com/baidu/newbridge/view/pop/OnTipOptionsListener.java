/*
 * Lets the long-press menu of a chat message ask its host about the story version, the message and
 * the preview state, and pass rollback and rewrite actions back; several answers are boxed
 * Booleans.
 */
package com.baidu.newbridge.view.pop;

import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel;

/**
 * 聊天消息长按菜单(TTSPopView)的选项回调；菜单里传入的消息可能为空
 */
public interface OnTipOptionsListener {

    /**
     * 剧本的故事版本，v1及以前不支持改写
     */
    String getStoryVersion();

    Boolean isLastMsg(BaseChatItemModel bean);

    boolean isPreview();

    /**
     * 回溯到该消息
     *
     * @param isLike 为true时只询问是否可以回溯，不执行
     * @return false表示不可回溯
     */
    Boolean onHuiSu(BaseChatItemModel bean, boolean isLike);

    /**
     * 改写消息
     */
    void onRewrite(OtherTextModel bean);

    /**
     * 是否是新的角色文字消息
     */
    Boolean checkIsNewOtherText(BaseChatItemModel bean);
}
