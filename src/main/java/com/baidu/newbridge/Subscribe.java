/*
 * Retained at runtime and allowed only on methods, so the bus can find receivers by reflection. By
 * default a receiver runs on the posting thread, is not sticky and has priority 0.
 */
package com.baidu.newbridge;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 EventBusHelper 总线上的事件接收方法：public、非静态、只有一个参数（事件类型）。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    ThreadMode threadMode() default ThreadMode.POSTING;

    boolean sticky() default false;

    int priority() default 0;
}
