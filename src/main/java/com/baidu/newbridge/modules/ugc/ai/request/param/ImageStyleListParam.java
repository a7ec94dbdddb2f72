package com.baidu.newbridge.modules.ugc.ai.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the drawing styles; it carries no field.
 */
public class ImageStyleListParam implements KeepAttr {
}
