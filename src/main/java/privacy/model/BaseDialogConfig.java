package privacy.model;

/**
 * 对话框基础设置类
 */
public class BaseDialogConfig {
    /**
     * 对话框的布局id
     */
    public int layoutId;
    /**
     * 标识
     */
    public String tag;
    /**
     * 具体描述
     */
    public String description;
    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;
    /**
     * 上边距
     */
    public int marginTop;
    /**
     * 下边距
     */
    public int marginBottom;
    /**
     * 左边距
     */
    public int paddingStart;
    /**
     * 右边距
     */
    public int paddingEnd;
    /**
     * 描述的最大行数
     */
    public int maxLines;
    /**
     * 标签
     */
    public String label;
}
