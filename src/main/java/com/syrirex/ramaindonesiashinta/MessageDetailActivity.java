/*
 * Shows one locally stored message, picked by the message_id extra, and finishes at once when the
 * extra is missing or not positive. It fills the subject, the sender, the creation time and the
 * body, and shows an attachment button only when the message has a URL. Opening an unread message
 * marks it read in MessageDB and broadcasts REFRESH_MESSAGE_INTENT so the menu screen updates its
 * unread count. The menu can delete the message after confirmation.
 */
package com.syrirex.ramaindonesiashinta;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.DBHelper.MessageDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Model.Message;

public class MessageDetailActivity extends BaseActivity {

    /**
     * Read once from the intent; 0 means no message was given.
     */
    private int messageId;
    /**
     * Opened in onCreate and closed in onDestroy; it serves both the read and the delete.
     */
    private MessageDB messageDB;
    AppCompatTextView subjectTextView;
    AppCompatTextView userTextView;
    AppCompatTextView createdTextView;
    AppCompatTextView messageTextView;
    AppCompatButton showAttachmentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setTitle(getString(R.string.read_message));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messageDB = new MessageDB(this);

        // A missing extra defaults to 0, which falls into the finish() branch below.
        messageId = getIntent().getIntExtra("message_id",0);
        if (messageId > 0){
            final Message message = messageDB.getMessage(messageId);

            subjectTextView = findViewById(R.id.subject_TextView);
            userTextView = findViewById(R.id.user_TextView);
            createdTextView = findViewById(R.id.created_TextView);
            messageTextView = findViewById(R.id.message_TextView);
            showAttachmentButton = findViewById(R.id.show_attachment_button);

            subjectTextView.setText(message.subject);
            userTextView.setText(message.fromUserFullname + " (" + message.fromUserUsername + ")");
            createdTextView.setText(message.created);
            // Turns each two-character backslash-n sequence in the stored text into a real line
            // break, so "Hi\nThere" stored with a literal backslash shows as two lines.
            messageTextView.setText(message.message.replace("\\n","\n"));

            // The listener is attached even when the button is hidden; a GONE button cannot be
            // tapped, so an empty URL is never opened.
            if (message.url.isEmpty()){
                showAttachmentButton.setVisibility(View.GONE);
            }

            showAttachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentTerminal.showBrowser(MessageDetailActivity.this, message.url);
                }
            });

            // The read flag is written and broadcast only once; later visits find isRead true and
            // send nothing.
            if (!message.isRead){
                messageDB.setAsRead(messageId);
                sendBroadcast(new Intent("REFRESH_MESSAGE_INTENT"));
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the database opened in onCreate.
        if (messageDB != null){
            messageDB.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_remove:
                DialogTerminal.simpleShow(
                        MessageDetailActivity.this,
                        getString(R.string.confirmation),
                        getString(R.string.confirm_remove_message),
                        getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Repeats the id check before deleting the stored row, then closes
                                // the screen either way; MessageListActivity notices the missing
                                // row on resume.
                                if (messageId > 0){
                                    messageDB.deleteMessage(messageId);
                                }

                                finish();
                            }
                        }
                );
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
