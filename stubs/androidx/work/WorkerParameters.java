// Stand-in for AndroidX WorkManager's WorkerParameters (served only as an AAR): what a worker is started with.
package androidx.work;

public final class WorkerParameters {
    private final Data inputData;

    public WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }

    public Data getInputData() {
        return inputData;
    }
}
