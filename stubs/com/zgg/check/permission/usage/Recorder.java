// Stand-in for the maker's permission usage library type (com.zgg.check.permission.usage.Recorder), which no registry serves:
// where the library sends its records.
package com.zgg.check.permission.usage;

import java.util.Map;

public interface Recorder {
    void record(String key, Map<String, Object> params);
}
