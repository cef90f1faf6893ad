// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: only the members this app calls.
// One item layout bound through convert(), item clicks, and a load-more footer kept as an extra
// last item while load-more is enabled and a listener and LoadMoreView are set.
package com.chad.library.adapter.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View type of the load-more footer; items use 0. */
    public static final int LOADING_VIEW = 0x00000222;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final int layoutResId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener requestLoadMoreListener;
    private RecyclerView recyclerView;
    private LoadMoreView loadMoreView;
    private boolean loadMoreEnable = true;
    private boolean enableLoadMoreEndClick = false;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    /** Replaces the list (null means empty) and resets the load-more status to default. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        notifyDataSetChanged();
    }

    /** Appends items after the current ones (before the footer). */
    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    /** The item at position, or null when position is outside the data (e.g. the footer). */
    public T getItem(int position) {
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** This stand-in plays no item animation. */
    public void openLoadAnimation(int animationType) {
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        boolean wasShown = isFooterShown();
        this.requestLoadMoreListener = listener;
        this.recyclerView = recyclerView;
        updateFooter(wasShown);
    }

    /** Set it before the adapter is attached: footer holders are not recreated for a new layout. */
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        boolean wasShown = isFooterShown();
        this.loadMoreView = loadMoreView;
        updateFooter(wasShown);
    }

    /** When true, a tap on the end footer asks the listener for more again. */
    public void enableLoadMoreEndClick(boolean enable) {
        this.enableLoadMoreEndClick = enable;
    }

    /** false removes the footer; the status is kept. */
    public void setEnableLoadMore(boolean enable) {
        boolean wasShown = isFooterShown();
        this.loadMoreEnable = enable;
        updateFooter(wasShown);
    }

    /** Ready for the next request: the footer asks again when it is bound. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT, false);
    }

    /** Shows the fail view; a tap on it retries. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL, false);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more data; with gone true the footer is hidden. */
    public void loadMoreEnd(boolean gone) {
        setLoadMoreStatus(LoadMoreView.STATUS_END, gone);
    }

    /**
     * Turns load-more off when every data item is completely visible. The check is posted to the
     * RecyclerView so it reads the layout that follows the latest data change.
     */
    public void disableLoadMoreIfNotFullPage() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                boolean allVisible = data.isEmpty()
                        || (manager.findFirstCompletelyVisibleItemPosition() == 0
                        && manager.findLastCompletelyVisibleItemPosition() >= data.size() - 1);
                if (allVisible) {
                    setEnableLoadMore(false);
                }
            }
        });
    }

    private boolean isFooterShown() {
        if (!loadMoreEnable || requestLoadMoreListener == null || loadMoreView == null) {
            return false;
        }
        return !(loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END && loadMoreView.isLoadEndGone());
    }

    private void setLoadMoreStatus(int status, boolean endGone) {
        if (loadMoreView == null) {
            return;
        }
        boolean wasShown = isFooterShown();
        loadMoreView.setLoadMoreStatus(status);
        loadMoreView.setLoadMoreEndGone(endGone);
        updateFooter(wasShown);
    }

    /** Tells the RecyclerView whether the footer (at data.size()) appeared, went or changed. */
    private void updateFooter(boolean wasShown) {
        boolean shown = isFooterShown();
        int position = data.size();
        if (wasShown && !shown) {
            notifyItemRemoved(position);
        } else if (!wasShown && shown) {
            notifyItemInserted(position);
        } else if (shown) {
            notifyItemChanged(position);
        }
    }

    /** Status loading, the footer shows it, then the listener is asked for the next page. */
    private void requestLoadMore() {
        setLoadMoreStatus(LoadMoreView.STATUS_LOADING, false);
        requestLoadMoreListener.onLoadMoreRequested();
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return data.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() && isFooterShown() ? LOADING_VIEW : 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING_VIEW) {
            K holder = createBaseViewHolder(inflater.inflate(loadMoreView.getLayoutId(), parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreView == null || requestLoadMoreListener == null) {
                        return;
                    }
                    int status = loadMoreView.getLoadMoreStatus();
                    if (status == LoadMoreView.STATUS_FAIL
                            || (status == LoadMoreView.STATUS_END && enableLoadMoreEndClick)) {
                        requestLoadMore();
                    }
                }
            });
            return holder;
        }
        final K holder = createBaseViewHolder(inflater.inflate(layoutResId, parent, false));
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() != LOADING_VIEW) {
            convert(holder, data.get(position));
            return;
        }
        // The footer came into view: a default status starts the next request. The views are
        // updated directly and the listener call is posted, as this runs inside a layout pass.
        if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) {
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    if (loadMoreView == null
                            || loadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_LOADING) {
                        return; // the status changed meanwhile (new data, end, ...)
                    }
                    if (isFooterShown()) {
                        requestLoadMoreListener.onLoadMoreRequested();
                    } else {
                        // load-more was switched off before the request went out
                        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                    }
                }
            };
            if (recyclerView != null) {
                recyclerView.post(request);
            } else {
                holder.itemView.post(request);
            }
        }
        loadMoreView.convert(holder);
    }

    /** Builds the holder for an inflated view; override when K is a BaseViewHolder subclass. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }
}
