// Stand-in for the content (short drama) SDK's init config: the debug flags and the init listener.
package com.bytedance.sdk.dp;

public final class DPSdkConfig {

    public interface InitListener {
        void onInitComplete(boolean success, String message);
    }

    final boolean debug;
    final InitListener initListener;

    private DPSdkConfig(Builder builder) {
        // In this stub needInitAppLog only turns on debug logging, unlike the content SDK, where
        // it decides whether the SDK initialises AppLog itself.
        this.debug = builder.debug || builder.needInitAppLog;
        this.initListener = builder.initListener;
    }

    public static final class Builder {
        private boolean debug;
        private boolean needInitAppLog;
        private InitListener initListener;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder needInitAppLog(boolean needInitAppLog) {
            this.needInitAppLog = needInitAppLog;
            return this;
        }

        public Builder initListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public DPSdkConfig build() {
            return new DPSdkConfig(this);
        }
    }
}
