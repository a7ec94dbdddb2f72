package com.baidu.newbridge.modules.square.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the featured tab.
 */
public class SquareHotParam implements KeepAttr {
}
