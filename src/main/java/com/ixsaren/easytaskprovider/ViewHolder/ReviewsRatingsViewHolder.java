/*
 * Caches the views of one review row: a rating bar, text fields, a circular image and a plain
 * divider view, each found once by id in the constructor. An adapter sets all of them per bind.
 * Any it skips keep the previous row's state, including the rating and visibility.
 */
package com.ixsaren.easytaskprovider.ViewHolder;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;

public class ReviewsRatingsViewHolder extends RecyclerView.ViewHolder {

    public RatingBar default_rating;
    public TextView rate_now;
    /**
     * Held as a plain View, so binding code can only change generic properties such as visibility
     * or background.
     */
    public View view_border;
    public TextView review_date_time;
    public TextView service_type;
    public TextView service_price;
    public CircleImageView user_logo;

    public ReviewsRatingsViewHolder(View itemView) {
        super(itemView);

        default_rating = itemView.findViewById(R.id.default_rating);
        rate_now = itemView.findViewById(R.id.rate_now);
        view_border = itemView.findViewById(R.id.view_border);
        review_date_time = itemView.findViewById(R.id.review_date_time);
        service_type = itemView.findViewById(R.id.service_type);
        service_price = itemView.findViewById(R.id.service_price);
        user_logo = itemView.findViewById(R.id.user_logo);
    }
}
