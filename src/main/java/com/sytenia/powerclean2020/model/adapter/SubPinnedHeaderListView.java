/*
 * Draws the first visible section's header as a floating copy over the top of a ListView, moves it
 * up as the next header arrives, and handles taps on it. On each scroll, onScroll gets the header
 * for the first visible section from the SectionAdapter, measures it, works out headerOffset, and
 * hides the in-list header that the copy covers. dispatchDraw then paints the copy.
 * dispatchTouchEvent holds back touches that land on the copy: a release becomes a section or
 * sub-view click, and a vertical drag is replayed to the list as a normal scroll.
 * SectionItemClickListener splits ordinary item clicks into section, item and sub-item callbacks.
 */
package com.sytenia.powerclean2020.model.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.PinnedSectionAdapter;

/**
 * A {@link ListView} that keeps the header of the current section pinned at the top of the list.
 * The pinned header is pushed up by the next section header while scrolling.
 */
public class SubPinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Reused scratch rectangle for every hit test, so touch handling allocates no Rect.
     */
    private final Rect headerBounds = new Rect();
    /**
     * Where the press on the pinned header began; only its y is compared with touchSlop to tell a
     * tap from a drag.
     */
    private final PointF downPoint = new PointF();

    /**
     * The adapter as passed to setAdapter, not the HeaderViewListAdapter that ListView may wrap
     * around it, so positions given to it must have list header views subtracted.
     */
    private SectionAdapter adapter;
    /**
     * Caller's scroll listener; the list's own listener slot is always this view, so calls are
     * forwarded from here.
     */
    private OnScrollListener externalScrollListener;

    /**
     * Header copy drawn over the list; null when nothing is pinned, which also turns off header
     * touch handling.
     */
    private View pinnedHeaderView;
    /**
     * Clickable child of the pinned header found by the adapter's resource id; it is hit-tested
     * before the header itself.
     */
    private View clickSubView;
    /**
     * Copy of the ACTION_DOWN that landed on the header, withheld from the list until a drag shows
     * the gesture was a scroll.
     */
    private MotionEvent pendingEvent;
    /**
     * Header or sub view currently pressed; while it is non-null, touch events are kept from the
     * list.
     */
    private View pressedView;

    /**
     * Vertical shift of the pinned header, 0 or negative, set when the next section header pushes
     * it up.
     */
    private float headerOffset;
    private int touchSlop;
    /**
     * View type of the current pinned header; a new header reuses the old view only when the types
     * match.
     */
    private int headerViewType = 0;
    private int currentSection = 0;
    /**
     * Measure modes from the last onMeasure; widthMode is reused to measure the header at the
     * list's width.
     */
    private int heightMode;
    private int widthMode;
    private boolean pinHeaders = true;

    public SubPinnedHeaderListView(Context context) {
        this(context, null);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers this view with the superclass directly, because the overridden
        // setOnScrollListener only stores an external listener and the pinning logic in onScroll
        // must always run.
        super.setOnScrollListener(this);
        // Ten units through dpToPx; a vertical move larger than this cancels a header press.
        touchSlop = dpToPx(10);
    }

    /**
     * Scales by the screen's horizontal physical dpi over the 160 dpi baseline, not by the density
     * bucket; at xdpi 320, 10 becomes 20 pixels.
     */
    private int dpToPx(int dp) {
        return Math.round((dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT)));
    }

    /**
     * Returns the adapter's header view for the section, passing the cached view for reuse. It
     * measures the header and records the section only when the section changed or there is no
     * cached view; otherwise the existing layout is kept.
     */
    private View obtainSectionHeaderView(int section, View cached) {
        boolean useCachedView = (section == currentSection) && cached != null;
        View header = adapter.getSectionHeaderView(section, cached, this);
        if (!useCachedView) {
            measureHeader(header);
            currentSection = section;
        }
        return header;
    }

    /**
     * Ends a header press and recycles the withheld down event; call it on every path that
     * finishes a gesture, or the MotionEvent is never returned to its pool.
     */
    private void resetPressedState() {
        pressedView = null;
        if (pendingEvent != null) {
            pendingEvent.recycle();
            pendingEvent = null;
        }
    }

    /**
     * Lays out the floating header itself, since it is never added as a child and the list never
     * measures it. Work is skipped unless the header requested layout. Width uses the list's
     * measured width; height is exact when the layout params give a positive height, otherwise
     * unspecified. Failures are printed and swallowed, leaving the previous size.
     */
    private void measureHeader(View header) {
        if (header.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            int heightSpec;
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            try {
                header.measure(widthSpec, heightSpec);
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
                // An id of -1 means the header has no clickable sub view, so clickSubView is only
                // looked up otherwise.
                if (adapter.getClickSubViewResId() != -1) {
                    clickSubView = header.findViewById(adapter.getClickSubViewResId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hit-tests a point against the view's rectangle, moved by the header offset and enlarged. For
     * example, with a hit rect from 0 to 100, an offset of -20, no padding and 1 px per unit, the
     * top becomes -28 and the bottom 86.
     */
    private boolean isPointInHeader(View view, float translationY, float x, float y) {
        view.getHitRect(headerBounds);
        headerBounds.top += translationY - dpToPx(8);
        headerBounds.bottom += translationY + getPaddingTop() + dpToPx(6);
        headerBounds.left += getPaddingLeft();
        headerBounds.right -= getPaddingRight();
        return headerBounds.contains((int) x, (int) y);
    }

    /**
     * Draws the pinned header on top of the list, shifted by the current header offset.
     */
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned copy paints over them.
        super.dispatchDraw(canvas);
        if (adapter != null && pinHeaders && pinnedHeaderView != null) {
            int saveCount = canvas.save();
            // Moves the copy up by headerOffset, then clips to its height so nothing draws below
            // it.
            canvas.translate(0, headerOffset);
            canvas.clipRect(0, 0, getWidth(), pinnedHeaderView.getMeasuredHeight());
            pinnedHeaderView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        // A new press is caught only on ACTION_DOWN with no press already active. The sub view is
        // tested first, so a tap inside it counts as a sub-view press rather than a header press.
        if (action == MotionEvent.ACTION_DOWN && pressedView == null && pinnedHeaderView != null) {
            boolean isPointInHeader = false;
            if (clickSubView != null && isPointInHeader(clickSubView, headerOffset, x, y)) {
                isPointInHeader = true;
                pressedView = clickSubView;
            } else if (isPointInHeader(pinnedHeaderView, headerOffset, x, y)) {
                isPointInHeader = true;
                pressedView = pinnedHeaderView;
            }
            if (isPointInHeader) {
                downPoint.x = x;
                downPoint.y = y;
                // The down is kept instead of sent on; because pressedView is now set, the code
                // below returns true without passing it to the list.
                pendingEvent = MotionEvent.obtain(event);
            }
        }

        boolean dispatch = true;
        if (pressedView != null) {
            // The list still receives the UP to close its own gesture state. The click fires only
            // if the finger is released inside the same pressed region.
            if (action == MotionEvent.ACTION_UP) {
                super.dispatchTouchEvent(event);
                dispatch = false;
                if (isPointInHeader(pressedView, headerOffset, x, y)) {
                    pressedView.dispatchTouchEvent(event);
                    playSoundEffect(SoundEffectConstants.CLICK);
                    if (pressedView == clickSubView) {
                        // A sub-view press requires the adapter to supply a SubViewClickListener;
                        // without one the release throws.
                        if (adapter.getOnSubViewClickListener() == null) {
                            throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                        }
                        adapter.getOnSubViewClickListener().onSubViewClicked(clickSubView, adapter, currentSection);
                        invalidate();
                    } else {
                        // The item click listener is cast to SectionItemClickListener, so any
                        // listener set on this view must be of that type. The header click reports
                        // currentSection with id 0.
                        SectionItemClickListener listener = (SectionItemClickListener) getOnItemClickListener();
                        if (listener != null) {
                            listener.onSectionClick(this, pinnedHeaderView, currentSection, 0);
                        }
                        invalidate();
                    }
                }
                resetPressedState();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                resetPressedState();
                dispatch = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Once a vertical drag passes touchSlop, the pressed view gets a cancel. The list
                // then receives the withheld down followed by the current move, so it starts
                // scrolling as if it had seen the whole gesture.
                if (Math.abs(y - downPoint.y) > touchSlop) {
                    MotionEvent event2 = MotionEvent.obtain(event);
                    event2.setAction(MotionEvent.ACTION_CANCEL);
                    pressedView.dispatchTouchEvent(event2);
                    event2.recycle();
                    super.dispatchTouchEvent(pendingEvent);
                    dispatch = false;
                    super.dispatchTouchEvent(event);
                    resetPressedState();
                } else {
                    // Small moves and any other actions are swallowed while a header press is
                    // active.
                    dispatch = false;
                }
            } else {
                dispatch = false;
            }
        }

        // Returns true for events handled here so the gesture stays with this view.
        return dispatch ? super.dispatchTouchEvent(event) : true;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for measureHeader; heightMode is recorded but not read in the code shown.
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The external listener is told first, before any pinning work or early return.
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Pinning stops while any list header view is still at the top, or when there is no data
        // or pinning is off. Every visible child is made visible again because earlier scrolls may
        // have hidden section headers.
        if (adapter == null || adapter.getCount() == 0 || !pinHeaders
                || (firstVisibleItem < getHeaderViewsCount())) {
            pinnedHeaderView = null;
            headerOffset = 0;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View itemView = getChildAt(i - firstVisibleItem);
                if (itemView != null) {
                    itemView.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        
        // Turns a ListView position into an adapter position; for example, with 2 header views and
        // first visible item 5, the adapter position is 3.
        final int realFirstVisibleItem = firstVisibleItem - getHeaderViewsCount();
        final int realFirstVisibleSection = adapter.getSectionForPosition(realFirstVisibleItem);
        int sectionHeaderViewType = adapter.getSectionHeaderViewType(realFirstVisibleSection);
        /*recycle the header view according the view type,
          recycle it only when the view type of new header is same as it*/
        View recycleView = (headerViewType == sectionHeaderViewType) ? pinnedHeaderView : null;
        // The section's header is fetched on every scroll, then measured again in case the
        // adapter's binding requested layout.
        pinnedHeaderView = obtainSectionHeaderView(realFirstVisibleSection, recycleView);
        measureHeader(pinnedHeaderView);
        headerViewType = sectionHeaderViewType;
        headerOffset = 0.0f;

        // Scans visible positions for section headers. A header whose top lies between 0 and the
        // pinned height pushes the copy up; with a height of 48 and a next header top of 30,
        // headerOffset is -18. A header at or above the top is hidden because the floating copy
        // shows it.
        for (int i = realFirstVisibleItem; i < realFirstVisibleItem + visibleItemCount; i++) {

            if (adapter.isSectionHeader(i)) {
                View header = getChildAt(i - realFirstVisibleItem);
                float headerTop = header.getTop();
                float pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
                header.setVisibility(View.VISIBLE);
                if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
                    headerOffset = headerTop - pinnedHeaderHeight;
                } else if (headerTop <= 0) {
                    header.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Redraws so dispatchDraw paints the header at the new offset.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeaderView = null;
        this.adapter = (SectionAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Overload that accepts only SectionItemClickListener, matching the cast done on header
     * clicks.
     */
    public void setOnItemClickListener(SectionItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        externalScrollListener = l;
    }

    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
    }

    /**
     * Turns a flat click position into section, item and sub-item indices from the adapter, and
     * calls the matching abstract callback.
     */
    public static abstract class SectionItemClickListener implements
            OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PinnedSectionAdapter adapter;
            // The exact HeaderViewListAdapter class means the list has header views; the wrapped
            // adapter is used and the header count is subtracted so positions match the adapter's
            // numbering.
            if (parent.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
                adapter = (PinnedSectionAdapter) ((HeaderViewListAdapter) parent
                        .getAdapter()).getWrappedAdapter();
                position -= ((HeaderViewListAdapter) parent.getAdapter()).getHeadersCount();
            } else {
                adapter = (PinnedSectionAdapter) parent.getAdapter();
            }
            int section = adapter.getSectionForPosition(position);
            int itemPosition = adapter.getPositionInSectionForPosition(position);
            int subItemPosition = adapter.getSubitemPositionInSectionAndItemForPosition(position);
            // An item position of -1 marks a section header row; otherwise a sub-item position of
            // -1 marks a plain item.
            if (itemPosition == -1) {
                onSectionClick(parent, view, section, id);
            } else if (subItemPosition == -1) {
                onItemClick(parent, view, section, itemPosition, id);
            } else {
                onSubItemClick(parent, view, section, itemPosition, subItemPosition, id);
            }
        }

        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         */
        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position,
                                         long id);

        /**
         * Callback method to be invoked when a sub item in this AdapterView has
         * been clicked.
         */
        public abstract void onSubItemClick(AdapterView<?> parent, View view, int section, int itemPosition,
                                            int subItemPosition, long id);
        /**
         * Callback method to be invoked when a section header in this AdapterView has
         * been clicked.
         */
        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);

    }

    /**
     * The adapter for the {@link SubPinnedHeaderListView}.
     */
    public interface SectionAdapter {

        /**
         * @return true if the item at the given position is a section header.
         */
        boolean isSectionHeader(int position);

        /**
         * Returns the section header view for the given section.
         *
         * @param section       the section
         * @param convertView   the header view to be reused
         * @param parentHeader the parent {@link SubPinnedHeaderListView}.
         * @return the header view.
         */
        View getSectionHeaderView(int section, View convertView, ViewGroup parentHeader);

        /**
         * returns the view type of the section header
         *
         * @param section the section
         * @return the section header view type
         */
        int getSectionHeaderViewType(int section);

        /**
         * Return section for position
         *
         * @return section as int
         */
        int getSectionForPosition(int position);

        /**
         * if there is a clickable view in the header, returns its id,
         * or returns -1
         *
         * @return the view id, or -1 if there is none
         */
        int getClickSubViewResId();

        /**
         * Must be non-null whenever getClickSubViewResId returns an id, or a release on that sub
         * view throws.
         */
        SubViewClickListener getOnSubViewClickListener();

        /**
         * get count for adapter
         *
         * @return count
         */
        int getCount();
    }

    /**
     * Listener for clicks on the clickable view inside the pinned header.
     */
    public interface SubViewClickListener {
        /**
         * Receives the clicked sub view, the adapter and the section of the pinned header at the
         * time of the click.
         */
        void onSubViewClicked(View headerView, SectionAdapter adapter, int section);
    }
}
