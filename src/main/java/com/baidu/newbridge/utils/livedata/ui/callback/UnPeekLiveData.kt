/*
 * Counts every value set and wraps each registered observer so that it forwards only values set
 * after it registered. This drops LiveData's replay of the current value to a new observer.
 */
package com.baidu.newbridge.utils.livedata.ui.callback

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData that does not replay: an observer gets only the values set after it started
 * observing, never the value that was current when it registered.
 */
class UnPeekLiveData<T> : MutableLiveData<T> {
    private var version = 0
    /**
     * Maps each caller's observer to its wrapper. Registering the same observer again reuses its
     * wrapper, and removal can find the wrapper to detach.
     */
    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    constructor() : super()

    constructor(value: T) : super(value)

    override fun setValue(value: T) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        val wrapper = wrappers.remove(observer)
        if (wrapper != null) {
            super.removeObserver(wrapper)
        } else {
            // A wrapper itself arrives here when LiveData removes observers on its own, for
            // example when their owner is destroyed, so its entry is found by identity among the
            // values.
            wrappers.values.removeAll { it === observer }
            super.removeObserver(observer)
        }
    }

    private fun wrap(observer: Observer<in T>): Observer<T> {
        val existing = wrappers[observer]
        if (existing != null) {
            return existing
        }
        // Example: after two sets, version is 2, so the replay on registration is dropped because
        // 2 is not above 2; the next set makes it 3 and is delivered.
        val startVersion = version
        val wrapper = Observer<T> { value ->
            if (version > startVersion) {
                observer.onChanged(value)
            }
        }
        wrappers[observer] = wrapper
        return wrapper
    }
}
