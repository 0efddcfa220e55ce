// Stand-in for the pull-to-refresh list (not served): a ListView where a pull down at the top
// calls onRefresh and its footer ("load more") calls onLoadMore, with the listener's id.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unlike the library's list, which stretches a header during a pull and also loads more on a pull
 * past the end, this stub draws no header, decides a refresh only on lift, and loads only on a
 * footer tap.
 */
public class XListView extends ListView {
	private static final int PULL_DISTANCE = 80;
	private final TextView footer;
	private IXListViewListener listener;
	private int listenerId;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private float downY = -1;
	private String refreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 24, 0, 24);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoad && listener != null) {
					footer.setText("正在加载...");
					listener.onLoadMore(listenerId);
				}
			}
		});
		addFooterView(footer, null, false);
		footer.setVisibility(GONE);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		this.listener = listener;
		this.listenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void loadMoreHide() {
		footer.setVisibility(GONE);
	}

	public void loadMoreShow() {
		footer.setVisibility(pullLoad ? VISIBLE : GONE);
	}

	public void setRefreshTime() {
		refreshTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}

	public void stopRefresh() {
		setRefreshTime();
	}

	public void stopLoadMore() {
		footer.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			if (downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE && atTop && pullRefresh && listener != null) {
				listener.onRefresh(listenerId);
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
