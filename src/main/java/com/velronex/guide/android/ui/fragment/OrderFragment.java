/*
 * Shows the signed-in user's orders in a pull-to-refresh list that pages backward through time in
 * date windows. A refresh, started by a swipe, by the first display, or by a RefreshEvent for
 * position 2, replaces the list with the 15 days ending now. Each load-more asks for up to 7
 * earlier days ending at anchorTime, until 15 days have been covered since the last refresh. Both
 * paths write their window into the shared requestCond and send it with the user's access token
 * through the Retrofit API service. On success they hand the page to onOrdersLoaded, which
 * advances anchorTime and loadedDays from that same requestCond.
 */
package com.velronex.guide.android.ui.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.OrderData;
import com.velronex.guide.android.model.event.RefreshEvent;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.CustomLoadMoreView;
import com.velronex.guide.android.ui.adapter.OrderRecordAdapter;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.NetworkUtils;
import com.socks.library.KLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单列表
 */
public class OrderFragment extends TitleBarFragment {
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private OrderRecordAdapter orderAdapter;

    /**
     * Holds the window of the most recent request, refresh or load-more. onOrdersLoaded reads it
     * when a page arrives instead of copying it at send time, so it must not be rewritten while
     * the request it describes is still pending.
     */
    private RequestCond requestCond = new RequestCond();

    /**
     * Request window: dateFrom and dateTo are epoch milliseconds, and dateInterval is the window's
     * length in days, which is added to loadedDays on success.
     */
    static class RequestCond {
        long dateFrom;
        long dateTo;
        long dateInterval;

        @Override
        public String toString() {
            return "RequestCond{" +
                    "dateFrom=" + dateFrom +
                    ", dateTo=" + dateTo +
                    ", dateInterval=" + dateInterval +
                    '}';
        }
    }

    /**
     * anchorTime is the older edge of what has been loaded. The next load-more ends there, so
     * windows step back in time without overlapping. loadedDays counts the days covered since the
     * last refresh. Both move only when a list arrives, so a failed refresh keeps the shown list's.
     */
    private long anchorTime = System.currentTimeMillis();
    private int loadedDays;

    /** The load-more request in flight; a refresh cancels it, as its page is for the old list. */
    private Call<BaseResponse<List<OrderData>>> loadMoreCall;

    /**
     * Applies a successful page. The window just loaded becomes the new anchor and its days count
     * toward the 15-day cap; a refresh replaces the list and scrolls to the top, while load-more
     * appends only non-empty pages. Example: after a refresh loadedDays is 15, so the next
     * loadMoreOrders sees leftDays 0 and ends paging without a request.
     */
    private void onOrdersLoaded(boolean isRefresh, List<OrderData> orderRecords) {
        anchorTime = requestCond.dateFrom;
        loadedDays += requestCond.dateInterval;
        int length = orderRecords == null ? 0 : orderRecords.size();
        if (isRefresh) {
            orderAdapter.setNewData(orderRecords);
            mRecyclerView.scrollToPosition(0);
        } else if (length > 0) {
            orderAdapter.addData(orderRecords);
        }

        if (length < 0) {
            orderAdapter.loadMoreEnd(isRefresh);
        } else {
            orderAdapter.loadMoreComplete();
        }
    }

    /**
     * Wires the adapter's load-more footer to loadMoreOrders; it runs from initListeners before
     * any request is sent.
     */
    private void initAdapter() {
        orderAdapter = new OrderRecordAdapter();
        orderAdapter.enableLoadMoreEndClick(true);
        orderAdapter.setLoadMoreView(new CustomLoadMoreView());
        // The adapter calls this as mRecyclerView nears the end of the list while load-more is
        // enabled.
        orderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreOrders();
            }
        }, mRecyclerView);
        orderAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(orderAdapter);
    }

    private void initRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
    }

    private void loadOrders() {
        // Cancelling makes a pending page arrive through onFailure, not onResponse, so an older
        // page cannot be appended to the list this refresh replaces.
        if (loadMoreCall != null) {
            loadMoreCall.cancel();
        }
        // Load-more stays off while the refresh is in flight. It is turned back on after a
        // successful page, which resets the paging state, or a failure, which keeps it.
        orderAdapter.setEnableLoadMore(false);
        // Refresh window: the 15 days ending now, that is 15 × 24 × 3600 × 1000 = 1,296,000,000 ms
        // before dateTo.
        requestCond.dateTo = System.currentTimeMillis();
        requestCond.dateInterval = 15;
        requestCond.dateFrom = requestCond.dateTo - requestCond.dateInterval * 24L * 3600L * 1000L;

        KLog.d("Order request cond=" + requestCond.toString());
        RetrofitClient.getInstance().getApiService().fetchOrders(
                MyApp.getUserData().accessToken,
                requestCond.dateFrom,
                requestCond.dateTo).enqueue(new Callback<BaseResponse<List<OrderData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<OrderData>>> call, Response<BaseResponse<List<OrderData>>> res) {
                // On an HTTP error the old list, anchorTime and loadedDays are left as they were;
                // only the spinner and load-more switch are restored.
                if (!res.isSuccessful()) {
                    orderAdapter.setEnableLoadMore(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showServerError(getActivity(), res.code());
                } else {
                    BaseResponse<List<OrderData>> response = res.body();
                    if (AppHelper.isSuccess(response)) {
                        // Reset before onOrdersLoaded adds this window's 15 days, so the count
                        // restarts with the fresh list instead of piling onto the old one.
                        loadedDays = 0;
                        onOrdersLoaded(true, response.data);
                        orderAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        orderAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        DialogUtils.showServerError(getActivity(), AppHelper.getResponseCode(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<OrderData>>> call, Throwable t) {
                orderAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);
                DialogUtils.showNetworkError(getActivity());
            }
        });
    }

    private void loadMoreOrders() {
        final int LOAD_ONCE_DAYS = 7;
        // Pages are up to 7 days until 15 days are covered. Starting from loadedDays 0, that gives
        // pages of 7, 7, then 1 day, after which leftDays is 0 and paging ends.
        int leftDays = 15 - loadedDays;
        int days;
        if (leftDays < LOAD_ONCE_DAYS) {
            //剩余时间不足
            if(leftDays <= 0) {
                orderAdapter.loadMoreEnd();
                return;
            }
            days = leftDays;
        }
        else {
            days = LOAD_ONCE_DAYS;
        }
        requestCond.dateTo = anchorTime;
        // The L literals widen days to long before multiplying; 7 days comes to 604,800,000 ms.
        requestCond.dateFrom = requestCond.dateTo - days * 24L * 3600L * 1000L;
        requestCond.dateInterval = days;
        KLog.d("Load more order request cond=" + requestCond.toString());
        loadMoreCall = RetrofitClient.getInstance().getApiService().fetchOrders(MyApp.getUserData().accessToken,
                requestCond.dateFrom,
                requestCond.dateTo);
        loadMoreCall.enqueue(new Callback<BaseResponse<List<OrderData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<OrderData>>> call, Response<BaseResponse<List<OrderData>>> res) {
                if (!res.isSuccessful()) {
                    // A retry recomputes the same window, since anchorTime and loadedDays are
                    // unchanged after a failed page.
                    orderAdapter.loadMoreFail();
                    DialogUtils.showServerError(getActivity(), res.code());
                } else if (AppHelper.isSuccess(res.body())) {
                    // Only this branch advances paging; the page's window is still the one held in
                    // requestCond.
                    onOrdersLoaded(false, res.body().data);
                } else {
                    orderAdapter.loadMoreFail();
                    DialogUtils.showServerError(getActivity(), AppHelper.getResponseCode(res.body()));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<OrderData>>> call, Throwable t) {
                orderAdapter.loadMoreFail();
                // A page cancelled by a refresh is no network error.
                if (!call.isCanceled()) {
                    DialogUtils.showNetworkError(getActivity());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The adapter must exist before loadOrders uses it. setRefreshing(true) shows the spinner for
     * this first load, because setting it from code does not fire onRefresh.
     */
    @Override
    protected void initListeners() {
        initAdapter();
        initRefresh();
        mSwipeRefreshLayout.setRefreshing(true);
        loadOrders();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initViews(View root) {
        setTitleRes(R.string.title_order);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Paired with unregister in onStop(); onRefreshEvent fires only between the two calls.
     */
    @Override
    public void onStart() {
        super.onStart();
        register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregister(this);
    }

    /**
     * Delivered on the main thread because it touches views. Only position 2 reloads, and not
     * while mSwipeRefreshLayout.isRefreshing() is true, so refreshes do not stack; the spinner shows
     * this one. Without a network only a toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        if (event.position == 2) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    DialogUtils.showToast(getContext(), R.string.network_err);
                } else {
                    KLog.d("Order refresh");
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadOrders();
                }
            }
        }
    }

}
