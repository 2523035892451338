// Stand-in for the support design library's AppBarLayout (com.android.support:design 28; its resources
// clash with material's, so it is not on the class path). SmartRefreshLayout (refresh-layout-kernel 2.1.0,
// a support-library build) looks for one inside a CoordinatorLayout around its content; nothing in the
// app makes one.
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
