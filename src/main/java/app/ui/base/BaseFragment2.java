/*
 * Base fragment that reads arguments in onCreate, then inflates getLayoutId in onCreateView and
 * passes the root view to initView before returning it. Subclasses override readArguments and
 * initView as needed. showChildFragment replaces a container with a child BaseFragment2 through
 * the child fragment manager, and isFragmentActive tells whether the fragment is added, not
 * detached and not being removed.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * 基础Fragment封装
 *
 * 1，对 Fragment 的 View 定制逻辑进行封装
 * 2，开放 子类方法，供其初始化数据
 */
public abstract class BaseFragment2 extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // readArguments runs only when arguments were set on the fragment.
        if (args != null) {
            readArguments(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // initView runs before the view is returned, so subclasses can look up children here.
        initView(rootView);
        return rootView;
    }

    //--------------------------------------------------------------------------------

    /**
     * 获取通过Arguments传递的数据
     *
     * @param args 要获取的数据的Bundle
     */
    public void readArguments(@NonNull Bundle args) {
    }

    /**
     * 获取布局Id
     *
     * @return 布局Id
     */
    public abstract int getLayoutId();

    /**
     * 初始化视图
     *
     * @param view 布局根View，用于获取子View
     */
    public void initView(View view) {
    }

    //--------------------------------------------------------------------------------

    /**
     * 显示子碎片的快捷使用方法，用于自碎片可以在当前碎片上堆叠显示
     * @param containerId 容器Id
     * @param fragment 要展示的碎片
     */
    public final void showChildFragment(@IdRes int containerId, BaseFragment2 fragment) {
        // Uses commit, which throws if called after the fragment's state has been saved.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    //--------------------------------------------------------------------------------

    public boolean isFragmentActive() {
        // False once the fragment is detached or being removed, even while it is still added.
        return isAdded() && !isDetached() && !isRemoving();
    }
}
