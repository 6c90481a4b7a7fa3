// Stand-in for AndroidX WorkManager's OneTimeWorkRequest (served only as an AAR): a worker class, its delay and input.
package androidx.work;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    final Class<? extends Worker> workerClass;
    final long delayMillis;
    final Data inputData;

    private OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        delayMillis = builder.delayMillis;
        inputData = builder.inputData;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private long delayMillis;
        private Data inputData = new Data(Collections.emptyMap());

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        /**
         * Any delay is accepted, where WorkManager throws when the current time plus the delay
         * would overflow a long.
         */
        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            delayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
