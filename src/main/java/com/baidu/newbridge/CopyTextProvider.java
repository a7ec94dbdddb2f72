/*
 * A single method that returns the text a long-press copy takes.
 */
package com.baidu.newbridge;

/**
 * 提供长按复制的文字
 */
public interface CopyTextProvider {

    String getCopyText();
}
