/*
 * Holds the registered project names in insertion order and each project's chosen environment, in
 * static collections guarded by the class lock. init loads both from the "galdetix_env" file.
 * register and setProjectEnv update memory and, only once init has set appContext, write the
 * project set and value back with apply(). Reads go through getProjectEnv, which turns a missing
 * or empty choice into "online". openEnvSettings starts FragmentContainerActivity with
 * EnvSettingsFragment on the same stored context.
 */
package com.galdetix.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdetix.env.framework.FragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.env.ui.EnvSettingsFragment;

/**
 * 环境切换：keeps the selected environment of each registered project in SharedPreferences and
 * opens the environment settings screen. "online" (or no selection) is the production environment.
 */
public final class EnvSwitcher {

    public static final String ENV_ONLINE = "online";

    private static final String PREFS_NAME = "galdetix_env";
    private static final String KEY_PROJECTS = "key_projects";

    private static Context appContext;
    /**
     * The keys of the saved project set, persisted under KEY_PROJECTS; each project's value is
     * stored under the project name itself.
     */
    private static final Set<String> projects = new LinkedHashSet<>();
    private static final Map<String, String> projectEnv = new LinkedHashMap<>();

    private EnvSwitcher() {
    }

    /**
     * Loads the saved selections. Before init, selections live in memory only.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context when there is one, so the static field does not hold an
        // Activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = prefs();
        // Adds to anything registered before init instead of replacing it, so those projects stay
        // listed.
        Set<String> saved = prefs.getStringSet(KEY_PROJECTS, null);
        if (saved != null) {
            projects.addAll(saved);
        }
        for (String project : projects) {
            String env = prefs.getString(project, null);
            // A saved null or empty env is left out of the map and later reads as "online".
            if (!TextUtils.isEmpty(env)) {
                projectEnv.put(project, env);
            }
        }
    }

    public static synchronized void register(String app, String project) {
        if (TextUtils.isEmpty(project)) {
            return;
        }
        projects.add(project);
        if (appContext != null) {
            // Writes a copy of the set, so the stored value does not share the live collection.
            prefs().edit().putStringSet(KEY_PROJECTS, new LinkedHashSet<>(projects)).apply();
        }
    }

    public static boolean isOnline(String env) {
        // A null or empty env and the literal "online" both count as production: isOnline("") and
        // isOnline("online") are true, and isOnline("test") is false.
        return TextUtils.isEmpty(env) || ENV_ONLINE.equals(env);
    }

    /**
     * The environment chosen for the project, "online" when none was chosen.
     */
    public static synchronized String getProjectEnv(String project) {
        String env = projectEnv.get(project);
        return TextUtils.isEmpty(env) ? ENV_ONLINE : env;
    }

    /**
     * Stores the environment of one project (the settings screen saves through this).
     */
    public static synchronized void setProjectEnv(String project, String env) {
        if (TextUtils.isEmpty(project)) {
            return;
        }
        projects.add(project);
        // A null or empty env is stored as given, but getProjectEnv reads it back as "online".
        projectEnv.put(project, env);
        if (appContext != null) {
            prefs().edit()
                    .putStringSet(KEY_PROJECTS, new LinkedHashSet<>(projects))
                    .putString(project, env)
                    .apply();
        }
    }

    /**
     * The registered projects, with their environments.
     */
    public static synchronized Map<String, String> getProjectEnvs() {
        Map<String, String> result = new LinkedHashMap<>();
        for (String project : projects) {
            // getProjectEnv is synchronized on the same class lock this thread already holds, so
            // the call re-enters without blocking.
            result.put(project, getProjectEnv(project));
        }
        return result;
    }

    public static void openEnvSettings() {
        // Without init there is no context, so nothing opens.
        Context context = appContext;
        if (context == null) {
            return;
        }
        FragmentContainerActivity.startFragment(context, EnvSettingsFragment.class, null);
    }

    private static SharedPreferences prefs() {
        // Is reached only with appContext set, because init assigns it first and register and
        // setProjectEnv check it before calling.
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
