/*
 * Retained at runtime so AnnotatedIndex can read it by reflection; the defaults mean delivery on
 * the posting thread, no sticky replay and priority 0.
 */
package com.baidu.newbridge;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 与 {@link Subscribe} 相同：标记 EventBusHelper 总线上的事件接收方法。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {
    ThreadMode threadMode() default ThreadMode.POSTING;

    boolean sticky() default false;

    int priority() default 0;
}
