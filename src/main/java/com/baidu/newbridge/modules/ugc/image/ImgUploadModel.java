/*
 * Gson model of one uploaded image; being Serializable, it can also be passed whole through Java
 * serialization.
 */
package com.baidu.newbridge.modules.ugc.image;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An uploaded image: its address in image storage (bosImage) and the local file it came from.
 */
public class ImgUploadModel implements KeepAttr, Serializable {
    /**
     * Read and written under the JSON key bos_image instead of the field name.
     */
    @SerializedName("bos_image")
    private String bosImage;
    /**
     * Has no annotation, so Gson uses the key localPath.
     */
    private String localPath;

    public String getBosImage() {
        return bosImage;
    }

    public void setBosImage(String bosImage) {
        this.bosImage = bosImage;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
