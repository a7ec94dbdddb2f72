/*
 * Serializable holder for one image's URL, name and description, with no behavior of its own.
 */
package com.baidu.newbridge.activity.image.pre;

import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;

public class ImageData implements KeepAttr, Serializable {

    public String picUrl;
    public String picName;
    public String desc;
}
