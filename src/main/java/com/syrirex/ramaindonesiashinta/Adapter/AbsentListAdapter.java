/*
 * Turns each AttendUser record into one list row that shows its date, its outlet, its check-in and
 * check-out times, a coloured status and six yes/no flags. getView inflates the row layout only
 * when no recycled view is offered. It caches the row's text views in a ViewHolder stored as the
 * view's tag, then rewrites every field from the record at that position. Because rows are reused,
 * each branch sets the text of every cell it shows, so values from an earlier record do not leak
 * through.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.AttendUser;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class AbsentListAdapter extends ArrayAdapter<AttendUser> {

    /**
     * Kept so getView can inflate rows itself; the same layoutId is also handed to ArrayAdapter in
     * the constructor.
     */
    private Context context;
    private int layoutId;

    public AbsentListAdapter(Context context, int layoutId,
                            List<AttendUser> data)
    {
        super(context, layoutId, data);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Returns the record's own id instead of its position, so a clicked row reports which record
     * it holds; getItem must find an item at this position.
     */
    @Override
    public long getItemId(int position) {
        AttendUser absent = getItem(position);
        return absent.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final AttendUser absent = getItem(position);
        ViewHolder vh;

        // A new row is inflated and its views are looked up only here, once per row; later calls
        // with a recycled view reuse the holder.
        if(view == null)
        {
            LayoutInflater inflater =
                    (LayoutInflater) this.context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false lets the root's layout params apply without
            // adding the row to the parent, which the ListView does itself.
            view = inflater.inflate(
                    layoutId,
                    parent, false);
            vh = new ViewHolder();
            vh.dateTextView = view.findViewById(R.id.dateTextView);
            vh.statusTextView = view.findViewById(R.id.statusTextView);
            vh.outletTextView = view.findViewById(R.id.outletTextView);
            vh.checkInTextView = view.findViewById(R.id.checkInTextView);
            vh.checkOutTextView = view.findViewById(R.id.checkOutTextView);
            vh.peTextView =
                    view.findViewById(R.id.peTextView);
            vh.fsTextView =
                    view.findViewById(R.id.fsTextView);
            vh.soTextView =
                    view.findViewById(R.id.soTextView);
            vh.prTextView =
                    view.findViewById(R.id.prTextView);
            vh.pexTextView =
                    view.findViewById(R.id.pexTextView);
            vh.opTextView =
                    view.findViewById(R.id.opTextView);
            // The else branch reads this holder back when the same view returns as convertView.
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) view.getTag();
        }

        vh.dateTextView.setText(absent.absent_date);

        // The outlet is shown as "name (code)", so name "Store" and code "S1" give "Store (S1)";
        // with no code the cell shows "-" and the name is not used.
        if (absent.outlet_code != null) {
            vh.outletTextView.setText(
                    absent.outlet_name + " (" + absent.outlet_code + ")");
        }
        else {
            vh.outletTextView.setText("-");
        }

        // Resets to black first, because only statuses A and B pick their own colour; without this
        // a recycled row could keep the green, red or 189,107,0 colour of an earlier record.
        vh.statusTextView.setTextColor(Color.rgb(0, 0, 0));

        // Status id "A" means attended and shows the check-in time as given; absent_status_id must
        // not be null, since equals is called on it.
        if(absent.absent_status_id.equals("A")){
            vh.checkInTextView.setText(absent.absent_time_from);
            // Check-out counts as done only when the string is non-null and non-empty; otherwise
            // the status still reads attend, but in the 189,107,0 colour, and check-out shows the
            // zero_time string.
            if (
                    absent.absent_time_to != null &&
                            !absent.absent_time_to.isEmpty()
            )
            {
                vh.checkOutTextView.setText(absent.absent_time_to);
                vh.statusTextView.setText(R.string.attend);
                vh.statusTextView.setTextColor(Color.rgb(0, 255, 0));
            }
            else
            {
                vh.statusTextView.setText(R.string.attend);
                vh.checkOutTextView.setText(R.string.zero_time);
                vh.statusTextView.setTextColor(Color.rgb(189,107,0));
            }
        }
        else
        {
            // Any status other than A has no times, so both time cells get the zero_time string.
            vh.checkInTextView.setText(R.string.zero_time);
            vh.checkOutTextView.setText(R.string.zero_time);
            // Each remaining code maps to its own string, and only B turns the text red; an
            // unknown code such as "X" falls through to not_confirmed in black.
            if(absent.absent_status_id.equals("B"))
            {
                vh.statusTextView.setText(R.string.absent);
                vh.statusTextView.setTextColor(Color.rgb(255,0,0));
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
        }

        // The six checks below share one rule: a count above zero shows yes in green, and zero or
        // less shows no in red. Here the pe cell follows transaction_absent_documents.
        if (absent.transaction_absent_documents > 0)
        {
            vh.peTextView.setText(R.string.yes);
            vh.peTextView.setTextColor(Color.rgb(0, 255, 0));
        }
        else
        {
            vh.peTextView.setText(R.string.no);
            vh.peTextView.setTextColor(Color.rgb(255, 0, 0));
        }

        // The fs cell follows transaction_absent_facing_share_product_categories.
        if (
                absent.transaction_absent_facing_share_product_categories > 0)
        {
            vh.fsTextView.setText(R.string.yes);
            vh.fsTextView.setTextColor(Color.rgb(0, 255, 0));
        }
        else
        {
            vh.fsTextView.setText(R.string.no);
            vh.fsTextView.setTextColor(Color.rgb(255, 0, 0));
        }

        // The op cell follows transaction_absent_order_products.
        if (absent.transaction_absent_order_products > 0)
        {
            vh.opTextView.setText(R.string.yes);
            vh.opTextView.setTextColor(Color.rgb(0, 255, 0));
        }
        else
        {
            vh.opTextView.setText(R.string.no);
            vh.opTextView.setTextColor(Color.rgb(255, 0, 0));
        }

        // The pex cell follows transaction_absent_product_exchanges.
        if (
                absent.transaction_absent_product_exchanges > 0)
        {
            vh.pexTextView.setText(R.string.yes);
            vh.pexTextView.setTextColor(Color.rgb(0, 255, 0));
        }
        else
        {
            vh.pexTextView.setText(R.string.no);
            vh.pexTextView.setTextColor(Color.rgb(255, 0, 0));
        }

        // The so cell follows transaction_absent_stock_opname_products.
        if (
                absent.transaction_absent_stock_opname_products > 0)
        {
            vh.soTextView.setText(R.string.yes);
            vh.soTextView.setTextColor(Color.rgb(0, 255, 0));
        }
        else
        {
            vh.soTextView.setText(R.string.no);
            vh.soTextView.setTextColor(Color.rgb(255, 0, 0));
        }

        // The pr cell follows transaction_absent_stock_opname_pricing_products, so for example a
        // count of 3 shows yes in green.
        if (
                absent.transaction_absent_stock_opname_pricing_products > 0)
        {
            vh.prTextView.setText(R.string.yes);
            vh.prTextView.setTextColor(Color.rgb(0, 255, 0));
        }
        else
        {
            vh.prTextView.setText(R.string.no);
            vh.prTextView.setTextColor(Color.rgb(255, 0, 0));
        }

        return view;
    }

    /**
     * Holds the row's text views so recycled rows skip findViewById; each inflated row gets one
     * instance, kept as the view's tag.
     */
    private static class ViewHolder {
        public AppCompatTextView dateTextView;
        public AppCompatTextView statusTextView;
        public AppCompatTextView outletTextView;
        public AppCompatTextView checkInTextView;
        public AppCompatTextView checkOutTextView;
        public AppCompatTextView peTextView;
        public AppCompatTextView fsTextView;
        public AppCompatTextView soTextView;
        public AppCompatTextView prTextView;
        public AppCompatTextView pexTextView;
        public AppCompatTextView opTextView;
    }
}
