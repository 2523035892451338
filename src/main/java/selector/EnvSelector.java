package selector;

import android.text.TextUtils;

import com.galdetix.env.repository.model.DTOEnvItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The env choices shown in the env list dialog and the env picked there. The last row is a custom
 * env typed by hand; "#custom#" stands for it until something is typed.
 */
public class EnvSelector {

    public static final String ENV_CUSTOM = "#custom#";

    private static volatile EnvSelector instance;

    private String selectedEnv;

    public static EnvSelector getInstance() {
        if (instance == null) {
            synchronized (EnvSelector.class) {
                if (instance == null) {
                    instance = new EnvSelector();
                }
            }
        }
        return instance;
    }

    /**
     * The preset envs plus the custom row; the row whose env equals envName is selected. An env
     * that is not a preset shows in the custom row.
     */
    public List<DTOEnvItem> getEnvItems(String envName) {
        List<DTOEnvItem> items = new ArrayList<>();
        items.add(new DTOEnvItem("正式环境", "online", false));
        items.add(new DTOEnvItem("预发布环境", "pre", false));
        items.add(new DTOEnvItem("测试环境", "test", false));
        items.add(new DTOEnvItem("开发环境", "dev", false));
        boolean matched = false;
        for (DTOEnvItem item : items) {
            if (TextUtils.equals(item.env, envName)) {
                item.selected = true;
                matched = true;
            }
        }
        boolean custom = !matched && !TextUtils.isEmpty(envName);
        items.add(new DTOEnvItem("自定义环境", custom ? envName : ENV_CUSTOM, custom));
        selectedEnv = envName;
        return items;
    }

    public String getSelectedEnv() {
        return selectedEnv;
    }

    public void setSelectedEnv(String env) {
        selectedEnv = env;
    }
}
