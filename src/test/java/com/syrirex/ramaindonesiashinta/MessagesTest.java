/*
 * Follows messages through the app. Messaging events handed to FirebaseInstanceMessagingService
 * are stored in MessageDB and posted to the tray. The menu counts unread messages and the inbox
 * lists them, while the detail screen marks a message read, opens its attachment and removes it. A
 * tray tap goes through MainActivity to the detail screen. The tests rely on call order: pushes
 * are delivered before MainActivity starts, the splash is waited out with Phone.wait, and open
 * keeps the inbox's controller so it can be paused and resumed around the detail screen. A
 * supervisor test checks that an empty subject is refused and that a sent message reaches the
 * server's data.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.toastShown;
import static com.syrirex.ramaindonesiashinta.Phone.type;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.syrirex.ramaindonesiashinta.DBHelper.MessageDB;
import com.syrirex.ramaindonesiashinta.Service.FirebaseInstanceMessagingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Messages: pushes reach the inbox and the tray, the user reads and removes them; a supervisor sends one. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Set in setUp, which JUnit runs inside the session rule, after the phone has booted.
     */
    private Application app;

    @Rule
    public final TestRule phone = Phone.session();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pushedMessagesAreCountedListedReadRemovedAndOpenedFromTheTray() throws Exception {
        // Logging in and then leaving with back, confirmed in the exit dialog, closes the app so
        // the pushes below arrive with no screen open.
        MenuActivity left = Phone.logIn("frontliner1", "front123", 0);
        left.onBackPressed();
        yes();
        assertTrue(left.isFinishing());

        // Two pushes arrive while the app is closed; the user starts it again.
        push("Stock check", "Count the shelf", "http://docs.example/planogram.pdf");
        push("Team meeting", "Friday 9:00", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Six seconds covers the splash; since the login was kept, MainActivity moves on to the
        // menu rather than to the login screen.
        Phone.wait(Duration.ofSeconds(6));
        MenuActivity menu = next(MenuActivity.class);
        View messagesButton = menu.findViewById(R.id.messages_button);
        // Both unread pushes are counted in the button's label.
        assertEquals(menu.getString(R.string.messages) + " (2)", ((TextView) messagesButton).getText().toString());

        messagesButton.performClick();
        ActivityController<MessageListActivity> inbox = open(MessageListActivity.class);
        ListView list = inbox.get().findViewById(R.id.listView);
        assertEquals(List.of("Team meeting", "Stock check"), subjects(list));

        // Row 1 is "Stock check", the earlier push; pausing the inbox puts it behind the detail
        // screen as a real launch would.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        inbox.pause();
        MessageDetailActivity detail = next(MessageDetailActivity.class);
        assertEquals("Stock check", text(detail.getWindow().getDecorView(), R.id.subject_TextView));
        // The push's created text is shown with its date part in day-month-year order.
        assertEquals("10-01-2025 15:30:00", text(detail.getWindow().getDecorView(), R.id.created_TextView));
        // Opening the message marks it read, and the menu's count drops to one; until polls
        // because the update is not immediate.
        assertTrue(until(() -> text(menu.getWindow().getDecorView(), R.id.messages_button).endsWith("(1)")));
        detail.findViewById(R.id.show_attachment_button).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://docs.example/planogram.pdf", browser.getDataString());

        // Remove asks for confirmation, yes confirms it, and the detail screen finishes. Resuming
        // the inbox then shows the list without the removed message.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        yes();
        assertTrue(detail.isFinishing());
        inbox.resume();
        assertEquals(List.of("Team meeting"), subjects(list));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes post under the same NOTIFICATION_ID, so the tray holds the later one, "Team
        // meeting". Sending its content intent opens MainActivity and then that message's detail
        // screen.
        Notification tray = shadowOf(notifications).getNotification(FirebaseInstanceMessagingService.NOTIFICATION_ID);
        tray.contentIntent.send();
        next(MainActivity.class);
        MessageDetailActivity second = next(MessageDetailActivity.class);
        assertEquals("Team meeting", text(second.getWindow().getDecorView(), R.id.subject_TextView));
        // An empty url hides the attachment button.
        assertEquals(View.GONE, second.findViewById(R.id.show_attachment_button).getVisibility());
    }

    @Test
    public void messageTappedInTheSystemTrayStaysOpen() {
        // The login is kept but no screen stays open, so the tap below starts MainActivity with
        // only the push extras.
        Phone.logIn("frontliner1", "front123", 0).finish();

        // Push data is text, the message's id too.
        Intent tap = new Intent(app, MainActivity.class).putExtra("id", "1").putExtra("from_user_id", "2").putExtra("from_user_username", "teamleader1")
                .putExtra("from_user_fullname", "Siti Rahmawati").putExtra("title", "Promo week").putExtra("body", "Starts Monday")
                .putExtra("url", "").putExtra("created", "2025-01-10 09:30:00");
        // MainActivity stores the message from the extras under id 1 with sender 2, then opens its
        // detail screen.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        MessageDetailActivity detail = next(MessageDetailActivity.class);
        assertEquals("Promo week", text(detail.getWindow().getDecorView(), R.id.subject_TextView));
        assertEquals(2, (int) new MessageDB(app).getMessage(1).fromUserId);

        Phone.wait(Duration.ofSeconds(6));
        // peekNextStartedActivity leaves the queue untouched; until returning false means no
        // further screen was started after the splash delay.
        assertFalse(until(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
    }

    @Test
    public void aDataOnlyPushIsStoredAndShown() {
        Phone.logIn("frontliner1", "front123", 0);
        // The title and body come as plain data extras rather than the gcm.notification keys, yet
        // the message is still stored and posted to the tray.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Price change").putExtra("body", "From Monday")
                .putExtra("from_user_id", "2").putExtra("from_user_username", "teamleader1").putExtra("from_user_fullname", "Siti Rahmawati")
                .putExtra("url", "").putExtra("created", "2025-01-10 09:30:00");
        Robolectric.buildService(FirebaseInstanceMessagingService.class, event).create().startCommand(0, 1).destroy();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification tray = shadowOf(notifications).getNotification(FirebaseInstanceMessagingService.NOTIFICATION_ID);
        assertEquals("Price change", tray.extras.getString(Notification.EXTRA_TITLE));
        // MessageDB is closeable, so try-with-resources closes it after the read.
        try (MessageDB messages = new MessageDB(app)) {
            assertEquals("Price change", messages.getMessage(1).subject);
        }
    }

    @Test
    public void supervisorSendsAMessageWithASubject() {
        // Spinner position 3 is the level these credentials log in with.
        MenuActivity menu = Phone.logIn("supervisor1", "super123", 3);
        menu.findViewById(R.id.send_message_button).performClick();
        SendMessageActivity send = next(SendMessageActivity.class);

        // Only the body is filled, so sending is refused with the empty-subject toast.
        type(send, R.id.message_EditText, "Please upload today's photos");
        send.findViewById(R.id.send_message_Button).performClick();
        assertTrue(toastShown(R.string.subject_cannot_be_empty));

        type(send, R.id.subject_EditText, "Photos");
        send.findViewById(R.id.send_message_Button).performClick();
        assertTrue(toastShown(R.string.message_sent_success));
        // The server's data holds exactly one message, carrying both the subject and the body.
        JsonArray stored = Phone.server.data().getAsJsonArray("messages");
        assertEquals(1, stored.size());
        assertEquals("Photos", stored.get(0).getAsJsonObject().get("subject").getAsString());
        assertEquals("Please upload today's photos", stored.get(0).getAsJsonObject().get("message").getAsString());
    }

    /** A push from the team leader as Firebase hands it to the app's messaging service. */
    private void push(String title, String body, String url) {
        // The gcm.notification keys carry the title and body of a notification payload, and the
        // remaining extras are data fields; every push is from user 2 with the same created time.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body)
                .putExtra("from_user_id", "2").putExtra("from_user_username", "teamleader1")
                .putExtra("from_user_fullname", "Siti Rahmawati").putExtra("url", url).putExtra("created", "2025-01-10 15:30:00");
        Robolectric.buildService(FirebaseInstanceMessagingService.class, event).create().startCommand(0, 1).destroy();
    }

    /** Like Phone.next, but keeps the controller so the test can leave and come back to the screen. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /**
     * The latest dialog must be an androidx AlertDialog; idling the main looper runs what its
     * positive button posted.
     */
    private static void yes() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> subjects(ListView list) {
        // Collects the subject of each data row, leaving out footers.
        return Phone.rowTexts(list, R.id.subject_textView);
    }
}
