/*
 * Request body that saves the preference as one sex id and a list of tag ids; both fields are
 * boxed, so an unset field stays null.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import java.util.List;

/**
 * Saves the chosen sex and tag ids.
 */
public class PreferenceSetParam implements KeepAttr {
    private Integer sex;
    private List<Integer> tags;

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public List<Integer> getTags() {
        return tags;
    }

    public void setTags(List<Integer> tags) {
        this.tags = tags;
    }
}
