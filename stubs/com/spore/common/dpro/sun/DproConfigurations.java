// Stand-in for the maker's process keep-alive framework type (com.spore.common.dpro.sun.DproConfigurations), which no registry serves:
// the processes the framework keeps alive, each with its service (and receiver), and a job service.
package com.spore.common.dpro.sun;

public final class DproConfigurations {
    public final DproConfiguration persistent;
    public final DproConfiguration daemon;
    public final DproConfiguration job;

    public DproConfigurations(DproConfiguration persistent, DproConfiguration daemon, DproListener listener) {
        this(persistent, daemon, null, listener);
    }

    public DproConfigurations(DproConfiguration persistent, DproConfiguration daemon, DproConfiguration job,
                              DproListener listener) {
        this.persistent = persistent;
        this.daemon = daemon;
        this.job = job;
    }

    public static final class DproConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DproConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }

        public DproConfiguration(String processName, String serviceName) {
            this(processName, serviceName, null);
        }
    }

    /** Hears the framework's process events; the app passes none. */
    public interface DproListener {
    }
}
