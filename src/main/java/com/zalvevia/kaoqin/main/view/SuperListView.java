/*
 * Adds pull-to-refresh and load-more to a ListView, using a header row and an optional footer row
 * built in code. onTouchEvent moves mRefreshState through DONE, PULL, RELEASE and REFRESHING, and
 * it moves the header by changing its top padding. The footer click and onScrollStateChanged both
 * go through startLoadMore. mRefreshState and mIsLoadingMore keep the two requests apart: a pull
 * is ignored while more is loading, and load-more is refused while a refresh runs. Callers must
 * call onRefreshComplete and onLoadMoreComplete when their work ends, or no further refresh or
 * load-more can start.
 */
package com.zalvevia.kaoqin.main.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * <p>
 * The pull-to-refresh header is always the list's first row (position 0, not clickable, item
 * null), so data rows start at position 1. Pulling the list down from its top past the header's
 * height and letting go calls {@link OnRefreshListener#onRefresh()}. When load-more is on, a
 * footer row "加载更多" is added: tapping it, or (with auto load-more) scrolling to the end of the
 * list, calls {@link OnLoadMoreListener#onLoadMore()}. The header and footer show their busy state
 * until {@link #onRefreshComplete()} / {@link #onLoadMoreComplete()}; neither listener is called
 * again while its own request is in progress.
 */
public class SuperListView extends ListView implements AbsListView.OnScrollListener {

    /** 拖动距离与header移动距离的比例 */
    private static final int RATIO = 3;

    /**
     * Header states. Only STATE_REFRESHING keeps the header fully shown and blocks new pulls.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private LinearLayout mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    /**
     * Measured once in initHeader, padding included. It is both how far the header is hidden and
     * the drag offset (after RATIO) at which PULL becomes RELEASE.
     */
    private int mHeaderHeight;

    private LinearLayout mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private boolean mCanRefresh = false;
    /**
     * Mirrors whether the footer is attached, so setLoadMore can add or remove it exactly once.
     */
    private boolean mCanLoadMore = false;
    private boolean mAutoLoadMore = false;

    private int mRefreshState = STATE_DONE;
    private boolean mIsLoadingMore = false;
    /**
     * True once a gesture is being tracked with position 0 on screen; mStartY is the Y where
     * tracking began.
     */
    private boolean mIsRecording = false;
    private float mStartY;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public SuperListView(Context context) {
        this(context, null);
    }

    public SuperListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SuperListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
        initFooter(context);
        // The list listens to its own scrolling, so a caller's setOnScrollListener replaces this
        // and auto load-more stops.
        setOnScrollListener(this);
    }

    private void initHeader(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER);
        int padding = dp(12);
        mHeaderView.setPadding(0, padding, 0, padding);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderView.addView(mHeaderProgress, dp(20), dp(20));
        mHeaderText = newTipText(context);
        mHeaderText.setText("下拉刷新");
        mHeaderView.addView(mHeaderText);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured with UNSPECIFIED before any layout, to get its natural height. The progress bar
        // is GONE at this point, so only the text and the padding count.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // Hides the header completely before it is added to the list.
        setHeaderTopPadding(-mHeaderHeight);
        addHeaderView(mHeaderView, null, false);
    }

    private void initFooter(Context context) {
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = dp(12);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooterView.addView(mFooterProgress, dp(20), dp(20));
        mFooterText = newTipText(context);
        mFooterText.setText("加载更多");
        mFooterView.addView(mFooterText);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tap is handled by the footer row's own listener, not by the list's item click,
        // because the footer is added as not selectable.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private TextView newTipText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp(8), 0, 0, 0);
        return textView;
    }

    /**
     * Rounds to the nearest pixel: dp(5) at density 1.5 is 7.5, which becomes 8.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setHeaderTopPadding(int top) {
        // Adds the 12dp base back, so the argument is the offset from fully shown: -mHeaderHeight
        // hides it and 0 shows it whole. Example: measured 90px with 24px padding at each end
        // leaves 42px of content; a top padding of -66 gives 42+24-66 = 0px tall.
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top + dp(12),
                mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
    }

    /** 是否可以下拉刷新 */
    public void setRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    /** 是否显示“加载更多”footer */
    public void setLoadMore(boolean canLoadMore) {
        // Attaches or detaches only on a real change, so repeated calls never add the footer
        // twice.
        if (canLoadMore && !mCanLoadMore) {
            addFooterView(mFooterView, null, false);
        } else if (!canLoadMore && mCanLoadMore) {
            removeFooterView(mFooterView);
        }
        mCanLoadMore = canLoadMore;
    }

    /** 滚动到底部时是否自动加载更多 */
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    /** 下拉刷新完成: hides the header again. */
    public void onRefreshComplete() {
        mRefreshState = STATE_DONE;
        updateHeader();
    }

    /** 加载更多完成: the footer goes back to "加载更多". */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mFooterProgress.setVisibility(View.GONE);
        mFooterText.setText("加载更多");
    }

    private void startLoadMore() {
        // Does nothing when the footer is off, a load is already running, or a refresh is in
        // progress.
        if (!mCanLoadMore || mIsLoadingMore || mRefreshState == STATE_REFRESHING) {
            return;
        }
        // The flag is set before the listener runs. A listener that finishes at once and calls
        // onLoadMoreComplete therefore leaves the footer reset.
        mIsLoadingMore = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterText.setText("正在加载...");
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Only DONE and REFRESHING place the header. PULL and RELEASE change the text only, because
     * onTouchEvent sets the padding itself right after this call.
     */
    private void updateHeader() {
        switch (mRefreshState) {
            case STATE_DONE:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText("下拉刷新");
                setHeaderTopPadding(-mHeaderHeight);
                break;
            case STATE_PULL:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText("正在刷新...");
                setHeaderTopPadding(0);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling runs only when refresh is enabled and neither request is running;
        // otherwise every event goes straight to ListView.
        if (mCanRefresh && mRefreshState != STATE_REFRESHING && !mIsLoadingMore) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only with the header row first on screen, which means the
                    // list is at its top.
                    if (getFirstVisiblePosition() == 0) {
                        mIsRecording = true;
                        mStartY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began mid-list starts tracking when scrolling brings position 0
                    // into view. The start point is reset there, so the header does not jump.
                    if (!mIsRecording && getFirstVisiblePosition() == 0) {
                        mIsRecording = true;
                        mStartY = ev.getY();
                    }
                    if (mIsRecording) {
                        // Example: a finger 300px below mStartY gives offset 100. With
                        // mHeaderHeight 90 that is RELEASE, and 100-90 = 10, so the header is
                        // fully shown and stretched 10px.
                        int offset = (int) ((ev.getY() - mStartY) / RATIO);
                        if (offset > 0) {
                            mRefreshState = offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
                            updateHeader();
                            setHeaderTopPadding(offset - mHeaderHeight);
                            // Keeps position 0 at the top, so the drag stretches the header
                            // instead of scrolling the rows.
                            setSelection(0);
                        } else if (mRefreshState != STATE_DONE) {
                            mRefreshState = STATE_DONE;
                            updateHeader();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Read before the state changes below, because RELEASE and PULL both end up in
                    // other states.
                    boolean pulled = mRefreshState != STATE_DONE;
                    if (mRefreshState == STATE_RELEASE) {
                        mRefreshState = STATE_REFRESHING;
                        updateHeader();
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefresh();
                        }
                    } else if (mRefreshState == STATE_PULL) {
                        mRefreshState = STATE_DONE;
                        updateHeader();
                    }
                    mIsRecording = false;
                    if (pulled) {
                        // The gesture was a pull, not a tap or a fling of the rows.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // ListView gets a copy marked CANCEL, so it resets its own touch tracking;
                        // the copy came from obtain and goes back with recycle.
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                    break;
            }
        }
        // Every other event, including the UP of a gesture that never pulled, is handled as a
        // normal ListView touch.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer. With 20 data rows the count is 22, so
        // position 21, the footer, must be visible when scrolling stops.
        if (mCanLoadMore && mAutoLoadMore && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Required by OnScrollListener; nothing is done on each scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
