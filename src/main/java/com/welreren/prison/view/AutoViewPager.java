/*
 * Banner carousel that shows one image page per URI string and can auto-advance. setData stores
 * the list and the click callback, and init builds the pages, an optional row of dot indicators
 * and a new timer. The timer thread posts message 0 to mHandler every 1750 ms after a 3000 ms
 * delay, and the handler moves to the next page, wrapping to 0. mIsSwitched makes one tick skip
 * its advance after a touch or any page change. The timer stops on detach and restarts on attach
 * when pages exist.
 */
package com.welreren.prison.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welreren.prison.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告轮播
 */
public class AutoViewPager extends FrameLayout {

    private Context mContext = null;

    /**
     * Receives the index, within the list given to setData, of the page that was tapped.
     */
    public interface OnClick {
        void onclick(int index);
    }

    private boolean isHavaPoint = true;     //是否有底部点
    private OnClick onClick;
    private boolean mIsSwitched = false;   //用户刚刚触摸或切换过页面，跳过下一次自动翻页
    private ArrayList<View> mPageViews = null;
    private ViewGroup mPointsViewGroup = null;
    private ViewPager mViewPager = null;
    /**
     * Checked only inside init, so setScrollView has to be called before setData for the touch
     * handling to be attached.
     */
    private ScrollView mScroll = null;

    public AutoViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setScrollView(ScrollView scroll) {
        mScroll = scroll;
    }

    /**
     * 滑动时间间隔(ms)
     */
    private long time = 1750;

    /**
     * Created once and reused on every init; it always reads the current mPageViews.
     */
    private GuidePageAdapter mGuidePageAdapter = null;
    private ArrayList<String> data = null;
    /**
     * One dot per page; the disabled dot marks the current page and the others stay enabled.
     */
    private ImageView[] mPointViews = null;

    /**
     * 初始化
     */
    private void init() {
        // Each non-empty setData call runs this again, so the earlier layout and timer go first.
        removeAllViews();
        stopTimer();
        LayoutInflater.from(mContext).inflate(R.layout.good_big_layout, this,
                true);
        mPointsViewGroup = findViewById(R.id.group);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(getGuidePageAdapter());
        mViewPager.setOnPageChangeListener(getGuidePageChangeListener());
        if (mScroll != null) {
            // Returns false so the ViewPager still handles the swipe, while DOWN and MOVE stop the
            // ScrollView from taking the gesture until UP.
            mViewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mIsSwitched = true;
                            mScroll.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mIsSwitched = true;
                            mScroll.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            mScroll.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    return false;
                }
            });
        }
        mPageViews = new ArrayList<>();
        // data is non-null and non-empty here, because setData returns early otherwise.
        for (int i = 0; i < data.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.good_big_item, null);
            ((ImageView) view.findViewById(R.id.main_ad)).setImageURI(Uri.parse(data.get(i)));
            // A final copy of the loop index, so each page's listener reports its own position.
            final int po = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClick != null) {
                        onClick.onclick(po);
                    }
                }
            });
            mPageViews.add(view);
        }
        // Needed after mPageViews is replaced, so the adapter's count matches the new pages.
        mGuidePageAdapter.notifyDataSetChanged();
        if (isHavaPoint) {
            mPointViews = new ImageView[data.size()];
            // 25 by 25 pixel dots with 10 pixel gaps on each side; these are raw pixels, not dp.
            MarginLayoutParams params = new MarginLayoutParams(25, 25);
            params.setMargins(10, 0, 10, 0);
            LinearLayout.LayoutParams tap = new LinearLayout.LayoutParams(params);
            for (int i = 0; i < data.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                mPointViews[i] = imageView;
                mPointViews[i].setBackgroundResource(R.drawable.ic_main_ad);
                // The freshly inflated pager starts on page 0, so the first dot starts out
                // selected.
                if (i == 0) {
                    mPointViews[i].setEnabled(false);
                } else {
                    mPointViews[i].setEnabled(true);
                }
                mPointsViewGroup.addView(mPointViews[i], tap);
            }
        }
        startTimer();
    }

    /**
     * 设置有无底部点
     */
    public void isHavaPoint(boolean isHava) {
        // It takes effect only at the next init, so it has to be set before setData.
        isHavaPoint = isHava;
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<String> da, OnClick onClick) {
        this.onClick = onClick;
        data = da;
        // On null or empty input the previous pages and timer stay as they were; only the callback
        // is replaced.
        if (data == null || data.size() == 0)
            return;
        init();
    }

    private Timer mTimer = null;

    /**
     * A cancelled Timer cannot schedule again, which is why stopTimer nulls it and this creates a
     * new daemon Timer when needed.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread and cannot touch views, so it only posts to the
                // main-thread handler.
                mHandler.sendEmptyMessage(0);
            }
        }, 3000, time);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        stopTimer();
    }

    /**
     * The timer task holds this view, so it stops while the view is off the window and starts
     * again when it comes back.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips when a timer is already running, for example when init started one before the view
        // was attached, so ticks are never scheduled twice.
        if (mTimer == null && mPageViews != null) {
            startTimer();
        }
    }

    /**
     * Each page object is the page view itself: instantiateItem adds and returns the view from
     * mPageViews, and isViewFromObject compares by identity.
     */
    class GuidePageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPageViews == null ? null
                    : mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mPageViews == null ? null : mPageViews
                    .get(position));
            return mPageViews == null ? null : mPageViews.get(position);
        }

        @Override
        public int getCount() {
            return mPageViews == null ? 0 : mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private GuidePageAdapter getGuidePageAdapter() {
        if (mGuidePageAdapter == null) {
            mGuidePageAdapter = new GuidePageAdapter();
        }
        return mGuidePageAdapter;
    }

    private GuidePageChangeListener mGuidePageChangeListener = null;

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (isHavaPoint) {
                // Every pass sets the selected dot again and enables each other dot, so after the
                // loop only the selected dot is disabled.
                for (int i = 0; i < mPointViews.length; i++) {
                    mPointViews[position].setBackgroundResource(R.drawable.ic_main_ad);
                    mPointViews[position].setEnabled(false);
                    if (position != i) {
                        mPointViews[i].setEnabled(true);
                    }
                }
            }
            // Set for timer-driven changes too: a tick advances the page, the next tick only
            // clears this flag, so pages change every 3500 ms (2 × 1750).
            mIsSwitched = true;
        }
    }

    private GuidePageChangeListener getGuidePageChangeListener() {
        if (mGuidePageChangeListener == null) {
            mGuidePageChangeListener = new GuidePageChangeListener();
        }
        return mGuidePageChangeListener;
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the view, which is
     * where the timer's messages are handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mIsSwitched) {
                    mIsSwitched = false;
                } else {
                    // mViewPager is assigned in init before startTimer runs, so it is set whenever
                    // a tick arrives.
                    int index = mViewPager.getCurrentItem();
                    int totalPage = mPageViews == null ? 0 : mPageViews.size();
                    // Wraps around at the end: with 3 pages, index 2 goes back to 0, and indexes 0
                    // and 1 step forward.
                    if (index < totalPage - 1) {
                        index++;
                    } else {
                        index = 0;
                    }
                    mViewPager.setCurrentItem(index, true);
                }
            }
        }
    };
}
