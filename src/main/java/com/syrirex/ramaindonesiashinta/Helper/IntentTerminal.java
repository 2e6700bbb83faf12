/*
 * Builds explicit intents for the app's screens, attaches the extras each screen reads, and starts
 * them through the private start method. That method adds FLAG_ACTIVITY_NEW_TASK when the context
 * is not an Activity. Screens tied to one absent are built by absentIntent, which puts
 * user_identity, absent_id and absent_date, so those three keys and their types stay the same
 * across all of them. Browser and dialer intents go through startOutside, which catches
 * ActivityNotFoundException. Apart from the facing-share group name, values are put exactly as
 * given, nulls included.
 */
package com.syrirex.ramaindonesiashinta.Helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrirex.ramaindonesiashinta.AbsentListActivity;
import com.syrirex.ramaindonesiashinta.AttendedUserListActivity;
import com.syrirex.ramaindonesiashinta.ChangePasswordActivity;
import com.syrirex.ramaindonesiashinta.CheckAppPerformanceActivity;
import com.syrirex.ramaindonesiashinta.ChooseReviewUserLevelActivity;
import com.syrirex.ramaindonesiashinta.FacingShareProductCategoryActivity;
import com.syrirex.ramaindonesiashinta.LoginActivity;
import com.syrirex.ramaindonesiashinta.MapsActivity;
import com.syrirex.ramaindonesiashinta.MenuActivity;
import com.syrirex.ramaindonesiashinta.MessageDetailActivity;
import com.syrirex.ramaindonesiashinta.MessageListActivity;
import com.syrirex.ramaindonesiashinta.OrderProductActivity;
import com.syrirex.ramaindonesiashinta.OutletsOnMapsActivity;
import com.syrirex.ramaindonesiashinta.PhotoEvidenceMode1Activity;
import com.syrirex.ramaindonesiashinta.ProductCategoryGroupListActivity;
import com.syrirex.ramaindonesiashinta.ProductExchangeActivity;
import com.syrirex.ramaindonesiashinta.SendMessageActivity;
import com.syrirex.ramaindonesiashinta.StockOpnameProductActivity;
import com.syrirex.ramaindonesiashinta.UploadReportActivity;
import com.syrirex.ramaindonesiashinta.WorkScheduleListActivity;

/**
 * Opens the app's screens (and the browser and dialer) with the extras each screen reads.
 */
public class IntentTerminal {

    public static void showLogin(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    public static void showMenu(Context context) {
        start(context, new Intent(context, MenuActivity.class));
    }

    public static void showMessageLists(Context context) {
        start(context, new Intent(context, MessageListActivity.class));
    }

    /**
     * message_id is stored as an int, so the receiving screen has to read it with getIntExtra;
     * reading it as a long would only give the default.
     */
    public static void showMessageDetail(Context context, int messageId) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("message_id", messageId);
        start(context, intent);
    }

    public static void showSendMessage(Context context) {
        start(context, new Intent(context, SendMessageActivity.class));
    }

    public static void showAbsentLists(Context context) {
        start(context, new Intent(context, AbsentListActivity.class));
    }

    public static void showWorkScheduleList(Context context) {
        start(context, new Intent(context, WorkScheduleListActivity.class));
    }

    public static void showOutletsMaps(Context context) {
        start(context, new Intent(context, OutletsOnMapsActivity.class));
    }

    public static void showCheckAppPerformance(Context context) {
        start(context, new Intent(context, CheckAppPerformanceActivity.class));
    }

    public static void showChangePassword(Context context) {
        start(context, new Intent(context, ChangePasswordActivity.class));
    }

    /**
     * Carries only user_identity; none of the absent extras that absentIntent adds are set here.
     */
    public static void showChooseReviewUserLevel(Context context, String userIdentity) {
        Intent intent = new Intent(context, ChooseReviewUserLevelActivity.class);
        intent.putExtra("user_identity", userIdentity);
        start(context, intent);
    }

    public static void showPhotoEvidence(Context context, String userIdentity, long absentId, String absentDate, boolean isCreateAble) {
        // is_create_able is added as a boolean on top of the three absent extras that absentIntent
        // puts.
        Intent intent = absentIntent(context, PhotoEvidenceMode1Activity.class, userIdentity, absentId, absentDate);
        intent.putExtra("is_create_able", isCreateAble);
        start(context, intent);
    }

    public static void showProductCategoryGroup(Context context, String userIdentity, long absentId, String absentDate, int targetNextActivityId) {
        Intent intent = absentIntent(context, ProductCategoryGroupListActivity.class, userIdentity, absentId, absentDate);
        // targetNextActivityId travels as the int extra target_next_activity_id. The group list
        // screen receives it unchanged from this method.
        intent.putExtra("target_next_activity_id", targetNextActivityId);
        start(context, intent);
    }

    /**
     * productCategoryGroupName "" means every group.
     */
    public static void showFacingShareProductCategory(Context context, String userIdentity, long absentId, String absentDate, String productCategoryGroupName, int targetNextActivityId) {
        Intent intent = absentIntent(context, FacingShareProductCategoryActivity.class, userIdentity, absentId, absentDate);
        // A null group name is turned into "", so the receiving screen sees the "every group"
        // value instead of a missing string.
        intent.putExtra("product_category_group_name", productCategoryGroupName != null ? productCategoryGroupName : "");
        intent.putExtra("target_next_activity_id", targetNextActivityId);
        start(context, intent);
    }

    /**
     * productCategoryId "" means every category.
     */
    public static void showStockOpnameProduct(Context context, String userIdentity, long absentId, String absentDate, String productCategoryId) {
        Intent intent = absentIntent(context, StockOpnameProductActivity.class, userIdentity, absentId, absentDate);
        // Unlike the facing-share screen, a null productCategoryId is put as null here.
        // OrderProductActivity turns a null product_category_id back into "" when it reads it.
        intent.putExtra("product_category_id", productCategoryId);
        start(context, intent);
    }

    /**
     * productCategoryId "" means every category.
     */
    public static void showOrderProduct(Context context, String userIdentity, long absentId, String absentDate, String productCategoryId) {
        Intent intent = absentIntent(context, OrderProductActivity.class, userIdentity, absentId, absentDate);
        intent.putExtra("product_category_id", productCategoryId);
        start(context, intent);
    }

    public static void showProductExchange(Context context, String userIdentity, long absentId, String absentDate) {
        start(context, absentIntent(context, ProductExchangeActivity.class, userIdentity, absentId, absentDate));
    }

    public static void showUploadReports(Context context, String userIdentity, long absentId, String absentDate) {
        start(context, absentIntent(context, UploadReportActivity.class, userIdentity, absentId, absentDate));
    }

    /**
     * Leader ids of 0 are left out, so the list falls back to the signed-in user's own ids.
     */
    public static void showAttendedUsers(Context context, String attendedUsersJson, String userIdentity, long leaderUserId, int leaderCustomerId, int leaderProjectId,
                                         String leaderLevelId, String levelId, String absentDate) {
        // For example, leaderCustomerId 0 adds no leader_customer_id extra, so the receiver gets
        // whatever default it passes to getIntExtra.
        Intent intent = new Intent(context, AttendedUserListActivity.class);
        intent.putExtra("attended_users_json", attendedUsersJson);
        intent.putExtra("user_identity", userIdentity);
        if (leaderUserId != 0) {
            // The long is narrowed to int, so the receiver reads it as an int extra. The cast
            // keeps only the low 32 bits of the value.
            intent.putExtra("leader_user_id", (int) leaderUserId);
        }
        if (leaderCustomerId != 0) {
            intent.putExtra("leader_customer_id", leaderCustomerId);
        }
        if (leaderProjectId != 0) {
            intent.putExtra("leader_project_id", leaderProjectId);
        }
        // These three string extras are always put, even when they are null, unlike the leader ids
        // above.
        intent.putExtra("leader_level_id", leaderLevelId);
        intent.putExtra("level_id", levelId);
        intent.putExtra("absent_date", absentDate);
        start(context, intent);
    }

    /**
     * Shows one titled place; coordinates as "lat,lng".
     */
    public static void showMaps(Context context, String title, String coordinates) {
        Intent intent = new Intent(context, MapsActivity.class);
        // MapsActivity reads the two string extras title and coordinates.
        intent.putExtra("title", title);
        intent.putExtra("coordinates", coordinates);
        start(context, intent);
    }

    public static void showBrowser(Context context, String url) {
        // Uri.parse does not validate the url. When no installed app can view it, the failure ends
        // in startOutside's catch.
        startOutside(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showDialPhone(Context context, String phoneNumber) {
        // The "tel:" scheme makes ACTION_DIAL open the dialer with the number filled in, without
        // placing the call, so no call permission is needed.
        startOutside(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * absent_id is put as a long, so screens must read it with getLongExtra, as
     * OrderProductActivity does; reading it as an int would return the default.
     */
    private static Intent absentIntent(Context context, Class<? extends Activity> screen, String userIdentity, long absentId, String absentDate) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("user_identity", userIdentity);
        intent.putExtra("absent_id", absentId);
        intent.putExtra("absent_date", absentDate);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK. From an Activity the new screen joins that activity's
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts another app's screen; nothing happens when no app handles it.
     */
    private static void startOutside(Context context, Intent intent) {
        try {
            // Only this path catches ActivityNotFoundException; in-app screens are started through
            // start directly, so any exception reaches their caller.
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            // The failure is only written to the log; the user gets no message.
            e.printStackTrace();
        }
    }
}
