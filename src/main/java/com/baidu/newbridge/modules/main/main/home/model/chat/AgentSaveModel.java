/*
 * Stores one row per agent in the local greenDAO database. Each row holds the latest suggestion
 * payload as JSON text, together with the reply id it is valid for. The row does no conversion, so
 * callers parse content themselves.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * The last reply suggestions of an agent, saved on the device: content is the SuggestionModel as
 * JSON, valid for the reply messageId.
 */
@Entity
public class AgentSaveModel {

    /**
     * Leave this null on insert so the database assigns the next key.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * The unique index allows only one row per agent. A later save for the same agentId must
     * update or replace the existing row, because a second plain insert breaks the constraint.
     */
    @Unique
    private String agentId;
    private String messageId;
    private String content;

    public AgentSaveModel(Long id, String agentId, String messageId, String content) {
        this.id = id;
        this.agentId = agentId;
        this.messageId = messageId;
        this.content = content;
    }

    public AgentSaveModel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAgentId() {
        return this.agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
