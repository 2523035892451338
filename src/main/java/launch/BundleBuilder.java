/*
 * Fills one Bundle through chained put calls; build returns that same Bundle rather than a copy,
 * so puts made after build still change it.
 */
package launch;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Bundle 的链式构建
 */
public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public BundleBuilder putBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
