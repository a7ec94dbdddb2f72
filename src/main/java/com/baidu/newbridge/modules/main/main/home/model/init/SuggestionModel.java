/*
 * Wraps the list of suggestion items. The getter returns the stored list itself, not a copy, so a
 * caller that edits it edits this model. The list is null until set.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.utils.KeepAttr;

import java.util.List;

/**
 * Reply suggestions for the user's next message; each one's text.value is the suggestion.
 */
public class SuggestionModel implements KeepAttr {

    private List<InitChatItemModel> suggestion;

    public List<InitChatItemModel> getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(List<InitChatItemModel> suggestion) {
        this.suggestion = suggestion;
    }
}
