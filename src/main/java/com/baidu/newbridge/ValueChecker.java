/*
 * Null-safe test that a map holds at least one entry; a null map and an empty one both give false.
 */
package com.baidu.newbridge;

import java.util.Map;

public final class ValueChecker {

    private ValueChecker() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
