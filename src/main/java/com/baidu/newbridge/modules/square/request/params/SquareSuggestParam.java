package com.baidu.newbridge.modules.square.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the suggested search word.
 */
public class SquareSuggestParam implements KeepAttr {
}
