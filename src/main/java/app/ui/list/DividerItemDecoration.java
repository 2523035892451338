/*
 * Item decoration that reserves space after each child in getItemOffsets and paints a Drawable
 * divider into it in onDrawOver. Orientation VERTICAL reserves the divider's intrinsic height
 * below each item and draws horizontal lines across the list; HORIZONTAL reserves its intrinsic
 * width to the right and draws vertical lines. Nothing is reserved or drawn until setDivider is
 * called. The first and last divider flags are read only on the VERTICAL drawing path and never
 * change the reserved space.
 */
package app.ui.list;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 功能描述：给RecyclerView每个子View的分隔带，可以为横向或者纵向
 * 就在于一个 Drawable 和  getItemOffsets 方法
 * 利用 Drawable  将 每个Item底部或绘制一条等高的线
 * 并利用 getItemOffsets 方法 将每个Item底部让出相应的位置来绘制分隔带
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
    public static final String TAG = "TitleItem";
    /**
     * Reused for each child's bounds during drawing, so no Rect is allocated per frame.
     */
    public final Rect tempRect = new Rect();
    /**
     * False by default, so no line is drawn above the first child unless enabled.
     */
    public boolean drawFirstDivider;

    public Drawable divider;
    public int orientation;
    /**
     * Only stops the last line from being drawn; getItemOffsets still reserves its space.
     */
    public boolean drawLastDivider = true;

    public DividerItemDecoration(int orientation) {
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any value other than the two RecyclerView orientations is rejected with an exception.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    /**
     * Draws one vertical line per visible child at its right edge, used when the list runs
     * horizontally.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void drawVertical(Canvas canvas, RecyclerView parent) {
        int top;
        int bottom;
        canvas.save();
        // With clipToPadding the lines span only the padded area and drawing is clipped to it;
        // otherwise they span the full height.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            // Bounds include the child's margins and the space reserved in getItemOffsets, so the
            // line lands inside that space.
            layoutManager.getDecoratedBoundsWithMargins(child, tempRect);
            // Adding translationX keeps lines attached to moving children: right bound 300 and
            // translation 12.4 give right 312, and a divider 2 wide gives left 310.
            int right = tempRect.right + Math.round(child.getTranslationX());
            int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        canvas.restore();
    }

    public void setDivider(@NonNull Drawable divider) {
        this.divider = divider;
    }

    /**
     * 最后一条分隔带是否绘制(默认绘制)
     *
     * @param drawLastDivider
     */
    public void setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
    }

    /**
     * 第一条分隔带是否绘制(默认不绘制)
     *
     * @param drawFirstDivider
     */
    public void setDrawFirstDivider(boolean drawFirstDivider) {
        this.drawFirstDivider = drawFirstDivider;
    }

    public final void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int right;
        int left;
        canvas.save();
        // With clipToPadding the lines span only the padded width and drawing is clipped to it;
        // otherwise they span the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, tempRect);

            // Checks the first visible child, not adapter position 0, and draws at y 0 of the
            // canvas: a divider 2 high gets bounds from 0 to 2.
            if (i == 0 && drawFirstDivider) {
                int top = 0;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            // Skips the line for the last adapter item: with 10 items the child at position 9 gets
            // none.
            if (!drawLastDivider && parent.getChildAdapterPosition(child)
                    == parent.getLayoutManager().getItemCount() - 1) continue;

            // The line fills the bottom of the decorated bounds: bottom 480 with no translation
            // and height 2 gives top 478.
            int childBottom = tempRect.bottom + Math.round(child.getTranslationY());
            int top = childBottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, childBottom);
            divider.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Without a divider no space is reserved.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (orientation == VERTICAL) {
            // A vertical list reserves the divider height below each item; a horizontal one
            // reserves its width to the right.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }

    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Drawing needs both a layout manager and a divider; either missing skips it.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }

        if (orientation == VERTICAL) {
            // A vertical list gets horizontal lines, hence drawHorizontal; a horizontal list gets
            // vertical lines.
            drawHorizontal(canvas, parent);
        } else {
            drawVertical(canvas, parent);
        }

    }
}
