package com.baidu.newbridge.modules.ugc.create.request.param;

/**
 * Saves a new character as a draft.
 */
public class UGCCreateParam extends UGCContentParam {
}
