/*
 * An immutable pair of network kind and slowness, built by m and read through its public final
 * fields.
 */
package com.baidu.down.loopj.android.http;

/**
 * The network the download SDK sees: its kind ("wifi", "2g", "3g", "4g", "5g", "mobile" or
 * "none") and whether it counts as slow.
 */
public class n {
    public final String type;
    public final boolean slow;

    public n(String type, boolean slow) {
        this.type = type;
        this.slow = slow;
    }
}
