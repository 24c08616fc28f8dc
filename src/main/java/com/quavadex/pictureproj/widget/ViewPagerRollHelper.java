/*
 * Drives automatic paging of a ViewPager. autoScroll starts a Timer whose task advances a shared
 * index every five seconds and wraps from the last page to the first. The index is passed through
 * a Handler, so the pager is moved on the Handler's thread rather than the timer thread.
 * setPagerChangeEvent restarts the countdown from the page the caller reports.
 */
package com.quavadex.pictureproj.widget;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewPager轮播功能辅助类
 * 
 */
public class ViewPagerRollHelper {
	private ViewPager mViewPager = null; 
	private PagerAdapter mPagerAdapter = null; 
	private int oldPosition;	
	private int newPosition;
	/**
	 * Index of the last page, read again from the adapter count on each autoScroll call.
	 */
	private int maxPosition;
	private boolean isAutoScroll = true;  
	private Timer mTimer = null;            
	private MyTimertask myTimertask = null;  
	private static final int CHANGE_ADS = 0;
	
	public ViewPagerRollHelper(ViewPager viewPager, PagerAdapter pagerAdapter) {  
		mViewPager = viewPager;  
		mPagerAdapter = pagerAdapter;
	}  
	
	/**
	 * 恢复广告,即重新开始定时器，便于广告条自动翻滚
	 */
	public void autoScroll() {
		maxPosition = mPagerAdapter.getCount() - 1;
		// With one page or none, maxPosition is 0 or -1 and nothing is scheduled.
		if(isAutoScroll && maxPosition > 0) {
			if(mTimer != null) {  
				mTimer.cancel();  
				mTimer = null;
			}
			// A cancelled Timer cannot take new tasks, so each restart makes a fresh one.
			mTimer = new Timer();  
			if (null != myTimertask) {  // myTimertask不为空则清空并置为空
				myTimertask.cancel();  
				myTimertask = null;
			}
			if (myTimertask == null) {  // TimerTask为空，则重构myTimertask 
				myTimertask = new MyTimertask(); 
			}
			// The first step comes after 5 s, then one every 5 s.
			mTimer.schedule(myTimertask, 5000, 5000); 
		}
	}
	
	/**
	 * 停止轮播，即取消定时器
	 */
	public void stopScroll() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 设置ViewPager切换事件处理，即切换位置的新旧值变化等
	 * @param curIndex
	 */
	public void setPagerChangeEvent(int curIndex) {
		newPosition = curIndex;
		oldPosition = newPosition - 1;
		autoScroll();
	}

	/**
	 * 设置广告条自动滚动 
	 * @param isAutoScroll  true为自动滚动
	 */
	public void setAutoScroll(boolean isAutoScroll) {
		this.isAutoScroll = isAutoScroll;
	}
	
	/**
	 * 定时器，便于广告条可以定时滚动
	 * 
	 */
	class MyTimertask extends TimerTask {  
		@Override  
		public void run() {  
		    // With 3 pages maxPosition is 2, so the index goes 0, 1, 2, 0; an index outside
		    // 0..maxPosition is sent unchanged.
		    if(newPosition >= 0 && newPosition < maxPosition) {
		    	newPosition = newPosition + 1;
		    } else if(newPosition == maxPosition) {
		    	newPosition = 0;
		    } 
			Message message = handler.obtainMessage();  
			message.what = CHANGE_ADS;  
			message.obj = newPosition;
			handler.sendMessage(message); 
		}  
	}
	
	/**
	 * 实现广告跳转事件   
	 */
	Handler handler = new Handler() {  
		@Override
		public void handleMessage(android.os.Message msg) {  
			super.handleMessage(msg);  
			switch (msg.what) {  
				case CHANGE_ADS: { 
				    // The no-argument Handler is bound to the looper of the thread that built this
				    // helper, so setCurrentItem runs there.
				    newPosition = (Integer) msg.obj;   
				    mViewPager.setCurrentItem(newPosition);  
					break;
				} 
			}  
		};
	};
}
