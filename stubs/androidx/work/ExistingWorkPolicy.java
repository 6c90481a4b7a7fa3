// Stand-in for AndroidX WorkManager's ExistingWorkPolicy (served only as an AAR).
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}
