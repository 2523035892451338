/*
 * Gives the settings screen a singleton view over EnvSwitcher. getEnvList copies the registered
 * projects into DTOEnv rows. The update methods write through EnvSwitcher.setProjectEnv, which
 * also saves to preferences once EnvSwitcher has been initialised. The static Callback is only
 * stored and returned here; no method of this class calls it.
 */
package com.galdetix.env;

import com.galdetix.env.repository.model.DTOEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data of the env settings screen: the registered projects with their env, kept by EnvSwitcher,
 * and the callback that reports a change made in the env list dialog.
 */
public class CoreDataStore {

    public interface Callback {
        void dataChange(String projectName, String env);
    }

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile CoreDataStore instance;
    private static Callback callback;

    public static CoreDataStore getInstance() {
        if (instance == null) {
            synchronized (CoreDataStore.class) {
                if (instance == null) {
                    instance = new CoreDataStore();
                }
            }
        }
        return instance;
    }

    public static Callback getCallback() {
        return callback;
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public List<DTOEnv> getEnvList() {
        List<DTOEnv> list = new ArrayList<>();
        // Iterates the copy EnvSwitcher returns, so the rows are a snapshot in registration order,
        // with "online" for projects never set.
        for (Map.Entry<String, String> entry : EnvSwitcher.getProjectEnvs().entrySet()) {
            list.add(new DTOEnv(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    public void updateEnv(String projectName, String env) {
        EnvSwitcher.setProjectEnv(projectName, env);
    }

    public void updateAllEnv(String env) {
        // Loops over keys of a copied map, so setProjectEnv adding to the live project set during
        // the loop does not disturb it.
        for (String projectName : EnvSwitcher.getProjectEnvs().keySet()) {
            EnvSwitcher.setProjectEnv(projectName, env);
        }
    }
}
