package com.baidu.newbridge.modules.main.main.contentpreference.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the preference choices.
 */
public class PreferenceListParam implements KeepAttr {
}
