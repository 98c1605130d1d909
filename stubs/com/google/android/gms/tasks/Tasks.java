/* Stand-in for Tasks of Google Play services (see Task): finished tasks. */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null) {};
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<TResult>(null, e) {};
    }
}
