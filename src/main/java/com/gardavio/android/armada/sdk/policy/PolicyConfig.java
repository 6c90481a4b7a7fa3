package com.gardavio.android.armada.sdk.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * The limits of one policy: durations and intervals in seconds, caps per day (0 turns a check off).
 */
public class PolicyConfig {
    private long fastClickTime;
    private int maxFastClicksByDay;
    private long requestInterval;
    private int maxImpressionsByDay;
    private int maxClicksByDay;
    private List<RequestRule> requestRules = new ArrayList<>();

    public long getFastClickTime() {
        return fastClickTime;
    }

    public void setFastClickTime(long fastClickTime) {
        this.fastClickTime = fastClickTime;
    }

    public int getMaxFastClicksByDay() {
        return maxFastClicksByDay;
    }

    public void setMaxFastClicksByDay(int maxFastClicksByDay) {
        this.maxFastClicksByDay = maxFastClicksByDay;
    }

    public long getRequestInterval() {
        return requestInterval;
    }

    public void setRequestInterval(long requestInterval) {
        this.requestInterval = requestInterval;
    }

    public int getMaxImpressionsByDay() {
        return maxImpressionsByDay;
    }

    public void setMaxImpressionsByDay(int maxImpressionsByDay) {
        this.maxImpressionsByDay = maxImpressionsByDay;
    }

    public int getMaxClicksByDay() {
        return maxClicksByDay;
    }

    public void setMaxClicksByDay(int maxClicksByDay) {
        this.maxClicksByDay = maxClicksByDay;
    }

    public List<RequestRule> getRequestRules() {
        return requestRules;
    }

    /** At most maxRequests requests within duration seconds. */
    public static class RequestRule {
        private long duration;
        private int maxRequests;

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getMaxRequests() {
            return maxRequests;
        }

        public void setMaxRequests(int maxRequests) {
            this.maxRequests = maxRequests;
        }

        @Override
        public String toString() {
            return "{duration=" + duration + ", maxRequests=" + maxRequests + "}";
        }
    }
}
