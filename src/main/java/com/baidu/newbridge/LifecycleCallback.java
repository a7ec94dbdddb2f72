package com.baidu.newbridge;

/**
 * 跟随页面生命周期的回调对象，T 为它接收的资源类型
 */
public interface LifecycleCallback<T> extends LifecycleListener {
}
