/*
 * Runs the attendance home screen for a logged-in field user. It reads the user from Client, shows
 * a running server clock, and asks the server for attendance records over a YESTERDAY to TODAY
 * range and for today's work schedule. The attendance response sets the status text pushed to the
 * host activity through AttendanceStatusUpdated and decides which check-in, check-out, confirm and
 * report buttons are enabled. Check-in, check-out and non-attendance screens report back through
 * onActivityResult, which flips the same buttons and reloads the list. The shared fields absentId
 * and absentDate name the record that report buttons act on, and ReportDB and MessageDB counts are
 * drawn from them on resume and on selection.
 */
package com.syrirex.ramaindonesiashinta.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.ListArrayAdapter;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.ConfirmAttendActivity;
import com.syrirex.ramaindonesiashinta.ConfirmNonAttendActivity;
import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.DBHelper.MessageDB;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Helper.FileCache;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.syrirex.ramaindonesiashinta.LoginActivity;
import com.syrirex.ramaindonesiashinta.Model.AbsentList;
import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.syrirex.ramaindonesiashinta.Model.WorkSchedule;
import com.syrirex.ramaindonesiashinta.R;
import com.syrirex.ramaindonesiashinta.RamaShintaApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends Fragment {

    /**
     * Tag attached to all three Volley requests this fragment queues, so onDestroy can cancel
     * whichever are still pending with one call.
     */
    private final String NETWORK_TAG = "ActivityFragment";

    /**
     * Opened in onCreate only after the login check passes, so it stays null when the user is
     * missing; onDestroy null-checks it for that reason.
     */
    private ReportDB reportDB;
    /**
     * Opened after the login check as well, and used only for the unread message count.
     */
    private MessageDB messageDB;
    /**
     * Opened before the login check, so unlike the other two databases it exists even when
     * onCreate sends the user to login; onDestroy closes it.
     */
    private ConfigDB configDB;

    /**
     * Check-in and check-out both return under this code; onActivityResult tells them apart by
     * whether absentId was still 0.
     */
    private final int REQUEST_CODE_ATTEND = 1;
    /**
     * Used only by the non-attendance confirmation screen opened from the confirm dialog.
     */
    private final int REQUEST_CODE_NON_ATTEND = 2;

    /**
     * Key under which ReportDB counts reports and which report screens receive. onCreate builds it
     * as the numeric sum of user id, customer id and project id, then appends the level id, which
     * is a String: id 5, customer 2, project 3 and level "4" give 10 and then "104".
     */
    private String userIdentity;
    /**
     * Raw user details JSON from the fragment arguments, or from the "user_detail_json" FileCache
     * file when there are none; only its is_filter_product_by_category flag is read here.
     */
    private String userDetailJson;

    /**
     * The attendance record that photo evidence and product report screens attach to and that
     * report counts are looked up for; 0 means no record is current. Spinner selections and
     * activity results set it.
     */
    private long absentId;
    /**
     * Date of that record, parsed from the spinner row text or taken from a returned intent.
     */
    private String absentDate;
    /**
     * Id of today's attended record that still lacks a start or end time, as found by
     * loadAbsentList; reset to 0 for each new view.
     */
    private long workingAbsentId;

    /**
     * Choices for the confirm-attendance dialog, built from Constant.ABSENT_TYPE_LIST_ITEMS in
     * onCreateView; the dialog compares the chosen text with the attend string.
     */
    private ListArrayAdapter absentTypeListArrayAdapter;

    //Timer
    private Handler timerHandler;
    /**
     * Reposts itself every second through the handler until onDestroyView removes it.
     */
    private Runnable timerRunnable;
    AppCompatButton workScheduleButton;

    /**
     * Lists the attended records from the latest absent list load; picking one sets absentId and
     * absentDate.
     */
    AppCompatSpinner absentDateSpinner;
    AppCompatTextView timerTextView;

    //BUTTONS
    AppCompatButton messageButton;
    AppCompatButton sendMessageButton;
    AppCompatButton attendanceHistoriesButton;
    AppCompatButton confirmAttendanceButton;
    AppCompatButton checkInButton;
    AppCompatButton checkOutButton;
    AppCompatButton photoEvidenceButton;
    AppCompatButton stockOpnameProductsButton;
    AppCompatButton facingShareProductCategoryButton;
    AppCompatButton orderProductsButton;
    AppCompatButton productExchangesButton;
    AppCompatButton reviewUserButton;
    AppCompatButton uploadReportButton;

    //ATTENDANCE_STATUS_UPDATED
    private AttendanceStatusUpdated attendanceStatusUpdated;

    /**
     * Implemented by the host activity, which receives the main attendance status text through
     * sendStatus and an extra line, such as the sales achievement percentage, through
     * sendAdditionalStatus.
     */
    public interface AttendanceStatusUpdated {
        void sendStatus(String status);
        void sendAdditionalStatus(String additionalStatus);
    }


    /**
     * Captures the host as the status receiver. A host that does not implement the interface fails
     * here at attach time, with a message naming it, rather than later when the first status is
     * sent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            attendanceStatusUpdated = (AttendanceStatusUpdated) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement AttendanceStatusUpdated");
        }
    }

    @Override
    public void onDetach() {
        // Clears the reference so the detached activity is no longer reachable from this fragment.
        attendanceStatusUpdated = null;
        super.onDetach();
    }

    /**
     * When true, the stock opname, facing share and order buttons open a category group screen
     * first. It is set only when the user JSON has is_filter_product_by_category equal to 1.
     */
    private boolean isFilterProductByCategory;

    /**
     * Stores the user JSON in the fragment arguments, which Android restores when it recreates the
     * fragment, under the same key that onCreate reads.
     */
    public static ActivityFragment newInstance(String userDetailJson) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putString("user_detail_json", userDetailJson);
        fragment.setArguments(args);

        return fragment;
    }

    public ActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Loads user data and settings before any view exists. With no logged-in user it opens
     * LoginActivity, finishes the host and returns before userIdentity, reportDB and messageDB are
     * set. That is why onCreateView, onResume and onDestroy check for the user or for null first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Reload user data
        Client.reloadDataUser(getContext());

        //init config DB
        configDB = new ConfigDB(getContext());

        //get user detail json
        if (getArguments() != null) {
            userDetailJson = getArguments().getString("user_detail_json");
        } else {
            // Without arguments the JSON comes from the cache file of the same name. If that read
            // fails, the stack trace is printed and userDetailJson stays null.
            try {
                userDetailJson = FileCache.Read(getContext(), "user_detail_json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Parsing is skipped when neither source gave JSON, which leaves filtering at its default
        // of off.
        if (userDetailJson != null) {
            try {
                JSONObject userDetailJSONObject = new JSONObject(userDetailJson);
                // A missing key leaves the flag false, and any numeric value other than 1 also
                // sets it false.
                if (userDetailJSONObject.has("is_filter_product_by_category")) {
                    isFilterProductByCategory = userDetailJSONObject.getInt("is_filter_product_by_category") == 1;
                }
            } catch (JSONException e) {
                // Malformed JSON, or a value getInt cannot read as a number, turns filtering off.
                isFilterProductByCategory = false;
            }
        }

        //CHECK LOGIN DATA
        if (Client.getClient().getUser() == null) {
            // The login screen replaces this one. Returning here skips the database setup, and
            // onCreateView later stops on the same null-user check.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }

        //GET USER IDENTITY CODE
        userIdentity = Client.getClient().getUser().getId().intValue() + Client.getClient().getUser().getCustomerId().intValue() + Client.getClient().getUser().getProjectId().intValue() + Client.getClient().getUser().getLevelId();

        //INSTANTIATE REPORT DATABASE
        reportDB = new ReportDB(getContext());
        messageDB = new MessageDB(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_activity, container, false);

        // onCreate found no user and has already sent them to login: nothing is set up.
        if (Client.getClient().getUser() == null) {
            return view;
        }

        // Cleared for each new view, so an in-progress record is not reused until loadAbsentList
        // finds today's open check-in again.
        workingAbsentId = 0;


        //Timer
        absentDateSpinner = view.findViewById(R.id.absentDateSpinner);
        timerTextView = view.findViewById(R.id.timer_textView);

        workScheduleButton = view.findViewById(R.id.work_schedule_button);

        //BUTTONS
        messageButton = view.findViewById(R.id.messages_button);
        sendMessageButton = view.findViewById(R.id.send_message_button);
        attendanceHistoriesButton = view.findViewById(R.id.attendance_histories_button);
        confirmAttendanceButton = view.findViewById(R.id.confirm_attendance_button);
        checkInButton = view.findViewById(R.id.check_in_button);
        checkOutButton = view.findViewById(R.id.check_out_button);
        photoEvidenceButton = view.findViewById(R.id.photo_evidence_button);
        stockOpnameProductsButton = view.findViewById(R.id.stock_opname_products_button);
        facingShareProductCategoryButton = view.findViewById(R.id.facing_share_product_categories_button);
        orderProductsButton = view.findViewById(R.id.order_products_button);
        productExchangesButton = view.findViewById(R.id.product_exchanges_button);
        reviewUserButton = view.findViewById(R.id.review_user_button);
        uploadReportButton = view.findViewById(R.id.upload_report_button);

        // Check-in starts the confirm screen with no absent id, while check-out passes the current
        // absentId and absentDate; both come back under REQUEST_CODE_ATTEND.
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ConfirmAttendActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ATTEND);
            }
        });
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ConfirmAttendActivity.class);
                intent.putExtra("absent_id", absentId);
                intent.putExtra("absent_date", absentDate);
                startActivityForResult(intent, REQUEST_CODE_ATTEND);
            }
        });

        // Lets the user pick an attendance status. Choosing attend hands off to the check-in
        // button's own handler, so it goes through the same ConfirmAttendActivity path. Every
        // other choice opens ConfirmNonAttendActivity and returns under REQUEST_CODE_NON_ATTEND.
        confirmAttendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder absentTypeDialogBuilder = new AlertDialog.Builder(getContext());
                absentTypeDialogBuilder.setIcon(R.drawable.ic_action_check_in_white);
                absentTypeDialogBuilder.setTitle("Select Confirm Status Type");

                absentTypeDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

                // The adapter field is read when the dialog is built on tap, not when this
                // listener is created, so it is already assigned by the time the button can be
                // pressed.
                absentTypeDialogBuilder.setAdapter(absentTypeListArrayAdapter, new DialogInterface.OnClickListener() {
                    /*
                    * First, obtain selected text
                    * Second, depending on selected text perform action
                    * If selected text is "Attend"
                    * then start "check in" activity
                    * Otherwise start "non attend" activity
                    * */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListItem listItem = absentTypeListArrayAdapter.getItem(which);
                        if (listItem.getText().equals(getString(R.string.attend))) {
                            // Attend turns confirm off, makes check-in available and runs its
                            // click handler at once, which opens ConfirmAttendActivity without an
                            // absent id.
                            confirmAttendanceButton.setEnabled(false);
                            checkInButton.setEnabled(true);
                            checkInButton.performClick();
                        } else {
                            // The chosen text is passed as attendance_status; onActivityResult
                            // later reads an attendance_status extra from the result for the
                            // host's status line.
                            Intent intent = new Intent(getContext(), ConfirmNonAttendActivity.class);
                            intent.putExtra("attendance_status", listItem.getText());
                            startActivityForResult(intent, REQUEST_CODE_NON_ATTEND);
                        }
                    }
                });

                absentTypeDialogBuilder.show();
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTerminal.showMessageLists(getContext());
            }
        });
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTerminal.showSendMessage(getContext());
            }
        });
        attendanceHistoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentTerminal.showAbsentLists(getContext());
            }
        });
        // The last argument tells the photo screen whether the current record is today's open
        // check-in. It is true only when workingAbsentId is set and equals absentId, e.g. both 42,
        // and false when workingAbsentId is 0 or the two differ.
        photoEvidenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentTerminal.showPhotoEvidence(getContext(),userIdentity,absentId,absentDate, workingAbsentId != 0 && workingAbsentId == absentId);
            }
        });
        stockOpnameProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With category filtering on, the three product report buttons open the category
                // group screen with a mode number: 2 here, 1 for facing share and 3 for orders.
                // Otherwise each one opens its own screen directly with an empty category.
                if (isFilterProductByCategory) {
                    IntentTerminal.showProductCategoryGroup(getContext(), userIdentity, absentId, absentDate, 2);
                } else {
                    IntentTerminal.showStockOpnameProduct(getContext(), userIdentity, absentId, absentDate, "");
                }
            }
        });
        facingShareProductCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFilterProductByCategory) {
                    IntentTerminal.showProductCategoryGroup(getContext(), userIdentity, absentId, absentDate, 1);
                } else {
                    // The direct facing-share path also passes 1 as its last argument, matching
                    // the mode used on the category path.
                    IntentTerminal.showFacingShareProductCategory(getContext(), userIdentity, absentId, absentDate, "", 1);
                }
            }
        });
        orderProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFilterProductByCategory) {
                    IntentTerminal.showProductCategoryGroup(getContext(), userIdentity, absentId, absentDate, 3);
                } else {
                    IntentTerminal.showOrderProduct(getContext(), userIdentity, absentId, absentDate, "");
                }
            }
        });
        productExchangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentTerminal.showProductExchange(getContext(), userIdentity, absentId, absentDate);
            }
        });
        uploadReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentTerminal.showUploadReports(getContext(), userIdentity, absentId, absentDate);
            }
        });
        reviewUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentTerminal.showChooseReviewUserLevel(getContext(), userIdentity);
            }
        });
        workScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentTerminal.showWorkScheduleList(getContext());
            }
        });

        //LOAD ABSENT LIST FOR CHECK IN/OUT
        loadAbsentList();

        //ABSENT TYPE
        absentTypeListArrayAdapter = new ListArrayAdapter(getContext(), R.layout.list_row_menu_layout, R.id.label_text_view, ContextCompat.getColor(getContext(), R.color.colorPrimary), ContextCompat.getColor(getContext(), R.color.colorSelectedList), Constant.ABSENT_TYPE_LIST_ITEMS(getContext()), null);

        //STARTING TIMER DAEMON
        timerHandler = new Handler();
        // Shows server time rather than device time: the server timestamp recorded at login plus
        // the whole seconds that have passed on the device since then. If login recorded
        // 1,700,000,000 and 90,500 ms have passed locally, 90 seconds are added, because the int
        // cast drops the 500 ms, and that instant is formatted.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                timerTextView.setText(Utils.formatDateFromUnixTimeStamp(Client.getClient().getUser().getLoggedInTimeStamp() + (int) ((System.currentTimeMillis() - Client.getClient().getUser().getLoggedInLocalTimeStamp()) / 1000), "dd-MM-yyyy HH:mm:ss"));
                timerHandler.postDelayed(timerRunnable, 1000);
            }
        };
        // The first run happens at once, so the clock is filled in before the first one-second
        // delay.
        timerRunnable.run();


        //ROLE / LEVEL BASED BUTTON ACCESSIBILITY
        if (Client.getClient().getUser().getLevelId().equals(Constant.TEAM_LEADER_LEVEL_ID) || Client.getClient().getUser().getLevelId().equals(Constant.SUPERVISOR_LEVEL_ID)) {
            // Only team leaders and supervisors get review enabled here; other levels keep
            // whatever state the layout gives the button.
            reviewUserButton.setEnabled(true);
        }

        if (Client.getClient().getUser().getLevelId().equals(Constant.SUPERVISOR_LEVEL_ID)) {
            // Supervisors are also kept from attendance history and from confirming attendance.
            attendanceHistoriesButton.setEnabled(false);
            confirmAttendanceButton.setEnabled(false);
        }

        if (Client.getClient().getUser().getLevelId().equals(Constant.TEAM_LEADER_LEVEL_ID) || Client.getClient().getUser().getLevelId().equals(Constant.MERCHANDISER_LEVEL_ID) || Client.getClient().getUser().getLevelId().equals(Constant.FRONTLINER_LEVEL_ID)) {
            // Team leaders, merchandisers and frontliners get the inbox button, and supervisors
            // get the send button; any other level keeps the layout's visibility for both.
            sendMessageButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.VISIBLE);
        } else if (Client.getClient().getUser().getLevelId().equals(Constant.SUPERVISOR_LEVEL_ID)) {
            messageButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
        }

        // Runs for every new view, so the call plan dialog appears each time the view is created
        // and the server returns schedules.
        loadCurrentWorkSchedule();

        return view;
    }

    @Override
    public void onDestroyView() {
        // timerHandler is null when onCreateView returned early for a missing user, which is why
        // the removal below checks it first.
        super.onDestroyView();
        // The timer drew on this view; a new view starts its own.
        if (timerHandler != null) timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover onCreate returning before these databases were opened. Cancelling
        // by NETWORK_TAG stops any pending absent list, sales or schedule request, so its callback
        // does not run after the fragment is gone.
        if (configDB != null) configDB.close();
        if (reportDB != null) reportDB.close();
        if (messageDB != null) messageDB.close();
        ClientNetwork.getNetwork(getContext()).cancelPendingRequests(NETWORK_TAG);
    }

    /**
     * Only RESULT_OK results change anything; a cancelled screen leaves the buttons and the
     * current record as they were. Every OK result then ends in loadAbsentList, so the server's
     * view refreshes the status after these local button changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_NON_ATTEND) {
                // A missing absent_id reads as 0.
                long absentId = data.getLongExtra("absent_id", 0);
                String absentDate = data.getStringExtra("absent_date");

                // A positive id means the non-attendance status was saved, so the host shows it
                // and confirm is turned off.
                if (absentId > 0) {
                    String attendanceStatus = data.getStringExtra("attendance_status");
                    attendanceStatusUpdated.sendStatus(attendanceStatus);
                    confirmAttendanceButton.setEnabled(false);
                }

                // The fields take the returned values even when the id is 0; with absentId 0,
                // updateTotalReportsInformation then skips the per-record counts.
                this.absentId = absentId;
                this.absentDate = absentDate;
            } else if (requestCode == REQUEST_CODE_ATTEND) {
                long absentId = data.getLongExtra("absent_id", 0);
                String absentDate = data.getStringExtra("absent_date");
                String attendanceStatus = data.getStringExtra("attendance_status");

                // The status from the attend screen is shown even when no id came back.
                attendanceStatusUpdated.sendStatus(attendanceStatus);

                if (absentId > 0) {
                    // Whether absentId was still 0 decides the direction. 0 means this result is a
                    // check-in, so check-out and the report buttons open up. A nonzero id means a
                    // record was already current, so the result is treated as a check-out.
                    if (this.absentId == 0) {
                        confirmAttendanceButton.setEnabled(false);
                        checkInButton.setEnabled(false);
                        checkOutButton.setEnabled(true);
                        photoEvidenceButton.setEnabled(true);
                        stockOpnameProductsButton.setEnabled(true);
                        facingShareProductCategoryButton.setEnabled(true);
                        productExchangesButton.setEnabled(true);
                        orderProductsButton.setEnabled(true);
                    } else {
                        // After check-out, check-in reopens only for users allowed multiple
                        // check-ins. Confirm is then enabled only if check-in stayed disabled, so
                        // exactly one of the two ways to start a new record is offered.
                        if (Client.getClient().getUser().getIsMultipleCheckin() == 1) {
                            checkInButton.setEnabled(true);
                        }
                        if (checkInButton.isEnabled()) {
                            confirmAttendanceButton.setEnabled(false);
                        } else {
                            confirmAttendanceButton.setEnabled(true);
                        }
                        // Check-out and all five report buttons close until a spinner selection or
                        // another check-in enables them again.
                        checkOutButton.setEnabled(false);
                        photoEvidenceButton.setEnabled(false);
                        stockOpnameProductsButton.setEnabled(false);
                        facingShareProductCategoryButton.setEnabled(false);
                        productExchangesButton.setEnabled(false);
                        orderProductsButton.setEnabled(false);
                    }
                    // The returned record becomes the current one for reports only when its id is
                    // positive.
                    this.absentId = absentId;
                    this.absentDate = absentDate;
                }
            }
            loadAbsentList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is missing when onCreate redirected to login; the counts below would then touch
        // databases and views that were never set up.
        if (Client.getClient().getUser() == null) {
            return;
        }

        updateTotalReportsInformation();
    }

    /**
     * Puts the unread count for the logged-in user's id after the messages label, e.g. three
     * unread messages give the label text followed by " (3)".
     */
    public void updateTotalUnreadMessage() {
        int totalUnreadMessages = messageDB.numberOfUnreadMessages(Client.getClient().getUser().getId());
        messageButton.setText(getString(R.string.messages) + " (" + totalUnreadMessages + ")");
    }

    /**
     * Writes counts onto button labels. The five per-record report types are counted only while a
     * record is current, keyed by userIdentity, absentId and absentDate; otherwise those labels
     * keep their previous text. Message, review and upload counts are refreshed on every call.
     */
    private void updateTotalReportsInformation() {
        if (absentId > 0) {
            int totalPhotoEvidenceReport = reportDB.numberReports(userIdentity, absentId, absentDate, "PHOTO_EVIDENCE");
            photoEvidenceButton.setText(getString(R.string.photo_evidence) + " (" + totalPhotoEvidenceReport + ")");

            int totalStockOpnameProductReport = reportDB.numberReports(userIdentity, absentId, absentDate, "STOCK_OPNAME_PRODUCT");
            stockOpnameProductsButton.setText(getString(R.string.stock_opname_products) + " (" + totalStockOpnameProductReport + ")");

            int totalFFacingShareProductCategory = reportDB.numberReports(userIdentity, absentId, absentDate, "FACING_SHARE_PRODUCT_CATEGORY");
            facingShareProductCategoryButton.setText(getString(R.string.facing_share_product_categories) + " (" + totalFFacingShareProductCategory + ")");

            int totalOrderProductReport = reportDB.numberReports(userIdentity, absentId, absentDate, "ORDER_PRODUCT");
            orderProductsButton.setText(getString(R.string.order_products) + " (" + totalOrderProductReport + ")");

            int totalProductExchangeReport = reportDB.numberReports(userIdentity, absentId, absentDate, "PRODUCT_EXCHANGE");
            productExchangesButton.setText(getString(R.string.product_exchanges) + " (" + totalProductExchangeReport + ")");
        }

        updateTotalUnreadMessage();

        // Review reports are counted for the login day, which is the server timestamp at login
        // formatted as yyyy-MM-dd, not the running clock.
        String reportDate = Utils.formatDateFromUnixTimeStamp(Client.getClient().getUser().getLoggedInTimeStamp(), "yyyy-MM-dd");
        int totalReviewUserReports = reportDB.numberReports(userIdentity, reportDate, "REVIEW_PRODUCT");
        reviewUserButton.setText(getString(R.string.review_user) + " (" + totalReviewUserReports + ")");

        // The upload count covers every report stored under userIdentity, whatever its record or
        // date.
        int totalUploadReports = reportDB.numberReports(userIdentity);
        uploadReportButton.setText(getString(R.string.upload_reports) + " (" + totalUploadReports + ")");

    }

    /**
     * Fetches attendance records with the user's token, customer, project and level, a YESTERDAY
     * to TODAY range and the fixed arguments 1, null and 50. It turns the response into spinner
     * rows, button states and the host's status text. It runs once for each new view and once for
     * each OK activity result, and each run replaces the spinner adapter and listener.
     */
    private void loadAbsentList() {
        StringRequest absentListRequest = RequestTerminal.getAbsentLists(getContext(), Client.getClient().getUser().getToken(), 1, Client.getClient().getUser().getCustomerId().intValue(), Client.getClient().getUser().getProjectId().intValue(), Client.getClient().getUser().getLevelId(), "YESTERDAY", "TODAY", null, 50, new Response.Listener<String>() {
            @Override
            public void onResponse(String absentListResponse) {
                try {
                    JSONObject responseJson = new JSONObject(absentListResponse);
                    if (!responseJson.isNull("data")) {
                        JSONArray absentListResultJson = responseJson.getJSONArray("data");
                        if (absentListResultJson.length() > 0) {
                            //SET UP DATA ABSENT LIST
                            final List<AbsentList> absentLists = new Gson().fromJson(absentListResultJson.toString(), new TypeToken<List<AbsentList>>() {
                            }.getType());

                            // Only the first record is checked against today's date below; the
                            // rest only feed the spinner.
                            final AbsentList todayAbsent = absentLists.get(0);

                            //Spinner items for attended absents
                            List<ListItem> items = new ArrayList<>();
                            // Each row packs outlet name and code, record id and date into one
                            // text, separated by " / ", and the selection handler splits that text
                            // back apart. The row id is the record id.
                            for (AbsentList absentList : absentLists) {
                                if (absentList.absent_status_id.equals("A")) {
                                    items.add(new ListItem()
                                            .setId(absentList.id)
                                            .setText(absentList.outlet_name + " (" + absentList.outlet_code + ") / " + absentList.id + " / " + absentList.absent_date)
                                            .setIconResourceId(R.drawable.ic_action_check_done_white)
                                    );
                                }
                            }

                            // Both color arguments are colorPrimary here, whereas the confirm
                            // dialog adapter passes a separate selected color.
                            ListArrayAdapter absentDateAdapter = new ListArrayAdapter(
                                    getActivity(),
                                    R.layout.list_row_menu_layout,
                                    R.id.label_text_view,
                                    ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                                    ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                                    items,
                                    null);
                            absentDateSpinner.setAdapter(absentDateAdapter);
                            // A Spinner also calls this for its initial selection once a non-empty
                            // adapter is set, so the first row becomes the current record without
                            // a tap.
                            absentDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    ListItem item = (ListItem) absentDateSpinner.getItemAtPosition(position);
                                    // The record id comes straight from the item, while the date
                                    // has to be parsed out of its display text.
                                    absentId = item.getId();
                                    // For the text "Shop A/B (X1) / 42 / D", the split yields
                                    // "Shop A", "B (X1) ", " 42 " and " D", and trimming the last
                                    // part gives "D".
                                    String[] splitText = item.getText().split("/");
                                    // the date is the last part, outlet names may contain "/"
                                    absentDate = splitText[splitText.length - 1].trim();

                                    //REPORT BUTTON
                                    photoEvidenceButton.setEnabled(true);
                                    stockOpnameProductsButton.setEnabled(true);
                                    facingShareProductCategoryButton.setEnabled(true);
                                    productExchangesButton.setEnabled(true);
                                    orderProductsButton.setEnabled(true);

                                    // Counts are refreshed for the newly selected record straight
                                    // away, rather than waiting for the next onResume.
                                    updateTotalReportsInformation();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    //REPORT BUTTON
                                    photoEvidenceButton.setEnabled(false);
                                    // With nothing selected the report buttons close, but absentId
                                    // and absentDate keep their last values.
                                    stockOpnameProductsButton.setEnabled(false);
                                    facingShareProductCategoryButton.setEnabled(false);
                                    productExchangesButton.setEnabled(false);
                                    orderProductsButton.setEnabled(false);
                                }
                            });

                            StringRequest getTotalAchievementRequest;

                            // Today's date comes from the same server-adjusted clock as the timer,
                            // formatted yyyy-MM-dd, and must equal the first record's absent_date
                            // exactly. Otherwise the status falls to not confirmed.
                            if (todayAbsent.absent_date.equals(Utils.formatDateFromUnixTimeStamp(Client.getClient().getUser().getLoggedInTimeStamp() + (int) ((System.currentTimeMillis() - Client.getClient().getUser().getLoggedInLocalTimeStamp()) / 1000), "yyyy-MM-dd"))) {
                                if (todayAbsent.absent_status_id.equals("A")) {
                                    confirmAttendanceButton.setEnabled(false);
                                    // A missing or empty start or end time means the user checked
                                    // in but not out: the status shows working, check-out opens
                                    // and the record becomes workingAbsentId. With both times
                                    // present, check-in reopens only for users allowed multiple
                                    // check-ins.
                                    if (todayAbsent.absent_time_from == null || todayAbsent.absent_time_from.isEmpty() || todayAbsent.absent_time_to == null || todayAbsent.absent_time_to.isEmpty()) {
                                        attendanceStatusUpdated.sendStatus(getString(R.string.working));
                                        checkOutButton.setEnabled(true);
                                        //WorkingAbsentId
                                        workingAbsentId = todayAbsent.id;
                                    } else {
                                        attendanceStatusUpdated.sendStatus(Constant.ATTENDANCE_STATUS_TEXT(getContext(), "A"));
                                        if (Client.getClient().getUser().getIsMultipleCheckin() == 1) {
                                            checkInButton.setEnabled(true);
                                        }
                                    }

                                    //Daily Achievement
                                    getTotalAchievementRequest = RequestTerminal.getWithToken(
                                            Client.getClient().getUser().getToken(),
                                            Uri.parse(Constant.GET_ENDPOINT(getContext()) + "/rest_userfunction/get_sales_target").buildUpon()
                                                    .appendQueryParameter("customer_id", String.valueOf(todayAbsent.customer_id))
                                                    .appendQueryParameter("project_id", String.valueOf(todayAbsent.project_id))
                                                    .appendQueryParameter("outlet_id", String.valueOf(todayAbsent.outlet_id))
                                                    .appendQueryParameter("absent_date", todayAbsent.absent_date)
                                                    .build().toString(),
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject responseResult = new JSONObject(response);
                                                        // Any other status_code, like a JSON error below,
                                                        // leaves the additional status unchanged and shows
                                                        // no message.
                                                        if (responseResult.getInt("status_code") == 200) {
                                                            double actualSales = responseResult.getDouble("actual");
                                                            // A negative actual stops here, before the target is
                                                            // even read.
                                                            if (actualSales < 0) {
                                                                return;
                                                            }
                                                            double targetSales = responseResult.getDouble("target");
                                                            // Zero actual sales, or no target, gives 0% without
                                                            // dividing.
                                                            // Otherwise actual / target * 100, e.g. 750 of 1000
                                                            // shows "Sales Achievement: 75.00%". "%%" prints a
                                                            // literal percent sign.
                                                            double dailyAchievementPercentage = actualSales > 0 && targetSales > 0 ? (actualSales / targetSales) * 100 : 0;
                                                            attendanceStatusUpdated.sendAdditionalStatus(String.format("Sales Achievement: %.2f%%", dailyAchievementPercentage));
                                                        }
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Toast.makeText(getContext(), R.string.internal_error, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                    );

                                    // Caching is off, so each load asks the server afresh instead
                                    // of reusing a stored response.
                                    getTotalAchievementRequest.setShouldCache(false);
                                    // The tag lets onDestroy cancel this request along with the
                                    // others.
                                    ClientNetwork.getNetwork(getContext()).addToRequestQueue(getTotalAchievementRequest, NETWORK_TAG);
                                } else if (todayAbsent.absent_status_id.equals("B")) {
                                    attendanceStatusUpdated.sendStatus(Constant.ATTENDANCE_STATUS_TEXT(getContext(), "B"));
                                    confirmAttendanceButton.setEnabled(false);
                                } else if (todayAbsent.absent_status_id.equals("S")) {
                                    attendanceStatusUpdated.sendStatus(Constant.ATTENDANCE_STATUS_TEXT(getContext(), "S"));
                                    confirmAttendanceButton.setEnabled(false);
                                } else if (todayAbsent.absent_status_id.equals("L")) {
                                    attendanceStatusUpdated.sendStatus(Constant.ATTENDANCE_STATUS_TEXT(getContext(), "L"));
                                    confirmAttendanceButton.setEnabled(false);
                                } else if (todayAbsent.absent_status_id.equals("H")) {
                                    attendanceStatusUpdated.sendStatus(Constant.ATTENDANCE_STATUS_TEXT(getContext(), "H"));
                                    confirmAttendanceButton.setEnabled(false);
                                } else if (todayAbsent.absent_status_id.equals("O")) {
                                    attendanceStatusUpdated.sendStatus(Constant.ATTENDANCE_STATUS_TEXT(getContext(), "O"));
                                    confirmAttendanceButton.setEnabled(false);
                                } else{
                                    // An unrecognized code shows not confirmed and leaves confirm
                                    // in its current state.
                                    attendanceStatusUpdated.sendStatus(getString(R.string.not_confirmed));
                                }
                            } else {
                                // A first record from another day means today has no status yet.
                                attendanceStatusUpdated.sendStatus(getString(R.string.not_confirmed));
                            }
                        } else {
                            // An empty data array is also treated as not confirmed.
                            attendanceStatusUpdated.sendStatus(getString(R.string.not_confirmed));
                        }
                    } else {
                        // A null data field is treated as a server error: status unknown, a toast,
                        // and confirm closed.
                        attendanceStatusUpdated.sendStatus(getString(R.string.unknown));
                        Toast.makeText(getContext(), R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        confirmAttendanceButton.setEnabled(false);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON gets the same treatment as a null data field.
                    attendanceStatusUpdated.sendStatus(getString(R.string.unknown));
                    Toast.makeText(getContext(), R.string.internal_server_error, Toast.LENGTH_LONG).show();
                    confirmAttendanceButton.setEnabled(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures show unknown but, unlike the server-error paths, leave confirm
                // untouched.
                attendanceStatusUpdated.sendStatus(getString(R.string.unknown));
                Toast.makeText(getContext(), R.string.internal_error, Toast.LENGTH_LONG).show();
            }
        });

        // Not cached, so the status always reflects the server's current records.
        absentListRequest.setShouldCache(false);
        ClientNetwork.getNetwork(getContext()).addToRequestQueue(absentListRequest, NETWORK_TAG);
    }

    /**
     * Fetches today's work schedule for the user's customer and level. When entries come back, it
     * shows them in a call plan dialog whose rows open navigation to the outlet. The parsed list
     * is also stored on the application instance, and the row click reads it back from there.
     */
    private void loadCurrentWorkSchedule() {
        StringRequest scheduleHistoriesRequest = RequestTerminal.getWithToken(
                Client.getClient().getUser().getToken(),
                Uri.parse(Constant.GET_ENDPOINT(getContext()) + "/rest_user/get_work_schedule").buildUpon()
                        .appendQueryParameter("customer_id", String.valueOf(Client.getClient().getUser().getCustomerId()))
                        .appendQueryParameter("level_id", String.valueOf(Client.getClient().getUser().getLevelId()))
                        .appendQueryParameter("is_format2", "1")
                        .appendQueryParameter("period_day", "TODAY")
                        .build().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            if (!responseJson.isNull("data")) {
                                JSONArray resultJson = responseJson.getJSONArray("data");
                                if (resultJson.length() > 0) {
                                    Gson gson = new Gson();
                                    final List<WorkSchedule> workSchedules = gson.fromJson(resultJson.toString(), new TypeToken<List<WorkSchedule>>() {}.getType());
                                    // Rows are added below in this list's order, so a dialog
                                    // position matches the same index in the stored list.
                                    RamaShintaApplication.getInstance().setWorkSchedules(workSchedules);
                                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_layout);
                                    for (int i = 0; i < workSchedules.size(); i++) {
                                        // Each row has three lines: outlet name with code, date
                                        // with time label, and check-in time.
                                        arrayAdapter.add(String.format("%s (%s)\n %s (%s)\n Check In Time: %s"
                                                , workSchedules.get(i).outlet_name
                                                , workSchedules.get(i).outlet_code
                                                , workSchedules.get(i).date
                                                , workSchedules.get(i).time_label
                                                , workSchedules.get(i).time
                                        ));
                                    }

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                                    alertDialogBuilder.setTitle("Call Plan Notification");
                                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
                                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                     });

                                    // No adapter listener is given, so the dialog sets up no list
                                    // click handling of its own.
                                    alertDialogBuilder.setAdapter(arrayAdapter, null);

                                    // create() builds the list view, so it must come before
                                    // getListView(). The listener set here is the only one on the
                                    // list and does not dismiss the dialog.
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            final List<WorkSchedule> workSchedules = RamaShintaApplication.getInstance().getWorkSchedules();
                                            // Needs non-empty coordinates, which go straight into
                                            // a navigation URI with driving mode; the intent is
                                            // then pinned to the Google Maps package.
                                            if (workSchedules.get(position).outlet_location_coordinates != null && !workSchedules.get(position).outlet_location_coordinates.isEmpty()) {
                                                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + workSchedules.get(position).outlet_location_coordinates + "&mode=d&zoom=10");
                                                Intent gmmIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                gmmIntent.setPackage("com.google.android.apps.maps");
                                                // resolveActivity returns null when no installed app
                                                // handles the pinned intent, and that is when the
                                                // install toast appears.
                                                if (gmmIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                                    startActivity(gmmIntent);
                                                } else {
                                                    Toast.makeText(getContext(), "Please install Google Maps.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "No Location info available.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON problem shows a server error toast, while a null or empty
                            // data array shows nothing at all.
                            Toast.makeText(getContext(), R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With a server response, its body is shown as-is in a warning dialog, and
                        // a response without a body shows nothing. Without a response, the error
                        // type picks the toast.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                final String errorMessageBody;
                                String statusCode = String.valueOf(error.networkResponse.statusCode);
                                try {
                                    // UTF-8 is supported on every Java platform; the catch exists
                                    // only because this String constructor declares the checked
                                    // exception.
                                    errorMessageBody = new String(error.networkResponse.data, "UTF-8");
                                    DialogTerminal.simpleShow(getContext(),
                                            getString(R.string.warning),
                                            errorMessageBody,
                                            getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getContext(), "Connection timeout!", Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), R.string.internal_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );
        // Schedule data is likewise fetched uncached and tagged so onDestroy can cancel it.
        scheduleHistoriesRequest.setShouldCache(false);
        ClientNetwork.getNetwork(getContext()).addToRequestQueue(scheduleHistoriesRequest, NETWORK_TAG);
    }
}
