/*
 * Shows a privacy consent dialog whose body is a ViewPager of two or three pages, with a row of
 * tabs that mirrors the pager. initViews binds the views, tints the indicator and picks the
 * selected text color, then applyConfig styles the buttons, installs TabPagerAdapter and links the
 * pager and the tabs to each other. A tab click only moves the pager; the pager's onPageSelected
 * then calls updateTabStyles through selectTab, so tab styling follows the pager whether the user
 * swipes or taps. The first two pages are WebViews loading the config's privacy and agreement
 * URLs, and the third lists switches whose states are stored through PermissionPrefs.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.bean.PrivacyConfig;

import entity.CustomButton;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

import privacy.model.PrivacyDialogConfig;

import privacy.ui.PermissionPrefs;
import privacy.ui.SpKeys;
import privacy.ui.UiUtils;

/**
 * @desc : 选项卡样式弹窗，包含三页，隐私说明、用户协议、功能说明
 */
public class PmsPrivacyTabDialog extends AbstractPmsDialog implements View.OnClickListener {
    public static final String TAG = "PmsPrivacyTabDialog";
    /**
     * Text color for every tab that is not selected.
     */
    public static final int UNSELECTED_TEXT_COLOR = 0xFF666666;

    /**
     * Read only during initViews, so it must be set through setPrivacyConfig before the views are
     * built; when null the dialog keeps its layout styling, and no pager adapter or tab click
     * listeners are installed.
     */
    public PrivacyDialogConfig uiConfig;
    // 控制切换的容器
    public ViewPager viewPager;
    public TextView positiveBtn;
    public TextView negativeBtn;
    // 三个tab
    public TextView privacyTab;
    public TextView agreementTab;
    public TextView functionTab;

    /**
     * indicatorDrawable is drawn under the selected tab and transIndicatorDrawable under the
     * others; both are loaded once in initViews and shared by all three tabs.
     */
    public Drawable indicatorDrawable;
    public Drawable transIndicatorDrawable;
    /**
     * Fixed once in initViews, before applyConfig first calls updateTabStyles.
     */
    private int selectedTextColor;

    /**
     * A null argument leaves the current uiConfig in place rather than clearing it.
     */
    public void setPrivacyConfig(PrivacyConfig privacyConfig) {
        if (privacyConfig != null) {
            this.uiConfig = privacyConfig.privacyUIConfig;
        }
    }

    @Override
    public View getPositiveView() {
        return positiveBtn;
    }

    @Override
    public View getNegativeView() {
        return negativeBtn;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pms_dialog_privacy_tab_style;
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        viewPager = rootView.findViewById(R.id.viewPager);
        positiveBtn = rootView.findViewById(R.id.pms_positive_btn);
        negativeBtn = rootView.findViewById(R.id.pms_negative_btn);

        privacyTab = rootView.findViewById(R.id.privacyTab);
        agreementTab = rootView.findViewById(R.id.agreenmentTab);
        functionTab = rootView.findViewById(R.id.functionTab);

        indicatorDrawable = getResources().getDrawable(R.drawable.pms_privacy_tab_indicator);
        transIndicatorDrawable = getResources().getDrawable(R.drawable.pms_privacy_tab_indicator_trans);

        // Tints the indicator only when dialogStyle is set and the resource is a GradientDrawable;
        // otherwise the resource's own color is drawn.
        if (uiConfig != null && uiConfig.dialogStyle != 0 && indicatorDrawable instanceof GradientDrawable) {
            ((GradientDrawable) indicatorDrawable).setColor(uiConfig.dialogStyle);
        }
        // An unset dialogStyle keeps the layout's color of the initially selected privacy tab.
        selectedTextColor = (uiConfig != null && uiConfig.dialogStyle != 0)
                ? uiConfig.dialogStyle : privacyTab.getCurrentTextColor();
        // Must run after the fields above, because it ends with updateTabStyles(0), which reads
        // selectedTextColor and both indicator drawables.
        applyConfig();
    }

    /**
     * Target of the pager's onPageSelected callback, where tab is the new page index.
     */
    public static void selectTab(PmsPrivacyTabDialog window, int tab) {
        window.updateTabStyles(tab);
    }

    /**
     * Tab indices 0, 1 and 2 are privacy, agreement and function, matching the pager positions and
     * onClick. The selected tab gets dialogStyle text (or the layout's selected color when it is
     * unset) and the solid indicator, the others
     * 0xFF666666 and the transparent one. Without a config, the tabs keep their layout styling.
     */
    public final void updateTabStyles(int tab) {
        if (uiConfig == null) {
            return;
        }
        switch (tab) {
            case 0 :
                privacyTab.setTextColor(selectedTextColor);
                privacyTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicatorDrawable);
                agreementTab.setTextColor(UNSELECTED_TEXT_COLOR);
                agreementTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transIndicatorDrawable);
                functionTab.setTextColor(UNSELECTED_TEXT_COLOR);
                functionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transIndicatorDrawable);
                break;

            case 1 :
                privacyTab.setTextColor(UNSELECTED_TEXT_COLOR);
                privacyTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transIndicatorDrawable);
                agreementTab.setTextColor(selectedTextColor);
                agreementTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicatorDrawable);
                functionTab.setTextColor(UNSELECTED_TEXT_COLOR);
                functionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transIndicatorDrawable);
                break;

            case 2 :
                privacyTab.setTextColor(UNSELECTED_TEXT_COLOR);
                privacyTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transIndicatorDrawable);
                agreementTab.setTextColor(UNSELECTED_TEXT_COLOR);
                agreementTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transIndicatorDrawable);
                functionTab.setTextColor(selectedTextColor);
                functionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicatorDrawable);
                break;

            default :
                break;
        }

    }

    public final void applyConfig() {
        if (uiConfig == null) {
            return;
        }
        if (!TextUtils.isEmpty(uiConfig.description)) {
            positiveBtn.setText(uiConfig.description);
        }
        // A non-zero marginBottom is applied as the positive button's text color.
        if (uiConfig.marginBottom != 0) {
            positiveBtn.setTextColor(uiConfig.marginBottom);
        }
        // A non-zero width becomes a flat background color; otherwise height (given a fixed
        // default when zero) and marginTop go to UiUtils.createBackground. The default is written
        // back into uiConfig, so later reads of height see it.
        if (uiConfig.width != 0) {
            UiUtils.applyBackgroundColor(positiveBtn, uiConfig.width);
        } else {
            if (uiConfig.height == 0) {
                uiConfig.height = Color.parseColor("#FF3097FD");
            }
            Drawable drawable = UiUtils.createBackground(getContext(), uiConfig.height,
                    uiConfig.marginTop, false);
            if (drawable != null) {
                positiveBtn.setBackgroundDrawable(drawable);
            }
        }
        // The negative button is shown and styled only for a cancelable config; otherwise its
        // visibility stays as the layout sets it. Inside, tag becomes its text, maxLines its text
        // color, and paddingStart a flat color, or else paddingEnd (defaulted and written back
        // like height) and layoutId build the background.
        if (uiConfig.cancelable) {
            negativeBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(uiConfig.tag)) {
                negativeBtn.setText(uiConfig.tag);
            }
            if (uiConfig.maxLines != 0) {
                negativeBtn.setTextColor(uiConfig.maxLines);
            }
            if (uiConfig.paddingStart != 0) {
                UiUtils.applyBackgroundColor(negativeBtn, uiConfig.paddingStart);
            } else {
                if (uiConfig.paddingEnd == 0) {
                    uiConfig.paddingEnd = Color.parseColor("#FFFFFFFF");
                }
                Drawable drawable = UiUtils.createBackground(getContext(), uiConfig.paddingEnd,
                        uiConfig.layoutId, true);
                if (drawable != null) {
                    negativeBtn.setBackgroundDrawable(drawable);
                }
            }
        }

        // Uses the same customButtons test that makes the adapter report two pages instead of
        // three, so the visible tabs match the pages.
        functionTab.setVisibility(hasFunctionItems(uiConfig) ? View.VISIBLE : View.GONE);

        // The adapter gets the current config, and the listener keeps tab styling in step with
        // swipes as well as with tab clicks.
        viewPager.setAdapter(new TabPagerAdapter(uiConfig));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                selectTab(PmsPrivacyTabDialog.this, i);
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        // Marks the privacy tab as selected, matching the pager's starting page 0.
        updateTabStyles(0);
        privacyTab.setOnClickListener(this);
        agreementTab.setOnClickListener(this);
        functionTab.setOnClickListener(this);
    }

    /**
     * Smooth-scrolls to the clicked tab's page; the resulting onPageSelected restyles the tabs.
     */
    @Override
    public void onClick(View v) {
        if (v == privacyTab) {
            viewPager.setCurrentItem(0, true);
        } else if (v == agreementTab) {
            viewPager.setCurrentItem(1, true);
        } else if (v == functionTab) {
            viewPager.setCurrentItem(2, true);
        }
    }

    /**
     * Builds pages on demand: positions 0 and 1 are WebViews and position 2 is the function switch
     * list. Each page view also serves as its own key object.
     */
    public static class TabPagerAdapter extends PagerAdapter {
        public PrivacyDialogConfig uiConfig;

        public TabPagerAdapter(PrivacyDialogConfig uiConfig) {
            this.uiConfig = uiConfig;
        }

        @Override
        public int getCount() {
            // Example: a config with two customButtons gives three pages, while a null or empty
            // list gives two, so position 2 is never requested.
            return shouldShowFunctionTab(uiConfig) ? 3 : 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View parentView = null;
            switch (position) {
                case 0 :
                    // Position 0 loads privacyUrl and position 1 loads agreementUrl; without a
                    // config the WebView is added with nothing loaded.
                    parentView = createWebView(container.getContext());
                    if (parentView != null && uiConfig != null) {
                        ((WebView)parentView).loadUrl(uiConfig.privacyUrl);
                    }
                    break;

                case 1 :
                    parentView = createWebView(container.getContext());
                    if (parentView != null && uiConfig != null) {
                        ((WebView)parentView).loadUrl(uiConfig.agreementUrl);
                    }
                    break;

                case 2 :
                    parentView = createFunctionPage(container.getContext());
                    break;

                default :
                    break;
            }
            // The view is attached here because isViewFromObject matches the pager's child views
            // against this returned object.
            container.addView(parentView);
            return parentView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches a page that the pager has dropped from its range; instantiateItem builds a
            // fresh one if the page is needed again.
            container.removeView((View) object);
        }

        /**
         * Returns null for a null context; otherwise turns off zoom and both scroll bars.
         */
        public final WebView createWebView(Context context) {
            if (context == null) {
                return null;
            }
            WebView webView = new WebView(context);
            webView.getSettings()
                    .setSupportZoom(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // On any TLS certificate error the load is cancelled, so that page stays empty.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });

            return webView;
        }

        /**
         * Stacks one inflated row per usable customButtons entry, with 25dp padding at the top and
         * sides and none at the bottom.
         */
        public final View createFunctionPage(Context context) {
            if (context == null) {
                return null;
            }
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            int padding = UiUtils.dpToPx(context, 25.0F);
            container.setPadding(padding, padding, padding, 0);
            boolean hasShowed = false;
            if (uiConfig != null && uiConfig.customButtons != null && uiConfig.customButtons.size() > 0) {
                for (final CustomButton item : uiConfig.customButtons) {
                    // Skips null entries and entries with an empty key, since the key names the
                    // stored switch state.
                    if (item == null || TextUtils.isEmpty(item.key)) {
                        continue;
                    }
                    LinearLayout funcItem= (LinearLayout)LayoutInflater
                            .from(context)
                            .inflate(R.layout.item_pms_function_description_tab, null);
                    View mainLayout = funcItem.findViewById(R.id.mainLayout);
                    ImageView functionImage = funcItem.findViewById(R.id.functionImage);
                    TextView functionName = funcItem.findViewById(R.id.functionName);
                    TextView functionDes = funcItem.findViewById(R.id.functionDes);
                    CheckBox functionSwitch = funcItem.findViewById(R.id.functionSwitch);
                    View dividerView = funcItem.findViewById(R.id.pms_per_divider);
                    if (!TextUtils.isEmpty(item.title)) {
                        functionName.setText(item.title);
                    }
                    if (!TextUtils.isEmpty(item.description)) {
                        functionDes.setText(item.description);
                    }
                    if (item.icon != null) {
                        functionImage.setImageDrawable(item.icon);
                    }
                    // Hides the divider on the first row actually added, even when earlier entries
                    // were skipped, so no line sits above the list.
                    if (!hasShowed) {
                        dividerView.setVisibility(View.GONE);
                        hasShowed = true;
                    }
                    Drawable daBackground = context.getResources().getDrawable(R.drawable.pms_function_item_bg);
                    // With dialogStyle set, the row gets a 1dp outline in that color; otherwise
                    // the layout's background stays.
                    if (uiConfig.dialogStyle != 0 && daBackground instanceof GradientDrawable) {
                        ((GradientDrawable) daBackground).setStroke(UiUtils.dpToPx(context, 1.0F), uiConfig.dialogStyle);
                        mainLayout.setBackground(daBackground);
                    }

                    final String key = SpKeys.getFunctionKey(item.key);
                    // Reads the stored state, falling back to item.defaultValue, and writes it
                    // straight back so the value is stored from the first display on. Example:
                    // with no stored value and defaultValue true, the box shows checked and true
                    // is saved.
                    boolean switchState = PermissionPrefs.getSwitchState(key, item.defaultValue);
                    PermissionPrefs.saveSwitchState(key, switchState);
                    functionSwitch.setChecked(switchState);
                    // Each toggle is saved at once under the same key.
                    functionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            PermissionPrefs.saveSwitchState(key, isChecked);
                        }
                    });

                    container.addView(funcItem);
                }

            }
            return container;
        }
    }

    /**
     * Same test as hasFunctionItems; the adapter uses it for its page count.
     */
    public static boolean shouldShowFunctionTab(PrivacyDialogConfig uiConfig) {
        return hasFunctionItems(uiConfig);
    }

    /**
     * True only for a config with at least one customButtons entry. Null or keyless entries still
     * count, so the tab can show over a page with no rows.
     */
    public static boolean hasFunctionItems(PrivacyDialogConfig uiConfig) {
        return uiConfig != null
                && uiConfig.customButtons != null
                && uiConfig.customButtons.size() > 0;
    }
}
