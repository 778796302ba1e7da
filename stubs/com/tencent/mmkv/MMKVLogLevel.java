// Stand-in for MMKV's log level (the served AAR's native library can't load here).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelError
}
