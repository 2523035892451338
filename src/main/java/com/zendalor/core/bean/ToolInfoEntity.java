/*
 * Holds the feature list for the tool page and prunes it the same way as the home payload.
 * filterEmpty() removes null entries, lets each feature prune its children, drops invalid features
 * and turns an emptied list into null. After that, valid() only needs the list to be non-null.
 */
package com.zendalor.core.bean;

import com.lib.base.annotation.NotProguard;

import java.util.Iterator;
import java.util.List;

@NotProguard
public class ToolInfoEntity implements Entity {
    private List<FeaturesInfoEntity> features;

    private boolean useLocal = false;

    public void filterEmpty() {
        if (features != null) {
            Iterator<FeaturesInfoEntity> it = features.iterator();
            while (it != null && it.hasNext()) {
                FeaturesInfoEntity feature = it.next();
                if (feature == null) {
                    it.remove();
                    continue;
                }
                feature.filterEmpty();
                if (!feature.valid()) {
                    it.remove();
                }
            }
            if (features.size() == 0) {
                features = null;
            }
        }
    }

    public List<FeaturesInfoEntity> getFeatures() {
        return features;
    }

    public boolean isUseLocal() {
        return useLocal;
    }

    public void setFeatures(List<FeaturesInfoEntity> features) {
        this.features = features;
    }

    public void setUseLocal(boolean useLocal) {
        this.useLocal = useLocal;
    }

    @Override
    public boolean valid() {
        // Without a prior filterEmpty() call an empty list still passes, since only null fails.
        return features != null ;
    }
}
