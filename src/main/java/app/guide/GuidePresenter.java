/*
 * Backs the guide screen. fetchRemoteConfig loads the home configuration, saves it with a fetch
 * timestamp and posts an event. getGuidePages builds four fixed guide pages from string and
 * drawable resources. gotoMainActivity passes navigation on to the attached view, so attachView
 * must be called first or the call does nothing.
 */
package app.guide;

import androidx.annotation.Nullable;

import com.zendalor.R;
import com.zendalor.core.api.ConfigFetcher;
import com.zendalor.core.bean.HomeInfoEntity;
import com.zendalor.core.storage.HomeInfoManager;
import com.zendalor.core.ui.flash.view.IFlashView;
import com.lib.remote.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import app.util.AppContext;
import app.device.EventBusKt;
import app.guide.model.GuideItem;
import app.stub.EmptyHolder;
import app.util.LocalCache;

public class GuidePresenter extends BasePresenter<IFlashView> {

    public void fetchRemoteConfig() {
        ConfigFetcher.fetchHomeConfig(new RequestCallback<HomeInfoEntity>() {
            @Override
            public void onSuccess(@Nullable HomeInfoEntity data) {
                // A success with no body is ignored, as are failures and completion, so the stored
                // config and its timestamp stay as they were.
                if (data != null) {
                    // The timestamp is stored in the "home" cache in milliseconds and is written
                    // just before the entity itself.
                    LocalCache.putLong("home", "key_fetch_remote_config_time", System.currentTimeMillis());
                    HomeInfoManager.saveHomeInfo(data);
                    EventBusKt.postEvent(new EmptyHolder());
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFail(int code, @Nullable String msg) {
            }
        });
    }


    /**
     * Each call builds a new list in page order 1 to 4, reading the texts through the application
     * context at call time.
     */
    public List<GuideItem> getGuidePages() {
        List<GuideItem> pages = new ArrayList<>();
        pages.add(new GuideItem(AppContext.getContext().getString(R.string.guide_title_1), AppContext.getContext().getString(R.string.guide_desc_1), R.drawable.guidance_image_1));
        pages.add(new GuideItem(AppContext.getContext().getString(R.string.guide_title_2), AppContext.getContext().getString(R.string.guide_desc_2), R.drawable.guidance_image_2));
        pages.add(new GuideItem(AppContext.getContext().getString(R.string.guide_title_3), AppContext.getContext().getString(R.string.guide_desc_3), R.drawable.guidance_image_3));
        pages.add(new GuideItem(AppContext.getContext().getString(R.string.guide_title_4), AppContext.getContext().getString(R.string.guide_desc_4), R.drawable.guidance_image_4));
        return pages;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public void gotoMainActivity() {
        if (isViewAttached()) {
            view.gotoMainActivity();
        }
    }
}
