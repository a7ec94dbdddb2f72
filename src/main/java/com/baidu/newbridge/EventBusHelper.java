/*
 * Lazily builds one EventBus whose subscriber lookup comes from AnnotatedIndex, with no-subscriber
 * logging and events turned off. The index reflects over a class's methods and keeps the public,
 * single-parameter instance methods. It maps the first subscribe annotation found on each into a
 * SubscriberMethod, and Info hands the list back to EventBus. getInstance, instance and get all
 * return the same bus.
 */
package com.baidu.newbridge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内唯一的事件总线。
 * 订阅方法用本应用的 {@link Subscribe} / {@link EventSubscribe}（或 EventBus 自带的 Subscribe）标注，
 * 由 {@link AnnotatedIndex} 找出，按注解要求的线程模式投递。
 */
public final class EventBusHelper {
    /**
     * volatile so that the double-checked lock in getDefault hands other threads a fully built
     * bus.
     */
    private static volatile EventBus bus;

    private EventBusHelper() {
    }

    public static EventBus getDefault() {
        // Checked again inside the lock, so two threads racing here build only one bus.
        if (bus == null) {
            synchronized (EventBusHelper.class) {
                if (bus == null) {
                    bus = EventBus.builder()
                            .addIndex(new AnnotatedIndex())
                            .logNoSubscriberMessages(false)
                            .sendNoSubscriberEvent(false)
                            .build();
                }
            }
        }
        return bus;
    }

    /**
     * Aliases of getDefault that all return the same instance.
     */
    public static EventBus getInstance() {
        return getDefault();
    }

    public static EventBus instance() {
        return getDefault();
    }

    public static EventBus get() {
        return getDefault();
    }

    /**
     * 按类查找带订阅注解的 public 单参数方法；每个类（含父类）由 EventBus 各问一次并缓存。
     */
    static final class AnnotatedIndex implements SubscriberInfoIndex {
        @Override
        public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
            Method[] methods;
            try {
                // getDeclaredMethods can throw a LinkageError when a signature names a class that
                // is absent at runtime. getMethods is the fallback; it lists only public methods
                // but includes inherited ones.
                methods = subscriberClass.getDeclaredMethods();
            } catch (LinkageError e) {
                methods = subscriberClass.getMethods();
            }
            List<SubscriberMethod> found = new ArrayList<>();
            for (Method method : methods) {
                int modifiers = method.getModifiers();
                // Skips methods that are non-public, abstract, static, bridge or synthetic, so a
                // generic override is not registered twice.
                if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & (Modifier.ABSTRACT | Modifier.STATIC)) != 0
                        || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                // EventBus passes one event object per call, so methods with zero parameters or
                // with several are ignored.
                if (parameterTypes.length != 1) {
                    continue;
                }
                SubscriberMethod subscriberMethod = toSubscriberMethod(method, parameterTypes[0]);
                if (subscriberMethod != null) {
                    found.add(subscriberMethod);
                }
            }
            return new Info(subscriberClass, found.toArray(new SubscriberMethod[0]));
        }

        private static SubscriberMethod toSubscriberMethod(Method method, Class<?> eventType) {
            // Checks this app's Subscribe first, then EventSubscribe, then EventBus's own
            // Subscribe; the first one found sets thread mode, priority and sticky.
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null) {
                return new SubscriberMethod(method, eventType, subscribe.threadMode(), subscribe.priority(),
                        subscribe.sticky());
            }
            EventSubscribe eventSubscribe = method.getAnnotation(EventSubscribe.class);
            if (eventSubscribe != null) {
                return new SubscriberMethod(method, eventType, eventSubscribe.threadMode(),
                        eventSubscribe.priority(), eventSubscribe.sticky());
            }
            org.greenrobot.eventbus.Subscribe busSubscribe = method.getAnnotation(org.greenrobot.eventbus.Subscribe.class);
            if (busSubscribe != null) {
                return new SubscriberMethod(method, eventType, busSubscribe.threadMode(), busSubscribe.priority(),
                        busSubscribe.sticky());
            }
            return null;
        }
    }

    private static final class Info implements SubscriberInfo {
        private final Class<?> subscriberClass;
        private final SubscriberMethod[] methods;

        Info(Class<?> subscriberClass, SubscriberMethod[] methods) {
            this.subscriberClass = subscriberClass;
            this.methods = methods;
        }

        @Override
        public Class<?> getSubscriberClass() {
            return subscriberClass;
        }

        @Override
        public SubscriberMethod[] getSubscriberMethods() {
            return methods;
        }

        /**
         * No chained parent info is supplied; superclass subscribers come from separate index
         * lookups.
         */
        @Override
        public SubscriberInfo getSuperSubscriberInfo() {
            return null;
        }

        @Override
        public boolean shouldCheckSuperclass() {
            return true;
        }
    }
}
