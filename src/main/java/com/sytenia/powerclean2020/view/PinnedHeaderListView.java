package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a sectioned adapter that keeps the header of the top section pinned at the top;
 * the next header pushes it up. Taps on the pinned header go to the item click listener's
 * onSectionClick, or to the adapter's sub view listener when they hit the header's clickable sub
 * view.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** The adapter side of the list: rows are section headers or items. */
    public interface SectionHolder {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        /** Position inside the section, -1 for the header row. */
        int getPositionInSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        /** Id of the clickable view inside a header, or -1 if there is none. */
        int getClickSubViewResId();

        OnSubViewClickListener getOnSubViewClickListener();

        int getCount();
    }

    public interface OnSubViewClickListener {
        void onSubViewClicked(View subView, SectionHolder holder, int section);
    }

    /** Turns a row click into an item click (section, position) or a section header click. */
    public static abstract class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                rawPosition -= ((ListView) parent).getHeaderViewsCount();
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            SectionHolder holder = (SectionHolder) adapter;
            int section = holder.getSectionForPosition(rawPosition);
            int position = holder.getPositionInSectionForPosition(rawPosition);
            if (position == -1) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, position, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }

    private SectionHolder holder;
    private OnScrollListener scrollListener;
    private View header;
    private int headerSection = -1;
    private int headerOffset;
    private final Rect hitRect = new Rect();
    private final int touchSlop;
    private MotionEvent downEvent;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        holder = (SectionHolder) adapter;
        header = null;
        headerSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int first = firstVisibleItem - getHeaderViewsCount();
        if (holder == null || holder.getCount() == 0 || first < 0 || first >= holder.getCount()) {
            header = null;
            invalidate();
            return;
        }
        int section = holder.getSectionForPosition(first);
        header = holder.getSectionHeaderView(section, section == headerSection ? header : null, this);
        headerSection = section;
        measureHeader();
        // The next section's header pushes the pinned one up once it reaches it.
        headerOffset = 0;
        View next = getChildAt(1);
        if (next != null && first + 1 < holder.getCount() && holder.isSectionHeader(first + 1)
                && next.getTop() < header.getMeasuredHeight()) {
            headerOffset = next.getTop() - header.getMeasuredHeight();
        }
        invalidate();
    }

    private void measureHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
            canvas.clipRect(0, 0, header.getWidth(), header.getHeight());
            header.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private boolean inHeader(float x, float y) {
        return header != null && x >= getPaddingLeft() && x < getPaddingLeft() + header.getWidth()
                && y >= getPaddingTop() && y < getPaddingTop() + headerOffset + header.getHeight();
    }

    /** The header's clickable sub view under (x, y), or null. */
    private View subViewAt(float x, float y) {
        int id = holder.getClickSubViewResId();
        View sub = id == -1 ? null : header.findViewById(id);
        if (sub == null || sub.getVisibility() != VISIBLE) {
            return null;
        }
        sub.getDrawingRect(hitRect);
        if (sub != header) {
            ((ViewGroup) header).offsetDescendantRectToMyCoords(sub, hitRect);
        }
        hitRect.offset(getPaddingLeft(), getPaddingTop() + headerOffset);
        return hitRect.contains((int) x, (int) y) ? sub : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && inHeader(event.getX(), event.getY())) {
            downEvent = MotionEvent.obtain(event);
            return true;
        }
        if (downEvent == null) {
            return super.dispatchTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (Math.abs(event.getY() - downEvent.getY()) > touchSlop) {
                // The press became a scroll: hand the gesture to the list from its start.
                super.dispatchTouchEvent(downEvent);
                clearDown();
                return super.dispatchTouchEvent(event);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (inHeader(event.getX(), event.getY())) {
                headerClicked(event.getX(), event.getY());
            }
            clearDown();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearDown();
        }
        return true;
    }

    private void headerClicked(float x, float y) {
        View sub = subViewAt(x, y);
        if (sub != null) {
            if (holder.getOnSubViewClickListener() != null) {
                holder.getOnSubViewClickListener().onSubViewClicked(sub, holder, headerSection);
            } else {
                sub.performClick();
            }
        } else if (getOnItemClickListener() instanceof ItemClickListener) {
            ((ItemClickListener) getOnItemClickListener()).onSectionClick(this, header, headerSection, 0);
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        invalidate();
    }

    private void clearDown() {
        downEvent.recycle();
        downEvent = null;
    }
}
