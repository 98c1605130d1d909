/* Stand-in for OnFailureListener of Google Play services (see Task). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
