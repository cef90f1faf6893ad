/*
 * Paged list of the user's consume records for today or the previous day, chosen by the "type"
 * extra. initListeners builds the adapter, hooks up pull-to-refresh and runs a first refresh.
 * refreshData requests page 1 and replaces the list. The adapter's load-more callback runs
 * loadMoreData, which requests page pageIndex and appends it. Both paths pass successful results
 * through updateData, which advances pageIndex and decides from the page size whether more can be
 * loaded.
 */
package com.velronex.guide.android.ui.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velronex.guide.android.R;
import com.velronex.guide.android.api.ApiService;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.ConsumeData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.CustomLoadMoreView;
import com.velronex.guide.android.ui.adapter.ConsumeRecordAdapter;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;

import java.util.List;

public class VelronexCoinActivity extends TitleBarActivity {
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;

    private ConsumeRecordAdapter recordAdapter;
    /**
     * 0 means today, and any other "type" value means yesterday; both the title and getQueryTime
     * read it.
     */
    private int integrationType;
    /**
     * Next page to request. It starts at 1 and is reset to 1 when a refresh brings page 1.
     */
    private long pageIndex = 1;

    /**
     * Runs only after a successful reply. A refresh replaces the list even with null or empty
     * data, while a load-more with no records adds nothing. Example: a refresh returns 7 records,
     * so pageIndex goes from 1 to 2 and loadMoreComplete lets the next scroll ask for page 2. A
     * following page of 3 records moves pageIndex to 3 and calls loadMoreEnd.
     */
    private void updateData(boolean refresh, List<ConsumeData> list) {
        // The index is incremented before the size check, so even an empty page moves it on.
        pageIndex++;
        int dataSize = 0;
        if (list == null) {
            dataSize = 0;
        } else {
            dataSize = list.size();
        }
        if (refresh) {
            recordAdapter.setNewData(list);
        } else if (dataSize > 0) {
            recordAdapter.addData(list);
        }
        // fewer than a full page of 7 records means there is nothing more to load
        if (dataSize < 7) {
            recordAdapter.loadMoreEnd(refresh);
        } else {
            recordAdapter.loadMoreComplete();
        }
    }

    // today's time for type 0, otherwise the same time one day earlier
    private long getQueryTime() {
        long queryTime = System.currentTimeMillis();
        return integrationType == 0 ? queryTime : (queryTime - 24 * 3600 * 1000L);
    }

    private void initAdapter() {
        recordAdapter = new ConsumeRecordAdapter();
        // The load-more listener is registered against mRecyclerView, and the adapter is set on
        // that same view only afterwards.
        recordAdapter.enableLoadMoreEndClick(true);
        recordAdapter.setLoadMoreView(new CustomLoadMoreView());
        recordAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        }, mRecyclerView);
        recordAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(recordAdapter);
    }

    private void initRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void refreshData() {
        //下拉刷新后不需要在上拉加载
        // Load-more is turned off while a refresh runs, so a page request cannot overlap it. Every
        // answer and failure turns it back on and stops the spinner.
        recordAdapter.setEnableLoadMore(false);
        ApiService api = RetrofitClient.getInstance().getApiService();
        // Page 1 is always requested here. pageIndex is reset only when that page succeeds, so a
        // failed refresh leaves paging where it was.
        api.fetchConsumeRecords(MyApp.getUserData().accessToken, getQueryTime(), 1)
                .enqueue(new Callback<BaseResponse<List<ConsumeData>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<ConsumeData>>> call, Response<BaseResponse<List<ConsumeData>>> response) {
                        // Every outcome, including the failure callback, turns load-more back on
                        // and stops the spinner; only the success path also replaces the data.
                        if (!response.isSuccessful()) {
                            recordAdapter.setEnableLoadMore(true);
                            mSwipeRefreshLayout.setRefreshing(false);
                            DialogUtils.showServerError(VelronexCoinActivity.this, response.code());
                        } else {
                            BaseResponse<List<ConsumeData>> loadResponse = response.body();
                            if (AppHelper.isSuccess(loadResponse)) {
                                pageIndex = 1;
                                updateData(true, loadResponse.data);
                                recordAdapter.setEnableLoadMore(true);
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                recordAdapter.setEnableLoadMore(true);
                                mSwipeRefreshLayout.setRefreshing(false);
                                DialogUtils.showServerError(VelronexCoinActivity.this, AppHelper.getResponseCode(loadResponse));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<ConsumeData>>> call, Throwable t) {
                        recordAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        DialogUtils.showNetworkError(VelronexCoinActivity.this);
                    }
                });
    }

    private void loadMoreData() {
        ApiService api = RetrofitClient.getInstance().getApiService();
        // The current pageIndex is used without being changed. Only updateData advances it, so
        // after a failure the same page is requested again.
        api.fetchConsumeRecords(MyApp.getUserData().accessToken, getQueryTime(), pageIndex)
                .enqueue(new Callback<BaseResponse<List<ConsumeData>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<ConsumeData>>> call, Response<BaseResponse<List<ConsumeData>>> response) {
                        if (!response.isSuccessful()) {
                            // Each failure path marks the load as failed and leaves pageIndex
                            // unchanged.
                            recordAdapter.loadMoreFail();
                        } else {
                            BaseResponse<List<ConsumeData>> loadResponse = response.body();
                            if (AppHelper.isSuccess(loadResponse)) {
                                updateData(false, loadResponse.data);
                            } else {
                                recordAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<ConsumeData>>> call, Throwable t) {
                        recordAdapter.loadMoreFail();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_velronex_coin;
    }

    @Override
    protected void initViews() {
        // The type must be read here, before the title is set and before any request calls
        // getQueryTime.
        integrationType = getIntent().getIntExtra("type", 0);

        initBackButton();
        setTitleRes(integrationType == 0 ? R.string.today_integration : R.string.yesterday_integration);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        initAdapter();
        initRefreshListener();
        // The spinner is turned on by hand because refreshData never turns it on; its callbacks
        // only turn it off.
        mSwipeRefreshLayout.setRefreshing(true);
        refreshData();
    }
}
