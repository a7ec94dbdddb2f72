// Stand-in for the Xiaohongshu share SDK's XhsImageResourceBean, which can't be had: one image of
// a note, a local file or a URL.
package com.xingin.xhssharesdk.model.sharedata;

import java.io.File;

public class XhsImageResourceBean {
    private final File file;
    private final String url;

    public XhsImageResourceBean(File file) {
        this.file = file;
        this.url = null;
    }

    private XhsImageResourceBean(String url) {
        this.file = null;
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }
}
