// Replacement for the host framework com.quicksdk (not served): the framework's settings, key to value. The
// framework fills them.
package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private final Map<String, String> values = new HashMap<String, String>();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }

    public synchronized void addConfigValue(String key, String value) {
        values.put(key, value);
    }
}
