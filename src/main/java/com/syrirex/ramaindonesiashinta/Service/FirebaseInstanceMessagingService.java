/*
 * Receives Firebase Cloud Messaging callbacks and turns them into stored messages and tray
 * notifications. A refreshed device token is saved in ConfigDB and, when a login token is already
 * saved there, posted to the backend. An incoming push that has a data payload is written to
 * MessageDB, announced with the REFRESH_MESSAGE_INTENT broadcast, and shown as a notification
 * whose tap opens MainActivity with the stored message_id. onCreate must run first, since both
 * callbacks use the database helpers it creates. A second routine takes a JSON message and filters
 * it by customer, project, supervisor, team-leader and direct recipient lists before storing and
 * notifying.
 */
package com.syrirex.ramaindonesiashinta.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.DBHelper.MessageDB;
import com.syrirex.ramaindonesiashinta.MainActivity;
import com.syrirex.ramaindonesiashinta.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseInstanceMessagingService extends FirebaseMessagingService {
    /**
     * Action of the broadcast sent after each stored message, so any registered receiver can
     * reload its message list.
     */
    public final static String REFRESH_MESSAGE_INTENT = "REFRESH_MESSAGE_INTENT";
    /**
     * Fixed ID used by sendNotification, so a new push replaces the previous tray entry instead of
     * adding another.
     */
    public final static int NOTIFICATION_ID = 2854;

    /**
     * Used by showNotification; sendNotification looks up its own manager instead.
     */
    private NotificationManager notificationManager;
    private MessageDB messageDB;

    /**
     * Holds the session values read here: user_id, the login "token", customer_id, project_id,
     * level_id and the supervisor and team-leader ID lists.
     */
    private ConfigDB configDB;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        configDB = new ConfigDB(this);
        messageDB = new MessageDB(this);
    }

    @Override
    public void onNewToken(String token) {
        // The new token is stored even when nobody is logged in, so it is kept on the device
        // either way.
        configDB.insertConfiguration("android_fcm_token", token);

        // A saved login token means a user session exists; only then is the FCM token sent to the
        // server, authenticated with that login token.
        String savedToken = configDB.getStringConfiguration("token");
        if (savedToken != null) {
            Map<String, String> params = new ArrayMap<String, String>();
            params.put("token", token);

            // Both listeners are empty, so the server's reply and any request error are not acted
            // on; the token stays in ConfigDB regardless.
            Response.Listener<String> successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };

            StringRequest req = RequestTerminal.postDataWithToken(savedToken, Constant.GET_ENDPOINT(this) + "/rest_user/post_android_fcm_token", params, successListener, errorListener);
            ClientNetwork.getNetwork(this).addToRequestQueue(req, "FCM_SERVICES");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            // Messages without a data payload are ignored here. A data-only push carries its
            // title and body in the data, as a tray tap hands them to MainActivity.
            RemoteMessage.Notification notification = message.getNotification();
            // When the push has a notification block, its title and body take precedence over the
            // data's "title" and "body" entries.
            sendNotification(notification != null ? notification.getTitle() : message.getData().get("title"),
                    notification != null ? notification.getBody() : message.getData().get("body"), message.getData());
        }
    }

    private void sendNotification(String title, String body, Map<String, String> data) {
        int myId = configDB.getIntConfiguration("user_id");
        // from_user_id must be present and numeric, because Integer.valueOf throws on null or
        // non-numeric text before anything is stored.
        Integer fromUserId = Integer.valueOf(data.get("from_user_id"));
        String fromUsername = data.get("from_user_username");
        String fromFullname = data.get("from_user_fullname");
        String url = data.get("url");
        String sendDate = data.get("created");

        // insertMessage returns a long row ID, which is narrowed to int for the intent extra, so
        // it has to fit in the int range.
        long messageId = messageDB.insertMessage(fromUserId, fromUsername, fromFullname, myId, title, body, url, sendDate, false);
        // Broadcast right after the insert, so an open message screen can reload while the
        // notification is still being built.
        sendBroadcast(new Intent(REFRESH_MESSAGE_INTENT));
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("message_id", (int) messageId);

        // If MainActivity is already in the task, the activities above it are closed and the
        // existing instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Extras do not count when Android matches PendingIntents, so all calls with request code
        // 280501 share one. FLAG_UPDATE_CURRENT writes the newest message_id into it. From S on,
        // an explicit mutability flag is required as well.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 280501, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(this, 280501, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel ID comes from a string resource, so the builder and the channel created
        // below use the same ID.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setSmallIcon(R.drawable.ic_app_notification)
                        .setContentTitle(title)
                        .setSubText("From " + fromFullname + " (" + fromUsername + ")")
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Shinta Presensi App",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Delivers a JSON message only if it concerns this user. The customer/project match comes
     * first, then the supervisor or team-leader list checks can narrow it, and direct addressing
     * through to_user_ids can still admit it. On a match, the message is stored and shown under
     * the caller's notificationId.
     */
    private void showNotification(Integer notificationId, JSONObject message) {
        int myId = configDB.getIntConfiguration("user_id");
        int customerId = configDB.getIntConfiguration("customer_id");
        int projectId = configDB.getIntConfiguration("project_id");
        String myLevelId = configDB.getStringConfiguration("level_id");
        String mySupervisorIds = configDB.getStringConfiguration("supervisor_user_ids");
        String myTeamleaderIds = configDB.getStringConfiguration("teamleader_user_ids");

        // Without a configured user (myId of 0 or less), nothing is checked, stored or shown.
        if (myId > 0) {
            try {
                String to_user_ids; int on_customer_id;
                /*
                 * Check if on_customer_id is exist
                 */
                if (message.has("on_customer_id") == true && message.isNull("on_customer_id") == false) {
                    on_customer_id = message.getInt("on_customer_id");
                } else {
                    on_customer_id = 0;
                }

                /*
                 * Check if on_project_id is exist
                 */
                int on_project_id;
                if (message.has("on_project_id") == true && message.isNull("on_project_id") == false) {
                    on_project_id = message.getInt("on_project_id");
                } else {
                    on_project_id = 0;
                }

                /*
                 * Procedure to check customer_id and project_id existing
                 */
                boolean _myConfigOnMessageExist = false;
                // Example: on_customer_id 5, on_project_id 0, local customerId 5 gives a match
                // through the else branch. With both IDs at 0, there is no match here and only
                // to_user_ids can admit the message.
                if (on_customer_id > 0 && on_project_id > 0) {
                    if (on_customer_id == customerId &&
                            on_project_id == projectId) {
                        _myConfigOnMessageExist = true;
                    }
                } else if (on_customer_id > 0) {
                    if (on_customer_id == customerId) {
                        _myConfigOnMessageExist = true;
                    }
                }

                /*
                 * Procedure to related user to message based on supervisor and teamleader children
                 * Check on_supervisor_user_ids and on_teamleader_user_ids
                 */
                if (_myConfigOnMessageExist == true) {
                    // With no local level_id, the hierarchy checks are skipped and the
                    // customer/project result stands.
                    if (myLevelId != null) {
                        if (message.has("on_supervisor_user_ids") == true && message.isNull("on_supervisor_user_ids") == false) {
                            if (mySupervisorIds != null) {
                                // Only team leaders can pass a supervisor-targeted message; any
                                // other level is rejected here, although to_user_ids may still
                                // admit it. Example: local "3,7" and message "9,7" share "7", so
                                // it matches. The split does not trim, so "3, 7" yields " 7",
                                // which does not equal "7".
                                if (myLevelId.equals(Constant.TEAM_LEADER_LEVEL_ID)) {
                                    to_user_ids = message.getString("on_supervisor_user_ids");
                                    String[] myLocalSupervisorIds = mySupervisorIds.split(",");
                                    String[] recipientIds = to_user_ids.split(",");
                                    List<String> list = Arrays.asList(myLocalSupervisorIds);
                                    _myConfigOnMessageExist = false;
                                    for (int i = 0; i < recipientIds.length; i++) {
                                        if (list.contains(recipientIds[i])) {
                                            _myConfigOnMessageExist = true;
                                            break;
                                        }
                                    }
                                } else
                                    _myConfigOnMessageExist = false;
                            } else
                                _myConfigOnMessageExist = false;
                        }
                        // This check runs after the supervisor one and sets the flag afresh, so
                        // when both keys are present, this block's result replaces the earlier
                        // one.
                        if (message.has("on_teamleader_user_ids") == true && message.isNull("on_teamleader_user_ids") == false) {
                            if (myTeamleaderIds != null) {
                                // Only merchandisers and frontliners can pass a
                                // team-leader-targeted message; the list comparison works like the
                                // supervisor case.
                                if (myLevelId.equals(Constant.MERCHANDISER_LEVEL_ID) || myLevelId.equals(Constant.FRONTLINER_LEVEL_ID)) {
                                    to_user_ids = message.getString("on_teamleader_user_ids");
                                    String[] myLocalTeamleaderIds = myTeamleaderIds.split(",");
                                    String[] recipientIds = to_user_ids.split(",");
                                    List<String> list = Arrays.asList(myLocalTeamleaderIds);
                                    _myConfigOnMessageExist = false;
                                    for (int i = 0; i < recipientIds.length; i++) {
                                        if (list.contains(recipientIds[i])) {
                                            _myConfigOnMessageExist = true;
                                            break;
                                        }
                                    }
                                } else
                                    _myConfigOnMessageExist = false;
                            } else
                                _myConfigOnMessageExist = false;
                        }
                    }
                }
                /*
                 * Procedure to validate to_user_ids is same with my id
                 */
                if (_myConfigOnMessageExist == false) {
                    // Direct addressing as a fallback. With myId 12, "4,12" matches, but "4,120"
                    // does not, since entries are compared as whole strings.
                    if (message.has("to_user_ids") == true && message.isNull("to_user_ids") == false) {
                        to_user_ids = message.getString("to_user_ids");
                        String[] userIds = to_user_ids.split(",");
                        List<String> list = Arrays.asList(userIds);
                        if (list.contains(String.valueOf(myId)) == true) {
                            _myConfigOnMessageExist = true;
                        }
                    }
                }
                if (_myConfigOnMessageExist == true) {
                    // Each getInt or getString throws JSONException if its key is missing or has
                    // the wrong type. The catch below then ends processing, so nothing after the
                    // failing read happens.
                    int from = message.getInt("from_user_id");
                    String fromUsername = message.getString("from_user_username");
                    String fromFullname= message.getString("from_user_fullname");
                    String subject = message.getString("subject");
                    String messageBody = message.getString("message");
                    String url = message.getString("url");
                    // Tags are replaced by spaces and runs of spaces collapsed.
                    // "<p>Hi</p><b>there</b>" becomes " Hi  there " and then " Hi there ". Only
                    // the notification text is cleaned; the database gets the raw HTML.
                    String body = messageBody.replaceAll("\\<[^>]*>"," ").replaceAll(" +", " ");
                    String date = message.getString("created");
                    long messageId = messageDB.insertMessage(from, fromUsername, fromFullname, myId, subject, messageBody, url, date, false);
                    // When the message carries its own "id", that value replaces the local row ID
                    // in the intent extra; the row is still inserted.
                    if (message.has("id") == true) {
                        messageId = message.getInt("id");
                    }

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message_id", (int) messageId);

                    PendingIntent pIntent;
                    // Request code 0 and an intent that matches every time mean these calls share
                    // one PendingIntent. Before S, FLAG_UPDATE_CURRENT rewrites its extras.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    } else
                        pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // build notification
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this)
                                    .setAutoCancel(true)
                                    .setSmallIcon(R.drawable.ic_app_notification)
                                    .setTicker(subject)
                                    .setWhen(System.currentTimeMillis())
                                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                                    .setContentTitle(getString(R.string.app_name))
                                    .setContentText(subject)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setContentIntent(pIntent);

                    // The inbox style shows the subject and the cleaned body as two lines when the
                    // notification is expanded.
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.setBigContentTitle(getString(R.string.app_name));
                    inboxStyle.addLine(subject);
                    inboxStyle.addLine(body);
                    notificationBuilder.setSubText("From " + fromFullname + " (" + fromUsername + ")");
                    notificationBuilder.setStyle(inboxStyle);
                    // The caller chooses the ID, so it decides whether this notification replaces
                    // an earlier one or stands beside it.
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    // Refresh message list
                    Intent refreshIntent = new Intent(REFRESH_MESSAGE_INTENT);
                    sendBroadcast(refreshIntent);
                }
            } catch (JSONException e) {
                // A JSON error is only logged. Nothing after the failing read runs, so the
                // notification and the refresh broadcast do not happen.
                e.printStackTrace();
            }
        }
    }
}
