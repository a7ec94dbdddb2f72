/*
 * Wraps a string as a key whose hash is computed once at construction; equality compares the
 * wrapped strings with TextUtils.equals, so keys with equal text, or with both values null, are
 * equal.
 */
package com.baidu.newbridge;

import android.text.TextUtils;

import java.util.Arrays;

public class StringKey {
    public final String value;

    public final int hash;

    public StringKey(String value) {
        this.value = value;
        this.hash = computeHash(value);
    }

    /**
     * A single String goes in as a one-element varargs array, so the result is 31 plus the
     * string's hashCode; a null value hashes to 31.
     */
    public static int computeHash(Object... o) {
        return Arrays.hashCode(o);
    }

    public static StringKey of(String value) {
        return new StringKey(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so no subclass instance ever equals a StringKey.
        if (o == null || StringKey.class != o.getClass()) {
            return false;
        }

        StringKey key = (StringKey) o;
        return TextUtils.equals(value, key.value);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
