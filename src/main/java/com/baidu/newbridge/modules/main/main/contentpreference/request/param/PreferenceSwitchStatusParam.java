package com.baidu.newbridge.modules.main.main.contentpreference.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the user's switches.
 */
public class PreferenceSwitchStatusParam implements KeepAttr {
}
