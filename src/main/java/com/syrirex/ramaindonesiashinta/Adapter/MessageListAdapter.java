/*
 * Binds Message objects to rows that show the subject, creation text, sender and a read-state
 * icon. getView inflates layoutId only for rows with nothing to reuse and caches the four child
 * views in a ViewHolder tag. It then rewrites every field for the current message. Unread messages
 * get a bold subject and a different icon. getItemId reports each message's own id instead of its
 * position.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.Message;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<Message> {
    private Context context;
    private int layoutId;

    public MessageListAdapter(Context context, int layoutId, List<Message> objects) {
        super(context, layoutId, objects);

        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Converts the boxed message id with intValue and widens it to long, so rows are identified by
     * message rather than by position.
     */
    @Override
    public long getItemId(int position) {
        Message message = getItem(position);
        return message.id.intValue();
    }

    /**
     * Delegates unchanged to ArrayAdapter, so the count is the number of messages currently held.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.readStatusImageView = convertView.findViewById(R.id.read_status_ImageView);
            holder.subjectTextView = convertView.findViewById(R.id.subject_textView);
            holder.createdTextView = convertView.findViewById(R.id.created_textView);
            holder.userTextView = convertView.findViewById(R.id.user_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.subjectTextView.setText(message.subject);

        holder.createdTextView.setText(message.created);

        // Joins the full name and the username, so full name A and username b give "A (b)".
        holder.userTextView.setText(message.fromUserFullname + " (" + message.fromUserUsername + ")");

        // The typeface and the icon are both set in each branch, because a recycled row may still
        // show the previous message's read state.
        if (message.isRead) {
            holder.subjectTextView.setTypeface(Typeface.DEFAULT);
            holder.readStatusImageView.setImageResource(R.drawable.ic_action_email_opened_white);
        } else {
            holder.subjectTextView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.readStatusImageView.setImageResource(R.drawable.ic_action_message_white);
        }

        return convertView;
    }

    private static class ViewHolder {
        public AppCompatImageView readStatusImageView;
        public AppCompatTextView subjectTextView;
        public AppCompatTextView createdTextView;
        public AppCompatTextView userTextView;
    }

}
