/*
 * Asks a single yes-or-no question before a background or cover image is shown.
 */
package com.baidu.newbridge;

/**
 * 背景图、封面图当前是否可以显示
 */
public interface CheckImageListener {

    boolean canShow();
}
