package com.baidu.newbridge.modules.main.main.mine.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Reply of a delete; the app reads no field of it.
 */
public class WorksDeleteModel implements KeepAttr {
}
