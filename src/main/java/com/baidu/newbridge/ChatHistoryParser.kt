/*
 * Turns raw chat history records into display item lists. The input is cast to a mutable list of
 * ChatHistoryModel, and anything else is ignored. For each record a fresh list is built: first one
 * SelfTextModel per query message, then items parsed from the JSON data of each answer component.
 * Components whose role has a non-zero roleId become role messages. Components without such a role
 * become narration hints, but only when they are text. The finished list is written back onto the
 * record, so the input list is changed in place.
 */
package com.baidu.newbridge

import android.text.TextUtils
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintNarrationModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.model.history.ChatHistoryModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptHistory1Model

/**
 * @description: 聊天 历史记录请求解析
 */
class ChatHistoryParser : Processor {
    override fun process(any: Any) {
        val list: MutableList<ChatHistoryModel>? =
            if (any is MutableList<*>)
                any as MutableList<ChatHistoryModel>
            else
                null
        list?.also { chatHistoryModels ->
            for (chatHistoryModel in chatHistoryModels) {
                val chatModelList = mutableListOf<BaseChatItemModel>()
                val token = chatHistoryModel.pageToken
                val query = chatHistoryModel.query
                query?.apply {
                    message?.forEach {
                        val selfTextModel = SelfTextModel()
                        selfTextModel.text = it.data?.text?.query
                        // Every user message in one record gets the same msgId, the record's
                        // pageToken.
                        selfTextModel.msgId = token
                        chatModelList.add(selfTextModel)
                    }
                }
                chatHistoryModel.answer?.forEach {
                    val msgId = it.messageId
                    it.result?.forEach {
                        it.content?.components?.forEach {
                            // Null or empty data is skipped. If JSON parsing yields null, the
                            // return exits process completely: earlier records keep their new
                            // lists, while the current record and all later ones keep their
                            // previous chatModelList.
                            if (!TextUtils.isEmpty(it.data)) {
                                // 解析失败时结束整个解析
                                val scriptHistoryModel = JsonUtils.fromJson(
                                    it.data,
                                    ScriptHistory1Model::class.java
                                ) ?: return
                                scriptHistoryModel.content?.let { model ->
                                    val roleInfo = scriptHistoryModel.roleInfo
                                    val otherBaseModel = model.data
                                    // The type is copied from the wrapper onto the data object
                                    // before either branch, so both role messages and the text
                                    // used for hints carry it.
                                    otherBaseModel.type = model.type
                                    // A roleId of 0 counts the same as a missing roleInfo and
                                    // sends the item to the narration branch.
                                    if (roleInfo != null && roleInfo.roleId != 0) {
                                        otherBaseModel.roleInfo = roleInfo
                                        otherBaseModel.msgId = msgId
                                        chatModelList.add(otherBaseModel)
                                    } else {
                                        val hintNarrationModel =
                                            HintNarrationModel()
                                        // Items without a role that are not OtherTextModel are
                                        // dropped and add nothing to the list.
                                        if (otherBaseModel is OtherTextModel) {
                                            hintNarrationModel.text = otherBaseModel.value
                                            hintNarrationModel.msgId = msgId
                                            chatModelList.add(hintNarrationModel)
                                        }
                                    }
                                }

                            }

                        }
                    }
                }
                // This replaces any list already on the record; nothing is merged.
                chatHistoryModel.chatModelList = chatModelList
            }
        }
    }

}
