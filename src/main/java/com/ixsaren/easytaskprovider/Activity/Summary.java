/*
 * Shows a service provider's performance summary: profile header, earnings and service counts, a
 * target progress bar, and pie, bar and line charts. onCreate builds the views and, if the device
 * is online, calls SummaryApiHit with empty dates and filter. Tapping the date area sets filter
 * "3" and opens two date pickers in a row, from and then to; the second pick sends a new request.
 * Each successful response refills summaryHelpers and the two month lists. PrepareChart then reads
 * those shared lists to redraw every widget.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.Revenue_service;
import com.ixsaren.easytaskprovider.ClassHelper.Schedule_service;
import com.ixsaren.easytaskprovider.ClassHelper.SummaryHelper;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.BarModel;
import org.eazegraph.lib.models.PieModel;
import org.eazegraph.lib.models.ValueLinePoint;
import org.eazegraph.lib.models.ValueLineSeries;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Summary extends AppCompatActivity implements View.OnClickListener {

    CircleImageView provider_image;
    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;
    LinearLayout nav_back_layout, datepicker_lly, view_layout;
    PieChart mPieChart;
    BarChart mBarChart;
    ValueLineChart mCubicValueLineChart;
    View view_foreground, view_background;
    ProgressBar progress_bar;
    TextView provider_name, total_earning, total_services, service_approved, service_rejected, revenue_total, revenue_lastyear, revenue_lastweek, total_scheduled_services, scheduled_month_total, scheduled_week_total;

    RetrofitInterface retrofitInterface;
    /**
     * Holds at most one entry, because each successful response clears it before adding one.
     * PrepareChart reads only index 0.
     */
    ArrayList<SummaryHelper> summaryHelpers = new ArrayList<>();

    /**
     * Filled from the response's revenue_services array, one entry per month, and drawn as one bar
     * each. The same list instance is handed to the SummaryHelper, so clearing it here also
     * empties that copy.
     */
    ArrayList<Revenue_service> RevenueServiceArrayList = new ArrayList<>();
    /**
     * Filled from the response's schedule_services array and drawn as one point each on the line
     * chart. It is also shared by reference with the SummaryHelper.
     */
    ArrayList<Schedule_service> ScheduleServiceArrayList = new ArrayList<>();

    private int i = 0;
    private Handler hdlr = new Handler();

    /**
     * Set once to the current time in InitializeWidget and used only as the starting date of both
     * pickers. Both dialogs therefore open on the day the screen was created, not on the last
     * pick.
     */
    Calendar calendar = null;
    /**
     * Empty on the first load and sent to the API as-is. After a pick it holds "MM-yyyy": month
     * index 2 (Calendar months are 0-based) in year Y becomes "03-Y".
     */
    String From_date = "";
    String to_date = "";
    /**
     * Empty for the initial request. It becomes "3" once the date area is tapped, and no shown
     * code resets it.
     */
    String filter_type = "";

    /**
     * sharedPreferences is built from the raw newBase because the activity has no base context of
     * its own yet. The wrapped context carries the stored language code, so every later getString
     * resolves in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        InitializeWidget();

        // Only the first load checks connectivity. Requests started from the date pickers go out
        // without this check.
        if (helperMethods.isConnectingToInternet()) {
            SummaryApiHit(From_date, to_date, filter_type);
        } else {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),
                    getString(R.string.please_check_your_internet_connection_and_try_again));
        }
    }

    /**
     * Must run before SummaryApiHit, which needs helperMethods and the views found here. It also
     * replaces the sharedPreferences built in attachBaseContext with one bound to the activity.
     */
    public void InitializeWidget() {
        calendar = Calendar.getInstance();
        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);

        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progress_bar = findViewById(R.id.progress_bar);
        view_background = findViewById(R.id.view_background);
        view_foreground = findViewById(R.id.view_foreground);

        mPieChart = findViewById(R.id.piechart);
        mBarChart = findViewById(R.id.barchart);
        mCubicValueLineChart = findViewById(R.id.cubiclinechart);

        provider_name = findViewById(R.id.provider_name);
        total_earning = findViewById(R.id.total_earning);
        total_services = findViewById(R.id.total_services);
        service_approved = findViewById(R.id.service_approved);
        service_rejected = findViewById(R.id.service_rejected);
        revenue_total = findViewById(R.id.revenue_total);
        revenue_lastyear = findViewById(R.id.revenue_lastyear);
        revenue_lastweek = findViewById(R.id.revenue_lastweek);
        total_scheduled_services = findViewById(R.id.total_scheduled_services);
        scheduled_month_total = findViewById(R.id.scheduled_month_total);
        scheduled_week_total = findViewById(R.id.scheduled_week_total);

        provider_image = findViewById(R.id.user_logo);
        datepicker_lly = findViewById(R.id.datepicker_lly);
        view_layout = findViewById(R.id.view_layout);

        datepicker_lly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // datepicker_lly is the only view that uses the activity itself as its click listener; the
        // back button has its own listener.
        if (v.equals(datepicker_lly)) {
            filter_type = "3";
            callCalendarDialog("firsttime");
        }
    }

    /**
     * Two-step chain: "firsttime" opens the from picker, and its callback stores From_date and
     * calls back with "secondtime". That second picker stores to_date and sends the request. Any
     * other type string does nothing. Cancelling the first dialog sends nothing. Cancelling the
     * second keeps the new From_date but also sends nothing.
     */
    public void callCalendarDialog(String type) {
        if (type.equalsIgnoreCase("firsttime")) {
            DatePickerDialog datePicker = new DatePickerDialog(
                    Summary.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // setTitle here changes the activity's title, not the dialog's.
                    setTitle(R.string.from_date);
                    Calendar cal = Calendar.getInstance();
                    // The chosen day is set but then dropped, because the "MM-yyyy" format keeps
                    // only month and year.
                    cal.set(year, month, day);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");

                    Log.d("Summary", "From Date :: " + dateFormat.format(cal.getTime()));

                    From_date = dateFormat.format(cal.getTime());
                    callCalendarDialog("secondtime");
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setTitle("From Date");
            datePicker.show();
        } else if (type.equalsIgnoreCase("secondtime")) {
            DatePickerDialog datePicker = new DatePickerDialog(
                    Summary.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    setTitle(R.string.to_date);
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");

                    Log.d("Summary", "To Date :: " + dateFormat.format(cal.getTime()));

                    // Once both dates are set, the request goes out immediately with the current
                    // filter_type.
                    to_date = dateFormat.format(cal.getTime());
                    SummaryApiHit(From_date, to_date, filter_type);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setTitle("To Date");
            datePicker.show();
        }


    }

    /**
     * Does nothing while summaryHelpers is empty. Every number arrives as a JSON string and is
     * parsed here. A non-numeric value throws NumberFormatException, which is neither a
     * JSONException nor an IOException, so the catch blocks around this call in onResponse do not
     * handle it.
     */
    public void PrepareChart() {
        if (summaryHelpers.size() > 0) {
            Glide.with(this)
                    .load(summaryHelpers.get(0).getProvider_picture())
                    .apply(helperMethods.getRequestObtion())
                    .into(provider_image);
            provider_name.setText(summaryHelpers.get(0).getProvider_name());
            total_earning.setText(getString(R.string.total_earnings) + " " + getString(R.string.sr) + " " + summaryHelpers.get(0).getTotal_earning());
            total_services.setText(getString(R.string.total) + " : " + summaryHelpers.get(0).getTotal_service());
            service_approved.setText(getString(R.string.approved) + " : " + summaryHelpers.get(0).getApproved_service());
            service_rejected.setText(getString(R.string.rejected) + " : " + summaryHelpers.get(0).getRejected_service());

            revenue_total.setText(getString(R.string.total_earnings) + " " + getString(R.string.sr) + " " + summaryHelpers.get(0).getTotal_revenue());
            revenue_lastweek.setText(getString(R.string.last_week) + " : " + getString(R.string.sr) + " " + summaryHelpers.get(0).getLast_week_revenue());
            revenue_lastyear.setText(getString(R.string.last_year) + " : " + getString(R.string.sr) + " " + summaryHelpers.get(0).getLast_year_revenue());
            total_scheduled_services.setText(getString(R.string.total_schedule_services) + " : " + getString(R.string.sr) + " " + summaryHelpers.get(0).getSchedule_earning());
            scheduled_month_total.setText(getString(R.string.this_month) + " : " + summaryHelpers.get(0).getCurrent_month_schedule_services());
            scheduled_week_total.setText(getString(R.string.this_week) + " : " + summaryHelpers.get(0).getCurrent_week_schedule_services());

            // Hides both bar views and shows the spinner until the one-second timer below
            // finishes.
            view_background.setVisibility(View.GONE);
            view_foreground.setVisibility(View.GONE);
            progress_bar.setVisibility(View.VISIBLE);
            // Target progress bar: total target is the weight sum, completed target the foreground weight
            view_layout.setWeightSum(Float.parseFloat(summaryHelpers.get(0).getTotal_target()));
            // A single one-second countdown whose onTick does nothing. Only onFinish matters: it
            // sizes the foreground and swaps the spinner for the bar.
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // A width of 0 plus a weight makes LinearLayout size the view from its weight.
                    // The weight is read from summaryHelpers when the timer fires, not when it
                    // starts.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Float.parseFloat(summaryHelpers.get(0).getCompleted_target()));
                    view_foreground.setLayoutParams(lp);
                    progress_bar.setVisibility(View.GONE);
                    view_background.setVisibility(View.VISIBLE);
                    view_foreground.setVisibility(View.VISIBLE);
                }
            }.start();

            mPieChart.clearChart();
            // Rejected, approved and total are three separate slices, so the total forms a slice
            // beside its own parts. Example: 2 rejected, 8 approved and 10 total make a ring of 20
            // in which the total slice fills half.
            mPieChart.addPieSlice(new PieModel(getString(R.string.rejected), Integer.parseInt(summaryHelpers.get(0).getRejected_service()), getResources().getColor(R.color.black)));
            mPieChart.addPieSlice(new PieModel(getString(R.string.approved), Integer.parseInt(summaryHelpers.get(0).getApproved_service()), getResources().getColor(R.color.red)));
            mPieChart.addPieSlice(new PieModel(getString(R.string.total), Integer.parseInt(summaryHelpers.get(0).getTotal_service()), getResources().getColor(R.color.dark_yellow)));
            mPieChart.setInnerValueString(summaryHelpers.get(0).getTotal_service());
            mPieChart.setInnerValueSize(40);
            mPieChart.setUseInnerValue(true);
            mPieChart.startAnimation();

            // Cleared first so that repeated requests replace the bars instead of adding to them.
            // Bars follow the array order, labelled with each entry's month string.
            mBarChart.clearChart();

            if (RevenueServiceArrayList.size() > 0) {
                for (int i = 0; i < RevenueServiceArrayList.size(); i++) {
                    mBarChart.addBar(new BarModel(RevenueServiceArrayList.get(i).getMonth(),
                            Float.parseFloat(RevenueServiceArrayList.get(i).getTotal_revenue()),
                            getResources().getColor(R.color.dark_yellow)));
                }
            }

            mBarChart.startAnimation();

            // A new series is built on each call, and the line chart is cleared before it is
            // added, so only the latest response's points are drawn.
            ValueLineSeries series = new ValueLineSeries();
            series.setColor(getResources().getColor(R.color.white));

            if (ScheduleServiceArrayList.size() > 0) {
                for (int i = 0; i < ScheduleServiceArrayList.size(); i++) {
                    series.addPoint(new ValueLinePoint(ScheduleServiceArrayList.get(i).getMonth(),
                            Float.parseFloat(ScheduleServiceArrayList.get(i).gettotal_services())));
                }
            }


            mCubicValueLineChart.clearChart();
            mCubicValueLineChart.addSeries(series);
            mCubicValueLineChart.setLineStroke(20);
            mCubicValueLineChart.startAnimation();
        }
    }

    /**
     * Shows a progress dialog and builds the Retrofit interface again on each call. It posts the
     * provider id, filter, both dates, the stored authentication value and a language id. Both
     * callbacks dismiss the dialog.
     */
    public void SummaryApiHit(String from_date, String to_date, String filter_type) {
        Log.e("filter_date      ", from_date + "              " + to_date);
        helperMethods.ShowProgressDialog(getString(R.string.fetching_details_please_wait));
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).
                getRetrofit().create(RetrofitInterface.class);
        // Language id: "1" for English, "2" otherwise
        Call<ResponseBody> call = retrofitInterface
                .PROVIDER_SUMMARY_API_CALL(sharedPreferences.getProviderId(), filter_type, from_date,
                        to_date, sharedPreferences.getAuthentication(),
                        sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();
                // Outcomes: a non-2xx status shows a generic toast; a null body is only logged;
                // status false shows the server's "error" text; status true refills the data and
                // redraws.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body once; a read failure lands in the
                            // IOException branch.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                // "data" is read as text and parsed again; getString returns the
                                // nested object's JSON text.
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject2 = new JSONObject(data);
                                // Each getString throws JSONException if its key is missing.
                                // Because all top-level keys are read before any list is cleared,
                                // a missing key leaves the previous data untouched.
                                String provider_name = jsonObject2.getString("provider_name");
                                String provider_picture = jsonObject2.getString("provider_picture");
                                String total_target = jsonObject2.getString("total_target");
                                String completed_target = jsonObject2.getString("completed_target");
                                String total_earning = jsonObject2.getString("total_earning");
                                String total_service = jsonObject2.getString("total_service");
                                String approved_service = jsonObject2.getString("approved_service");
                                String rejected_service = jsonObject2.getString("rejected_service");
                                String total_revenue = jsonObject2.getString("total_revenue");
                                String last_year_revenue = jsonObject2.getString("last_year_revenue");
                                String last_week_revenue = jsonObject2.getString("last_week_revenue");
                                String schedule_earning = jsonObject2.getString("schedule_earning");
                                String current_month_schedule_services = jsonObject2.getString("current_month_schedule_services");
                                String current_week_schedule_services = jsonObject2.getString("current_week_schedule_services");
                                String revenue_services = jsonObject2.getString("revenue_services");
                                String schedule_services = jsonObject2.getString("schedule_services");

                                // Both lists are cleared only after the top-level fields have
                                // parsed. A bad array element further down can still leave them
                                // partly refilled.
                                RevenueServiceArrayList.clear();
                                ScheduleServiceArrayList.clear();

                                JSONArray jsonArray = new JSONArray(revenue_services);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is turned back into text and parsed again
                                    // as its own object.
                                    JSONObject jsonObject3 = new JSONObject(jsonArray.get(i).toString());
                                    String month = jsonObject3.getString("month");
                                    String total_revenue1 = jsonObject3.getString("total_revenue");
                                    RevenueServiceArrayList.add(new Revenue_service(month, total_revenue1));
                                }

                                JSONArray jsonArray2 = new JSONArray(schedule_services);
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    JSONObject jsonObject4 = new JSONObject(jsonArray2.get(j).toString());
                                    String month1 = jsonObject4.getString("month");
                                    String total_services = jsonObject4.getString("total_services");
                                    ScheduleServiceArrayList.add(new Schedule_service(month1, total_services));
                                }

                                summaryHelpers.clear();
                                summaryHelpers.add(new SummaryHelper(provider_name,
                                        provider_picture, total_target,
                                        completed_target, total_earning,
                                        total_service, approved_service,
                                        rejected_service, total_revenue,
                                        last_year_revenue, last_week_revenue,
                                        schedule_earning, current_month_schedule_services,
                                        current_week_schedule_services,
                                        RevenueServiceArrayList, ScheduleServiceArrayList));
                                // Called only after summaryHelpers and both month lists have been
                                // refilled, since it reads all three.
                                PrepareChart();
                            } else {
                                // optString gives an empty string when the response has no "error"
                                // key.
                                String error = jsonObject.optString("error");
                                helperMethods.ShowCustomToast(getString(R.string.fetching_details_failed), error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Summary.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(Summary.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // This path only logs, so the user sees the progress dialog close with no
                        // message.
                        Log.d("body", "Body Empty");
                    }
                } else {
                    Toast.makeText(Summary.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(Summary.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }
}
