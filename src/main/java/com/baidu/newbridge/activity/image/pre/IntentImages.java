/*
 * Serializable image list passed to the preview activity; the list starts empty, not null.
 */
package com.baidu.newbridge.activity.image.pre;

import com.baidu.newbridge.ImageItem;
import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentImages implements KeepAttr, Serializable {
    public ArrayList<ImageItem> images = new ArrayList<>();
}
