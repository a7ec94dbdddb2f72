/*
 * Keeps one latest object per model class, in a map in memory and as JSON in a private
 * SharedPreferences file named service_cache, keyed by class name. get reads memory first and
 * falls back to the stored JSON, decoding it with Gson and caching the result; save writes both
 * places. The methods touching the map are synchronized on the single instance, and the other
 * public methods are aliases of these two.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类型缓存的数据：每种模型类保存最近一份，内存中保留，并以 JSON 存入本地（进程重启后可读回）。
 */
public class ServiceManager {
    private static final String PREF_NAME = "service_cache";

    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, Object> memory = new HashMap<>();
    private final Gson gson = new Gson();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public static ServiceManager get() {
        return INSTANCE;
    }

    /**
     * 保存一份数据，按它的类型覆盖之前保存的那份；null 不保存
     */
    public synchronized void save(Object data) {
        if (data == null) {
            return;
        }
        // Keyed by the runtime class, so a subclass instance is found only by get with that exact
        // subclass.
        memory.put(data.getClass(), data);
        prefs().edit().putString(data.getClass().getName(), gson.toJson(data)).apply();
    }

    public void put(Object data) {
        save(data);
    }

    public void saveCache(Object data) {
        save(data);
    }

    /**
     * 取该类型最近保存的数据，没有时为 null
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type) {
        Object data = memory.get(type);
        if (data != null) {
            return (T) data;
        }
        String json = prefs().getString(type.getName(), null);
        if (json == null) {
            return null;
        }
        T restored;
        try {
            restored = gson.fromJson(json, type);
        } catch (RuntimeException e) {
            // Undecodable JSON is removed, so later gets stop retrying it.
            prefs().edit().remove(type.getName()).apply();
            return null;
        }
        if (restored != null) {
            memory.put(type, restored);
        }
        return restored;
    }

    public <T> T getData(Class<T> type) {
        return get(type);
    }

    public <T> T getService(Class<T> type) {
        return get(type);
    }

    public <T> T getCache(Class<T> type) {
        return get(type);
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
