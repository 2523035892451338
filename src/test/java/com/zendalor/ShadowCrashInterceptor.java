package com.zendalor;

import com.zendalor.os.crash.CrashInterceptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric the test drives the main looper itself: CrashInterceptor's nested Looper.loop()
 * would never give it back, so the guard is left out here.
 */
@Implements(CrashInterceptor.class)
public class ShadowCrashInterceptor {
    @Implementation
    protected static void guardMainLooper() {
    }
}
