/*
 * Settings screen that lists each project's env from CoreDataStore and lets the user change it
 * through an EnvListDialog. A row click opens the dialog for that project and its env, and the
 * one-key button opens it with the project name "one_key" and env "online". Both paths reuse one
 * dialog instance, found by TAG in the activity's fragment manager or created new. The callback
 * registered on CoreDataStore receives the dialog's result, updates one project or all of them,
 * and reloads the adapter. onDestroy closes the dialog and clears that callback.
 */
package app.env.ui;

import launch.BundleBuilder;

import util.ActivityUtils;
import util.StatusBarUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseFragment2;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.repository.model.DTOEnv;

public class EnvSettingsFragment extends BaseFragment2 {

    /**
     * Used both to add the dialog and to find it again, so a dialog already attached is reused
     * instead of a second one being created.
     */
    public static final String TAG = "g";
    public RelativeLayout titleLayout;
    public EnvSettingsAdapter adapter;
    public DialogFragment envDialog;

    @Override
    public void initView(View view) {
        super.initView(view);
        if (view == null) {
            return;
        }
        titleLayout = view.findViewById(R.id.rl_env_setting_title);
        StatusBarUtils.fitStatusBar(titleLayout);

        RecyclerView recyclerView = view.findViewById(R.id.rv_env_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EnvSettingsAdapter(getActivity());
        adapter.setItems(CoreDataStore.getInstance().getEnvList());
        recyclerView.setAdapter(adapter);
        bindListeners(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_env_settings_fragment;
    }

    public final void bindListeners(View parent) {
        if (adapter != null) {
            adapter.setItemClickListener(new IItemClick<DTOEnv>() {
                @Override
                public void onItemClick(DTOEnv itemData) {
                    // A null result means the activity or fragment cannot show a dialog, so the
                    // click is ignored.
                    if (getOrCreateEnvDialog() == null) {
                        return;
                    }
                    // These keys are the ones EnvListDialog.readArguments reads back.
                    BundleBuilder envArgs = BundleBuilder.create()
                            .putString(EnvListDialog.ARG_PROJECT_NAME, itemData.projectName)
                            .putString(EnvListDialog.ARG_ENV_NAME, itemData.env);
                    envDialog.setArguments(envArgs.build());
                    showDialog(envDialog);
                }
            });

            // Registered only when the adapter exists, because the callback refreshes that
            // adapter.
            CoreDataStore.setCallback(new CoreDataStore.Callback() {
                @Override
                public void dataChange(String projectName, String env) {
                    // "one_key" is the project name the one-key button sends, so that choice is
                    // applied to every project rather than to a project with that name.
                    if (TextUtils.equals(projectName, "one_key")) {
                        CoreDataStore.getInstance().updateAllEnv(env);
                    } else {
                        CoreDataStore.getInstance().updateEnv(projectName, env);
                    }
                    // Reloads the whole list from the store and redraws every row after the
                    // update.
                    adapter.setItems(CoreDataStore.getInstance().getEnvList());
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (parent != null) {
            parent.findViewById(R.id.tv_one_key).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOrCreateEnvDialog() == null) {
                        return;
                    }
                    BundleBuilder envArgs = BundleBuilder.create()
                            .putString(EnvListDialog.ARG_PROJECT_NAME, "one_key")
                            .putString(EnvListDialog.ARG_ENV_NAME, "online");
                    envDialog.setArguments(envArgs.build());
                    showDialog(envDialog);
                }
            });
            parent.findViewById(R.id.tv_reboot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            parent.findViewById(R.id.iv_env_setting_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity can be null once the fragment is detached, so the finish call is
                    // guarded.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed while the reference still exists, then dropped, so a later
        // getOrCreateEnvDialog builds or looks up a fresh dialog.
        dismissSafely(envDialog);
        envDialog = null;
        // Removes the callback set in bindListeners, so later results no longer reach this
        // fragment's adapter.
        CoreDataStore.setCallback(null);
    }

    public final void dismissSafely(DialogFragment dialogFragment) {
        try {
            if (dialogFragment != null && dialogFragment.isAdded()) {
                dialogFragment.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            // Failures are only printed, so callers go on as if the dismissal succeeded.
            e.printStackTrace();
        }
    }

    public final void showDialog(DialogFragment dialogFragment) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        if (dialogFragment == null || !isFragmentActive()) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        try {
            // The same instance is reused, so it is dismissed first before being added again.
            dismissSafely(dialogFragment);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialogFragment, TAG);
            // Commits even after state has been saved; the transaction can then be lost if the
            // activity is restored.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final DialogFragment getOrCreateEnvDialog() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return null;
        }
        if (!isFragmentActive()) {
            return null;
        }
        // Checks the fragment manager only when no reference is held, e.g. after this fragment was
        // recreated while the dialog stayed attached.
        if (envDialog == null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager != null) {
                // The fragment found under TAG is cast to DialogFragment.
                envDialog = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
            }
        }
        if (envDialog == null) {
            envDialog = new EnvListDialog();
        }
        return envDialog;
    }
}
