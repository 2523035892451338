/*
 * A lazily created singleton picks the activity style from the app context's current night-mode
 * flag, and it reads the configuration again on every call.
 */
package theme;

import android.content.res.Configuration;

import androidx.annotation.StyleRes;

import com.zendalor.R;

import app.util.AppContext;

/**
 * Theme of the framework activities: follows the system night mode.
 */
public class ThemeManager {

    /**
     * volatile together with the second null check inside the lock lets only one instance be
     * created when threads race on first use.
     */
    private static volatile ThemeManager instance;

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public boolean isDarkMode() {
        int nightMode = AppContext.getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    @StyleRes
    public int getTheme() {
        return isDarkMode() ? R.style.EnvTheme_Dark : R.style.EnvTheme_Light;
    }
}
