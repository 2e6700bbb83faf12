/*
 * Lists the current user's messages from the local MessageDB, 15 at a time, in an endless list
 * that asks for the next page when needed. Two counters guard paging: page is the next page to
 * read and _page is the page last requested, and equal values mean no more data. Tapping a row
 * opens the detail screen and at once styles the row as read. On return, the row is removed if its
 * message was deleted meanwhile, and Refresh clears the list and starts again at page 1.
 */
package com.syrirex.ramaindonesiashinta;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Adapter.MessageListAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.MessageListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.DBHelper.MessageDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    MessageListView listView ;

    private MessageListAdapter messageListAdapter;

    /**
     * Page size; page n reads rows from offset (n - 1) * 15, so page 3 starts at offset 30.
     */
    private int PAGE_LIMIT = 15;
    private int page;
    /**
     * Last page requested; it starts at 0, so the first call with page 1 always queries.
     */
    private int _page;

    private MessageDB messageDB;

    /**
     * Remembered so onResume can check whether the opened message still exists.
     */
    private Message selectedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        setTitle(R.string.messages);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Client.reloadDataUser(MessageListActivity.this);

        messageDB = new MessageDB(this);

        listView = findViewById(R.id.listView);

        messageListAdapter = new MessageListAdapter(MessageListActivity.this, R.layout.list_row_message_layout, new ArrayList<Message>());

        listView.setLoadingView(R.layout.list_row_loading);

        listView.setNoDataView(R.layout.list_row_no_data);

        listView.setAdapter(messageListAdapter);

        listView.setListener(new BaseListView.EndlessListener() {

            @Override
            public void loadData() {
                loadDataMessageList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Styles the tapped row as read right away instead of reloading the list; the
                // database is marked read by the detail screen.
                selectedMessage = messageListAdapter.getItem(position);
                IntentTerminal.showMessageDetail(MessageListActivity.this, selectedMessage.id);

                AppCompatTextView subjectTextView = view.findViewById(R.id.subject_textView);
                AppCompatImageView readStatusImageView = view.findViewById(R.id.read_status_ImageView);

                subjectTextView.setTypeface(Typeface.DEFAULT);
                readStatusImageView.setImageResource(R.drawable.ic_action_email_opened_white);
            }
        });

        // Shows the no-data view until the first load adds rows.
        listView.viewAsNoData();

        page = 1;
        loadDataMessageList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (messageDB != null){
            messageDB.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getMessage returning null means the detail screen deleted the message, so its row is
        // dropped without a reload.
        if (selectedMessage != null){
            Message retrySelectedMessage = messageDB.getMessage(selectedMessage.id);
            if (retrySelectedMessage == null){
                messageListAdapter.remove(selectedMessage);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.standard_list_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_refresh:
                listView.removeAllLists();

                // Resetting both counters reopens paging from offset 0 on a list that is now
                // empty.
                _page = 0;
                page = 1;

                loadDataMessageList();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadDataMessageList(){
        // Equal counters mean the last query came back empty, so no further query is made. For
        // example, 20 messages give page 1 (15 rows, page becomes 2) and page 2 (5 rows, page
        // becomes 3); page 3 returns none and page stays 3, so the next call stops here.
        if (_page == page){
            listView.setAsFinished();

        }else{
            _page = page;
            listView.setAsLoading();

            // Rows are limited to the logged-in user's id, with offset (page - 1) * PAGE_LIMIT.
            List<Message> messageList = messageDB.getMessages(Client.getClient().getUser().getId(), PAGE_LIMIT,(page - 1) * PAGE_LIMIT);

            if (messageList.size() > 0){
                listView.addAll(messageList);
                // page moves forward only when rows arrived, so an empty result leaves the
                // counters equal and ends paging.
                page++;
            }

            listView.setAsFinished();
        }
    }
}
