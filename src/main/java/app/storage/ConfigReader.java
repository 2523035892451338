package app.storage;

import java.io.File;

import util.ErrorUtils;
import com.lib.base.util.FileUtils;

/**
 * SystemConfig reader: takes the value from SystemPropertyClearer and, when
 * that is empty, reads the file-based config under .SystemConfig/.
 */
public final class ConfigReader {

    /**
     * Read a config value, falling back to file-based config.
     *
     * @param configKey the config key to look up
     * @return the configuration value
     */
    public static String readConfig(String configKey) {
        String result = "";
        try {
            result = SystemPropertyClearer.clearProperty(configKey);
        } catch (Throwable ignored) {
        }

        // clearProperty returns an empty string on every path, so this file lookup always runs.
        if (ErrorUtils.isEmpty(result)) {
            // For key "abc" this gives ".SystemConfig/abc" where the separator is "/".
            String filePath = ".SystemConfig" + java.io.File.separator + configKey;
            result = FileUtils.readFile(filePath);
        }

        return result;
    }
}
