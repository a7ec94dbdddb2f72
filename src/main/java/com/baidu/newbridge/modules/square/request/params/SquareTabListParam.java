package com.baidu.newbridge.modules.square.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the category tabs.
 */
public class SquareTabListParam implements KeepAttr {
}
