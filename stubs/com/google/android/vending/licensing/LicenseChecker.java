// Stand-in for Google Play licensing (no registry serves it): every check is refused, NOT_LICENSED.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    static final int NOT_LICENSED = 561;

    /**
     * All arguments are ignored; the library's constructor decodes this key and keeps the policy.
     */
    public LicenseChecker(Context context, StrictPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
