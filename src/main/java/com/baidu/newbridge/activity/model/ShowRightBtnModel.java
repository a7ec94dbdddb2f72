package com.baidu.newbridge.activity.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * The title bar's right button a web page asks for: its title and what a click does.
 */
public class ShowRightBtnModel implements KeepAttr {
    private String title;
    private BtnClick btnClick;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BtnClick getBtnClick() {
        return btnClick;
    }

    public void setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
    }

    /**
     * type "webview" opens url (titled title) in a new page; "event" calls the page's JS function
     * h5Event with h5Params; otherwise a url is opened.
     */
    public static class BtnClick implements KeepAttr {
        private String type;
        private String url;
        private String title;
        private String h5Event;
        private String h5Params;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getH5Event() {
            return h5Event;
        }

        public void setH5Event(String h5Event) {
            this.h5Event = h5Event;
        }

        public String getH5Params() {
            return h5Params;
        }

        public void setH5Params(String h5Params) {
            this.h5Params = h5Params;
        }
    }
}
