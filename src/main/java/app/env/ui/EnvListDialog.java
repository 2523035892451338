/*
 * Dialog that lists the env choices for one project and reports the one picked. readArguments
 * loads the items from EnvSelector, and initView hands that same list to an adapter and wires the
 * buttons. Clicking a row stores its env in EnvSelector, clears the previous selection, then
 * selects the new row in both the model and any visible holder. Save reads EnvSelector's selected
 * env back, refuses empty or placeholder values, and passes the project name and env to the
 * CoreDataStore callback before dismissing.
 */
package app.env.ui;

import selector.EnvSelector;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseDialogFragment;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.framework.recyclerview.Selectable;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnvItem;

import java.util.List;

public class EnvListDialog extends BaseDialogFragment {

    public static final String ARG_ENV_NAME = "env_name";
    public static final String ARG_PROJECT_NAME = "project_name";

    public RecyclerView envList;
    public EnvListAdapter adapter;
    public String projectName;
    public List<DTOEnvItem> envItems;


    @Override
    public void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        projectName = args.getString(ARG_PROJECT_NAME);
        String envName = args.getString(ARG_ENV_NAME);
        // initView gives this list to the adapter, so these arguments must be read before the view
        // is built.
        envItems = EnvSelector.getInstance().getEnvItems(envName);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        if (view == null) {
            return;
        }
        envList = view.findViewById(R.id.rv_env_container_dialog);
        envList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new EnvListAdapter(getActivity());
        adapter.setItems(envItems);
        envList.setAdapter(adapter);
        bindListeners(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_env_dialog_fragment;
    }

    public final void setItemSelected(int position, boolean isSelected) {
        // Out-of-range positions are ignored; with 3 items, positions -1 and 3 both return here,
        // because 3 > 3 - 1.
        if (envList == null || position < 0 || position > envItems.size() - 1) {
            return;
        }
        // The model flag is set first, so a row that is selected now stores its text.
        envItems.get(position).setSelected(isSelected);
        // Returns null for rows that are not laid out, so rows off screen only get the model flag
        // and pick it up when they are next bound.
        RecyclerView.ViewHolder viewHolder = envList.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof Selectable) {
            ((Selectable) viewHolder).setSelected(isSelected);
        }
    }

    public final void selectEnvItem(DTOEnvItem selectedItem) {
        if (adapter == null) {
            return;
        }
        // The old row is cleared first, so clicking the selected row again clears it and then
        // selects it once more.
        setItemSelected(adapter.getSelectedPosition(), false);
        // indexOf gives -1 when the item is not in the list; setItemSelected then does nothing,
        // but -1 is still stored as the adapter's selected position.
        int selectIndex = envItems.indexOf(selectedItem);
        setItemSelected(selectIndex, true);
        adapter.setSelectedPosition(selectIndex);
    }

    public final void bindListeners(View view) {
        if (view != null) {
            view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String env = EnvSelector.getInstance().getSelectedEnv();
                    // A custom row picked without any typing leaves an empty env (or the
                    // placeholder when its row is off screen), so saving is refused.
                    if (TextUtils.isEmpty(env) || TextUtils.equals("#custom#", env)) {
                        Toast.makeText(getActivity(), R.string.notice_save, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With no callback registered the choice is not passed on, but the dialog
                    // still closes.
                    if (CoreDataStore.getCallback() != null) {
                        CoreDataStore.getCallback().dataChange(projectName, env);
                    }
                    // Allows the dismissal even after the activity's state has been saved.
                    dismissAllowingStateLoss();
                }
            });
        }

        if (adapter != null) {
            adapter.setItemClickListener(new IItemClick<DTOEnvItem>() {
                @Override
                public void onItemClick(DTOEnvItem itemData) {
                    if (!DTOBaseModel.isValidate(itemData)) {
                        return;
                    }
                    // This runs before selectEnvItem, so the text that setSelected saves from
                    // the row's field wins, and the custom row keeps what was typed in it.
                    EnvSelector.getInstance().setSelectedEnv(itemData.env);
                    selectEnvItem(itemData);
                }
            });
        }
    }
}
