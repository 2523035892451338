package privacy.dialog;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

/**
 * 隐私弹窗的抽象基类
 */
public abstract class PrivacyDialogBase extends AbstractPmsDialog {}
