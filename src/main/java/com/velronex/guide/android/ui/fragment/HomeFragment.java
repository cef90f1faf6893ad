/*
 * Shows a paged home list with pull-to-refresh and load-more, and opens a detail screen for tapped
 * items that carry a url. initListeners builds the adapter, hooks the swipe gesture and starts the
 * first refresh. refreshData always asks for page 1 and loadMoreData asks for pageIndex; on
 * success both hand the page to setData, which replaces or appends the list, advances pageIndex
 * and tells the adapter whether more can load. Between onStart and onStop a RefreshEvent for
 * position 0 can start a refresh too.
 */
package com.velronex.guide.android.ui.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velronex.guide.android.R;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.NetworkUtils;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.HomeData;
import com.velronex.guide.android.model.event.RefreshEvent;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.CustomLoadMoreView;
import com.velronex.guide.android.ui.activity.HomeDetailActivity;
import com.velronex.guide.android.ui.adapter.HomeAdapter;
import com.socks.library.KLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment extends TitleBarFragment {

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;

    private HomeAdapter homeAdapter;

    /**
     * Page the next load-more asks for. A successful refresh sets it to 1 and setData raises it to
     * 2, so the first load-more requests page 2 and the next page 3.
     */
    private int pageIndex = 1;

    private void setData(boolean isRefresh, List<HomeData> data) {
        KLog.d("setData, isRefresh=" + isRefresh);
        // Advances on every call, including a load-more that returned no items.
        pageIndex++;
        // A null list counts as zero items.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // On refresh the whole list is replaced by what came back, even an empty page.
            homeAdapter.setNewData(data);
        } else {
            if (size > 0) {
                homeAdapter.addData(data);
            }
        }

        // fewer items than a full page means there is nothing more to load
        if (size < 6) {
            KLog.d("setData, loadMoreEnd(" + isRefresh + ")");
            // Example: a refresh returning 4 items calls loadMoreEnd(true), a load-more returning
            // 4 calls loadMoreEnd(false); exactly 6 items counts as full and keeps load-more open.
            homeAdapter.loadMoreEnd(isRefresh);
        } else {
            KLog.d("setData, loadMoreComplete");
            homeAdapter.loadMoreComplete();
        }
    }

    private void initAdapter() {
        homeAdapter = new HomeAdapter();
        homeAdapter.setLoadMoreView(new CustomLoadMoreView());
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeData homeData = homeAdapter.getItem(position);
                // Items with a null or empty url ignore the tap; the title is passed along
                // unchecked.
                if (homeData != null && !TextUtils.isEmpty(homeData.url)) {
                    Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                    intent.putExtra("url", homeData.url);
                    intent.putExtra("title", homeData.title);
                    startActivity(intent);
                }
            }
        });
        // The listener is tied to mRecyclerView, so that view must be bound before this runs.
        homeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        }, mRecyclerView);
        homeAdapter.openLoadAnimation(3);
        homeAdapter.enableLoadMoreEndClick(true);
        mRecyclerView.setAdapter(homeAdapter);
    }

    private void initSwipeRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void refreshData() {
        KLog.d("refresh");
        // Load-more is off while the refresh runs, so the two requests can't both use pageIndex.
        // Every exit below turns it back on and stops the spinner; only a new first page resets
        // pageIndex, so after a failure load-more goes on from the shown list.
        homeAdapter.setEnableLoadMore(false);
        // The access token is read from MyApp at call time; the page number is fixed at 1.
        MyApp.getApiService().fetchHomeList(
                MyApp.getUserData().accessToken,
                1
        ).enqueue(new Callback<BaseResponse<List<HomeData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<HomeData>>> call, Response<BaseResponse<List<HomeData>>> response) {
                if (!response.isSuccessful()) {
                    homeAdapter.setEnableLoadMore(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showServerError(getActivity(), response.code());
                    return;
                }
                BaseResponse<List<HomeData>> data = response.body();
                if (!AppHelper.isSuccess(data)) {
                    homeAdapter.setEnableLoadMore(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showServerError(getActivity(), AppHelper.getResponseCode(data));
                    return;
                }
                // pageIndex is reset only on a successful refresh, just before setData raises it
                // to 2.
                pageIndex = 1;
                setData(true, response.body().data);
                homeAdapter.setEnableLoadMore(true);
                // Load-more is switched back on, then off again if the first page does not fill
                // the RecyclerView, so a short list does not start a load-more by itself.
                homeAdapter.disableLoadMoreIfNotFullPage();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<BaseResponse<List<HomeData>>> call, Throwable t) {
                homeAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);
                DialogUtils.showNetworkError(getActivity());
            }
        });
    }

    private void loadMoreData() {
        KLog.d("loadMore");

        // Uses pageIndex as it stands now; it changes only when a success reaches setData.
        MyApp.getApiService().fetchHomeList(
                MyApp.getUserData().accessToken,
                pageIndex
        ).enqueue(new Callback<BaseResponse<List<HomeData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<HomeData>>> call, Response<BaseResponse<List<HomeData>>> response) {
                if (!response.isSuccessful()) {
                    // Marks the load-more footer as failed; pageIndex is untouched, so the next
                    // request asks for the same page.
                    homeAdapter.loadMoreFail();
                    DialogUtils.showServerError(getActivity(), response.code());
                    return;
                }
                BaseResponse<List<HomeData>> data = response.body();
                if (!AppHelper.isSuccess(data)) {
                    homeAdapter.loadMoreFail();
                    DialogUtils.showServerError(getActivity(), AppHelper.getResponseCode(data));
                    return;
                }
                setData(false, data.data);
            }

            @Override
            public void onFailure(Call<BaseResponse<List<HomeData>>> call, Throwable t) {
                // A network failure only marks the footer; unlike the server-error paths, no
                // dialog is shown.
                homeAdapter.loadMoreFail();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initListeners() {
        initAdapter();
        initSwipeRefresh();
        // setRefreshing does not fire onRefresh, so the spinner is shown here and refreshData is
        // called directly; refreshData clears the spinner on every outcome.
        mSwipeRefreshLayout.setRefreshing(true);
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews(View view) {
        setTitleRes(R.string.title_home);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so onRefreshEvent runs only while the fragment is
        // started.
        register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only position 0 refreshes this list, and never while a refresh is already showing; the
        // spinner shows this one. Without a network, only a toast appears.
        if (event.position == 0) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    DialogUtils.showToast(getContext(), R.string.network_err);
                } else {
                    KLog.d("Home refresh");
                    mSwipeRefreshLayout.setRefreshing(true);
                    refreshData();
                }
            }
        }
    }
}
