/*
 * Item widths are measured once per data change into widths, and offsetOf sums them to turn an
 * index into a content offset. Gestures and scrollToItem only change nextX or the Scroller and
 * request layout. onLayout then clamps nextX to 0..maxX, copies it to currentX, finds which
 * indices overlap the viewport, recycles children that left it into per-type queues and adds
 * adapter views for those that entered. While the Scroller is running, onLayout posts another
 * layout pass, which drives the animation frame by frame.
 */
package com.garmevex.sdklib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：只布局可见的 item（可回收复用），支持拖动/惯性滑动和代码滚动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int firstPos;          // 第一个子 view 的 adapter 位置
    private int currentX;          // 已布局的滚动偏移
    private int nextX;             // 下一次布局的目标偏移
    /**
     * Largest scroll offset: the total item width minus the inner width, never below 0; widths
     * summing to 500 in an inner width of 300 give 200.
     */
    private int maxX;
    private int pendingItem = -1;  // 布局前请求的滚动位置
    /**
     * Set by setSelection and reported by getSelectedView only while that item is a visible child.
     */
    private int selection = -1;
    private int[] widths;          // 各 item 宽度缓存
    /**
     * Starts true so the first layout measures every item.
     */
    private boolean dataChanged = true;
    /**
     * Set by onScroll and cleared on each ACTION_DOWN; while true, onInterceptTouchEvent takes
     * over the gesture and long-press is suppressed.
     */
    private boolean dragging;
    private Scroller scroller;
    private GestureDetector gesture;
    /**
     * Detached views queued by view type for reuse as convertView; negative types are never
     * stored.
     */
    private final SparseArray<LinkedList<View>> recycler = new SparseArray<LinkedList<View>>();
    private final Rect rect = new Rect();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Makes the next onLayout drop all children and remeasure every item.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data resets the scroll to the start and stops any fling, then relayouts
            // the same way as onChanged.
            currentX = nextX = 0;
            scroller.forceFinished(true);
            onChanged();
        }
    };

    /**
     * Posted from onLayout while the Scroller is still moving, which gives the next animation
     * step.
     */
    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Any touch stops a running fling or smooth scroll.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // dx is positive when the finger moves left, so the content advances; for example,
                // nextX 190 plus dx 30 with maxX 200 clamps to 200.
                nextX = Math.max(0, Math.min(maxX, nextX + (int) dx));
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is negated because a leftward fling (negative vx) must increase the
                // offset; the fling is limited to 0..maxX.
                scroller.fling(nextX, 0, (int) -vx, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int i = childIndexAt(e);
                // The count check keeps the position inside the adapter before reading its id.
                if (i >= 0 && adapter != null && firstPos + i < adapter.getCount()) {
                    int pos = firstPos + i;
                    performItemClick(getChildAt(i), pos, adapter.getItemId(pos));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int i = childIndexAt(e);
                OnItemLongClickListener l = getOnItemLongClickListener();
                // No long-click fires once a drag has started.
                if (i >= 0 && l != null && adapter != null && !dragging && firstPos + i < adapter.getCount()) {
                    int pos = firstPos + i;
                    l.onItemLongClick(HorizontalListView.this, getChildAt(i), pos, adapter.getItemId(pos));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter a) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = a;
        if (a != null) {
            a.registerDataSetObserver(observer);
        }
        // Views from the old adapter are dropped and the recycler is cleared, since their view
        // types may not match the new adapter.
        removeAllViewsInLayout();
        recycler.clear();
        widths = null;
        firstPos = currentX = nextX = 0;
        pendingItem = selection = -1;
        scroller.forceFinished(true);
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        int i = selection - firstPos;
        // Example: selection 5, firstPos 3 and four children gives child 2; selection 8 is off
        // screen, so the result is null.
        return selection >= 0 && i >= 0 && i < getChildCount() ? getChildAt(i) : null;
    }

    @Override
    public void setSelection(int position) {
        selection = position;
        scrollToItem(position, false);
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getNextX() {
        // During a fling or smooth scroll, reports where the scroller will stop rather than the
        // current frame.
        return scroller.isFinished() ? nextX : scroller.getFinalX();
    }

    /** 滚动使 index 成为第一个显示的 item（受滚动范围限制） */
    public void scrollToItem(int index, boolean smooth) {
        if (adapter == null) {
            return;
        }
        index = Math.max(0, index);
        // Offsets need measured widths and a size, so before the first usable layout the index is
        // deferred.
        if (widths == null || dataChanged || getWidth() == 0) {
            pendingItem = index; // 尚未布局，布局时再定位
            requestLayout();
            return;
        }
        // Example: widths 100, 100 and 100 with an inner width of 200 give maxX 100, so
        // scrollToItem(2) targets 200, clamped to 100.
        int target = Math.max(0, Math.min(maxX, offsetOf(index)));
        scroller.forceFinished(true);
        if (smooth) {
            scroller.startScroll(nextX, 0, target - nextX, 0);
        } else {
            nextX = target;
        }
        requestLayout();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first, and the detector still sees every event even if a child
        // consumed it, so a drag that starts on a clickable item still scrolls.
        return gesture.onTouchEvent(ev) || handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拖动开始后拦截，子 view 收到 CANCEL
        return dragging;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int mode = MeasureSpec.getMode(heightSpec);
        if (mode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // wrap_content：用第一个 item 的高度
            int type = adapter.getItemViewType(0);
            // The measuring view is taken from and returned to the recycler so the layout pass can
            // reuse it.
            View v = adapter.getView(0, poll(type), this);
            measureItem(v, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            push(type, v);
            int h = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int h = b - t - getPaddingTop() - getPaddingBottom();
        int hSpec = MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY);
        int n = adapter.getCount();
        // A full rebuild happens on a data change, on a size change, or when the count no longer
        // matches the width cache.
        if (dataChanged || changed || widths == null || widths.length != n) {
            dataChanged = false;
            removeAllViewsInLayout();
            recycler.clear();
            widths = new int[n];
            for (int i = 0; i < n; i++) {
                int type = adapter.getItemViewType(i);
                View v = adapter.getView(i, poll(type), this);
                measureItem(v, inner, hSpec);
                widths[i] = v.getMeasuredWidth();
                push(type, v);
            }
        }
        // Computed from the cached widths here so the pending item and the scroller position can
        // be clamped before children are placed.
        maxX = Math.max(0, offsetOf(n) - inner);
        if (pendingItem >= 0) {
            scroller.forceFinished(true);
            // pendingItem overrides any fling; its offset is still clamped by the range check
            // below.
            nextX = offsetOf(pendingItem);
            pendingItem = -1;
        }
        // computeScrollOffset advances the scroller to the current time, so each layout pass takes
        // one animation step.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX < 0 || nextX > maxX) {
            nextX = Math.max(0, Math.min(maxX, nextX));
            scroller.forceFinished(true);
        }
        currentX = nextX;

        // 计算可见范围
        int first = -1, last = -2, x = 0;
        for (int i = 0; i < n; i++) {
            // An item is visible when it overlaps [currentX, currentX + inner): with currentX 150,
            // widths of 100 and inner 200, items 1 to 3 qualify.
            if (x + widths[i] > currentX && x < currentX + inner) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
            x += widths[i];
        }
        // 回收不可见的子 view
        int count = getChildCount();
        // If nothing is visible, or the old children do not overlap the new range, every child is
        // recycled.
        if (first < 0 || (count > 0 && (last < firstPos || first > firstPos + count - 1))) {
            while (getChildCount() > 0) {
                recycle(getChildCount() - 1);
            }
        } else {
            while (getChildCount() > 0 && firstPos < first) {
                // recycle reads the view type at firstPos + index, so firstPos is advanced only
                // after each removal at index 0.
                recycle(0);
                firstPos++;
            }
            while (getChildCount() > 0 && firstPos + getChildCount() - 1 > last) {
                recycle(getChildCount() - 1);
            }
        }
        // 补齐可见的子 view
        if (first >= 0) {
            if (getChildCount() == 0) {
                // With no children left, rebuilding starts at the first visible index.
                firstPos = first;
            }
            // Prepends earlier items at child index 0 while moving firstPos back.
            while (firstPos > first) {
                firstPos--;
                addItem(firstPos, 0);
            }
            while (firstPos + getChildCount() - 1 < last) {
                // Appends at the end (index -1) until the last visible index is covered.
                addItem(firstPos + getChildCount(), -1);
            }
        }
        // 测量并摆放
        int left = getPaddingLeft() - currentX + offsetOf(firstPos);
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            measureItem(c, inner, hSpec);
            // Widths are refreshed from the latest measurement and maxX is recomputed below, so an
            // item whose width changed corrects the range.
            widths[firstPos + i] = c.getMeasuredWidth();
            c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
            left += c.getMeasuredWidth();
        }
        maxX = Math.max(0, offsetOf(n) - inner);
        if (!scroller.isFinished()) {
            // Posting schedules the next step instead of requesting layout from inside layout.
            post(relayout);
        }
    }

    private void addItem(int pos, int index) {
        View v = adapter.getView(pos, poll(adapter.getItemViewType(pos)), this);
        LayoutParams lp = v.getLayoutParams();
        // preventRequestLayout set to true keeps this insertion from requesting another layout in
        // the middle of the pass.
        addViewInLayout(v, index, lp != null ? lp : generateDefaultLayoutParams(), true);
    }

    private void recycle(int index) {
        View v = getChildAt(index);
        removeViewInLayout(v);
        // The child's adapter position is firstPos + index, so the view goes back to the queue of
        // its own type.
        push(adapter.getItemViewType(firstPos + index), v);
    }

    private void push(int type, View v) {
        // Negative types, such as ITEM_VIEW_TYPE_IGNORE, are not recycled.
        if (type < 0) {
            return;
        }
        LinkedList<View> q = recycler.get(type);
        if (q == null) {
            q = new LinkedList<View>();
            recycler.put(type, q);
        }
        q.offer(v);
    }

    private View poll(int type) {
        LinkedList<View> q = type < 0 ? null : recycler.get(type);
        // A null result makes the adapter create a fresh view.
        return q == null ? null : q.poll();
    }

    private void measureItem(View v, int inner, int hSpec) {
        LayoutParams lp = v.getLayoutParams();
        // Items without layout params are measured as wrap_content.
        int w = lp == null ? LayoutParams.WRAP_CONTENT : lp.width;
        // An exact width is used as is; match_parent fills the inner width, and wrap_content is
        // capped at it.
        int wSpec = w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, inner),
                w == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        v.measure(wSpec, hSpec);
    }

    /** item index 左边缘相对内容起点的偏移 */
    private int offsetOf(int index) {
        int x = 0;
        // Indices past the cache are ignored; widths 80, 120 and 100 give offsetOf(2) = 200, and
        // offsetOf(n) is the total content width.
        for (int i = 0; widths != null && i < index && i < widths.length; i++) {
            x += widths[i];
        }
        return x;
    }

    private int childIndexAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            // Hit rects are in this view's coordinates, which match the event's x and y.
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }
}
