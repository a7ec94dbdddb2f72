/*
 * Maps one round of a history page from JSON. The nested static classes mirror each level of the
 * query so that Gson can walk down it. The list-row form is transient, so it never comes from JSON
 * and stays null until set.
 */
package com.baidu.newbridge.modules.main.main.home.model.history;

import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel;
import com.baidu.newbridge.modules.main.main.home.model.msg.MsgModel;
import com.baidu.newbridge.utils.KeepAttr;

import java.util.List;

/**
 * One round of a chat history page: the user's query and the answers to it. pageToken is the
 * round's id (the cursor for the next page). chatModelList is the round as list rows, built by
 * ChatHistoryParser.
 */
public class ChatHistoryModel implements KeepAttr {

    private String pageToken;
    /**
     * The user's words sit at query.message[i].data.text.query. For
     * {"query":{"message":[{"data":{"text":{"query":"hi"}}}]}} the first entry yields "hi". Any
     * missing level along that path reads as null.
     */
    private Query query;
    /**
     * Each answer entry is read as a MsgModel. A missing key leaves the list null rather than
     * empty.
     */
    private List<MsgModel> answer;
    private transient List<BaseChatItemModel> chatModelList;

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public List<MsgModel> getAnswer() {
        return answer;
    }

    public void setAnswer(List<MsgModel> answer) {
        this.answer = answer;
    }

    public List<BaseChatItemModel> getChatModelList() {
        return chatModelList;
    }

    public void setChatModelList(List<BaseChatItemModel> chatModelList) {
        this.chatModelList = chatModelList;
    }

    /**
     * Query and the three classes after it each wrap a single field, one per JSON level. A change
     * at any depth of the JSON needs the matching class changed here.
     */
    public static class Query implements KeepAttr {
        private List<QueryMessage> message;

        public List<QueryMessage> getMessage() {
            return message;
        }

        public void setMessage(List<QueryMessage> message) {
            this.message = message;
        }
    }

    public static class QueryMessage implements KeepAttr {
        private QueryData data;

        public QueryData getData() {
            return data;
        }

        public void setData(QueryData data) {
            this.data = data;
        }
    }

    public static class QueryData implements KeepAttr {
        private QueryText text;

        public QueryText getText() {
            return text;
        }

        public void setText(QueryText text) {
            this.text = text;
        }
    }

    public static class QueryText implements KeepAttr {
        private String query;

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }
    }
}
