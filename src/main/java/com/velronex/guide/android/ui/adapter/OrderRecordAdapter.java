/*
 * Renders each order record in a list row and lets the user cancel it or contact the shop.
 * bindData fills the text fields and sets the cancel button's label and enabled state from
 * canCancel. A click asks for confirmation, after which requestCancel checks the cutoff again and
 * sends the cancel request with the user's access token. On success the item's status becomes -1
 * and the button is disabled in place, without rebinding the row.
 */
package com.velronex.guide.android.ui.adapter;

import com.socks.library.KLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.OrderData;
import com.velronex.guide.android.model.request.CancelOrderData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.ValidatorUtils;

public class OrderRecordAdapter extends BaseQuickAdapter<OrderData, BaseViewHolder> {

    public OrderRecordAdapter() {
        super(R.layout.layout_order_item, null);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final OrderData item) {
        bindData(helper, item);
    }

    /**
     * Joins the formatted arrival date with a meal name: dinnerType 1 gives the lunch label, any
     * other value the dinner label.
     */
    private String formatArriveTime(OrderData data) {
        return ValidatorUtils.formatDate(data.arriveDate) + " " +
                (data.dinnerType == 1 ? "午餐" : "晚餐");
    }

    /**
     * Rechecks the cutoff at click time, since the row may have been bound before the cutoff
     * passed; the full refresh then rebinds every row so buttons past their cutoff become
     * disabled.
     */
    private void requestCancel(Button button, OrderData orderData) {
        if (!canCancel(orderData)) {
            DialogUtils.showToast(button.getContext(), R.string.tv_order_warn);
            notifyDataSetChanged();
            return;
        }

        RetrofitClient.getInstance()
                .getApiService()
                .cancelOrder(MyApp.getUserData().accessToken, new CancelOrderData(orderData.orderNo))
                .enqueue(new Callback<BaseResponse<Void>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {
                        if (!response.isSuccessful()) {
                            DialogUtils.showServerError(button.getContext(), response.code());
                            return;
                        }

                        BaseResponse<Void> body = response.body();
                        if (AppHelper.isSuccess(body)) {
                            KLog.i("Cancel order succeed");
                            // Marks the item cancelled in memory so a later rebind shows the
                            // cancelled label and canCancel returns false.
                            orderData.status = -1;
                            button.setEnabled(false);
                            button.setText(R.string.cancelled);
                        } else {
                            DialogUtils.showServerError(button.getContext(), AppHelper.getResponseCode(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                        DialogUtils.showNetworkError(button.getContext());
                    }
                });
    }

    /**
     * An order is cancellable only if its status is not -1 and the current time is at or before a
     * cutoff on its arrival day: 10:00 for lunch (type 1), 16:00 for dinner (type 2), both added
     * to the day start returned by getDayStart. For example, a dinner order can be cancelled until
     * dayStart + 57,600,000 ms. Any other dinnerType is logged and yields false.
     */
    private boolean canCancel(OrderData data) {
        boolean ret = false;
        if (data.status != -1) {
            long dayStart = ValidatorUtils.getDayStart(data.arriveDate);
            long lunchTime = dayStart + 10 * 3600 * 1000; // 10am
            long dinnerTime = dayStart + 16 * 3600 * 1000; // 4pm

            long now = System.currentTimeMillis();
            switch (data.dinnerType) {
                case 1:
                    ret = now <= lunchTime;
                    break;
                case 2:
                    ret = now <= dinnerTime;
                    break;
                default:
                    KLog.e("Invalid dinnerType:" + data.dinnerType);
                    break;
            }
        }
        return ret;
    }

    protected void bindData(BaseViewHolder holder, final OrderData data) {
        holder.setText(R.id.tv_order_no, data.orderNo);
        holder.setText(R.id.tv_order_time, ValidatorUtils.formatDateTime(data.gmtCreated));
        holder.setText(R.id.tv_arrive_time, formatArriveTime(data));
        holder.setText(R.id.tv_meals_people, String.valueOf(data.peopleNum));
        holder.setText(R.id.tv_meals_standard, String.valueOf(data.standar));
        holder.setText(R.id.tv_travel_agency, data.travalAgency);

        final Button cancelButton = holder.getView(R.id.btn_cancel);
        // The label only distinguishes cancelled from not cancelled; an order past its cutoff
        // still shows the cancel text, but with the button disabled.
        if (data.status == -1) {
            cancelButton.setText(R.string.cancelled);
        } else {
            cancelButton.setText(R.string.cancel_order);
        }
        cancelButton.setEnabled(canCancel(data));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, so with recycled views it refers to the
                // button and item currently bound to this row.
                DialogUtils.showConfirmDialog(v.getContext(), R.string.hint_cancel_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestCancel(cancelButton, data);
                    }
                });
            }
        });

        ConstraintLayout constraintLayout = holder.getView(R.id.layout_contact_shopper);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback action with the dinner telephone number from the app's
                // settings data.
                AppHelper.openFeedback(v.getContext(), MyApp.getSettingData().dinnerTelephone);
            }
        });
    }
}
