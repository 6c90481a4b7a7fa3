package com.dorvitec.webcomponent;

import com.yz.fortune.runner.StringFog;

public class DefaultConfig {
    public static boolean sDebuggable = false;
    public static final String OPEN_TARGET_TWEBVIEW = StringFog.decrypt("");
    public static final String OPEN_TARGET_FALLBACK = StringFog.decrypt("");
    public static final String OPEN_TARGET_CUSTOM_TABS = StringFog.decrypt("");
}
