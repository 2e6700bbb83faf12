package com.syrirex.ramaindonesiashinta.Common;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.syrirex.ramaindonesiashinta.R;

import java.util.ArrayList;
import java.util.List;

public final class Constant {
    /*********************************** LEVEL ***********************************/
    public static final String SUPERVISOR_LEVEL_ID = "1";                                           // Supervisor level ID
    public static final String TEAM_LEADER_LEVEL_ID = "2";                                          // Team Leader level ID
    public static final String MERCHANDISER_LEVEL_ID = "3";                                         // Merchandiser level ID
    public static final String FRONTLINER_LEVEL_ID = "5";                                           // Frontliner level ID

    /*********************************** STATUS ***********************************/
    public static final String ATTENDANCE_STATUS_ATTEND = "A";                                      // Attendance status for Attend
    public static final String ATTENDANCE_STATUS_ABSENT = "B";                                      // Attendance status for Absent
    public static final String ATTENDANCE_STATUS_OFF = "O";                                         // Attendance status for OFF
    public static final String ATTENDANCE_STATUS_SICK = "S";                                        // Attendance status for Sick
    public static final String ATTENDANCE_STATUS_LEAVE_FULL = "L";                                  // Attendance status for Leave Full Time
    public static final String ATTENDANCE_STATUS_LEAVE_HALF = "H";                                  // Attendance status for Leave Half Time

    /*********************************** REPORT CATEGORY ***********************************/
    public static final String REPORT_CATEGORY_PHOTO_EVIDENCE = "PHOTO_EVIDENCE";                  // Report category of photo evidence
    public static final String REPORT_CATEGORY_REVIEW_USER = "REVIEW_PRODUCT";                      // Report category of review product
    public static final String REPORT_CATEGORY_PRODUCT_EXCHANGE = "PRODUCT_EXCHANGE";               // Report category of product exchange
    public static final String REPORT_CATEGORY_STOCK_OPNAME_PRODUCT = "STOCK_OPNAME_PRODUCT";      // Report category of stock opname
    public static final String REPORT_CATEGORY_ORDER_PRODUCT = "ORDER_PRODUCT";                    // Report category of order product
    public static final String REPORT_CATEGORY_FACING_SHARE_PRODUCT_CATEGORY = "FACING_SHARE_PRODUCT_CATEGORY";    // Report category of facing share

    /*********************************** HELPERS ***********************************/
    public static final String ARG_PARAM_LOGIN_USER_DATA_JSON = "login_user_data_json";             // Argument parameter of login user data in json format
    public static final String ARG_PARAM_USER_DETAIL_JSON = "user_detail_json";                     // Argument parameter of the user detail in json format
    public static final String TYPE_SUBMIT_FROM_CLIENT = "2";                                       // Type of submit information from client
    public static final int RELOGIN_DURATION_MS = 5 * 60 * 1000;                                   // Relogin duration in millis seconds
    public static final int REQUEST_TIMEOUT_MS = 5 * 60 * 1000;                                    // Request timeout in millis seconds
    public final static int OUTLET_RADIUS_COVERED = 300;                                            // Maximum radius coverage of the outlet change
    public final static int OUTLET_ANYWHERE_ID = 379;                                               // ID of the outlet anywhere for all user case
    public static final float REPORT_PHOTO_EVIDENCE_WIDTH = 320.0f;                                 // Report photo evidence default width
    public static final float REPORT_PHOTO_EVIDENCE_HEIGHT = 240.0f;                                // Report photo evidence default height
    public static final float ATTEND_PHOTO_EVIDENCE_WIDTH = 320.0f;                                 // Attend photo evidence default width
    public static final float ATTEND_PHOTO_EVIDENCE_HEIGHT = 240.0f;                                // Attend photo evidence default height
    public static final String PERFORMANCE_REPORT_ATTENDANCE_LIST_DELIMITER = "/";                  // Delimiter for performance report
    public static final String DOWNLOAD_CONFIG_APP_URL = "/updates/download_app_config.json";                // Path of the app config file to download

    /*********************************** NETWORK ***********************************/
    public static String[] ALLOWED_SSL_DOMAINS = new String[]{"google.com", "ipify.org"};                // Domains allowed for SSL connections
    public static String DOMAIN_1 = "app-server.example";                                                // Main domain
    public static String DOMAIN_2 = "203.0.113.10";                                                      // Alternative domain
    public static final String GET_ENDPOINT(Context p_context) {
        Boolean _alternate_server = PreferenceManager.getDefaultSharedPreferences(p_context).getBoolean("is_alternate_server", false);

        if( _alternate_server ) {
            return "https://" + DOMAIN_2 + "/v3";
        } else {
            return "https://" + DOMAIN_1 + "/v3";
        }
    }

    public static final String GET_TRACK_INFO = "https://app-server.example/vendors/shinta_web_tracking_info.php";
    public static final String GET_LOGIN = "/rest_auth/get_login";
    public static final String GET_LOGOUT = "/rest_auth/get_logout";
    public static final String POST_LOGIN = "/rest_auth/post_login";
    public static final String POST_CHANGE_PASSWORD = "/rest_auth/post_change_password";
    public static final String POST_REPORT_LOCATION = "/rest_user/post_report_location_v3";
    public static final String POST_USER_ANDROID_FCM_TOKEN = "/rest_user/post_android_fcm_token";
    public static final String POST_PUSH_NOT_COMPLY = "/rest_push/post_push_not_comply";
    public static final String POST_STATUS_ATTENDANCE = "/rest_user/post_status_attendance";
    public static final String POST_STATUS_NON_ATTENDANCE = "/rest_user/post_status_non_attendance";
    public static final String POST_CRASH = "/rest_push/post_crash";
    public static final String GET_SUPERVISOR_TEAM_LEADERS = "/rest_user/get_supervisor_team_leaders";
    public static final String GET_USER_LEADER_ATTENDED_USERS = "/rest_user/get_leader_attended_users";
    public static final String GET_USER_DETAIL = "/rest_user/get_detail";
    public static final String GET_USER_ABSENTS = "/rest_user/get_absents";
    public static final String GET_SALES_TARGET = "/rest_userfunction/get_sales_target";
    public static final String GET_USER_WORK_SCHEDULE = "/rest_user/get_work_schedule";
    public static final String GET_PHOTO_EVIDENCE_TEMPLATE = "/rest_userfunction/get_pe_templates";
    public static final String POST_USER_DOCUMENT = "/rest_user/post_document";
    public static final String GET_DOCUMENT = "/rest_common/get_document";
    public static final String GET_USER_IS_ALLOW_TO_OUTLET = "/rest_user/get_is_allow_to_outlet";
    public static final String GET_STATIC_USER_NEARBY_OUTLET = "/rest_static/get_user_nearby_outlets";
    public static final String GET_STATIC_PRODUCT_CATEGORY_GROUP = "/rest_static/get_product_category_groups";
    public final static String GET_STATIC_PRODUCT_CATEGORY = "/rest_static/get_product_categories";
    public static final String GET_STATIC_PRODUCT = "/rest_static/get_products";
    public static final String GET_STATIC_OUTLET_CATEGORY = "/rest_static/get_outlet_categories";
    public static final String GET_USER_ORDER = "/rest_user/get_order";
    public static final String POST_USER_ORDER = "/rest_user/post_order";
    public static final String POST_USER_EXCHANGE = "/rest_user/post_exchange";
    public static final String GET_USER_STOCK_OPNAME = "/rest_user/get_stock_opname";
    public static final String POST_USER_STOCK_OPNAME = "/rest_user/post_stock_opname";
    public static final String GET_STOCK_OPNAME_LAST_STOCK = "/rest_userfunction/get_stock_opname_last_stock";
    public static final String GET_USER_FACING_SHARE = "/rest_user/get_facing_share";
    public static final String POST_USER_FACING_SHARE = "/rest_user/post_facing_share";
    public final static String POST_USER_REVIEW_USER = "/rest_user/post_review_user";
    public static final String POST_USER_MESSAGE = "/rest_user/post_message";

    /*********************************** PROGRAMMING MODEL DATA ***********************************/
    /**
     * This method is for getting the data in term of absent type text from list of {@link ListItem}
     */
    public static final List<ListItem> ABSENT_TYPE_LIST_ITEMS(Context p_context) {
        List<ListItem> data = new ArrayList<ListItem>();
        data.add(new ListItem().setText(p_context.getString(R.string.attend)).setIconResourceId(R.drawable.ic_action_activity_white));
        data.add(new ListItem().setText(p_context.getString(R.string.off)).setIconResourceId(R.drawable.ic_action_sleep_white));
        data.add(new ListItem().setText(p_context.getString(R.string.sick)).setIconResourceId(R.drawable.ic_action_sleep_white));
        data.add(new ListItem().setText(p_context.getString(R.string.leave_full)).setIconResourceId(R.drawable.ic_action_sleep_white));

        return data;
    }

    /**
     * This method is for getting the data in term of the photo evidence category text from list of {@link ListItem}
     */
    public static final List<ListItem> PHOTO_EVIDENCE_CATEGORY_LIST_ITEMS(Context p_context) {
        List<ListItem> data = new ArrayList<ListItem>();
        data.add(new ListItem().setText(p_context.getString(R.string.shelf_rack)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));
        data.add(new ListItem().setText(p_context.getString(R.string.shop_activities)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));
        data.add(new ListItem().setText(p_context.getString(R.string.competitor_activities)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));
        data.add(new ListItem().setText(p_context.getString(R.string.project_activities)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));

        return data;
    }

    /**
     * This method is for getting the data in term of the photo evidence sub category text from list of {@link ListItem}
     */
    public static final List<ListItem> PHOTO_EVIDENCE_SUB_CATEGORY_LIST_ITEMS(Context p_context) {
        List<ListItem> data = new ArrayList<ListItem>();
        data.add(new ListItem().setText(p_context.getString(R.string.promotion_discount)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));
        data.add(new ListItem().setText(p_context.getString(R.string.promotion_gimmick)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));
        data.add(new ListItem().setText(p_context.getString(R.string.promotion_banded)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));
        data.add(new ListItem().setText(p_context.getString(R.string.event_project)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));
        data.add(new ListItem().setText(p_context.getString(R.string.event_competitor)).setIconResourceId(R.drawable.ic_action_photo_evidence_white));

        return data;
    }

    /**
     * This method will translate the given absent type ID into text
     *
     * @param p_absent_type_id is the absent type ID
     */
    public static final String ATTENDANCE_STATUS_TEXT(Context p_context, String p_absent_type_id) {
        if (p_absent_type_id.equals(Constant.ATTENDANCE_STATUS_ATTEND)) {
            return p_context.getString(R.string.attend);
        } else if (p_absent_type_id.equals(Constant.ATTENDANCE_STATUS_ABSENT)) {
            return p_context.getString(R.string.absent);
        } else if (p_absent_type_id.equals(Constant.ATTENDANCE_STATUS_SICK)) {
            return p_context.getString(R.string.sick);
        } else if (p_absent_type_id.equals(Constant.ATTENDANCE_STATUS_LEAVE_FULL)) {
            return p_context.getString(R.string.leave_full);
        } else if (p_absent_type_id.equals(Constant.ATTENDANCE_STATUS_LEAVE_HALF)) {
            return p_context.getString(R.string.leave_half_time);
        } else if (p_absent_type_id.equals(Constant.ATTENDANCE_STATUS_OFF)) {
            return p_context.getString(R.string.off);
        } else {
            return p_context.getString(R.string.not_confirmed);
        }
    }

    /**
     * This method will translate the given absent type text into ID
     *
     * @param p_absent_type_text is the absent type text
     */
    public static final String ATTENDANCE_STATUS_ID(Context p_context, String p_absent_type_text) {
        if (p_absent_type_text.equals(p_context.getString(R.string.attend))) {
            return Constant.ATTENDANCE_STATUS_ATTEND;
        } else if (p_absent_type_text.equals(p_context.getString(R.string.absent))) {
            return Constant.ATTENDANCE_STATUS_ABSENT;
        } else if (p_absent_type_text.equals(p_context.getString(R.string.sick))) {
            return Constant.ATTENDANCE_STATUS_SICK;
        } else if (p_absent_type_text.equals(p_context.getString(R.string.leave_full))) {
            return Constant.ATTENDANCE_STATUS_LEAVE_FULL;
        } else if (p_absent_type_text.equals(p_context.getString(R.string.leave_half_time))) {
            return Constant.ATTENDANCE_STATUS_LEAVE_HALF;
        } else if (p_absent_type_text.equals(p_context.getString(R.string.off))) {
            return Constant.ATTENDANCE_STATUS_OFF;
        } else {
            return null;
        }
    }

    /**
     * This method is for getting the data in term of level type
     */
    public static final List<ListItem> LEVEL_LIST_ITEMS(Context p_context) {
        List<ListItem> data = new ArrayList<ListItem>();
        data.add(new ListItem().setText(p_context.getString(R.string.frontliner)).setIconResourceId(R.drawable.ic_action_frontliner_black));
        data.add(new ListItem().setText(p_context.getString(R.string.merchandiser)).setIconResourceId(R.drawable.ic_action_merchandiser_black));
        data.add(new ListItem().setText(p_context.getString(R.string.team_leader)).setIconResourceId(R.drawable.ic_action_team_leader_black));
        data.add(new ListItem().setText(p_context.getString(R.string.supervisor)).setIconResourceId(R.drawable.ic_action_supervisor_black));

        return data;
    }

    /**
     * This method is for getting the data in term of card type
     */
    public static final List<com.syrirex.ramaindonesiashinta.Model.ListItem> CARD_TYPE_LIST_ITEMS(Context p_context) {
        List<com.syrirex.ramaindonesiashinta.Model.ListItem> data = new ArrayList<com.syrirex.ramaindonesiashinta.Model.ListItem>();
        data.add(new ListItem().setText(p_context.getString(R.string.ktp)).setIconResourceId(R.drawable.ic_action_check_done_white));
        data.add(new ListItem().setText(p_context.getString(R.string.sim)).setIconResourceId(R.drawable.ic_action_check_done_white));
        data.add(new ListItem().setText(p_context.getString(R.string.passport)).setIconResourceId(R.drawable.ic_action_check_done_white));
        data.add(new ListItem().setText(p_context.getString(R.string.npwp)).setIconResourceId(R.drawable.ic_action_check_done_white));

        return data;
    }
}
