package com.baidu.newbridge;

/**
 * 页面生命周期监听：onStart / onStop / onDestroy，与 Glide 的生命周期监听同型，可直接注册到 Glide 的 Lifecycle
 */
public interface LifecycleListener extends com.bumptech.glide.manager.LifecycleListener {
}
