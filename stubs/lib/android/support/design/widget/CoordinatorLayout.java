// Stand-in for the support design library's CoordinatorLayout (com.android.support:design 28; its
// resources clash with material's, so it is not on the class path). SmartRefreshLayout
// (refresh-layout-kernel 2.1.0, a support-library build) checks whether its content is one; nothing in
// the app makes one.
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
