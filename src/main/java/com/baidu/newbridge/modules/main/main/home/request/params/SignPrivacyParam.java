package com.baidu.newbridge.modules.main.main.home.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Records that the user agreed to the privacy terms; it carries no fields.
 */
public class SignPrivacyParam implements KeepAttr {
}
