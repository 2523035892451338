/*
 * Privacy consent dialog that fills its layout from a PrivacyDialogConfig and renders the privacy
 * text with clickable links. setPrivacyConfig stores the config. initViews binds the layout views
 * and then calls applyUiConfig, which reads the config once to set texts, colors and backgrounds,
 * show either a negative button or a close icon, and append permission and function rows. Function
 * rows carry switches whose states are kept in PermissionPrefs under keys derived by SpKeys. The
 * cancelable flag keeps getNegativeView in line with what applyUiConfig made visible.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.ui.view.EPermissionScrollView;

import privacy.model.PrivacyDialogConfig;
import entity.CustomButton;
import entity.CustomLink;
import privacy.dialog.PrivacyDialogBase;
import privacy.ui.PermissionPrefs;
import privacy.ui.PrivacyTextBuilder;
import privacy.ui.SpKeys;
import privacy.ui.UiUtils;

/**
 * 隐私弹窗dialog
 */
public class PmsPrivacyDialog extends PrivacyDialogBase {
    public static final String TAG = "PmsPrivacyDialog";


    public TextView positiveButton;
    public TextView titleView;
    public TextView contentView;
    public TextView negativeButton;
    public ImageView closeImage;
    public TextView supplementView;
    public LinearLayout descriptionContainer;
    public EPermissionScrollView permissionScroll;
    public PrivacyDialogConfig uiConfig;

    @Override
    public View getNegativeView() {
        // This uses the same test as the visibility switch in applyUiConfig: with a cancelable
        // config the negative button is the target, otherwise (including a null config) the close
        // icon is.
        if (uiConfig != null && uiConfig.cancelable) {
            return negativeButton;
        }
        return closeImage;
    }

    @Override
    public View getPositiveView() {
        return positiveButton;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pms_dialog_privacy;
    }

    /**
     * 该方法由父类在onViewCreated中回调
     */
    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.pms_title_tv);
        contentView = rootView.findViewById(R.id.pms_privacy_content_tv);
        positiveButton = rootView.findViewById(R.id.pms_positive_btn);
        negativeButton = rootView.findViewById(R.id.pms_negative_btn);
        closeImage = rootView.findViewById(R.id.pms_close_iv);
        supplementView = rootView.findViewById(R.id.pms_supplement_text);
        descriptionContainer = rootView.findViewById(R.id.permission_description);
        permissionScroll = rootView.findViewById(R.id.permission_description_container);
        // Must run after the lookups above, because applyUiConfig writes straight into these views
        // without null checks.
        applyUiConfig();
    }

    /**
     * 设置 ui 配置
     */
    public void setPrivacyConfig(PrivacyConfig privacyConfig) {
        // A null argument leaves any earlier uiConfig in place; only privacyUIConfig is taken, and
        // it has effect only if set before initViews runs applyUiConfig.
        if (privacyConfig != null) {
            this.uiConfig = privacyConfig.privacyUIConfig;
        }
    }

    public final void applyUiConfig() {
        if (uiConfig != null) {
            //标题
            if (!TextUtils.isEmpty(uiConfig.label)) {
                titleView.setText(uiConfig.label);
            }
            //positiveButton文案
            if (!TextUtils.isEmpty(uiConfig.description)) {
                positiveButton.setText(uiConfig.description);
            }
            //positiveButton文字颜色
            if (uiConfig.marginBottom != 0) {
                positiveButton.setTextColor(uiConfig.marginBottom);
            }
            //positiveButton背景
            if (uiConfig.width != 0) {
                UiUtils.setBackgroundRes(positiveButton, uiConfig.width);
            } else {
                if (uiConfig.height == 0) {
                    // The default fill is written back into the config object, so a later read of
                    // uiConfig.height sees the default instead of 0.
                    uiConfig.height = Color.parseColor("#FF3097FD");
                }
                Drawable drawable = UiUtils.createButtonDrawable(getContext(),
                        uiConfig.height, uiConfig.marginTop, false);
                // createButtonDrawable may return null, in which case the layout's own background
                // stays.
                if (drawable != null) {
                    positiveButton.setBackgroundDrawable(drawable);
                }
            }
            //是否 cancelable
            if (uiConfig.cancelable) {
                //展示negativeButton
                negativeButton.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the close icon's space in the layout; when the config is not
                // cancelable, both views keep their layout-defined visibility.
                closeImage.setVisibility(View.INVISIBLE);
                //negativeButton--文案
                if (!TextUtils.isEmpty(uiConfig.tag)) {
                    negativeButton.setText(uiConfig.tag);
                }
                //negativeButton--文字颜色
                if (uiConfig.maxLines != 0) {
                    // A nonzero maxLines is used as the negative button's text color.
                    negativeButton.setTextColor(uiConfig.maxLines);
                }
                //negativeButton--背景
                if (uiConfig.paddingStart != 0) {
                    // This mirrors the positive case: paddingStart is used as a background
                    // resource, otherwise a drawable is built from paddingEnd (default white,
                    // written back into the config) and layoutId, with the flag true.
                    UiUtils.setBackgroundRes(negativeButton, uiConfig.paddingStart);
                } else {
                    if (uiConfig.paddingEnd == 0) {
                        uiConfig.paddingEnd = Color.parseColor("#FFFFFFFF");
                    }
                    Drawable drawable = UiUtils.createButtonDrawable(getContext(),
                            uiConfig.paddingEnd, uiConfig.layoutId, true);
                    if (drawable != null) {
                        negativeButton.setBackgroundDrawable(drawable);
                    }
                }
            }
            //补充描述
            if (!TextUtils.isEmpty(uiConfig.dialogTitle)) {
                // The supplement view is shown only when dialogTitle has text; otherwise its
                // layout visibility stands.
                supplementView.setVisibility(View.VISIBLE);
                supplementView.setText(uiConfig.dialogTitle);
            }

            // 两个列表共用：只隐藏第一条的分割线
            boolean firstDividerHide = false;
            // 权限描述列表
            if (uiConfig.customLinks != null && uiConfig.customLinks.size() > 0) {
                // When permission rows exist, the privacy text is capped at 120dp tall.
                contentView.setMaxHeight(UiUtils.dpToPx(getContext(), 120f));
                for (CustomLink customLink : uiConfig.customLinks) {
                    // The item is inflated with a null parent, so the item root's layout
                    // attributes are ignored and addView gives it default parameters.
                    LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_pms_permission_description, null);
                    ImageView perImage = itemLayout.findViewById(R.id.pms_permission_image);
                    TextView perName = itemLayout.findViewById(R.id.pms_permission_name);
                    TextView perDes = itemLayout.findViewById(R.id.pms_permission_des);
                    View perDivider = itemLayout.findViewById(R.id.pms_per_divider);

                    // An empty title or description, or a null icon, leaves the item layout's
                    // defaults in place.
                    if (!TextUtils.isEmpty(customLink.getTitle())) {
                        perName.setText(customLink.getTitle());
                    }

                    if (!TextUtils.isEmpty(customLink.getDescription())) {
                        perDes.setText(customLink.getDescription());
                    }

                    if (customLink.getIcon() != null) {
                        perImage.setImageDrawable(customLink.getIcon());
                    }

                    // The flag spans both loops: with two links and three buttons, only the first
                    // link's divider is hidden; with no links, the first button that passes the
                    // key check loses its divider.
                    if (!firstDividerHide) {
                        perDivider.setVisibility(View.GONE);
                        firstDividerHide = true;
                    }
                    // Rows are appended and never cleared, so applying the config twice to the
                    // same views would list each row twice.
                    descriptionContainer.addView(itemLayout);
                }
                //显示视图
                permissionScroll.setVisibility(View.VISIBLE);
            }

            // 功能描述列表
            if (uiConfig.customButtons != null && uiConfig.customButtons.size() > 0) {
                for (final CustomButton customButton : uiConfig.customButtons) {
                    // Buttons that are null or have an empty key are skipped entirely and do not
                    // use up the first-divider slot.
                    if (customButton != null && !TextUtils.isEmpty(customButton.key)) {
                        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_pms_function_description, null);
                        ImageView functionImage = itemLayout.findViewById(R.id.functionImage);
                        TextView functionName = itemLayout.findViewById(R.id.functionName);
                        TextView functionDes = itemLayout.findViewById(R.id.functionDes);
                        CheckBox functionSwitch = itemLayout.findViewById(R.id.functionSwitch);
                        View divider = itemLayout.findViewById(R.id.pms_per_divider);
                        if (!TextUtils.isEmpty(customButton.title)) {
                            functionName.setText(customButton.title);
                        }
                        if (!TextUtils.isEmpty(customButton.description)) {
                            functionDes.setText(customButton.description);
                        }

                        if (customButton.icon != null) {
                            functionImage.setImageDrawable(customButton.icon);
                        }

                        if (!firstDividerHide) {
                            divider.setVisibility(View.GONE);
                            firstDividerHide = true;
                        }
                        // SpKeys derives the preference key from customButton.key, so two buttons
                        // with the same key share one stored switch.
                        final String key = SpKeys.getFunctionKey(customButton.key);
                        boolean defaultValue = customButton.defaultValue;
                        // A stored value wins over defaultValue and is written straight back, so
                        // the key exists from the first show; for example, with no stored value
                        // and defaultValue true, true is stored.
                        boolean checked = PermissionPrefs.getBoolean(key, defaultValue);
                        //初始化值
                        PermissionPrefs.putBoolean(key, checked);
                        //点击回调
                        functionSwitch.setChecked(checked);
                        // The listener is attached after setChecked, so the initial state is not
                        // echoed; each later toggle is saved at once.
                        functionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton button, boolean b) {
                                PermissionPrefs.putBoolean(key, b);
                            }
                        });
                        descriptionContainer.addView(itemLayout);
                    }
                }
                // The scroll container is shown whenever the list is non-empty, even if every
                // button was skipped.
                permissionScroll.setVisibility(View.VISIBLE);
            }

        }
        // Runs whether or not uiConfig is null, so the privacy text is always set; the builder
        // gets the string resource, the config and deprecatedConfirmListener.
        SpannableStringBuilder builder =
                PrivacyTextBuilder.buildPrivacyText(getContext(), R.string.pms_privacy_content, uiConfig, deprecatedConfirmListener);
        // The transparent highlight hides the tap flash on link spans, and LinkMovementMethod is
        // what lets clickable spans receive taps.
        contentView.setHighlightColor(Color.TRANSPARENT);
        contentView.setText(builder);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
