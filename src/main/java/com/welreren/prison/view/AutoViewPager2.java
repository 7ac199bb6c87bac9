/*
 * Shows a list of image URIs two per page in a ViewPager that moves forward on its own, with an
 * optional row of dots marking the current page. setData stores the list and the click callback,
 * and when the list is non-empty init inflates the layout, builds the pages and starts a Timer.
 * Each timer tick posts a message, and the handler for that message moves to the next page. A
 * shared flag is set by touches and by page selections, and it makes the next tick skip one move.
 * The timer stops when the view leaves the window and starts again when it returns.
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

public class AutoViewPager2 extends FrameLayout {
	// 上下文
	private Context mContext = null;
	// 图片点击回调
	private OnClick onClick;
	// 是否显示指示点
	private boolean isHavaPoint = true;

	/**
	 * Set by a touch on the pager and by any page selection, and the next tick clears it instead
	 * of moving. The automatic setCurrentItem also selects a page, so pages move only on every
	 * second tick.
	 */
	private boolean mIsSwitched = false;

	// 图片集合
	private ArrayList<View> mPageViews = null;

	// image切换栏
	private ViewGroup mPointsViewGroup = null;

	// 长图，viewpager
	private ViewPager mViewPager = null;// 长图

	private ScrollView mScroll = null;// 所属的父类

	/**
	 * Period in milliseconds between ticks. The first tick comes 3000 ms after startTimer, and
	 * with the skip rule a page moves about every 3500 ms.
	 */
	private long time = 1750;
	// viewpager的适配器
	private GuidePageAdapter mGuidePageAdapter = null;
	// 数据
	private ArrayList<String> data = null;
	// 控制不同点控件的样式
	private ImageView[] mPointViews = null;
	// 页面切换监听器
	private GuidePageChangeListener mGuidePageChangeListener = null;
	// 定时器
	private Timer mTimer = null;

	/**
	 * Bound to the looper of the thread that builds the view, so a tick from the timer thread
	 * changes the pager on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				int currentItem = 0;
				if (!mIsSwitched) {
					currentItem = mViewPager.getCurrentItem();
					currentItem++;
					// Wraps to the first page. With 5 URLs there are 3 pages, so from page 2 the
					// next index 3 becomes 0. With no pages, any index becomes 0.
					if (currentItem >= (mPageViews == null ? 0 : mPageViews
							.size())) {
						currentItem = 0;
					}
					mViewPager.setCurrentItem(currentItem, true);
				} else {
					mIsSwitched = false;
				}
			}
		}

	};

	public AutoViewPager2(Context context) {
		super(context);
		mContext = context;
	}

	public AutoViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Must come before setData, because init adds the touch handling only when a scroll parent is
	 * set.
	 */
	public void setScrollView(ScrollView scroll) {
		this.mScroll = scroll;
	}

	private void init() {
		// A later setData builds again, so the earlier layout and timer go first.
		removeAllViews();
		stopTimer();
		LayoutInflater.from(mContext).inflate(R.layout.good_big_layout, this, true);
		mPointsViewGroup = findViewById(R.id.group);
		mViewPager = findViewById(R.id.viewpager);
		mViewPager.setAdapter(getGuidePageAdapter());
		mViewPager.setOnPageChangeListener(getGuidePageChangeListener());

		if (mScroll != null) {
			// While the finger is down or moving, the parent ScrollView is told not to take the
			// gesture, so horizontal swipes reach the pager. Lifting the finger releases the
			// parent. Returning false lets the ViewPager still handle the event.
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

		// 将多个广告图放入数组中，每页两张
		mPageViews = new ArrayList<View>();
		// Steps by two so each page holds data[i] and data[i+1]. With 5 URLs, i is 0, 2 and 4, and
		// the last page leaves its second image empty and unclickable.
		for (int i = 0; i < data.size(); i += 2) {
			final int mf = i;
			View mView = LayoutInflater.from(mContext).inflate(R.layout.good_big_item2, null);
			ImageView mainAd = mView.findViewById(R.id.main_ad);
			if (i < data.size()) {
				mainAd.setImageURI(Uri.parse(data.get(mf)));
				mainAd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != onClick) {
							// Reports the index in the URL list, not the page index. onClick is
							// read at click time, so a callback from a later setData applies here
							// too.
							onClick.onclick(mf);
						}
					}
				});
			}
			ImageView mainAd2 = mView.findViewById(R.id.main_ad2);
			if (i+1 < data.size()) {
				mainAd2.setImageURI(Uri.parse(data.get(mf+1)));
				mainAd2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != onClick) {
							onClick.onclick(mf+1);
						}
					}
				});
			}
			mPageViews.add(mView);
		}
		// The adapter is kept across setData calls, so it must be told that the page list was
		// replaced.
		mGuidePageAdapter.notifyDataSetChanged();
		if (isHavaPoint) {// 是否需要显示点
			// 设置每页对应的点到容器中
			mPointViews = new ImageView[mPageViews.size()];   // 定义一组点
			// Each dot is 25 by 25 pixels, with 10 pixels of margin on the left and right.
			MarginLayoutParams params = new MarginLayoutParams(25, 25);
			params.setMargins(10, 0, 10, 0);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(params);
			for (int i = 0; i < mPageViews.size(); i++) {
				ImageView imageView = new ImageView(mContext);

				mPointViews[i] = imageView;

				mPointViews[i].setBackgroundResource(R.drawable.ic_main_ad);
				// 第一个设置为不可用
				if (i == 0) {
					// A disabled dot marks the current page, and the pager starts on page 0.
					mPointViews[i].setEnabled(false);
				} else {
					mPointViews[i].setEnabled(true);
				}

				// 将点加入容器
				mPointsViewGroup.addView(mPointViews[i], param);
			}
		}
		// 开始时钟
		startTimer();
	}


	/**
	 * Takes effect only on the next setData, because the dots are built in init.
	 */
	public void isHavaPoint(boolean isHavaPoint) {
		this.isHavaPoint = isHavaPoint;
	}

	public void setData(ArrayList<String> data, OnClick onClick) {
		this.onClick = onClick;
		this.data = data;
		// A null or empty list keeps the previous pages and timer, but the stored list and
		// callback are still replaced.
		if (data != null && data.size() != 0) {
			init();
		}
	}

	// 开启轮播广告
	private void startTimer() {
		if (mTimer == null) {
			// A cancelled Timer cannot take new tasks, which is why stopTimer clears the field.
			// The true argument makes the timer's thread a daemon.
			mTimer = new Timer(true);
		}
		mTimer.schedule(new TimerTask() {
			public void run() {
				// The task runs on the timer thread, so it only posts to mHandler, which is the
				// part that touches the views.
				mHandler.sendEmptyMessage(0);
			}
		}, 3000, time);
	}

	// 关闭轮播广告
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	protected void finalize() throws Throwable {
		stopTimer();
	}

	// The timer task holds this view, so it stops while the view is off the window and starts
	// again when it comes back.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts again only if setData has built pages and no timer is running, which avoids
		// scheduling a second task.
		if (mTimer == null && mPageViews != null) {
			startTimer();
		}
	}

	// 得到一个适配器
	private GuidePageAdapter getGuidePageAdapter() {
		if (mGuidePageAdapter == null) {
			mGuidePageAdapter = new GuidePageAdapter();
		}
		return mGuidePageAdapter;
	}

	// 得到监听器
	private GuidePageChangeListener getGuidePageChangeListener() {
		if (mGuidePageChangeListener == null) {
			mGuidePageChangeListener = new GuidePageChangeListener();
		}
		return mGuidePageChangeListener;
	}

	// 页面切换监听器，更新指示点状态
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			if (isHavaPoint) {
				for (int i = 0; i < mPointViews.length; i++) {
					// Marks the selected page's dot as disabled and enables every other dot.
					mPointViews[position].setBackgroundResource(R.drawable.ic_main_ad);
					mPointViews[position].setEnabled(false);

					if (position != i) {
						mPointViews[i].setEnabled(true);
					}
				}
			}
			mIsSwitched = true;
		}
	}

	// guide页面的适配器
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageViews == null ? 0 : mPageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself serves as the key object, which isViewFromObject compares by
			// identity.
			container.addView(mPageViews == null ? null : mPageViews.get(position));
			return mPageViews == null ? null : mPageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mPageViews == null ? null : mPageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public interface OnClick {
		public void onclick(int position);
	}

}
