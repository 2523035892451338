/*
 * Splash screen that waits for the privacy-policy check, then either shows the one-time sample
 * guide or goes straight on to MainActivity. A GuidePresenter is attached in onCreate and detached
 * in onDestroy. It supplies the guide pages, fetches remote config and can trigger the move on
 * through gotoMainActivity. The check is started only from the first onResume, and on grant the
 * remote config is requested before the guide decision is made.
 */
package com.zendalor.core.ui.flash.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zendalor.R;
import com.zendalor.core.permission.PermissionUtil;
import com.zendalor.core.ui.activity.MainActivity;
import com.lib.base.actiivty.ImmersiveActivity;

import java.util.List;

import app.guide.GuidePresenter;

import app.guide.model.GuideItem;

import app.util.MapUtils;
import app.util.LocalCache;
import app.util.DeviceExtraProvider;
import app.util.RecyclerViewHelper;

import callback.PermissionCallback;

/*
 *启动页 activity
 */
public class FlashActivity extends ImmersiveActivity implements IFlashView {
    public FrameLayout container;
    public GuidePresenter presenter;
    /**
     * Set on the first onResume, so that coming back to this screen does not start the privacy
     * check again.
     */
    public boolean permissionRequested;

    public FlashActivity() {
        permissionRequested = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTransparentStatusBar();
        DeviceExtraProvider.setLightStatusBar(this, false);
        setContentView(R.layout.activity_flash);
        container = (FrameLayout) findViewSafely(R.id.fl_container);

        //初始化presenter
        presenter = new GuidePresenter();
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!permissionRequested) {
            permissionRequested = true;

            PermissionUtil.checkPrivacyPolicy(this, new PermissionCallback() {
                // Nothing happens on denial, so the splash screen stays open without navigating.
                @Override
                public void onDenied(List<String> permissions, List<String> granted) {

                }

                @Override
                public void onGranted(List<String> permissions) {
                    presenter.fetchRemoteConfig();

                    // When no guide is added, navigation goes through the presenter; otherwise it
                    // waits for the guide's enter button.
                    boolean isSampleGuideAdded = addSampleGuide();
                    if (!isSampleGuideAdded) {
                        presenter.gotoMainActivity();
                    }
                }
            });
        }
    }

    /**
     * 首次安装启动，显示设计稿中的实例引导
     */
    public boolean addSampleGuide() {
        List<GuideItem> datas = presenter.getGuidePages();
        if (MapUtils.isEmpty(datas)) {
            return false;
        }
        // 没显示过实例引导页，显示实例引导页，否则直接进入主界面
        boolean guideShow = LocalCache.getBoolean("main", "key_guide_show", false);
        // The shown flag is written before the guide is attached, so a later launch reads true and
        // skips the guide even if enter was never tapped.
        if (!guideShow) {
            LocalCache.putBoolean("main", "key_guide_show", true);

            SampleGuideView sampleGuideView = new SampleGuideView(this);
            sampleGuideView.setData(datas);
            sampleGuideView.setClickListener(this::gotoMainActivity);

            RecyclerViewHelper.show(container);
            container.addView(sampleGuideView);
            return true;
        }
        return false;
    }


    /**
     * finish removes the splash screen, so Back from MainActivity does not return to it.
     */
    @Override
    public void gotoMainActivity() {
        Intent intent = new Intent(FlashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
