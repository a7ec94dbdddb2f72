/*
 * Two values telling an animation whether it shows or hides a view.
 */
package com.baidu.newbridge;

/**
 * 显示/隐藏动画的方向
 */
public enum AnimationDirection {
    SHOW,
    HIDE
}
