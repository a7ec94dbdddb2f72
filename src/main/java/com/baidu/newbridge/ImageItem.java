/*
 * A mutable, Serializable bean for one preview entry. ImagePreview shows originUrl and falls back
 * to thumbnailUrl only when originUrl is null, so an empty originUrl is used as it is.
 */
package com.baidu.newbridge;

import java.io.Serializable;

/**
 * 大图预览的一个条目：原图地址、缩略图地址、类型和是否选中
 */
public class ImageItem implements Serializable {
    private String originUrl;
    private String thumbnailUrl;
    /**
     * Defaults to IMAGE, so items built without setType count as images.
     */
    private MediaType type = MediaType.IMAGE;
    private boolean selected;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
