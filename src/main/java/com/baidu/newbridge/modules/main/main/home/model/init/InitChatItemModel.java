/*
 * Reads one chat content from JSON into a fixed shape: the scalar fields, an optional text, and a
 * data object built as the OtherBaseModel subclass that type names. The @JsonAdapter annotation
 * makes Gson send every read of this class through Deserializer, including entries inside
 * HistoryItemModel.content and ScriptHistory1Model. dataClass chooses the class and the Gson
 * context fills it. The text fallback and the type copy then finish the object, so callers get
 * non-null data for any object input.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import android.text.TextUtils;

import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherImageModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherMemeModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherVideoModel;
import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * One chat content: type is a ContentType type ("text", "image", "meme", "video") and decides the
 * class of data. Replies also carry the gap before the next message (interval), the next role
 * (nextRoleId, 0 when the reply is complete) and the id given to the user's message (userMsgId).
 */
@JsonAdapter(InitChatItemModel.Deserializer.class)
public class InitChatItemModel implements KeepAttr, Serializable {

    private String type;
    private OtherBaseModel data;
    private ChatTextModel text;
    /**
     * The int fields read as 0 when missing or null. A missing nextRoleId is therefore
     * indistinguishable from the 0 that marks a complete reply.
     */
    private int interval;
    private int nextRoleId;
    private String userMsgId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public OtherBaseModel getData() {
        return data;
    }

    public void setData(OtherBaseModel data) {
        this.data = data;
    }

    public ChatTextModel getText() {
        return text;
    }

    public void setText(ChatTextModel text) {
        this.text = text;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getNextRoleId() {
        return nextRoleId;
    }

    public void setNextRoleId(int nextRoleId) {
        this.nextRoleId = nextRoleId;
    }

    public String getUserMsgId() {
        return userMsgId;
    }

    public void setUserMsgId(String userMsgId) {
        this.userMsgId = userMsgId;
    }

    /**
     * The class that a content of this type is read into; unknown types read as text.
     */
    static Class<? extends OtherBaseModel> dataClass(String type) {
        // The comparison is exact and case-sensitive. "image" gives OtherImageModel, while
        // "Image", "text", null or an unknown "audio" all fall through to OtherTextModel.
        if ("image".equals(type)) {
            return OtherImageModel.class;
        } else if ("meme".equals(type)) {
            return OtherMemeModel.class;
        } else if ("video".equals(type)) {
            return OtherVideoModel.class;
        }
        return OtherTextModel.class;
    }

    /**
     * Reads data as the class its type names. A content without data still gets one, and a text
     * data without a value takes the content's text, so every content can be shown.
     */
    public static class Deserializer implements JsonDeserializer<InitChatItemModel> {

        @Override
        public InitChatItemModel deserialize(JsonElement json, Type typeOfT,
                                             JsonDeserializationContext context) throws JsonParseException {
            // Input that is not an object, such as a string or a number, yields null instead of
            // throwing. A list can therefore hold null entries.
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject object = json.getAsJsonObject();
            InitChatItemModel model = new InitChatItemModel();
            // The scalars are read by hand rather than through the context. Deserializing this
            // class through the context would call this deserializer again and recurse.
            model.type = readString(object, "type");
            model.userMsgId = readString(object, "userMsgId");
            model.interval = readInt(object, "interval");
            model.nextRoleId = readInt(object, "nextRoleId");
            JsonElement text = object.get("text");
            // A text given as a plain string rather than an object is ignored, which leaves text
            // null.
            if (text != null && text.isJsonObject()) {
                model.text = context.deserialize(text, ChatTextModel.class);
            }
            // The class is chosen before data is read, so the data object is built as the subclass
            // rather than as OtherBaseModel.
            Class<? extends OtherBaseModel> dataClass = dataClass(model.type);
            JsonElement data = object.get("data");
            OtherBaseModel item;
            if (data != null && data.isJsonObject()) {
                item = context.deserialize(data, dataClass);
            } else {
                try {
                    // Without data, an empty instance is made. This relies on the public
                    // no-argument constructor each Other class has by default, and any failure
                    // surfaces as JsonParseException.
                    item = dataClass.newInstance();
                } catch (Exception e) {
                    throw new JsonParseException(e);
                }
            }
            // For example, {"type":"text","text":{"value":"hi"}} has no data, so a new
            // OtherTextModel is made and its value becomes "hi". A non-empty value inside data
            // wins over text.
            if (item instanceof OtherTextModel && TextUtils.isEmpty(((OtherTextModel) item).getValue())
                    && model.text != null) {
                ((OtherTextModel) item).setValue(model.text.getValue());
            }
            // This overwrites any type read from inside data, so the row's type always matches the
            // outer content's type.
            item.setType(model.type);
            model.data = item;
            return model;
        }

        private static String readString(JsonObject object, String name) {
            JsonElement element = object.get(name);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            // A number comes back as its text, so 42 reads as "42". An object value makes
            // getAsString throw.
            return element.getAsString();
        }

        private static int readInt(JsonObject object, String name) {
            JsonElement element = object.get(name);
            if (element == null || element.isJsonNull()) {
                return 0;
            }
            // A number is truncated, so 1.5 reads as 1. A string is parsed, so "12" reads as 12
            // and "ab" throws NumberFormatException.
            return element.getAsInt();
        }
    }
}
