/*
 * Passes onStart, onStop and onDestroy on to every registered LifecycleCallback. The listener set
 * is backed by a WeakHashMap, so registering a callback does not keep it alive, and each dispatch
 * loops over the list returned by CollectionUtil.snapshot instead of the live set.
 */
package com.baidu.newbridge;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 生命周期监听器管理器
 */
public final class LifecycleListenerManager implements LifecycleListener {
    /**
     * Weak keys let unreachable callbacks drop out on their own; as a set, adding the same
     * callback twice stores it once, with sameness decided by the callback's equals and hashCode.
     */
    private final Set<LifecycleCallback<?>> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleCallback<?>, Boolean>());

    @Override
    public void onStart() {
        for (LifecycleCallback<?> callback : CollectionUtil.snapshot(listeners)) {
            callback.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifecycleCallback<?> callback : CollectionUtil.snapshot(listeners)) {
            callback.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleCallback<?> callback : CollectionUtil.snapshot(listeners)) {
            callback.onDestroy();
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    @NonNull
    public List<LifecycleCallback<?>> getListeners() {
        // Returns the snapshot list rather than the backing set.
        return CollectionUtil.snapshot(listeners);
    }

    public void addListener(@NonNull LifecycleCallback<?> listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull LifecycleCallback<?> listener) {
        listeners.remove(listener);
    }
}
