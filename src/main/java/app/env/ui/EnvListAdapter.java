/*
 * Recycler adapter for selectable env items, with rows inflated from item_env_select and bound by
 * EnvItemViewHolder.
 */
package app.env.ui;

import android.content.Context;
import android.view.View;

import app.ui.list.BaseRecyclerAdapter;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOEnvItem;

import java.util.Collection;

/**
 * Rows of env items for one env name; selectedPosition is the index of the selected item, or -1.
 */
public class EnvListAdapter extends BaseRecyclerAdapter<EnvItemViewHolder, DTOEnvItem> {

    public EnvListAdapter(Context context) {
        super(context);
        setSelectedPosition(-1);
    }

    @Override
    public EnvItemViewHolder createViewHolder(View item, int viewType) {
        return new EnvItemViewHolder(item);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_env_select;
    }

    @Override
    public void setItems(Collection<DTOEnvItem> list) {
        super.setItems(list);
        // Reset first, so a list with no selected item leaves no stale selection. If several items
        // are selected the first one wins: flags false, true, true give position 1.
        setSelectedPosition(-1);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                setSelectedPosition(i);
                break;
            }
        }
    }
}
