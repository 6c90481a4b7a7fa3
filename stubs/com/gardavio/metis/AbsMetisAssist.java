// Stand-in for the maker's ad-quality statistics library (com.gardavio.metis), which no registry serves.
package com.gardavio.metis;

import java.util.Map;

/** Where Metis hands its statistics. */
public abstract class AbsMetisAssist {
    public abstract void onStatisticRecord(String category, String type, Map<String, Object> args);
}
