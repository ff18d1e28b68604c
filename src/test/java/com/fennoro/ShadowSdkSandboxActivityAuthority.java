/*
 * Replaces, only on SDK 34 and above, a platform class outside the public SDK, which is reached by
 * its class name.
 */
package com.fennoro;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host configuration: Robolectric has no SDK-sandbox context, so ActivityGroup's embedded
 * activities (LocalActivityManager.startActivity) would fail on SDK 34+. No intent is a sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Ignores both arguments, so every intent takes the ordinary start path.
        return false;
    }
}
