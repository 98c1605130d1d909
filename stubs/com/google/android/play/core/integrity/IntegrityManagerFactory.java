/*
 * Stand-in for the Play Integrity API (com.google.android.play.core.integrity), whose work needs the
 * Play Store app and Google's servers. Preparing fails, as the real service does, when the Play
 * Store (com.android.vending) is not installed, and a request fails for a request hash over 500
 * bytes; a token carries the app's package name, the cloud project number and the request hash, as
 * Base64 of a small JSON object.
 */
package com.google.android.play.core.integrity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {}

    public static StandardIntegrityManager createStandard(Context context) {
        return prepareRequest -> {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                return Tasks.forException(new Exception("Play Store app is not installed"));
            }
            long cloudProjectNumber = prepareRequest.cloudProjectNumber();
            return Tasks.forResult(tokenRequest -> {
                if (tokenRequest.requestHash().getBytes(StandardCharsets.UTF_8).length > 500) {
                    return Tasks.forException(new Exception("Request hash is too long"));
                }
                try {
                    String claims = new JSONObject()
                        .put("packageName", context.getPackageName())
                        .put("cloudProjectNumber", cloudProjectNumber)
                        .put("requestHash", tokenRequest.requestHash())
                        .toString();
                    String token = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    return Tasks.forResult(new StandardIntegrityManager.StandardIntegrityToken(token));
                } catch (JSONException e) {
                    return Tasks.forException(e);
                }
            });
        };
    }
}
