/*
 * A plain data holder plus one factory method. title has a getter and a setter, while index is
 * read and written directly as a field.
 */
package app.navigation;

import androidx.fragment.app.Fragment;

/**
 * 底部tab基类：标题、在tab列表中的位置，以及tab对应的fragment
 */
public abstract class BaseTab {
    public String title;
    public int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract Fragment createFragment();
}
