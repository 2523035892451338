/*
 * Two public static boolean switches, both false until other code sets them.
 */
package app.settings;

/**
 * Global boolean flags.
 */
public class AppFlags {

    public static boolean enabled = false;

    public static boolean initialized = false;
}
