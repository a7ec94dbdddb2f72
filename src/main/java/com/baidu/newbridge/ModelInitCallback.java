/*
 * A single method receives both the model and an untyped data object.
 */
package com.baidu.newbridge;

/**
 * Adjusts a page model when it registers, after the module's shared settings were applied.
 */
public interface ModelInitCallback {

    void onInit(PageModel model, Object data);
}
