/*
 * Base class for modules that carry two protected flags, checkEnabled and verbose, both starting
 * true, plus overridable hooks for availability, initialization and requests; the base hook bodies
 * are empty and isAvailable returns true.
 */
package com.baidu.newbridge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Set;

public abstract class BaseModule {
    protected boolean checkEnabled = true;
    protected boolean verbose = true;
    public interface Callback {
    }

    public BaseModule() {
    }

    /**
     * Copies both flags; the no-argument constructor leaves each at its true default.
     */
    public BaseModule(boolean checkEnabled, boolean verbose, @Nullable Callback callback) {
        this.checkEnabled = checkEnabled;
        this.verbose = verbose;
    }

    public boolean isAvailable() {
        return true;
    }

    public void onInitialize(Context context) {
    }

    public void onRequest(Context context, @NonNull ShareRequest request, @Nullable List<ShareItem> middleItems, @Nullable Set<ShareItem> returnSet, @Nullable List<ShareItem> tailItems) {
    }
}
