/*
 * Describes one bottom navigation tab: its key, title, icon source, text colors and fragment.
 * createFragment maps the key to a fragment and keeps it. initView inflates the tab layout,
 * resolves the colors and applies the selection state. setTabSelected later refreshes the icon and
 * text. Colors come from setColors or from the color resources, and both must be set before
 * initView, which reads them once.
 */
package app.home.tab;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.zendalor.R;
import com.zendalor.core.ui.home.fragment.DocumentFragment;
import com.zendalor.core.ui.home.fragment.HomeFragment;
import com.zendalor.core.ui.home.fragment.ToolFragment;
import com.zendalor.core.ui.home.fragment.UserFragment;
import com.lib.base.ui.drawable.TabRippleDrawable;
import com.lib.base.ui.fragment.BaseFragment;

import app.navigation.BaseTab;

import app.util.AppContext;

import image.ImageLoader2;

public class BottomTab extends BaseTab {

    /**
     * Values for cmd; createFragment here and TabManager both switch on them.
     */
    public static final String TAB_HOME = "home";
    public static final String TAB_MINE = "mine";
    public static final String TAB_TOOL = "tool";
    public static final String TAB_DOCUMENT = "document";

    public View view;
    /**
     * Doubles as the tab id and must be non-null before createFragment, because a switch on a null
     * String throws.
     */
    public String cmd;

    /**
     * Used when either icon URL is empty, and unboxed by setImageResource, so it must be set in
     * that case.
     */
    public Integer topDrawableId;
    public String topIconUrlSelected;
    public String topIconUrlUnselect;

    public Fragment fragment;


    public TextView titleView;
    public ImageView iconView;

    public Integer selectorDrawableId = R.drawable.selector_bottombar_home;

    /**
     * -1 marks an unset color; initView replaces both colors with resource colors when either is
     * still -1.
     */
    @ColorInt
    public int normalColor = -1;

    @ColorInt
    public int selectedColor = -1;

    /**
     * Set only after both strings parse. Parsed white ("#FFFFFF") is also -1, and this flag stops
     * initView from overwriting it.
     */
    private boolean colorsParsed;

    @ColorRes
    public Integer normalColorRes = R.color.bottom_tab_normal_color;

    @ColorRes
    public Integer selectedColorRes = R.color.bottom_tab_select_color;

    public ColorStateList textColor;
    public boolean selected;
    public boolean hideTitle;

    public BottomTab() {
    }

    public Integer getTopDrawableId() {
        return topDrawableId;
    }

    @Override
    public Fragment createFragment() {
        BaseFragment f;
        // Any unrecognized key gets the home fragment.
        switch (cmd) {
            case TAB_DOCUMENT:
                f = new DocumentFragment();
                break;
            case TAB_TOOL:
                f = new ToolFragment();
                break;
            case TAB_MINE:
                f = new UserFragment();
                break;
            case TAB_HOME:
            default:
                f = new HomeFragment();
                break;
        }
        // Keeps the instance so that getFragment and isFragmentDirty can reach it.
        setFragment(f);
        return f;
    }

    public String getCmd() {
        return cmd;
    }

    public String getId() {
        return cmd;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getSelectedIconUrl() {
        return topIconUrlSelected;
    }

    public String getUnselectedIconUrl() {
        return topIconUrlUnselect;
    }

    public final void initView(ViewGroup container) {
        // Not attached to the container; the caller adds the returned view.
        view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.bottombaritem, container, false);

        ViewCompat.setBackground(view, new TabRippleDrawable());
        titleView = view.findViewById(R.id.bottomtext);
        iconView = view.findViewById(R.id.bottom_img);

        // Resource colors are read only here, so normalColorRes and selectedColorRes must be set
        // before this call.
        if (!colorsParsed && (normalColor == -1 || selectedColor == -1)) {
            normalColor = AppContext.getContext().getResources().getColor(normalColorRes);
            selectedColor = AppContext.getContext().getResources().getColor(selectedColorRes);
        }

        // Normal color when neither pressed nor selected, selected color when pressed or selected
        textColor = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, // 0
                        new int[]{android.R.attr.state_pressed}, // 1
                        new int[]{android.R.attr.state_selected}, // 2
                },

                new int[]{normalColor,
                        selectedColor,
                        selectedColor

                });
        titleView.setTextColor(textColor);
        titleView.setSelected(selected);

        // Must run after iconView is found, since updateIcon writes into it.
        updateIcon(selected);

        iconView.setSelected(selected);
        titleView.setText(getTitle());
        // Lets code that only has the view recover its tab.
        view.setTag(this);
    }

    public View createView(ViewGroup container) {
        initView(container);
        return view;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * For a DocumentFragment this returns what onBackPressed returns, so calling it also runs that
     * handler; any other fragment, or none, gives false.
     */
    public boolean isFragmentDirty() {
        Fragment f = getFragment();
        if (f == null) {
            return false;
        }
        if (f instanceof DocumentFragment) {
            return ((DocumentFragment) f).onBackPressed();
        }
        return false;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * If either string is empty nothing changes. If a parse throws, both colors fall back to the
     * resources and colorsParsed stays false. For example, ("#999999", "bad") ends with the
     * resource colors, not #999999.
     */
    public BottomTab setColors(String defaultColor, String selectedColor) {
        if (!TextUtils.isEmpty(defaultColor) && !TextUtils.isEmpty(selectedColor)) {
            try {
                this.normalColor = Color.parseColor(defaultColor);
                this.selectedColor = Color.parseColor(selectedColor);
                colorsParsed = true;
            } catch (Exception e) {
                e.printStackTrace();
                normalColor = AppContext.getContext().getResources().getColor(normalColorRes);
                this.selectedColor = AppContext.getContext().getResources().getColor(selectedColorRes);
            }
        }
        return this;
    }

    public final void updateIcon(boolean b) {
        // Remote icons are used only when both URLs are present; otherwise the local drawable is
        // shown.
        if (TextUtils.isEmpty(topIconUrlUnselect) || TextUtils.isEmpty(topIconUrlSelected)) {
            iconView.setImageResource(topDrawableId);
            return;
        }

        if (b) {
            // Loads the selected URL with the pressed drawable, or the unselected URL with the
            // default drawable, as its placeholder arguments.
            ImageLoader2.loadImage(AppContext.getContext(), iconView, topIconUrlSelected, R.drawable.tab_ic_graphic_pressed, R.drawable.tab_ic_graphic_pressed, false);
        } else {
            ImageLoader2.loadImage(AppContext.getContext(), iconView, topIconUrlUnselect, R.drawable.tab_ic_graphic_default, R.drawable.tab_ic_graphic_default, false);
        }
    }

    public BottomTab setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public View getView() {
        return view;
    }

    public void setTabSelected(boolean b) {
        this.selected = b;
        // Before initView only the flag is stored, and initView applies it later.
        if (view == null) {
            return;
        }
        iconView.setSelected(selected);
        updateIcon(selected);

        titleView.setSelected(selected);
        titleView.setText(getTitle());
    }

    public BottomTab setNormalColorRes(@ColorRes int normalColorRes) {
        this.normalColorRes = normalColorRes;
        return this;
    }

    public void setTopDrawableId(Integer topDrawableId) {
        this.topDrawableId = topDrawableId;
    }

    public BottomTab setSelectedColorRes(@ColorRes int selectedColorRes) {
        this.selectedColorRes = selectedColorRes;
        return this;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.topIconUrlSelected = selectedIconUrl;
    }

    public void setUnselectedIconUrl(String unselectedIconUrl) {
        this.topIconUrlUnselect = unselectedIconUrl;
    }
}
