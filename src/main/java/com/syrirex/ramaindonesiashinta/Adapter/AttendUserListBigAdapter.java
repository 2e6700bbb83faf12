/*
 * Fills the rows of an attendance list from AttendUser records. Each row shows a profile photo,
 * name, level, an attendance panel or an absence panel, and six check indicators. getView inflates
 * a row once and caches its child views in a ViewHolder kept in the view's tag. Recycled rows then
 * rebind every field for the new record. The profile photo comes through the shared Volley
 * ImageLoader, and the row keeps the pending request so it can be cancelled when the row is
 * reused. The call and map buttons open the dialer and maps through IntentTerminal.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Model.AttendUser;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

/**
 * ArrayAdapter over AttendUser that inflates layoutId for every row. The layout must contain every
 * view id looked up in getView, or the ViewHolder fields stay null and binding fails.
 */
public class AttendUserListBigAdapter  extends ArrayAdapter<AttendUser> {

    private Context context;
    private int layoutId;
    /**
     * Holds one row's child views, found once when the row is inflated, so rebinding a recycled
     * row skips findViewById. It also keeps that row's in-flight photo request.
     */
    private static class ViewHolder {
        public AppCompatImageView profileImageView;
        public LinearLayout attendLinearLayout;
        public LinearLayout nonAttendLinearLayout;
        public AppCompatImageView ratedImageView;
        public AppCompatButton callUserButton;
        public AppCompatImageView attendImageView;
        public AppCompatImageView nonAttendImageView;
        public AppCompatTextView userFullnameTextView;
        public AppCompatTextView userLevelTextView;
        public AppCompatTextView statusTextView;
        public AppCompatTextView dateTextView;
        public AppCompatTextView timeFromTextView;
        public AppCompatTextView timeToTextView;
        public AppCompatButton showMapButton;

        public ImageView peStatusImageView;
        public ImageView fsStatusImageView;
        public ImageView opStatusImageView;
        public ImageView exStatusImageView;
        public ImageView soStatusImageView;
        public ImageView oosStatusImageView;

        /**
         * The pending or finished photo request for the user this row last showed. getView cancels
         * it before binding a new user, so a late response cannot overwrite the new photo.
         */
        public ImageLoader.ImageContainer profileImageContainer;
    }

    public AttendUserListBigAdapter(Context context, int layoutId, List<AttendUser> items) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Uses the record's own id as the row id rather than its position, so the id stays with the
     * record wherever it sits in the list.
     */
    @Override
    public long getItemId(int position) {
        final AttendUser attendUser = getItem(position);

        return attendUser.id;
    }

    /**
     * Called for each visible position with a recycled row or null. Every field is set in each
     * branch below, because a reused row still carries the previous user's values.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final AttendUser attendUser = getItem(position);
        final ViewHolder viewHolder;

        // A null convertView means there is no row to recycle. The layout is inflated with the
        // parent only for layout params (attach false), as ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.profileImageView = convertView.findViewById(R.id.profile_imageView);
            viewHolder.attendLinearLayout = convertView.findViewById(R.id.attend_linearLayout);
            viewHolder.nonAttendLinearLayout  = convertView.findViewById(R.id.non_attend_linearLayout);
            viewHolder.ratedImageView  = convertView.findViewById(R.id.rated_imageView);
            viewHolder.callUserButton = convertView.findViewById(R.id.call_user_button);
            viewHolder.attendImageView = convertView.findViewById(R.id.attend_imageView);
            viewHolder.nonAttendImageView = convertView.findViewById(R.id.non_attend_imageView);
            viewHolder.userFullnameTextView = convertView.findViewById(R.id.user_fullname_textView);
            viewHolder.userLevelTextView = convertView.findViewById(R.id.user_level_textView);
            viewHolder.statusTextView = convertView.findViewById(R.id.status_textView);
            viewHolder.dateTextView= convertView.findViewById(R.id.date_textView);
            viewHolder.timeFromTextView= convertView.findViewById(R.id.time_from_textView);
            viewHolder.timeToTextView= convertView.findViewById(R.id.time_to_textView);
            viewHolder.showMapButton = convertView.findViewById(R.id.show_map_button);

            viewHolder.peStatusImageView = convertView.findViewById(R.id.peStatusImageView);
            viewHolder.fsStatusImageView = convertView.findViewById(R.id.fsStatusImageView);
            viewHolder.opStatusImageView = convertView.findViewById(R.id.opStatusImageView);
            viewHolder.exStatusImageView = convertView.findViewById(R.id.exStatusImageView);
            viewHolder.soStatusImageView = convertView.findViewById(R.id.soStatusImageView);
            viewHolder.oosStatusImageView = convertView.findViewById(R.id.oosStatusImageView);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A reused row drops the photo still loading for its earlier user, so that photo does not
        // land on this user's row.
        if (viewHolder.profileImageContainer != null) {
            viewHolder.profileImageContainer.cancelRequest();
            viewHolder.profileImageContainer = null;
        }

        // Only a non-empty filename triggers a fetch. The URL is the endpoint plus
        // "/rest_common/get_document" with query f=filename and d=0, so filename "a.jpg" gives
        // "<endpoint>/rest_common/get_document?f=a.jpg&d=0" with the parameter encoded by Uri.
        if (attendUser.user_profile_photo_filename != null && !attendUser.user_profile_photo_filename.isEmpty()) {
            ImageLoader imageLoader = ClientNetwork.getNetwork(context).getImageLoader();
            viewHolder.profileImageContainer = imageLoader.get(
                    Uri.parse(Constant.GET_ENDPOINT(context) + "/rest_common/get_document")
                            .buildUpon()
                            .appendQueryParameter("f", attendUser.user_profile_photo_filename)
                            .appendQueryParameter("d", "0")
                            .build()
                            .toString(),
                    new ImageLoader.ImageListener() {
                        // Volley's ImageLoader may call this at once with isImmediate true and a
                        // null bitmap when the image is not cached. The placeholder shows until a
                        // second call brings the bitmap.
                        @Override
                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                            if (imageContainer.getBitmap() != null) {
                                viewHolder.profileImageView.setImageBitmap(imageContainer.getBitmap());
                            }
                            else {
                                viewHolder.profileImageView.setImageResource(R.drawable.no_profile_image_red);
                            }
                        }

                        // On a failed download the row falls back to the same placeholder image.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            viewHolder.profileImageView.setImageResource(R.drawable.no_profile_image_red);
                        }
                    }
            );
        }
        else {
            // With no filename there is no request, but the placeholder must still be set, or the
            // previous user's photo would stay on a reused row.
            viewHolder.profileImageView.setImageResource(R.drawable.no_profile_image_red);
        }

        // Joins first and last name with a space only when a last name exists. For example, "Ana"
        // with a null last name shows "Ana", and "Ana" with "Putri" shows "Ana Putri".
        viewHolder.userFullnameTextView.setText(
                attendUser.user_profile_first_name +
                (attendUser.user_profile_last_name != null ? " " + attendUser.user_profile_last_name : "")
        );

        // level_id is turned into text and compared with the Constant level ids in order. The
        // first match picks the string resource, and any other id shows the literal "Unknown
        // Level".
        final String levelId = String.valueOf(attendUser.level_id);
        if (levelId.equals(Constant.SUPERVISOR_LEVEL_ID)) {
            viewHolder.userLevelTextView.setText(R.string.supervisor);
        }
        else if (levelId.equals(Constant.TEAM_LEADER_LEVEL_ID)) {
            viewHolder.userLevelTextView.setText(R.string.team_leader);
        }
        else if (levelId.equals(Constant.MERCHANDISER_LEVEL_ID)) {
            viewHolder.userLevelTextView.setText(R.string.merchandiser);
        }
        else if (levelId.equals(Constant.FRONTLINER_LEVEL_ID)) {
            viewHolder.userLevelTextView.setText(R.string.frontliner);
        }
        else {
            viewHolder.userLevelTextView.setText("Unknown Level");
        }

        // Status "A" shows the attendance panel with date and start time. An empty or null end
        // time shows the not_confirmed_yet text. All four visibilities are set so a reused row
        // cannot keep the absence panel.
        if (attendUser.absent_status_id.equals("A")) {
            viewHolder.dateTextView.setText(attendUser.absent_date);
            viewHolder.timeFromTextView.setText(attendUser.absent_time_from);
            if (attendUser.absent_time_to != null && !attendUser.absent_time_to.isEmpty()) {
                viewHolder.timeToTextView.setText(attendUser.absent_time_to);
            }
            else {
                viewHolder.timeToTextView.setText(R.string.not_confirmed_yet);
            }
            viewHolder.attendLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.nonAttendLinearLayout.setVisibility(View.GONE);
            viewHolder.attendImageView.setVisibility(View.VISIBLE);
            viewHolder.nonAttendImageView.setVisibility(View.GONE);
        }
        else {
            // Codes B, S, L, H and O each map to their own status string. Any other code,
            // including an empty one, shows not_confirmed.
            if (attendUser.absent_status_id.equals("B")) {
                viewHolder.statusTextView.setText(R.string.absent);
            }
            else if (attendUser.absent_status_id.equals("S")) {
                viewHolder.statusTextView.setText(R.string.sick);
            }
            else if (attendUser.absent_status_id.equals("L")) {
                viewHolder.statusTextView.setText(R.string.leave_full);
            }
            else if (attendUser.absent_status_id.equals("H")) {
                viewHolder.statusTextView.setText(R.string.leave_half_time);
            }
            else if (attendUser.absent_status_id.equals("O")) {
                viewHolder.statusTextView.setText(R.string.off);
            }
            else {
                viewHolder.statusTextView.setText(R.string.not_confirmed);
            }
            viewHolder.attendLinearLayout.setVisibility(View.GONE);
            viewHolder.nonAttendLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.attendImageView.setVisibility(View.GONE);
            viewHolder.nonAttendImageView.setVisibility(View.VISIBLE);
        }

        // Each of the six indicators shows a checkmark when its matching transaction count is
        // above zero, and an uncheckmark for zero or a negative count. Both branches set an image
        // so reused rows are reset.
        if (attendUser.transaction_absent_documents > 0) {
            viewHolder.peStatusImageView.setImageResource(R.drawable.ic_checkmark_96);
        } else {
            viewHolder.peStatusImageView.setImageResource(R.drawable.ic_uncheckmark_96);
        }

        if (attendUser.transaction_absent_facing_share_product_categories > 0) {
            viewHolder.fsStatusImageView.setImageResource(R.drawable.ic_checkmark_96);
        } else {
            viewHolder.fsStatusImageView.setImageResource(R.drawable.ic_uncheckmark_96);
        }

        if (attendUser.transaction_absent_order_products > 0) {
            viewHolder.opStatusImageView.setImageResource(R.drawable.ic_checkmark_96);
        } else {
            viewHolder.opStatusImageView.setImageResource(R.drawable.ic_uncheckmark_96);
        }

        if (attendUser.transaction_absent_product_exchanges > 0) {
            viewHolder.exStatusImageView.setImageResource(R.drawable.ic_checkmark_96);
        } else {
            viewHolder.exStatusImageView.setImageResource(R.drawable.ic_uncheckmark_96);
        }

        if (attendUser.transaction_absent_stock_opname_products > 0) {
            viewHolder.soStatusImageView.setImageResource(R.drawable.ic_checkmark_96);
        } else {
            viewHolder.soStatusImageView.setImageResource(R.drawable.ic_uncheckmark_96);
        }

        if (attendUser.transaction_absent_stock_opname_out_of_stock_products > 0) {
            viewHolder.oosStatusImageView.setImageResource(R.drawable.ic_checkmark_96);
        } else {
            viewHolder.oosStatusImageView.setImageResource(R.drawable.ic_uncheckmark_96);
        }

        // The listener is replaced on every bind and captures this position's attendUser, so a
        // reused row dials the current user's phone, not the earlier one's.
        viewHolder.callUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTerminal.showDialPhone(context, attendUser.user_profile_phone);
            }
        });

        // The button label is "outlet_name (outlet_code)", for example "Toko A (T01)". The same
        // string is passed to showMaps as the title along with the outlet coordinates.
        viewHolder.showMapButton.setText(attendUser.outlet_name + " (" + attendUser.outlet_code + ")");

        viewHolder.showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTerminal.showMaps(context, attendUser.outlet_name + " (" + attendUser.outlet_code + ")", attendUser.outlet_location_coordinates);
            }
        });

        return convertView;
    }
}
