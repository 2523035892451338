/*
 * Recycler adapter for the env settings list. Each DTOEnv row is inflated from item_env_setting
 * and handed to an EnvSettingsViewHolder, and the rest of the adapter's behaviour comes from
 * BaseRecyclerAdapter.
 */
package app.env.ui;

import android.content.Context;
import android.view.View;

import app.ui.list.BaseRecyclerAdapter;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOEnv;

/**
 * Rows of registered projects with their env.
 */
public class EnvSettingsAdapter extends BaseRecyclerAdapter<EnvSettingsViewHolder, DTOEnv> {

    public EnvSettingsAdapter(Context context) {
        super(context);
    }

    @Override
    public EnvSettingsViewHolder createViewHolder(View item, int viewType) {
        return new EnvSettingsViewHolder(item);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_env_setting;
    }
}
