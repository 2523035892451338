/*
 * Mutable holder for one guide page: a title, a description and a drawable resource id. The fields
 * are public and also have getters and setters.
 */
package app.guide.model;

public class GuideItem {

    public String title;

    public String desc;

    public int drawableId;

    /**
     * Leaves both texts null and the drawable id at zero.
     */
    public GuideItem() {
    }

    public GuideItem(String title, String desc, int drawableId) {
        this.title = title;
        this.desc = desc;
        this.drawableId = drawableId;
    }

    public String getDesc() {
        return desc;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
