// Stand-in for the pull-to-refresh list's listener (not served); id is the one given with it.
package com.external.maxwin.view;

public interface IXListViewListener {
	void onRefresh(int id);

	void onLoadMore(int id);
}
