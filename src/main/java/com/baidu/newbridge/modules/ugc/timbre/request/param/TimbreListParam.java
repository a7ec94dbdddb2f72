package com.baidu.newbridge.modules.ugc.timbre.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the timbre list; it carries no field.
 */
public class TimbreListParam implements KeepAttr {
}
