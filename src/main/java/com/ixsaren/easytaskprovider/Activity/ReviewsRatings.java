/*
 * Shows the signed-in provider's reviews and ratings from the server, and lets the provider rate a
 * user with stars and a comment. attachBaseContext runs first and applies the saved language.
 * onCreate then binds the views and, when online, calls ReviewsRatingsCall. That call parses the
 * JSON "data" array into ratingsHelperArrayList and hands it to InitializeRecyclerview, which
 * shows either the list or the empty-state panel. ShowRatingsPopup gathers a rating for one list
 * item and passes it to ApplyFeedbackCall; on success that call runs ReviewsRatingsCall again, so
 * the list is refreshed from the server.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.Adapter.ReviewsRatingsAdapter;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.ReviewsRatingsHelper;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewsRatings extends AppCompatActivity {

    //ApiHelper
    RetrofitInterface retrofitInterface;

    //Helper Class
    SharedPreferencesHelper sharedPreferences;
    /**
     * Created in InitializeWidget, so any method that uses it must run after that call in
     * onCreate.
     */
    HelperMethods helperMethods;
    /**
     * Shared by the fetch and the adapter: ReviewsRatingsCall clears and refills it, and
     * InitializeRecyclerview passes this same list to a new adapter.
     */
    ArrayList<ReviewsRatingsHelper> ratingsHelperArrayList = new ArrayList<>();

    /**
     * no_review_ratings is the empty-state panel shown in place of the recycler when the list has
     * no items.
     */
    LinearLayout nav_back_layout, no_review_ratings;
    RecyclerView recycler_reviews_ratings;

    TextView empty_error_msg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_ratings);

        // Must come before the connectivity check, because helperMethods is still null until
        // InitializeWidget assigns it.
        InitializeWidget();

        // When offline, nothing is fetched and there is no retry, so the views keep their layout
        // defaults until the activity is opened again.
        if (helperMethods.isConnectingToInternet()) {

            ReviewsRatingsCall();
        } else {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), (getString(R.string.please_check_your_internet_connection_and_try_again)));
        }

    }

    public void InitializeWidget() {
        // Replaces the instance made in attachBaseContext with one built on the activity itself;
        // both read the same stored values.
        sharedPreferences = new SharedPreferencesHelper(this);
        helperMethods = new HelperMethods(this);

        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back row just closes this screen and returns to whatever started it.
                finish();
            }
        });

        recycler_reviews_ratings = findViewById(R.id.recycler_reviews_ratings);
        no_review_ratings = findViewById(R.id.no_review_ratings);
        empty_error_msg = findViewById(R.id.empty_error_msg);
    }

    /**
     * The list size picks the state: with 0 items the empty panel and message are shown, with 1 or
     * more the recycler is shown with the items.
     */
    public void InitializeRecyclerview() {
        if (ratingsHelperArrayList.size() > 0) {
            no_review_ratings.setVisibility(View.GONE);
            recycler_reviews_ratings.setVisibility(View.VISIBLE);
            recycler_reviews_ratings.setHasFixedSize(true);
            // This runs again after each reload, so old child views are cleared before the new
            // adapter is attached.
            recycler_reviews_ratings.removeAllViews();
            // A grid with a span count of 1 lays the reviews out as a single column.
            recycler_reviews_ratings.setLayoutManager(new GridLayoutManager(this, 1));
            ReviewsRatingsAdapter reviewsRatingAdapter = new ReviewsRatingsAdapter(this, ReviewsRatings.this, ratingsHelperArrayList);
            recycler_reviews_ratings.setAdapter(reviewsRatingAdapter);
        } else {
            no_review_ratings.setVisibility(View.VISIBLE);
            recycler_reviews_ratings.setVisibility(View.GONE);
            empty_error_msg.setText(getString(R.string.there_is_no_review_and_ratings_available));
        }
    }

    public void ShowRatingsPopup(final ReviewsRatingsHelper ratingsHelper) {
        // The root is null because the AlertDialog supplies the parent for the inflated view.
        @SuppressLint("InflateParams") View dialogview = LayoutInflater.from(this).inflate(R.layout.reviews_ratings_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogview);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The window is only read after show(); the transparent background lets the popup layout
        // draw its own shape without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CircleImageView user_logo = dialogview.findViewById(R.id.user_logo);
        TextView user_name = dialogview.findViewById(R.id.user_name);
        final RatingBar user_rating = dialogview.findViewById(R.id.user_rating);
        final EditText comments = dialogview.findViewById(R.id.comments);
        TextView submit = dialogview.findViewById(R.id.submit);

        Glide.with(this)
                .load(ratingsHelper.getUser_picture())
                .apply(helperMethods.getRequestObtion())
                .into(user_logo);

        // The header is the localized prompt text, then a space, then the user's name from the
        // selected item.
        user_name.setText(getString(R.string.rate_your_service_with) + " " + ratingsHelper.getUser_name());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty comment is rejected; text made only of spaces still passes
                // and is sent.
                if (comments.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(ReviewsRatings.this, getString(R.string.please_feel_free_to_leave_your_comments), Toast.LENGTH_LONG).show();
                } else {
                    if (helperMethods.isConnectingToInternet()) {
                        // The popup closes before the request starts, so the progress dialog from
                        // ApplyFeedbackCall is not left behind it.
                        dialog.cancel();

                        String rate = "0.0";

                        // getRating returns a float whose text form carries a decimal, so the
                        // value is sent as text such as "4.0", or "0.0" when no star is chosen.
                        // The task and user ids come from the selected item.
                        if (String.valueOf(user_rating.getRating()).equalsIgnoreCase("0")) {
                            rate = "0.0";
                        } else {
                            rate = String.valueOf(user_rating.getRating());
                        }

                        //Api called
                        ApplyFeedbackCall("2", ratingsHelper.getTask_id(), ratingsHelper.getUser_id(), rate, comments.getText().toString());
                    } else {
                        helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), (getString(R.string.please_check_your_internet_connection_and_try_again)));
                    }
                }
            }
        });
    }

    public void ReviewsRatingsCall() {
        // The progress dialog is closed at the start of both onResponse and onFailure, so every
        // outcome removes it.
        helperMethods.ShowProgressDialog(getString(R.string.fetching_review_ratings));

        //ApiHelper
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);

        // The request carries the provider id and token from SharedPreferences, plus "1" when the
        // saved language is "en" and "2" for any other code. enqueue runs the call asynchronously
        // and delivers the callbacks on the main thread.
        retrofitInterface.REVIEW_RATING_USER_API_CALL(sharedPreferences.getProviderId(), sharedPreferences.getAuthentication(), sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {

                            // The body stream can be read only once, and the read may throw
                            // IOException, which is caught below.
                            JSONObject jsonObject = new JSONObject(response.body().string());

                            // A missing or non-boolean "status" throws JSONException, which ends
                            // in the generic error toast.
                            if (jsonObject.getBoolean("status")) {

                                // The list is cleared only on a successful status, so a reload
                                // after feedback replaces the old rows instead of appending to
                                // them.
                                ratingsHelperArrayList.clear();

                                // "data" is taken as text and parsed again as an array; the
                                // org.json getString call turns a nested array into its JSON text.
                                String data = jsonObject.getString("data");

                                JSONArray jsonArray = new JSONArray(data);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is turned back into text and parsed as its own
                                    // object.
                                    JSONObject object_items = new JSONObject(jsonArray.get(i).toString());

                                    // Every key is required: a missing one throws, stops the loop
                                    // with the rows parsed so far already in the list, and skips
                                    // InitializeRecyclerview, so the screen is not updated.
                                    String task_id = object_items.getString("task_id");
                                    String user_id = object_items.getString("user_id");
                                    String date = object_items.getString("date");
                                    String service_type = object_items.getString("service_type");
                                    String amount = object_items.getString("amount");
                                    String user_picture = object_items.getString("user_picture");
                                    String user_name = object_items.getString("user_name");
                                    String rating = object_items.getString("rating");

                                    Log.d("Image_URL", "URL : " + user_picture);

                                    //Listing Through Helper Class
                                    ratingsHelperArrayList.add(new ReviewsRatingsHelper(
                                            task_id,
                                            user_id,
                                            date,
                                            service_type,
                                            amount,
                                            user_picture,
                                            user_name,
                                            rating));
                                }
                            } else {
                                // With a false status the list keeps its earlier contents, and
                                // InitializeRecyclerview then shows them. On a first load that
                                // means the empty panel.
                                String error = jsonObject.optString("error");
                            }

                            //Initialize Recyclerview
                            InitializeRecyclerview();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ReviewsRatings.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ReviewsRatings.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A null body is only logged, with no toast and no change to the views.
                        Log.d("body", "Body Empty");
                    }
                } else {
                    // Any non-2xx HTTP status counts as a failure here, whatever the server sent
                    // in the body.
                    Toast.makeText(ReviewsRatings.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as timeouts or no route arrive here instead of
                // onResponse.
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(ReviewsRatings.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Arguments go to the feedback endpoint in the order given; the provider id, token and
     * language flag are added from SharedPreferences in the same way as the list request.
     */
    public void ApplyFeedbackCall(String id, String task_id, String user_id, String rating, String comments) {
        helperMethods.ShowProgressDialog(getString(R.string.applying_review_ratings));

        //ApiHelper
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);

        retrofitInterface.FEEDBACK_API_CALL(id, task_id, user_id, sharedPreferences.getProviderId(), rating, comments, sharedPreferences.getAuthentication(), sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body().string());

                            if (jsonObject.getBoolean("status")) {

                                String data = jsonObject.getString("data");
                                // On success the server's "data" text is shown as the
                                // confirmation. The list is then fetched again, which opens its
                                // own progress dialog.
                                Toast.makeText(ReviewsRatings.this, data, Toast.LENGTH_LONG).show();

                                //Reload the review list
                                ReviewsRatingsCall();

                            } else {
                                String error = jsonObject.optString("error");
                                // optString returns an empty string when "error" is absent, so the
                                // failure popup may show only its title.
                                helperMethods.ShowCustomToast(getString(R.string.review_and_ratings_failed), error);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ReviewsRatings.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ReviewsRatings.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Log.d("body", "Body Empty");
                    }
                } else {
                    Toast.makeText(ReviewsRatings.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(ReviewsRatings.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, when the activity has no context of its own yet, so preferences
        // are read through the base context to get the saved language code. The wrapped context
        // makes later resource lookups, including getString, use that language.
        sharedPreferences = new SharedPreferencesHelper(base);
        super.attachBaseContext(InventumContextWrapper.wrap(base, sharedPreferences.getLanguageCode(), ""));
    }
}
