/*
 * Opens a fragment in its own activity. startFragment packs the fragment class and its argument
 * bundle into the launch extras. handleExtras reads them back into fields, and initViews builds
 * the fragment from those fields and places it in the container view. handleExtras must run before
 * initViews, because createFragment reads fragmentClass and fragmentExtras.
 */
package com.galdetix.env.framework;

import launch.ActivityLauncher;
import launch.BundleBuilder;

import app.ui.base.BaseActivity2;
import app.ui.base.BaseFragment2;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galdetix.env.R;

/**
 * 功能描述：一个Fragment对应一个新Activity
 */

public class FragmentContainerActivity extends BaseActivity2 {

    public static final String KEY_FRAGMENT_CLASS = "param_fragment_class";
    public static final String KEY_FRAGMENT_EXTRAS = "param_fragment_extras";

    public Class<? extends BaseFragment2> fragmentClass;
    public Bundle fragmentExtras;

    /**
     * 在Activity中封装Fragment
     */
    public static void startFragment(Context context,
                                              Class<? extends BaseFragment2> fragmentClass, boolean clearTask, Bundle extras) {
        // The class travels as a Serializable, which Class implements, and handleExtras casts it
        // back.
        ActivityLauncher.start(context, FragmentContainerActivity.class, clearTask,
                BundleBuilder
                        .create()
                        .putSerializable(KEY_FRAGMENT_CLASS, fragmentClass)
                        .putBundle(KEY_FRAGMENT_EXTRAS, extras));
    }

    public static void startFragment(Context context,
                                              Class<? extends BaseFragment2> fragmentClass, Bundle extras) {
        startFragment(context, fragmentClass, false, extras);
    }

    @Override
    public void handleExtras(@NonNull Bundle extras) {
        super.handleExtras(extras);
        try {
            // A missing or wrongly typed entry is only logged and leaves fragmentClass null, so
            // createFragment returns null and no fragment is shown.
            fragmentClass = (Class<BaseFragment2>) extras.getSerializable(KEY_FRAGMENT_CLASS);
            fragmentExtras = extras.getBundle(KEY_FRAGMENT_EXTRAS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    public final BaseFragment2 createFragment() {
        try {
            // Fragment.instantiate builds the class through its public no-argument constructor and
            // sets fragmentExtras as its arguments. A null fragmentClass throws here and is caught
            // below.
            return (BaseFragment2) Fragment.instantiate(this, fragmentClass.getName(), fragmentExtras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void initViews() {
        BaseFragment2 baseFragment2 = createFragment();
        if (baseFragment2 != null) {
            replaceFragment(baseFragment2, R.id.activity_container);
        }
    }
}
