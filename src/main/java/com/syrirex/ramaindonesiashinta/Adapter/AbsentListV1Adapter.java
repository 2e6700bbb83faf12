/*
 * Renders AbsentList records as rows that switch between an attended layout and a non-attended
 * layout. For status "A" it fills the time-from and time-to cells and shows the attend layout and
 * image while hiding the other pair. For any other status it picks a status string and shows the
 * non-attend pair instead. Views are inflated once per row and cached in a ViewHolder tag, and the
 * outlet appears as the label of the map button.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.AbsentList;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class AbsentListV1Adapter extends ArrayAdapter<AbsentList> {

    /**
     * Used by getView to inflate rows itself; layoutId is also passed to ArrayAdapter.
     */
    private Context context;
    private int layoutId;

    public AbsentListV1Adapter(Context context, int layoutId,
                               List<AbsentList> data)
    {
        super(context, layoutId, data);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Uses the record's id rather than its position, so list callbacks can identify the record.
     */
    @Override
    public long getItemId(int position) {
        AbsentList absent = getItem(position);
        return absent.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final AbsentList absent = getItem(position);
        ViewHolder vh;

        // Only a fresh row is inflated and looked up; a recycled convertView brings its holder in
        // its tag.
        if(view == null)
        {
            LayoutInflater inflater =
                    (LayoutInflater) this.context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot false keeps the row detached, because the ListView adds it, while
            // parent still supplies layout params.
            view = inflater.inflate(
                    layoutId,
                    parent, false);
            vh = new ViewHolder();
            vh.attendLinearLayout =
                    view.findViewById(R.id.attend_linearLayout);
            vh.nonAttendLinearLayout =
                    view.findViewById(R.id.non_attend_linearLayout);
            vh.attendImageView =
                    view.findViewById(R.id.attend_imageView);
            vh.nonAttendImageView =
                    view.findViewById(R.id.non_attend_imageView);
            vh.statusTextView = view.findViewById(R.id.status_textView);
            vh.dateTextView = view.findViewById(R.id.date_textView);
            vh.timeFromTextView = view.findViewById(R.id.time_from_textView);
            vh.timeToTextView = view.findViewById(R.id.time_to_textView);
            vh.showMapButton = view.findViewById(R.id.show_map_button);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) view.getTag();
        }

        vh.dateTextView.setText(absent.absent_date);

        // "A" is the attended status; absent_status_id must be non-null, because equals is called
        // on it.
        if(absent.absent_status_id.equals("A")){
            vh.timeFromTextView.setText(absent.absent_time_from);
            // A missing or empty time_to shows the not_confirmed_yet string in place of a time.
            if (
                    absent.absent_time_to != null &&
                            !absent.absent_time_to.isEmpty()
            )
            {
                vh.timeToTextView.setText(absent.absent_time_to);
            }
            else
            {
                vh.timeToTextView.setText(R.string.not_confirmed_yet);
            }
            // All four visibilities are set in both branches, because convertView may come from a
            // row of the other kind; this way a row never shows both pairs.
            vh.attendLinearLayout.setVisibility(View.VISIBLE);
            vh.nonAttendLinearLayout.setVisibility(View.GONE);
            vh.attendImageView.setVisibility(View.VISIBLE);
            vh.nonAttendImageView.setVisibility(View.GONE);
        }
        else
        {
            // The status text is written only for non-attended rows, and an unmatched code such as
            // "X" shows not_confirmed.
            if(absent.absent_status_id.equals("B"))
            {
                vh.statusTextView.setText(R.string.absent);
            }
            else if(absent.absent_status_id.equals("S"))
            {
                vh.statusTextView.setText(R.string.sick);
            }
            else if(absent.absent_status_id.equals("L"))
            {
                vh.statusTextView.setText(R.string.leave_full);
            }
            else if(absent.absent_status_id.equals("H"))
            {
                vh.statusTextView.setText(R.string.leave_half_time);
            }
            else if(absent.absent_status_id.equals("O"))
            {
                vh.statusTextView.setText(R.string.off);
            }
            else
            {
                vh.statusTextView.setText(R.string.not_confirmed);
            }
            vh.attendLinearLayout.setVisibility(View.GONE);
            vh.nonAttendLinearLayout.setVisibility(View.VISIBLE);
            vh.attendImageView.setVisibility(View.GONE);
            vh.nonAttendImageView.setVisibility(View.VISIBLE);
        }

        // The button reads "name (code)", so outlet_name "Store" and outlet_code "S1" give "Store
        // (S1)".
        vh.showMapButton.setText(
                absent.outlet_name +
                        " (" +
                        absent.outlet_code +
                        ")"
        );

        return view;
    }

    /**
     * Caches the row's layouts, images, texts and button; one instance is made per inflated row
     * and stored as its tag.
     */
    private static class ViewHolder {
        public LinearLayout attendLinearLayout;
        public LinearLayout nonAttendLinearLayout;
        public AppCompatImageView attendImageView;
        public AppCompatImageView nonAttendImageView;
        public AppCompatTextView statusTextView;
        public AppCompatTextView dateTextView;
        public AppCompatTextView timeFromTextView;
        public AppCompatTextView timeToTextView;
        public AppCompatButton showMapButton;
    }
}
