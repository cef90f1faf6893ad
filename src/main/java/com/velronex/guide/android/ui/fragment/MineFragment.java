/*
 * Runs the profile tab: it shows the user's name, guider code, phone and head image from MyApp's
 * user data, plus today's and yesterday's coin counts fetched from the server on each resume. Taps
 * on the rows open settings, user info, message feedback, the coin screen or the phone feedback
 * action. The fragment subscribes in initData and unsubscribes in onDestroy, reacting to three
 * events: a new profile image, a RefreshEvent for position 3 that reloads the coins, and an
 * UpdateUserInfoEvent that redraws the phone line.
 */
package com.velronex.guide.android.ui.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.NetworkUtils;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.VelronexCoinData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.event.ChangeProfileImageEvent;
import com.velronex.guide.android.model.event.RefreshEvent;
import com.velronex.guide.android.model.event.UpdateUserInfoEvent;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.activity.MessageFeedbackActivity;
import com.velronex.guide.android.ui.activity.VelronexCoinActivity;
import com.velronex.guide.android.ui.activity.SettingActivity;
import com.velronex.guide.android.ui.activity.UserInfoActivity;
import com.socks.library.KLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends TitleBarFragment {

    @BindView(R.id.layout_today_integration)
    LinearLayout layout_today_integration;
    @BindView(R.id.layout_yesterday_integration)
    LinearLayout layout_yesterday_integration;
    @BindView(R.id.tv_today_integration)
    TextView tvTodayIntegration;
    @BindView(R.id.tv_yesterday_integration)
    TextView tvYesterDayIntegration;

    @BindView(R.id.header_layout)
    LinearLayout layout_user_info;
    @BindView(R.id.layout_msg_feedback)
    RelativeLayout layout_msg_feedback;
    @BindView(R.id.layout_phone_feedback)
    RelativeLayout layout_phone_feedback;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.image_profile)
    ImageView ivProfile;

    /**
     * Reads the access token from MyApp's user data at call time; the results go straight into the
     * two count views and nothing is stored.
     */
    private void loadVelronexCoin() {
        final UserData userData = MyApp.getUserData();
        MyApp.getApiService().getVelronexCoinData(
                userData.accessToken
        ).enqueue(new Callback<BaseResponse<VelronexCoinData>>() {
            @Override
            public void onResponse(Call<BaseResponse<VelronexCoinData>> call, Response<BaseResponse<VelronexCoinData>> response) {
                if (!response.isSuccessful()) {
                    DialogUtils.showServerError(getContext(), response.code());
                    return;
                }
                BaseResponse<VelronexCoinData> data = response.body();
                if (!AppHelper.isSuccess(data)) {
                    DialogUtils.showServerError(getContext(), AppHelper.getResponseCode(data));
                    return;
                }
                VelronexCoinData velronexCoin = data.data;
                if (velronexCoin != null) {
                    KLog.d("velronexCoin response:" + velronexCoin.toString());
                    // Each count is cast to int before it becomes text, so the display never shows
                    // a decimal part.
                    tvTodayIntegration.setText(String.valueOf((int) velronexCoin.today));
                    tvYesterDayIntegration.setText(String.valueOf((int) velronexCoin.yestoday));
                } else {
                    // A successful response that carries no data is reported as server error -2.
                    DialogUtils.showServerError(getContext(), -2);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VelronexCoinData>> call, Throwable t) {
                DialogUtils.showNetworkError(getContext());
            }
        });
    }

    private void showPhone(String phone) {
        // The phone number is inserted into the user_phone_format string resource before display.
        String phoneStr = getString(R.string.user_phone_format, phone);
        tvPhone.setText(phoneStr);
    }

    /**
     * type is 0 from the today row and 1 from the yesterday row, passed in the "type" extra.
     */
    private void openVelronexCoin(int type) {
        Intent intent = new Intent(getActivity(), VelronexCoinActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        KLog.d("onAttach");
    }

    @Override
    protected void initListeners() {

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SettingActivity.class);
            }
        });
        layout_today_integration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.d("click today integration");
                openVelronexCoin(0);
            }
        });
        layout_yesterday_integration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.d("click yesterday integration");
                openVelronexCoin(1);
            }
        });
        layout_user_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UserInfoActivity.class);
            }
        });
        layout_msg_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MessageFeedbackActivity.class);
            }
        });
        layout_phone_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read from MyApp's setting data at tap time, not when the
                // listener is set.
                AppHelper.openFeedback(
                        v.getContext(),
                        MyApp.getSettingData().velronexTelephone
                );
            }
        });
    }

    @Override
    protected void initData() {
        UserData userData = MyApp.getUserData();
        // Name and guider code are joined with one space; a null part shows as the text "null".
        String realName = userData.realName + " " + userData.guiderCode;
        tvName.setText(realName);
        showPhone(userData.telephone);

        tvTodayIntegration.setFocusable(false);
        tvYesterDayIntegration.setFocusable(false);

        KLog.d("registerEventBus");
        // Registered here and unregistered only in onDestroy, not onStop, so the handlers also run
        // while the fragment is stopped.
        register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews(View view) {
        setTitleRes(R.string.title_mine);
        setTitleColor(R.color.white);
        setTitleBarColor(R.color.velronex);

        // A null or empty path skips loading and leaves ivProfile as the layout inflated it.
        String headImagePath = MyApp.getUserData().headImagePath;
        if (!TextUtils.isEmpty(headImagePath)) {
            AppHelper.loadImageUrl(ivProfile, headImagePath);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.d("onDetach");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeProfileImageEvent(ChangeProfileImageEvent event) {
        KLog.d("onChangeProfileImageEvent");
        // Shows the image from the event's file rather than re-reading headImagePath from the user
        // data.
        AppHelper.loadImageFile(ivProfile, event.imageFile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Position 3 is this tab's trigger; HomeFragment handles position 0 on the same event
        // type.
        if (event.position == 3) {
            // 刷新积分信息
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                DialogUtils.showToast(getContext(), R.string.network_err);
            } else {
                KLog.d("Click mine, getVelronexCoin");
                loadVelronexCoin();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        // Only PHONE refreshes the phone line. Other types are ignored here.
        if (event.type == UpdateUserInfoEvent.PHONE) {
            showPhone(MyApp.getUserData().telephone);
        }
    }

    @Override
    public void onResume() {
        KLog.d("onResume");
        // Coins reload on every resume, so coming back from the coin or settings screen refreshes
        // the counts.
        loadVelronexCoin();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.d("onDestroy");
        KLog.d("unregisterEventBus");
        unregister(this);
    }
}
