/*
 * Lists reviews from a list supplied by the caller. Each row shows the date, service type, amount
 * and customer picture, plus either a star rating or a rate-now button. Tapping rate-now passes
 * that row's item to the ShowRatingsPopup method of the ReviewsRatings activity. Each row's bottom
 * border cycles through five drawables using a per-bind counter, the same way the notification
 * titles cycle their colors.
 */
package com.ixsaren.easytaskprovider.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.Activity.ReviewsRatings;
import com.ixsaren.easytaskprovider.ClassHelper.ReviewsRatingsHelper;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.ViewHolder.ReviewsRatingsViewHolder;

import java.util.ArrayList;

public class ReviewsRatingsAdapter extends RecyclerView.Adapter<ReviewsRatingsViewHolder> {

    Context context;
    ReviewsRatings reviewsRatings;
    ArrayList<ReviewsRatingsHelper> ratingsHelperArrayList;
    /**
     * The next border to use, from 1 to 5; it advances on each bind regardless of position.
     */
    int display_color = 1;
    HelperMethods helperMethods;

    public ReviewsRatingsAdapter(Context context, ReviewsRatings reviewsRatings, ArrayList<ReviewsRatingsHelper> ratingsHelperArrayList) {
        this.context = context;
        this.reviewsRatings = reviewsRatings;
        this.ratingsHelperArrayList = ratingsHelperArrayList;
        helperMethods = new HelperMethods(this.context);
    }

    @NonNull
    @Override
    public ReviewsRatingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reviews_ratings_item, parent, false);
        return new ReviewsRatingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewsRatingsViewHolder holder, final int position) {

        // An empty rating string marks an unrated review: the stars are removed from layout and
        // the rate-now button is shown in their place.
        if (ratingsHelperArrayList.get(position).getRating().equalsIgnoreCase("")) {
            holder.default_rating.setVisibility(View.GONE);
            holder.rate_now.setVisibility(View.VISIBLE);
        } else {
            holder.default_rating.setVisibility(View.VISIBLE);
            holder.rate_now.setVisibility(View.GONE);
            // The rating string is parsed as a float; a non-numeric value throws
            // NumberFormatException, which this method does not catch, and a null rating has
            // already thrown at the empty check above.
            holder.default_rating.setRating(Float.parseFloat(ratingsHelperArrayList.get(position).getRating()));
        }

        // The listener is set on every row, but the button is visible only on unrated reviews.
        holder.rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reviewsRatings.ShowRatingsPopup(ratingsHelperArrayList.get(position));

            }
        });

        holder.review_date_time.setText(ratingsHelperArrayList.get(position).getDate());
        holder.service_type.setText(ratingsHelperArrayList.get(position).getService_type());
        // The amount is shown as stored, with no currency text added.
        holder.service_price.setText(ratingsHelperArrayList.get(position).getAmount());

        // Logs each picture URL at debug level before the image is loaded.
        Log.d("RatingsAdapter", "URL : " + ratingsHelperArrayList.get(position).getUser_picture());

        Glide.with(context).load(ratingsHelperArrayList.get(position).getUser_picture()).apply(helperMethods.getRequestObtion()).into(holder.user_logo);

        // Binds one to five get the light_green1, light_purple, yellow, light_red2 and light_blue1
        // borders in that order, and then the cycle restarts.
        if (display_color == 1) {
            display_color = 2;
            holder.view_border.setBackgroundResource(R.drawable.bottom_right_left_corner_redius_10dp_light_green1);
        } else if (display_color == 2) {
            display_color = 3;
            holder.view_border.setBackgroundResource(R.drawable.bottom_right_left_corner_redius_10dp_light_purple);
        } else if (display_color == 3) {
            display_color = 4;
            holder.view_border.setBackgroundResource(R.drawable.bottom_right_left_corner_redius_10dp_yellow);
        } else if (display_color == 4) {
            display_color = 5;
            holder.view_border.setBackgroundResource(R.drawable.bottom_right_left_corner_redius_10dp_light_red2);
        } else if (display_color == 5) {
            display_color = 1;
            holder.view_border.setBackgroundResource(R.drawable.bottom_right_left_corner_redius_10dp_light_blue1);
        }

    }

    @Override
    public int getItemCount() {
        return ratingsHelperArrayList.size();
    }

}
