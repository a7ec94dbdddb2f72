// Stand-in for the Xiaohongshu share SDK's XhsImageInfo, which can't be had: the images of a note.
package com.xingin.xhssharesdk.model.sharedata;

import java.util.ArrayList;
import java.util.List;

public class XhsImageInfo {
    private final List<XhsImageResourceBean> imageResourceList;

    public XhsImageInfo(List<XhsImageResourceBean> imageResourceList) {
        this.imageResourceList = imageResourceList == null ? new ArrayList<>() : imageResourceList;
    }

    public List<XhsImageResourceBean> getImageResourceList() {
        return imageResourceList;
    }
}
