/*
 * Draws one bar per page across the padded width and turns a tap into a page index for the
 * listener. The owner sets the count and the current page, and each setter redraws. onDraw picks a
 * paint by comparing each index with the current page. Tab widths are computed from the view's
 * width at the moment of drawing or touching.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lansator.connect.R;

/**
 * The wizard's step strip: a row of tabs, one a page, coloured by done, current and to come. A tap
 * on a tab asks for its page.
 */
public class StepPagerStrip extends View {

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private int mPageCount = 0;
    private int mCurrentPage = 0;
    private OnPageSelectedListener mOnPageSelectedListener = null;

    /**
     * Pixel size from resources; apart from padding, it is the whole measured height.
     */
    private final int mTabHeight;
    private final int mTabSpacing;
    private final Paint mPreviousTabPaint = new Paint();
    private final Paint mSelectedTabPaint = new Paint();
    private final Paint mNextTabPaint = new Paint();

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        mTabHeight = res.getDimensionPixelSize(R.dimen.step_pager_tab_height);
        mTabSpacing = res.getDimensionPixelSize(R.dimen.step_pager_tab_spacing);
        mPreviousTabPaint.setColor(res.getColor(R.color.step_pager_previous_tab_color));
        mSelectedTabPaint.setColor(res.getColor(R.color.step_pager_selected_tab_color));
        mNextTabPaint.setColor(res.getColor(R.color.step_pager_next_tab_color));
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mOnPageSelectedListener = listener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    /**
     * The tabs share the width, with a gap between them.
     */
    private float getTabWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A 300 px inner width with 4 pages and 10 px spacing gives (300 - 30) / 4 = 67.5 px each.
        // It is reached only with a positive page count, so it never divides by zero.
        return (float) (width - mTabSpacing * (mPageCount - 1)) / mPageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount == 0) {
            return;
        }

        float tabWidth = getTabWidth();
        float top = getPaddingTop();
        for (int i = 0; i < mPageCount; i++) {
            // Tab i starts after i tabs and i gaps; with the numbers above, tab 2 starts at
            // paddingLeft + 155.
            float left = getPaddingLeft() + i * (tabWidth + mTabSpacing);
            // Tabs before the current page use the previous paint, the current tab uses the
            // selected paint, and the rest use the next paint.
            Paint paint = i < mCurrentPage ? mPreviousTabPaint : i == mCurrentPage ? mSelectedTabPaint : mNextTabPaint;
            canvas.drawRect(left, top, left + tabWidth, top + mTabHeight, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the suggested minimum resolved against the parent's spec; the height asks
        // for one tab plus vertical padding.
        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mTabHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mOnPageSelectedListener != null && mPageCount > 0) {
            // A touch at paddingLeft + 160 with the numbers above gives 160 / 77.5 = 2, so a tap
            // in a gap counts for the tab on its left.
            int position = (int) ((event.getX() - getPaddingLeft()) / (getTabWidth() + mTabSpacing));
            // Clamped so that touches in the padding pick the first or last page.
            mOnPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(mPageCount - 1, position)));
            // Only the down event is reported and consumed; other actions go to the base view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
