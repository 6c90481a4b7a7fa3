// Stand-in for AndroidX WorkManager's Worker (served only as an AAR): a work's code, run by the WorkManager stand-in.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context appContext;
    private final WorkerParameters params;

    public Worker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.getInputData();
    }

    public abstract Result doWork();

    public static final class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }
    }
}
