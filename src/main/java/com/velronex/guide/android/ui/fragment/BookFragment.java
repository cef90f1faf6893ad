/*
 * A meal booking form that collects a travel agency, arrival date, meal type, head count and meal
 * standard into one AddOrderData, then submits it. Each form row opens a dialog whose callback
 * writes both the row's text view and the matching field of orderData. submitOrder runs
 * validateOrder, sends the order with the user's access token, and on success clears the form
 * except the agency and posts a switch to tab 2. The chosen agency is saved in preferences and
 * restored in initViews if it is still in the settings list.
 */
package com.velronex.guide.android.ui.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.model.entity.OrderData;
import com.velronex.guide.android.model.request.AddOrderData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.PrefsUtils;
import com.velronex.guide.android.util.ValidatorUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class BookFragment extends TitleBarFragment {
    @BindView(R.id.layout_travel)
    ConstraintLayout layout_travel;

    @BindView(R.id.layout_meal_time)
    ConstraintLayout layout_meal_time;

    @BindView(R.id.layout_meal_people)
    ConstraintLayout layout_meal_people;

    @BindView(R.id.layout_meal_type)
    ConstraintLayout layout_meal_type;

    @BindView(R.id.layout_meal_standard)
    ConstraintLayout layout_meal_standard;

    @BindView(R.id.tv_travel_name)
    TextView tvTravel;
    @BindView(R.id.tv_meal_time)
    TextView tvMealDate;
    @BindView(R.id.tv_meal_people)
    TextView tvMealPeople;
    @BindView(R.id.tv_meal_type)
    TextView tvMealType;
    @BindView(R.id.tv_meal_standard)
    TextView tvMealStandard;

    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Index i maps to dinnerType i + 1, so lunch is 1 and dinner is 2, matching the checks in
     * validateOrder.
     */
    private static final String[] MEAL_TYPES = new String[] { "午餐", "晚餐" };

    /**
     * Position of the chosen agency in the settings list, or -1 when none is chosen; used as the
     * preselected item of the agency dialog.
     */
    private int selectedAgencyIndex;

    /**
     * Order being built; created in initViews, filled by the dialog callbacks and partly cleared
     * by resetForm. Zero or null fields mean not yet chosen.
     */
    private AddOrderData orderData;

    /**
     * Linear search with TextUtils.equals, returning the first matching position or -1; a null
     * text matches only a null item.
     */
    private static int indexOf(String text, String[] items) {
        int index = -1;
        for (int i = 0; i < items.length; i++) {
            if (TextUtils.equals(items[i], text)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Reads a custom standard in yuan and returns true only for a valid value; empty, non-numeric
     * or non-positive text shows a hint and returns false. On success the value is stored and the
     * choice dialog passed in is dismissed as well. For example, input 35 sets the label to 35
     * plus the yuan suffix and standar to 35.
     */
    private void showStandardDialog(final DialogInterface dialog) {
        DialogUtils.showInputDialog(getContext(), R.string.yuan, R.string.input_meal_standard, new DialogUtils.InputCallback() {
            @Override
            public boolean onInputConfirm(String text) {
                boolean ret = false;
                if (TextUtils.isEmpty(text)) {
                    DialogUtils.showToast(getContext(), R.string.hint_book_standard_input);
                } else {
                    int value;
                    try {
                        // Non-digit text and values beyond the int range both throw here and land
                        // in the catch; negative numbers parse and are caught by the check below.
                        value = Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        DialogUtils.showToast(getContext(), R.string.hint_book_standard_input);
                        return ret;
                    }

                    if (value <= 0) {
                        DialogUtils.showToast(getContext(), R.string.hint_book_standard_input);
                    } else {
                        String info = text + getResources().getString(R.string.yuan);
                        tvMealStandard.setText(info);
                        ret = true;
                        orderData.standar = value;
                        dialog.dismiss();
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Limits the picker: the latest date is today plus two days, and from 16:00 the earliest moves
     * from today to tomorrow, matching validateOrder's 16:00 cutoff for same-day orders. At 17:00
     * on the 10th, only the 11th and 12th can be picked.
     */
    private void configureDatePicker(DatePickerDialog dialog) {
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();
        // Calendar is lenient by default, so day 31 of a 31-day month + 2 becomes day 2 of the
        // next month.
        int dayOfMonth = minDate.get(Calendar.DAY_OF_MONTH);
        if (minDate.get(Calendar.HOUR_OF_DAY) >= 16) {
            // From 16:00 on, booking starts the next day
            minDate.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
        }
        // Uses today's day rather than minDate's, so the upper bound stays two days out regardless
        // of the 16:00 shift.
        maxDate.set(Calendar.DAY_OF_MONTH, dayOfMonth + 2);
        dialog.setMinDate(minDate);
        dialog.setMaxDate(maxDate);
    }

    /**
     * A tapped item calls the listener at once, before the confirm button, which only dismisses; a
     * selection therefore takes effect even if the dialog is closed without confirming. A checked
     * value of -1 preselects nothing.
     */
    private void showChoiceDialog(String title, String[] choices, int checked, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(choices, checked, onClickListener)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(title);
        builder.create().show();
    }

    /**
     * Builds labels with the yuan suffix for each configured standard plus an "other" entry at
     * index standards.length; {30, 50} gives three options, the last being the custom entry.
     */
    private String[] buildStandardOptions(int[] standards) {
        String[] options = new String[standards.length + 1];
        for (int index = 0; index < standards.length; index ++) {
            options[index] = String.valueOf(standards[index]) + getString(R.string.yuan);
        }
        options[standards.length] = getString(R.string.other);
        return options;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Clears the four text fields and resets the order, then restores the agency so the next
     * booking keeps it; the agency label and selectedAgencyIndex are left unchanged.
     */
    private void resetForm() {
        tvMealDate.setText("");
        tvMealPeople.setText("");
        tvMealStandard.setText("");
        tvMealType.setText("");

        String travel = orderData.travalAgency;
        orderData.reset();
        orderData.travalAgency = travel; // Keep travel agency
    }

    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Builds midnight of the picked date in the device's time zone, so
                        // arriveDate is the start of that day; validateOrder adds 10 and 16 hours
                        // to it for the meal cutoffs.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        orderData.arriveDate = cal.getTimeInMillis();
                        String dateText = ValidatorUtils.formatDate(orderData.arriveDate);
                        tvMealDate.setText(dateText);
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        // Cancelling the picker clears both the label and arriveDate, so validateOrder then
        // reports the date as missing.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tvMealDate.setText("");
                orderData.arriveDate = 0;
            }
        });

        configureDatePicker(dialog);
        // Uses the activity's platform fragment manager rather than this fragment's support one.
        dialog.show(getActivity().getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Checks fields in a fixed order and toasts only the first missing one, relying on 0 or null
     * meaning unset. For a same-day order it then applies the cutoffs: after 16:00 nothing can be
     * booked, and after 10:00 lunch cannot. At 11:00 today a lunch order fails with the lunch hint
     * while a dinner order passes; other days skip the time check.
     */
    private boolean validateOrder() {
        boolean ret = false;
        if (orderData.travalAgency == null) {
            DialogUtils.showToast(getContext(), R.string.hint_book_travel_none);
        } else if (orderData.arriveDate == 0) {
            DialogUtils.showToast(getContext(), R.string.hint_book_date_none);
        } else if (orderData.dinnerType == 0) {
            DialogUtils.showToast(getContext(), R.string.hint_book_time_none);
        } else if (orderData.peopleNum == 0) {
            DialogUtils.showToast(getContext(), R.string.hint_book_people_none);
        } else if (orderData.standar == 0) {
            DialogUtils.showToast(getContext(), R.string.hint_book_standard_none);
        } else {
            Calendar now = Calendar.getInstance();
            Calendar arriveCal = Calendar.getInstance();
            arriveCal.setTimeInMillis(orderData.arriveDate);
            boolean messageShown = false;
            if (ValidatorUtils.isSameDay(now, arriveCal)) {
                long lunchDeadline = orderData.arriveDate + 10 * 3600 * 1000; // 10am
                long dinnerDeadline = orderData.arriveDate + 16 * 3600 * 1000; // 4pm
                long time = now.getTimeInMillis();
                if (time > dinnerDeadline) {
                    messageShown = true;
                    DialogUtils.showToast(getContext(), R.string.hint_can_not_book);
                } else if (time > lunchDeadline && orderData.dinnerType == 1) {
                    messageShown = true;
                    DialogUtils.showToast(getContext(), R.string.hint_can_not_book_lunch);
                }
            }
            if (!messageShown) {
                ret = true;
            }
        }
        return ret;
    }

    private void submitOrder() {
        if (validateOrder()) {
            // Blocks repeat taps while the request is in flight; both callbacks make the button
            // clickable again.
            btnSubmit.setClickable(false);
            RetrofitClient
                    .getInstance()
                    .getApiService()
                    .addOrder(MyApp.getUserData().accessToken, orderData)
                    .enqueue(new Callback<BaseResponse<OrderData>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<OrderData>> call, Response<BaseResponse<OrderData>> response) {
                            // The finally block re-enables the button after the early return on an
                            // HTTP error as well as after a handled body.
                            try {
                                if (!response.isSuccessful()) {
                                    DialogUtils.showServerError(getContext(), response.code());
                                    return;
                                }

                                BaseResponse<OrderData> body = response.body();
                                if (AppHelper.isSuccess(body)) {
                                    // resetForm keeps the agency for the next order, and
                                    // switchTab(2) asks the tab host, through an event, to change
                                    // tabs.
                                    resetForm();
                                    switchTab(2);
                                } else {
                                    DialogUtils.showServerError(getContext(), AppHelper.getResponseCode(body));
                                }
                            } finally {
                                btnSubmit.setClickable(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<OrderData>> call, Throwable t) {
                            DialogUtils.showNetworkError(getContext());
                            btnSubmit.setClickable(true);
                        }
                    });
        }
    }

    /**
     * Accepts a head count from 1 to 500; empty, non-numeric or out-of-range text shows the hint
     * and returns false, leaving peopleNum unchanged. For example, 600 is rejected, while 12 sets
     * the label and peopleNum to 12.
     */
    private void showPeopleInput() {
        DialogUtils.showInputDialog(getContext(), R.string.ren, R.string.input_meal_people, new DialogUtils.InputCallback() {
            @Override
            public boolean onInputConfirm(String text) {
                boolean ret = false;
                if (TextUtils.isEmpty(text)) {
                    DialogUtils.showToast(getContext(), R.string.hint_book_people_input);
                } else {
                    int value;
                    try {
                        value = Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        DialogUtils.showToast(getContext(), R.string.hint_book_people_input);
                        return ret;
                    }

                    if (value <= 0 || value > 500) {
                        DialogUtils.showToast(getContext(), R.string.hint_book_people_input);
                    } else {
                        tvMealPeople.setText(text);
                        ret = true;
                        orderData.peopleNum = value;
                    }
                }
                return ret;
            }
        });
    }

    @Override
    protected void initListeners() {
        layout_travel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agencies are read from the settings on each click; the choice is also saved to
                // preferences so initViews can restore it later.
                final String[] agencies = MyApp.getSettingData().travalAgency;
                showChoiceDialog("请选择旅行社", agencies, selectedAgencyIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedAgencyIndex = which;
                        orderData.travalAgency = agencies[selectedAgencyIndex];
                        tvTravel.setText(orderData.travalAgency);
                        PrefsUtils.putString(PreferenceKeys.travelAgencyKey, orderData.travalAgency);
                    }
                });
            }
        });

        layout_meal_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        layout_meal_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeopleInput();
            }
        });

        layout_meal_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing -1 shows no item preselected each time the dialog opens, even after an
                // earlier pick.
                showChoiceDialog("请选择用餐类型", MEAL_TYPES, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvMealType.setText(MEAL_TYPES[which]);
                        orderData.dinnerType = which + 1;
                    }
                });
            }
        });

        layout_meal_standard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int[] standards = MyApp.getSettingData().dinnerStandar;
                final String[] options = buildStandardOptions(standards);
                showChoiceDialog("选择餐标", options, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices below standards.length are preset amounts; the last index is the
                        // "other" entry, which opens the input dialog and passes this choice
                        // dialog along so it is dismissed once a valid amount is entered.
                        if (which < standards.length) {
                            tvMealStandard.setText(options[which]);
                            orderData.standar = standards[which];
                        } else {
                            showStandardDialog(dialog);
                        }
                    }
                });
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book;
    }

    @Override
    protected void initViews(View view) {
        setTitleRes(R.string.title_book);
        // Starts with no agency selected, then restores the saved agency only if it still appears
        // in the current settings list; a saved name that is no longer listed leaves the index at
        // -1 and the field unset.
        selectedAgencyIndex = -1;
        // Created once per inflation, since BaseFragment runs initViews only when the root view is
        // first built.
        orderData = new AddOrderData();
        String agency = PrefsUtils.getString(PreferenceKeys.travelAgencyKey, "");
        if (!TextUtils.isEmpty(agency)) {
            selectedAgencyIndex = indexOf(agency, MyApp.getSettingData().travalAgency);
            if (selectedAgencyIndex != -1) {
                tvTravel.setText(agency);
                orderData.travalAgency = agency;
            }
        } else {
            tvTravel.setText("");
        }

        tvMealDate.setText("");
        tvMealPeople.setText("");
        tvMealStandard.setText("");
        tvMealType.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
