/*
 * Holds one enabled flag; the private constructor means instances come only from Builder.build(),
 * which copies the builder's flag, false by default.
 */
package com.baidu.newbridge;

import androidx.annotation.NonNull;

public class ConfigOptions {
    private boolean enabled;

    private ConfigOptions(@NonNull Builder builder) {
        this.enabled = builder.enabled;
    }

    protected static class Builder {
        private boolean enabled = false;

        public Builder() {
        }

        @NonNull
        public ConfigOptions build() {
            return new ConfigOptions(this);
        }
    }
}
