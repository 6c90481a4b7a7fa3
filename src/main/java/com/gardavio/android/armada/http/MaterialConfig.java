package com.gardavio.android.armada.http;

import java.util.List;

/**
 * The material config of a space, as the server sends it and the settings keep it (read with Gson).
 * Its primary groups are tried first, the secondary ones are the backups; each group lists the loaders
 * (elements) of its slot. When "remote" is set, the config itself is the resource named by "remoteKey".
 */
public class MaterialConfig {
    private String configId;
    private boolean cacheable;
    private boolean remote;
    private String remoteKey;
    private List<Group> primary;
    private List<Group> secondary;
    private int count;
    private boolean prl;

    public String configId() {
        return configId;
    }

    public boolean cacheable() {
        return cacheable;
    }

    public boolean hasRemoteConfig() {
        return remote;
    }

    public String remoteKey() {
        return remoteKey;
    }

    public List<Group> primaryGroups() {
        return primary;
    }

    public List<Group> secondaryGroups() {
        return secondary;
    }

    /** The number of materials a request asks for. */
    public int count() {
        return count;
    }

    /** A PRL request loads the slots' loaders one after another. */
    public boolean usesPrl() {
        return prl;
    }

    public static class Group {
        private boolean enabled;
        private boolean autoRefresh;
        private int limit;
        private List<ConfigElement> elements;

        public boolean enabled() {
            return enabled;
        }

        public boolean autoRefresh() {
            return autoRefresh;
        }

        public int limit() {
            return limit;
        }

        public List<ConfigElement> elements() {
            return elements;
        }
    }

    /** One loader of a slot: its material type, placement and limits. */
    public static class ConfigElement {
        private String type;
        private String placement;
        private int limit;
        private double min;
        private double max;
        private long delay;
        private long interval;
        private int maxCount;
        private int minCount;
        private List<String> types;
        private double weight;
        private boolean autoCache;

        /** The tag, in types, that makes every element of the material clickable. */
        public static String allTag() {
            return "all";
        }

        public static String ctaTag() {
            return "cta";
        }

        public static String mvTag() {
            return "mv";
        }

        public static String ttTag() {
            return "tt";
        }

        public static String dcrtTag() {
            return "dcrt";
        }

        public static String icTag() {
            return "ic";
        }

        public String typeName() {
            return type;
        }

        public String placementId() {
            return placement;
        }

        public int limit() {
            return limit;
        }

        public double minValue() {
            return min;
        }

        public double maxValue() {
            return max;
        }

        /** Milliseconds. */
        public long delay() {
            return delay;
        }

        /** Milliseconds. */
        public long interval() {
            return interval;
        }

        public int maxCount() {
            return maxCount;
        }

        public int minCount() {
            return minCount;
        }

        /** The clickable elements (tags), or null when the defaults apply. */
        public List<String> types() {
            return types;
        }

        public double weight() {
            return weight;
        }

        public boolean autoCacheSupported() {
            return autoCache;
        }
    }
}
