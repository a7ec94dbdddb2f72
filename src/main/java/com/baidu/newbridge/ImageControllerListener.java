package com.baidu.newbridge;

import com.facebook.drawee.controller.BaseControllerListener;

/**
 * Fresco 图片请求的监听，各回调默认不做事，按需覆写
 */
public class ImageControllerListener<INFO> extends BaseControllerListener<INFO> {
}
