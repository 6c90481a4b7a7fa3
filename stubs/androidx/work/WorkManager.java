// Stand-in for AndroidX WorkManager (served only as an AAR): runs each enqueued work once its delay has passed,
// on the main looper of this process (no persistence across process deaths); a unique work replaces the pending one
// of its name (ExistingWorkPolicy.REPLACE, the only policy callers use).
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    private static final Map<String, Handler> PENDING = new HashMap<>();

    private final Context appContext;

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        Handler handler = new Handler(Looper.getMainLooper());
        synchronized (PENDING) {
            Handler old = PENDING.put(uniqueWorkName, handler);
            if (old != null) {
                old.removeCallbacksAndMessages(null);
            }
            handler.postDelayed(() -> {
                synchronized (PENDING) {
                    PENDING.remove(uniqueWorkName, handler);
                }
                runWork(request);
            }, request.delayMillis);
        }
    }

    private void runWork(OneTimeWorkRequest request) {
        try {
            request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters(request.inputData))
                    .doWork();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create worker " + request.workerClass, e);
        }
    }
}
