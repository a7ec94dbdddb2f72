package com.baidu.newbridge.modules.main.main.contentpreference.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Syncs the locally chosen preference to the account.
 */
public class SyncPreferenceInfoParam implements KeepAttr {
}
