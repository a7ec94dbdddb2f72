/*
 * Lazily created singleton whose upload methods each hand a Runnable to ThreadUtils.execute and
 * return without waiting for it.
 */
package com.baidu.newbridge;

import org.json.JSONObject;

/**
 * 统计管理类
 */
public class StatisticsManager {
    private static volatile StatisticsManager instance;

    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads, and
     * the second null check under the lock stops two racing threads from each creating one.
     */
    public static StatisticsManager getInstance() {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    public void uploadStatisticData(final JSONObject data) {
        // The task's run body is empty, so the data goes nowhere.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public interface Listener {
    }

    public void uploadWarningData(final JSONObject data) {
        // Follows the same ThreadUtils.execute pattern as uploadStatisticData.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
