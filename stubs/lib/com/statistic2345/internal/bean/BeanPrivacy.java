// Stand-in for the 2345 statistics SDK (com.statistic2345, not served): its privacy-dialog settings.
package com.statistic2345.internal.bean;

public class BeanPrivacy {

    public final boolean userFromUpdateShow;
    public final boolean forceShow;

    private BeanPrivacy(Builder builder) {
        this.userFromUpdateShow = builder.userFromUpdateShow;
        this.forceShow = builder.forceShow;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean userFromUpdateShow;
        private boolean forceShow;

        public Builder setUserFromUpdateShow(boolean show) {
            this.userFromUpdateShow = show;
            return this;
        }

        public Builder setForceShow(boolean show) {
            this.forceShow = show;
            return this;
        }

        public BeanPrivacy build() {
            return new BeanPrivacy(this);
        }
    }
}
