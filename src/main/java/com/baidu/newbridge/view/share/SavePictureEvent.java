/*
 * An empty event type that implements KeepAttr and carries no data.
 */
package com.baidu.newbridge.view.share;

import com.baidu.newbridge.utils.KeepAttr;

public class SavePictureEvent implements KeepAttr {
}
