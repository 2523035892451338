/*
 * Static helpers that turn a banner list into a resource id list or an image URL list in the same
 * order, plus a VIP check read from the account service.
 */
package ad;

import com.zendalor.core.bean.BannersInfoEntity;

import java.util.ArrayList;
import java.util.List;

import app.device.ServiceLocator;

/**
 * banner 数据转换
 */
public class BannerHelper {

    public static boolean isVipUser() {
        return ServiceLocator.getAccountService().isVip();
    }

    /**
     * 将banner列表转换为资源id列表
     */
    public static List<Integer> toResIds(List<BannersInfoEntity> bannerInfo) {
        // A null list gives null, not an empty list, so callers have to handle both.
        if (bannerInfo == null) {
            return null;
        }
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i = 0; i < bannerInfo.size(); i++) {
            integers.add(bannerInfo.get(i).getResId());
        }
        return integers;
    }

    public static List<String> toImageUrls(List<BannersInfoEntity> bannerInfo) {
        if (bannerInfo == null) {
            return null;
        }
        ArrayList<String> integers = new ArrayList<>();
        for (int i = 0; i < bannerInfo.size(); i++) {
            // A null entry becomes "", so the result keeps the input's size and positions.
            integers.add(bannerInfo.get(i) == null ? "" : bannerInfo.get(i).getImage());
        }
        return integers;
    }

}
