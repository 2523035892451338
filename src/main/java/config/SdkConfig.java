/*
 * A lazily created singleton for the stat sender's switches. useDefaultChecker returns true on
 * every call, because defaultChecker is a final field set to true.
 */
package config;

/**
 * Switches of the stat sender.
 */
public class SdkConfig {

    private static volatile SdkConfig instance;

    private final boolean defaultChecker = true;

    public static SdkConfig getInstance() {
        // Uses double-checked locking. The volatile field makes sure other threads see a fully
        // built instance.
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    public boolean useDefaultChecker() {
        return defaultChecker;
    }
}
