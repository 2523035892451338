/*
 * Returns an OpenID string for a context by creating a client once through OpenIdClientFactory and
 * then calling its a method. The two static fields are shared state: client holds the created
 * object, and clientLoaded records that creation was already tried, so a null result from the
 * factory is never retried. getOpenId needs a non-null context and must run off the main thread.
 */
package app.openid;

import android.content.Context;
import android.os.Looper;

import com.alipay.sdk.m.b.b;

import openidclient.OpenIdClientFactory;

/**
 * Facade for the OpenID client.
 * <p>
 * Lazy-loads the client via double-checked locking, then delegates
 * {@link #getOpenId(Context)} to it.
 */
public class OpenIdProvider {

    public static b client = null;
    public static boolean clientLoaded = false;

    public static synchronized String getOpenId(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null");
        }
        // Comparing the current looper with the main looper rejects calls made on the UI thread
        // before any client work starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        initIfNeeded(context);
        if (client != null) {
            try {
                // Any exception from the client is turned into a null result instead of reaching
                // the caller.
                return client.a(context);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    public static void initIfNeeded(Context context) {
        // The unlocked check skips locking once creation was tried; the second check inside the
        // lock stops two threads from both calling the factory.
        if (client == null && !clientLoaded) {
            synchronized (OpenIdProvider.class) {
                if (client == null && !clientLoaded) {
                    client = OpenIdClientFactory.create(context);
                    // Set even when the factory returned null, so a failed creation is not
                    // attempted again.
                    clientLoaded = true;
                }
            }
        }
    }
}
