// Stand-in for the maker's string-hiding library (com.yz.fortune.runner), which no registry serves.
// It hides nothing: decrypt gives its argument back unchanged, and decodes nothing.
package com.yz.fortune.runner;

public final class StringFog {
    private StringFog() {
    }

    public static String decrypt(String value) {
        return value;
    }
}
