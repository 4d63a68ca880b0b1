package com.bralazo.send.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bralazo.send.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新、上拉加载的列表，数据由宿主加载
 */
public class RefreshListFragment extends BaseFragment {

	public static final int PULL_UP_ONLY = 0;
	public static final int PULL_DOWN_ONLY = 1;
	public static final int PULL_BOTH = 2;

	private ProgressBar mPbLoadingBar;
	private PullToRefreshListView mPlvList;
	private OnComplateLisenter onComplateLisenter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_refresh_list, container, false);
		mPbLoadingBar = (ProgressBar) rootView.findViewById(R.id.fragment_refresh_list_pb_loadingbar);
		mPlvList = (PullToRefreshListView) rootView.findViewById(R.id.fragment_refresh_list_plv);
		mPlvList.setMode(Mode.DISABLED);
		// 控件就绪后由宿主加载数据
		if (onComplateLisenter != null) {
			onComplateLisenter.onComplate();
		}
		return rootView;
	}

	public void setOnComplateLisenter(OnComplateLisenter onComplateLisenter) {
		this.onComplateLisenter = onComplateLisenter;
	}

	public void setProgressBarVisible(boolean visible) {
		mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 加载完毕
	 */
	public void onRefreshComplete() {
		mPlvList.onRefreshComplete();
	}

	public void setAdapter(BaseAdapter adapter) {
		mPlvList.setAdapter(adapter);
	}

	public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
		mPlvList.setOnRefreshListener(listener);
	}

	public void setPullMode(int mode) {
		switch (mode) {
		case PULL_UP_ONLY:
			mPlvList.setMode(Mode.PULL_FROM_START);
			break;
		case PULL_DOWN_ONLY:
			mPlvList.setMode(Mode.PULL_FROM_END);
			break;
		case PULL_BOTH:
			mPlvList.setMode(Mode.BOTH);
			break;
		default:
			break;
		}
	}

	public interface OnComplateLisenter {
		void onComplate();
	}
}
