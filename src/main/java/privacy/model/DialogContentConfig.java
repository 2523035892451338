package privacy.model;

import android.graphics.drawable.Drawable;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

/**
 * 对话框内容配置
 */
public class DialogContentConfig extends BaseDialogConfig {

    /**
     * 文本内容
     */
    public String mainText;
    /**
     * 次要文本
     */
    public String secondaryText;
    /**
     * 正文内容
     */
    public String placeholder;
    /**
     * 背景图
     */
    public Drawable backgroundDrawable;
    /**
     * 图标
     */
    public Drawable iconDrawable;
    /**
     * 对话框实例
     */
    public AbstractPmsDialog dialog;
}
