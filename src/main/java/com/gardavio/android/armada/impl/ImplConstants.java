package com.gardavio.android.armada.impl;

import com.yz.fortune.runner.StringFog;

public final class ImplConstants {

    public final static boolean ENABLED = false;
    public final static String DEFAULT_VALUE = null;

    public final static int BUILD_CODE = 620;

    public final static String PRIMARY_KEY = StringFog.decrypt("");
    public final static String SECONDARY_KEY = StringFog.decrypt("");
    public final static String TERTIARY_KEY = StringFog.decrypt("");
}
