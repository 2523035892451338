/*
 * Holds the home screen payload: banners, feature entries, bottom tabs, a search link, VIP and
 * contact data, filing data and trial settings. filterEmpty() drops null and invalid banners and
 * features, first letting each feature prune its own children, and turns an emptied list into
 * null. valid() only tests both lists for null. An empty list therefore still counts as present
 * unless filterEmpty() ran first, and a payload whose features or banners are all invalid fails
 * after filtering.
 */
package com.zendalor.core.bean;

import com.lib.account.data.UpgradeVip;
import com.lib.base.annotation.NotProguard;

import java.util.Iterator;
import java.util.List;

@NotProguard
public class HomeInfoEntity implements Entity {

    private List<BannersInfoEntity> banners;
    private List<FeaturesInfoEntity> features;

    private List<BottomTabData> tabs; //  底部tab
    private String searchLink; //  跳转链接

    private UpgradeVip upgradeVip;
    private VipEntryData vipEntry = null;

    private ContactData contact = null;
    private FilingData beian = null;

    private boolean useLocal = false;
    private boolean trialMode;
    private long trialTime;
    private long retainTime = 0;


    public void filterEmpty() {
        if (features != null) {
            Iterator<FeaturesInfoEntity> it = features.iterator();
            while (it != null && it.hasNext()) {
                FeaturesInfoEntity feature = it.next();
                if (feature == null) {
                    it.remove();
                    continue;
                }
                // Children are pruned before the parent is judged. FeaturesInfoEntity.valid()
                // ignores children, so a group that loses all its children stays if its own title
                // and action pass.
                feature.filterEmpty();
                if (!feature.valid()) {
                    it.remove();
                }
            }
            if (features.size() == 0) {
                features = null;
            }
        }
        if (banners != null) {
            Iterator<BannersInfoEntity> it = banners.iterator();
            while (it != null && it.hasNext()) {
                BannersInfoEntity bannersInfoEntity = it.next();
                // Banners have no children, so a single null-or-invalid test decides each one.
                if (bannersInfoEntity == null || !bannersInfoEntity.valid()) {
                    it.remove();
                }
            }
            // As with features, an emptied banner list becomes null, which makes valid() return
            // false.
            if (banners.size() == 0) {
                banners = null;
            }
        }
    }

    public List<BannersInfoEntity> getBanners() {
        return banners;
    }

    public FilingData getBeian() {
        return beian;
    }

    public ContactData getContact() {
        return contact;
    }

    public List<FeaturesInfoEntity> getFeatures() {
        return features;
    }

    public long getRetainTime() {
        return retainTime;
    }

    public String getSearchLink() {
        return searchLink;
    }

    public List<BottomTabData> getTabs() {
        return tabs;
    }

    public long getTrialTime() {
        return trialTime;
    }

    public UpgradeVip getUpgradeVip() {
        return upgradeVip;
    }

    public VipEntryData getVipEntry() {
        return vipEntry;
    }

    public boolean isTrialMode() {
        return trialMode;
    }

    public boolean isUseLocal() {
        return useLocal;
    }

    public void setBanners(List<BannersInfoEntity> banners) {
        this.banners = banners;
    }

    public void setBeian(FilingData beian) {
        this.beian = beian;
    }

    public void setContact(ContactData contact) {
        this.contact = contact;
    }

    public void setFeatures(List<FeaturesInfoEntity> features) {
        this.features = features;
    }

    public void setRetainTime(long retainTime) {
        this.retainTime = retainTime;
    }

    public void setSearchLink(String searchLink) {
        this.searchLink = searchLink;
    }

    public void setTabs(List<BottomTabData> tabs) {
        this.tabs = tabs;
    }

    public void setTrialMode(boolean trialMode) {
        this.trialMode = trialMode;
    }

    public void setTrialTime(long trialTime) {
        this.trialTime = trialTime;
    }

    public void setUpgradeVip(UpgradeVip upgradeVip) {
        this.upgradeVip = upgradeVip;
    }

    public void setUseLocal(boolean useLocal) {
        this.useLocal = useLocal;
    }

    public void setVipEntry(VipEntryData vipEntry) {
        this.vipEntry = vipEntry;
    }

    @Override
    public boolean valid() {
        // Checks presence, not content: with banners = [] and features = [x] it returns true,
        // unless filterEmpty() has first turned the empty list into null.
        return banners != null && features != null;
    }
}
