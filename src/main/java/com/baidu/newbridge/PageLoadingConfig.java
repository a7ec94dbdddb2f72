/*
 * The Class fields pick custom state views; the int fields hold image resource ids for the
 * built-in views.
 */
package com.baidu.newbridge;

/**
 * 分页布局的全局配置：加载/错误/空页面的视图类，以及默认视图使用的图片
 */
public class PageLoadingConfig {

    /**
     * 视图类不参与JSON复制
     */
    public transient Class<?> emptyViewClass;
    public transient Class<?> errorViewClass;
    public transient Class<?> loadingViewClass;

    public int loadingImgRes;
    public int errorImgRes;
    public int emptyImgRes;
}
