package privacy.model;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

import java.util.List;

import entity.CustomButton;
import entity.CustomLink;

/**
 * 隐私弹窗接口配置
 */
public class PrivacyDialogConfig extends BaseDialogConfig {

    /**
     * 隐私弹窗内容
     */
    public String text;
    /**
     * 弹窗占位符(默认：#HOLDER#)
     */
    public String placeholder;
    /**
     * 链接字体颜色，默认蓝色
     */
    public int linkColor;
    /**
     * 隐私政策名称
     */
    public String privacyPolicyTitle;
    /**
     * 用户协议名称
     */
    public String userAgreementTitle;
    /**
     * 隐私政策摘要名称
     */
    public String privacySummaryTitle;
    /**
     * 青少年协议名称
     */
    public String teenagerTitle;
    /**
     * 自定义链接
     */
    public List<CustomLink> customLinks;
    /**
     * 隐私弹窗标题
     */
    public String dialogTitle;
    /**
     * 包含实际内容
     */
    public String contentText;
    /**
     * 实际显示内容（整合后的）
     */
    public String message;
    /**
     * 自定义按钮
     */
    public List<CustomButton> customButtons;
    /**
     * 弹窗实例对象
     */
    public AbstractPmsDialog dialog;
    /**
     * 隐私弹窗样式
     */
    public int dialogStyle;
    /**
     * 是否可以取消
     */
    public boolean cancelable;
    /**
     * 是否使用自定义弹窗（dialog）
     */
    public boolean useCustomDialog;
    /**
     * 选项卡弹窗：隐私政策页面地址
     */
    public String privacyUrl;
    /**
     * 选项卡弹窗：用户协议页面地址
     */
    public String agreementUrl;

}
