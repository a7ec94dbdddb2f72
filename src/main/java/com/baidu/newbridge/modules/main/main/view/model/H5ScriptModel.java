package com.baidu.newbridge.modules.main.main.view.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * The web (H5) form of a feed script, as the feed sends it; the app reads no field of it yet.
 */
public class H5ScriptModel implements KeepAttr {
}
