package com.syrirex.ramaindonesiashinta;

public final class R {
  private R() {}

  public static final class anim {
    public static final int top_to_middle=0x7f010020;

    private anim() {}
  }

  public static final class array {
    public static final int reply_entries=0x7f030000;
    public static final int reply_values=0x7f030001;

    private array() {}
  }

  public static final class color {
    public static final int bgBlackOpacityColor=0x7f060021;
    public static final int bgWhiteOpacityColor=0x7f060022;
    /**
     * Accent Color
     */
    public static final int colorAccent=0x7f060032;
    public static final int colorBlue=0x7f060033;
    /**
     * Gold
     */
    public static final int colorGold=0x7f060034;
    public static final int colorGreen=0x7f060035;
    public static final int colorHint=0x7f060036;
    /**
     * Primary Color
     */
    public static final int colorPrimary=0x7f060037;
    /**
     * Primary Dark
     */
    public static final int colorPrimaryDark=0x7f060038;
    public static final int colorRed=0x7f060039;
    public static final int colorSelectedList=0x7f06003a;

    private color() {}
  }

  public static final class dimen {
    /**
     * margin top between input
     */
    public static final int margin_top_between_input=0x7f0700a0;
    public static final int margin_top_between_input_half=0x7f0700a1;
    public static final int margin_top_between_input_sm=0x7f0700a2;
    public static final int table_column_checkin_width=0x7f070195;
    public static final int table_column_checklist_width=0x7f070196;
    public static final int table_column_checkout_width=0x7f070197;
    public static final int table_column_date_width=0x7f070198;
    public static final int table_column_outlet_2_width=0x7f070199;
    public static final int table_column_outlet_width=0x7f07019a;
    public static final int table_column_status_2_width=0x7f07019b;
    public static final int table_column_status_width=0x7f07019c;
    public static final int table_column_user_width=0x7f07019d;
    public static final int textSizeHeader=0x7f07019f;
    public static final int textSizeLarge=0x7f0701a0;
    public static final int textSizeNormal=0x7f0701a1;
    public static final int textSizeSmall=0x7f0701a2;
    public static final int textSizeSubHeader=0x7f0701a3;
    public static final int textSizeTitle=0x7f0701a4;
    public static final int textSizeXLarge=0x7f0701a5;
    public static final int textSizeXSmall=0x7f0701a6;
    public static final int textSizeXXSmall=0x7f0701a7;

    private dimen() {}
  }

  public static final class drawable {
    public static final int bg_app_default=0x7f080057;
    public static final int bg_border=0x7f080058;
    public static final int bg_border_edit_text=0x7f080059;
    public static final int bg_btn_default=0x7f08005a;
    public static final int bg_btn_default_hover=0x7f08005b;
    public static final int bg_btn_default_selected=0x7f08005c;
    public static final int bg_btn_default_selected_selector=0x7f08005d;
    public static final int bg_btn_default_selector=0x7f08005e;
    public static final int bg_btn_round=0x7f08005f;
    public static final int bg_gradient_default=0x7f080060;
    public static final int bg_list=0x7f080061;
    public static final int bg_shinta_default=0x7f080062;
    public static final int bg_transparent_with_border=0x7f080063;
    public static final int ic_action_activity_white=0x7f080088;
    public static final int ic_action_add_outlet_white=0x7f080089;
    public static final int ic_action_attendance_in_white=0x7f08008a;
    public static final int ic_action_camera_white=0x7f08008b;
    public static final int ic_action_change_password=0x7f08008c;
    public static final int ic_action_check_done_white=0x7f08008d;
    public static final int ic_action_check_in_white=0x7f08008e;
    public static final int ic_action_check_out_white=0x7f08008f;
    public static final int ic_action_close_cancel_white=0x7f080090;
    public static final int ic_action_create_new_white=0x7f080091;
    public static final int ic_action_delete_message_white=0x7f080092;
    public static final int ic_action_email_opened_white=0x7f080093;
    public static final int ic_action_exchange_white=0x7f080094;
    public static final int ic_action_facing_share_white=0x7f080095;
    public static final int ic_action_frontliner_black=0x7f080096;
    public static final int ic_action_history_white=0x7f080097;
    public static final int ic_action_image_resize_white=0x7f080098;
    public static final int ic_action_info=0x7f080099;
    public static final int ic_action_location_white=0x7f08009a;
    public static final int ic_action_login_white=0x7f08009b;
    public static final int ic_action_logout=0x7f08009c;
    public static final int ic_action_merchandiser_black=0x7f08009d;
    public static final int ic_action_message_white=0x7f08009e;
    public static final int ic_action_next=0x7f08009f;
    public static final int ic_action_order_product_white=0x7f0800a0;
    public static final int ic_action_outlet_marker_red=0x7f0800a1;
    public static final int ic_action_phone_call_white=0x7f0800a2;
    public static final int ic_action_photo_evidence_white=0x7f0800a3;
    public static final int ic_action_previous=0x7f0800a4;
    public static final int ic_action_profile_card_white=0x7f0800a5;
    public static final int ic_action_profile_white=0x7f0800a6;
    public static final int ic_action_red_map_location=0x7f0800a7;
    public static final int ic_action_refresh_white=0x7f0800a8;
    public static final int ic_action_review_user_white=0x7f0800a9;
    public static final int ic_action_search_white=0x7f0800aa;
    public static final int ic_action_send_message_white=0x7f0800ab;
    public static final int ic_action_share=0x7f0800ac;
    public static final int ic_action_sleep_white=0x7f0800ad;
    public static final int ic_action_star_rate_gold=0x7f0800ae;
    public static final int ic_action_stock_opname_white=0x7f0800af;
    public static final int ic_action_supervisor_black=0x7f0800b0;
    public static final int ic_action_switch_camera_white=0x7f0800b1;
    public static final int ic_action_team_leader_black=0x7f0800b2;
    public static final int ic_action_thumb_down_white=0x7f0800b3;
    public static final int ic_action_thumb_white=0x7f0800b4;
    public static final int ic_action_time_white=0x7f0800b5;
    public static final int ic_action_upload_white=0x7f0800b6;
    public static final int ic_app_notification=0x7f0800b7;
    public static final int ic_baseline_cloud_download_24=0x7f0800bb;
    public static final int ic_baseline_keyboard_arrow_down_24=0x7f0800bc;
    public static final int ic_baseline_playlist_add_check_24=0x7f0800bd;
    public static final int ic_baseline_settings_24=0x7f0800be;
    public static final int ic_camera=0x7f0800c5;
    public static final int ic_check_circle_black_24dp=0x7f0800c6;
    public static final int ic_checkin=0x7f0800c7;
    public static final int ic_checkmark_96=0x7f0800c8;
    public static final int ic_checkout=0x7f0800c9;
    public static final int ic_confirm=0x7f0800cb;
    public static final int ic_exchange=0x7f0800ce;
    public static final int ic_facing_share=0x7f0800cf;
    public static final int ic_history=0x7f0800f0;
    public static final int ic_order_product=0x7f08017d;
    public static final int ic_power_settings_new_black_24dp=0x7f08017e;
    public static final int ic_power_settings_new_black_48dp=0x7f08017f;
    public static final int ic_review_user=0x7f080180;
    public static final int ic_stock_opname=0x7f080181;
    public static final int ic_uncheckmark_96=0x7f080182;
    public static final int im_broken_image_250dp=0x7f080189;
    public static final int list_divider=0x7f08018a;
    public static final int logo_main=0x7f08018b;
    public static final int no_profile_image_red=0x7f0801b4;

    private drawable() {}
  }

  public static final class id {
    public static final int absentDateSpinner=0x7f09000e;
    /**
     * logout
     */
    public static final int action_logout=0x7f09003d;
    /**
     * refresh
     */
    public static final int action_refresh=0x7f090043;
    public static final int action_remove=0x7f090044;
    /**
     * search
     */
    public static final int action_search=0x7f090045;
    public static final int add_outlet_imageButton=0x7f09004a;
    /**
     * additional Note
     */
    public static final int additional_note_editText=0x7f09004b;
    public static final int additional_status_textView=0x7f09004c;
    public static final int appCompatImageView=0x7f090055;
    public static final int appCompatTextView=0x7f090056;
    public static final int appCompatTextView1=0x7f090057;
    public static final int appCompatTextView2=0x7f090058;
    public static final int attend_imageView=0x7f09005b;
    public static final int attend_linearLayout=0x7f09005c;
    public static final int attendance_histories_button=0x7f09005d;
    public static final int attendance_status_linearLayout=0x7f09005e;
    public static final int attendance_status_textView=0x7f09005f;
    public static final int avg_review_ratingBar=0x7f090064;
    public static final int banner_relativeLayout=0x7f090065;
    public static final int call_user_button=0x7f09006e;
    public static final int cancelButton=0x7f09006f;
    public static final int cancelSearchButton=0x7f090070;
    public static final int cancel_button=0x7f090072;
    public static final int change_password_button=0x7f090078;
    public static final int checkInTextView=0x7f090079;
    public static final int checkOutTextView=0x7f09007a;
    public static final int check_button=0x7f09007b;
    public static final int check_in_button=0x7f09007c;
    public static final int check_out_button=0x7f09007d;
    public static final int chooseOutletCategoryButton=0x7f090085;
    public static final int choose_outlet_button=0x7f090086;
    public static final int choose_product_button=0x7f090087;
    public static final int choose_user_button=0x7f090088;
    public static final int client_banner_imageView=0x7f09008d;
    public static final int client_name_textView=0x7f09008e;
    public static final int close_button=0x7f090092;
    public static final int competitor_10_name_editText=0x7f090094;
    public static final int competitor_10_size_editText=0x7f090095;
    public static final int competitor_1_name_editText=0x7f090096;
    public static final int competitor_1_size_editText=0x7f090097;
    public static final int competitor_2_name_editText=0x7f090098;
    public static final int competitor_2_size_editText=0x7f090099;
    public static final int competitor_3_name_editText=0x7f09009a;
    public static final int competitor_3_size_editText=0x7f09009b;
    public static final int competitor_4_name_editText=0x7f09009c;
    public static final int competitor_4_size_editText=0x7f09009d;
    public static final int competitor_5_name_editText=0x7f09009e;
    public static final int competitor_5_size_editText=0x7f09009f;
    public static final int competitor_6_name_editText=0x7f0900a0;
    public static final int competitor_6_size_editText=0x7f0900a1;
    public static final int competitor_7_name_editText=0x7f0900a2;
    public static final int competitor_7_size_editText=0x7f0900a3;
    public static final int competitor_8_name_editText=0x7f0900a4;
    public static final int competitor_8_size_editText=0x7f0900a5;
    public static final int competitor_9_name_editText=0x7f0900a6;
    public static final int competitor_9_size_editText=0x7f0900a7;
    public static final int confirmPasswordEditText=0x7f0900a8;
    public static final int confirm_attendance_button=0x7f0900a9;
    public static final int constraintLayout=0x7f0900ab;
    public static final int container=0x7f0900ac;
    public static final int create_new_button=0x7f0900b3;
    public static final int created_TextView=0x7f0900b4;
    public static final int created_textView=0x7f0900b5;
    public static final int customer_size_editText=0x7f0900bb;
    public static final int dateButton=0x7f0900be;
    public static final int dateTextView=0x7f0900bf;
    public static final int date_textView=0x7f0900c1;
    public static final int description_editText=0x7f0900c7;
    public static final int description_textView=0x7f0900c8;
    public static final int detailButton=0x7f0900ce;
    public static final int errorDetailLinearLayout=0x7f0900e8;
    public static final int error_details=0x7f0900e9;
    public static final int exStatusImageView=0x7f0900ea;
    public static final int expired_qty_editText=0x7f0900ee;
    public static final int facingShareTextView=0x7f0900ef;
    public static final int facing_share_product_categories_button=0x7f0900f0;
    public static final int first_display_qty_editText=0x7f0900f6;
    public static final int first_warehouse_qty_editText=0x7f0900f7;
    public static final int flipHButton=0x7f0900fb;
    public static final int flipVButton=0x7f0900fc;
    public static final int fsStatusImageView=0x7f090101;
    public static final int fsTextView=0x7f090102;
    /**
     * name
     */
    public static final int fullname_textView=0x7f090103;
    public static final int icon_image_view=0x7f090116;
    public static final int image_flag_imageView=0x7f09011c;
    public static final int infoLinearLayout=0x7f09011e;
    public static final int is_out_of_stock_checkBox=0x7f090121;
    public static final int label_text_view=0x7f090127;
    public static final int last_display_qty_editText=0x7f09012a;
    public static final int last_warehouse_qty_editText=0x7f09012b;
    public static final int leader_linearLayout=0x7f09012d;
    public static final int leader_listView=0x7f09012e;
    /**
     * users level
     */
    public static final int level_name_textView=0x7f090131;
    public static final int level_spinner=0x7f090132;
    public static final int linearLayout=0x7f090137;
    public static final int linearLayout2=0x7f090138;
    public static final int linearLayout3=0x7f090139;
    public static final int linearLayout4=0x7f09013a;
    public static final int linearLayout5=0x7f09013b;
    public static final int listView=0x7f09013d;
    public static final int list_container_linearLayout=0x7f09013e;
    public static final int location_description_editText=0x7f090140;
    public static final int location_name_editText=0x7f090141;
    public static final int login_button=0x7f090142;
    public static final int logo_shinta_imageView=0x7f090143;
    public static final int map=0x7f090144;
    public static final int menu_activity_button=0x7f09015a;
    public static final int menu_profile_button=0x7f09015b;
    public static final int messageLabel=0x7f09015d;
    public static final int messageTextView=0x7f09015e;
    public static final int message_EditText=0x7f09015f;
    public static final int message_TextView=0x7f090160;
    public static final int messages_button=0x7f090161;
    public static final int moreInputLinearLayout=0x7f09016b;
    public static final int name_textView=0x7f0901b3;
    public static final int nearby_outlet_imageButton=0x7f0901b5;
    public static final int newPasswordEditText=0x7f0901b7;
    public static final int next_page_imageButton=0x7f0901b8;
    public static final int no_outlets_textView=0x7f0901ba;
    public static final int non_attend_imageView=0x7f0901bb;
    public static final int non_attend_linearLayout=0x7f0901bc;
    public static final int number_of_outlets_button=0x7f0901c2;
    public static final int oldPasswordEditText=0x7f0901c4;
    public static final int oosStatusImageView=0x7f0901c6;
    public static final int opStatusImageView=0x7f0901c7;
    public static final int opTextView=0x7f0901c8;
    public static final int orderProductsTextView=0x7f0901c9;
    /**
     * order_products_button
     */
    public static final int order_products_button=0x7f0901ca;
    public static final int order_qty_editText=0x7f0901cb;
    /**
     * outletDescription
     */
    public static final int outletDescriptionEditText=0x7f0901cc;
    /**
     * outlet_name
     */
    public static final int outletNameEditText=0x7f0901cd;
    public static final int outletTextView=0x7f0901ce;
    public static final int outstanding_report_date_spinner=0x7f0901d0;
    public static final int page_textView=0x7f0901d3;
    public static final int password_editText=0x7f0901d9;
    public static final int peStatusImageView=0x7f0901dd;
    public static final int peTextView=0x7f0901de;
    public static final int period_date_from_editText=0x7f0901e1;
    public static final int period_date_to_editText=0x7f0901e2;
    public static final int pexTextView=0x7f0901e3;
    public static final int photoEvidenceTextView=0x7f0901e4;
    /**
     * photo evidence images
     */
    public static final int photo_evidence_1_imageView=0x7f0901e5;
    public static final int photo_evidence_button=0x7f0901e6;
    public static final int photo_evidence_category_spinner=0x7f0901e7;
    public static final int photo_evidence_category_wrapper=0x7f0901e8;
    public static final int photo_evidence_imageView=0x7f0901e9;
    public static final int photo_evidence_sub_category_spinner=0x7f0901ea;
    public static final int photo_evidence_sub_category_wrapper=0x7f0901eb;
    public static final int pickPETemplateButton=0x7f0901ec;
    public static final int prTextView=0x7f0901f0;
    public static final int previous_page_imageButton=0x7f0901f1;
    public static final int price_editText=0x7f0901f2;
    public static final int process_button=0x7f0901f3;
    public static final int productCategoryListView=0x7f0901f4;
    public static final int productExchangesTextView=0x7f0901f5;
    public static final int productNameEditText=0x7f0901f6;
    public static final int product_category_name_textView=0x7f0901f7;
    public static final int product_exchange_consumer_address_editText=0x7f0901f8;
    public static final int product_exchange_consumer_email_editText=0x7f0901f9;
    public static final int product_exchange_consumer_fullname_editText=0x7f0901fa;
    public static final int product_exchange_consumer_id_card_editText=0x7f0901fb;
    public static final int product_exchange_consumer_id_card_type_name_spinner=0x7f0901fc;
    public static final int product_exchange_consumer_phone_number_editText=0x7f0901fd;
    public static final int product_exchange_qty_editText=0x7f0901fe;
    public static final int product_exchange_source_name_editText=0x7f0901ff;
    public static final int product_exchanges_button=0x7f090200;
    public static final int product_name_textView=0x7f090201;
    public static final int profile_imageView=0x7f090202;
    public static final int progressBar=0x7f090203;
    public static final int promo_date_from_editText=0x7f090206;
    public static final int promo_date_to_editText=0x7f090207;
    public static final int promo_price_editText=0x7f090208;
    public static final int rated_imageView=0x7f09020a;
    public static final int read_status_ImageView=0x7f09020c;
    /**
     * message reason
     */
    public static final int reasonEditText=0x7f09020d;
    public static final int reason_editText=0x7f09020e;
    public static final int recommended_selling_price_editText=0x7f09020f;
    public static final int restart_button=0x7f090214;
    public static final int return_qty_editText=0x7f090215;
    public static final int reviewUserTextView=0x7f090217;
    /**
     * review_user_button
     */
    public static final int review_user_button=0x7f090218;
    public static final int rotateButton=0x7f09021d;
    public static final int savePasswordCheckBox=0x7f090221;
    public static final int searchButton=0x7f09022c;
    public static final int selected_outlet_textView=0x7f09023b;
    public static final int sell_in_qty_editText=0x7f09023d;
    public static final int sell_out_qty_editText=0x7f09023e;
    public static final int send_message_Button=0x7f09023f;
    public static final int send_message_button=0x7f090240;
    public static final int settings=0x7f090241;
    public static final int settings_button=0x7f090242;
    public static final int share_button=0x7f090243;
    public static final int show_attachment_button=0x7f090248;
    public static final int show_map_button=0x7f090249;
    public static final int soStatusImageView=0x7f090252;
    public static final int soTextView=0x7f090253;
    public static final int statusEditText=0x7f090266;
    public static final int statusTextView=0x7f090267;
    public static final int status_textView=0x7f090269;
    public static final int stockOpnameTextView=0x7f09026a;
    public static final int stock_in_qty_editText=0x7f09026b;
    public static final int stock_opname_products_button=0x7f09026c;
    public static final int stock_qty_editText=0x7f09026d;
    public static final int subject_EditText=0x7f090270;
    public static final int subject_TextView=0x7f090271;
    public static final int subject_textView=0x7f090272;
    public static final int submitButton=0x7f090274;
    public static final int submit_button=0x7f090276;
    public static final int switchCameraImageButton=0x7f090277;
    public static final int takePictureImageButton=0x7f090287;
    public static final int take_evidence_picture_button=0x7f090288;
    public static final int take_picture_button=0x7f090289;
    public static final int teamLeader_spinner=0x7f09028a;
    public static final int testButton=0x7f09028c;
    public static final int textView=0x7f090298;
    public static final int textView2=0x7f090299;
    public static final int textView3=0x7f09029a;
    public static final int texture=0x7f0902a4;
    public static final int thumbnail_imageView=0x7f0902a5;
    public static final int time_from_textView=0x7f0902a7;
    public static final int time_to_textView=0x7f0902a8;
    public static final int timer_textView=0x7f0902a9;
    public static final int title_editText=0x7f0902ac;
    public static final int title_textView=0x7f0902ae;
    public static final int toggleLightCameraImageButton=0x7f0902b0;
    public static final int total_failed_textView=0x7f0902b3;
    public static final int total_outstanding_textView=0x7f0902b4;
    public static final int total_sent_textView=0x7f0902b5;
    public static final int update_app_button=0x7f0902c3;
    public static final int upload_report_button=0x7f0902c4;
    public static final int userTextView=0x7f0902c6;
    public static final int user_TextView=0x7f0902c7;
    public static final int user_fullname_textView=0x7f0902c8;
    public static final int user_level_textView=0x7f0902c9;
    public static final int user_review_aggressiveness_ratingBar=0x7f0902ca;
    public static final int user_review_communication_skill_ratingBar=0x7f0902cb;
    public static final int user_review_discipline_ratingBar=0x7f0902cc;
    public static final int user_review_equipment_ratingBar=0x7f0902cd;
    public static final int user_review_performance_ratingBar=0x7f0902ce;
    public static final int user_review_product_display_ratingBar=0x7f0902cf;
    public static final int user_review_product_knowledge_ratingBar=0x7f0902d0;
    public static final int user_review_product_stock_ratingBar=0x7f0902d1;
    public static final int user_review_target_and_achievement_ratingBar=0x7f0902d2;
    public static final int user_textView=0x7f0902d3;
    public static final int username_editText=0x7f0902d4;
    public static final int username_textView=0x7f0902d5;
    public static final int viewPager=0x7f0902d6;
    public static final int work_schedule_button=0x7f0902e2;

    private id() {}
  }

  public static final class layout {
    public static final int activity_absent_list=0x7f0c001c;
    public static final int activity_absent_v1_list=0x7f0c001d;
    public static final int activity_add_new_outlet=0x7f0c001e;
    public static final int activity_attended_user_list=0x7f0c001f;
    public static final int activity_camera_capture=0x7f0c0020;
    public static final int activity_change_password=0x7f0c0021;
    public static final int activity_check_app_performance=0x7f0c0022;
    public static final int activity_choose_review_user_level=0x7f0c0023;
    public static final int activity_confirm_attend=0x7f0c0024;
    public static final int activity_confirm_non_attend=0x7f0c0025;
    public static final int activity_custom_error=0x7f0c0026;
    public static final int activity_facing_share_product_category=0x7f0c0027;
    public static final int activity_login=0x7f0c0028;
    public static final int activity_main=0x7f0c0029;
    public static final int activity_maps=0x7f0c002a;
    public static final int activity_menu=0x7f0c002b;
    public static final int activity_message_detail=0x7f0c002c;
    public static final int activity_message_list=0x7f0c002d;
    public static final int activity_nearby_outlet_list=0x7f0c002e;
    public static final int activity_order_product=0x7f0c002f;
    public static final int activity_outlet_category_list=0x7f0c0030;
    public static final int activity_outlets_on_maps=0x7f0c0031;
    public static final int activity_petemplate_list=0x7f0c0032;
    public static final int activity_photo_evidence=0x7f0c0033;
    public static final int activity_product_category_group_list=0x7f0c0034;
    public static final int activity_product_exchange=0x7f0c0035;
    public static final int activity_product_input_filter=0x7f0c0036;
    public static final int activity_product_list=0x7f0c0037;
    public static final int activity_send_message=0x7f0c0038;
    public static final int activity_stock_opname_product=0x7f0c0039;
    public static final int activity_testing=0x7f0c003a;
    public static final int activity_upload_report=0x7f0c003b;
    public static final int activity_upload_report_old=0x7f0c003c;
    public static final int activity_work_schedule_list=0x7f0c003d;
    public static final int camera_connection_fragment=0x7f0c003e;
    public static final int dialog_create_product_exchange_layout=0x7f0c0050;
    public static final int dummy_layout=0x7f0c0051;
    public static final int facing_share_product_category_layout=0x7f0c0053;
    public static final int fragment_activity=0x7f0c0054;
    public static final int fragment_profile=0x7f0c0055;
    public static final int list_row_absent_layout=0x7f0c0059;
    public static final int list_row_absent_v1_layout=0x7f0c005a;
    public static final int list_row_attend_user_big_layout=0x7f0c005b;
    public static final int list_row_attend_user_layout=0x7f0c005c;
    public static final int list_row_document_layout=0x7f0c005d;
    public static final int list_row_loading=0x7f0c005e;
    public static final int list_row_menu_layout=0x7f0c005f;
    public static final int list_row_message_layout=0x7f0c0060;
    public static final int list_row_no_data=0x7f0c0061;
    public static final int list_row_outlet_layout=0x7f0c0062;
    public static final int list_row_pe_template_layout=0x7f0c0063;
    public static final int list_row_product_category_layout=0x7f0c0064;
    public static final int list_row_product_layout=0x7f0c0065;
    public static final int list_row_work_schedule_layout=0x7f0c0066;
    public static final int order_product_layout=0x7f0c00ae;
    public static final int photo_evidence_layout=0x7f0c00af;
    public static final int report_location_layout=0x7f0c00c0;
    public static final int settings_activity=0x7f0c00c4;
    public static final int simple_list_item_layout=0x7f0c00c5;
    public static final int stock_opname_product_layout=0x7f0c00c6;
    public static final int user_review_layout=0x7f0c00d6;

    private layout() {}
  }

  public static final class menu {
    public static final int activity_search2_menu=0x7f0d0000;
    public static final int activity_search_menu=0x7f0d0001;
    public static final int attended_user_list_activity_menu=0x7f0d0002;
    public static final int main_menu_activity_menu=0x7f0d0003;
    public static final int message_detail_activity_menu=0x7f0d0004;
    public static final int outlets_on_maps_activity_menu=0x7f0d0005;
    public static final int standard_list_activity_menu=0x7f0d0006;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher=0x7f0e0000;
    public static final int ic_launcher_round=0x7f0e0001;

    private mipmap() {}
  }

  public static final class raw {
    public static final int no_profile_image_red=0x7f100000;
    public static final int shinta=0x7f100001;

    private raw() {}
  }

  public static final class string {
    public static final int about=0x7f11001b;
    public static final int absent=0x7f11001c;
    public static final int access_to_selected_level_is_invalid=0x7f11001d;
    public static final int activity=0x7f11001e;
    public static final int add_new_outlet=0x7f11001f;
    public static final int add_new_outlet_success=0x7f110020;
    public static final int add_new_outlet_success2=0x7f110021;
    public static final int additional_notes=0x7f110022;
    public static final int alert_restart_phone=0x7f110023;
    public static final int all=0x7f110024;
    public static final int app_developer=0x7f110026;
    public static final int app_developer_email=0x7f110027;
    public static final int app_name=0x7f110028;
    public static final int app_title=0x7f110029;
    public static final int are_you_sure_to_continue=0x7f11002b;
    public static final int are_you_sure_to_exit=0x7f11002c;
    public static final int attend=0x7f11002d;
    public static final int attend_users=0x7f11002e;
    public static final int attendance_confirmation=0x7f11002f;
    public static final int attendance_histories=0x7f110030;
    public static final int cache_folder_image_path=0x7f110033;
    public static final int camera_error_messsage=0x7f11003b;
    public static final int cancel=0x7f11003c;
    public static final int category=0x7f11003d;
    public static final int change_password=0x7f11003e;
    public static final int check_app_performance=0x7f110042;
    public static final int check_in=0x7f110043;
    public static final int check_out=0x7f110044;
    public static final int choose_outlet=0x7f110046;
    public static final int choose_outlet_category=0x7f110047;
    public static final int choose_product=0x7f110048;
    public static final int client=0x7f11004a;
    public static final int close=0x7f11004b;
    public static final int close_app=0x7f11004c;
    public static final int competitor=0x7f11005f;
    public static final int competitor_activities=0x7f110060;
    public static final int confirm_attendance=0x7f110061;
    public static final int confirm_remove_message=0x7f110062;
    public static final int confirmation=0x7f110063;
    public static final int confirmation_absent=0x7f110064;
    public static final int connection_error=0x7f110065;
    public static final int connection_timeout=0x7f110066;
    public static final int consumer_address=0x7f110067;
    public static final int consumer_card_number_optional=0x7f110068;
    public static final int consumer_card_type_optional=0x7f110069;
    public static final int consumer_fullname=0x7f11006a;
    public static final int contact_administrator_continue_next_action=0x7f11006b;
    public static final int copyright_rama_indonesia=0x7f11006d;
    public static final int create=0x7f11006e;
    public static final int current_date_time=0x7f11006f;
    public static final int customactivityoncrash_error_activity_error_occurred_explanation=0x7f110077;
    public static final int customactivityoncrash_error_activity_restart_app=0x7f110078;
    public static final int date=0x7f110079;
    public static final int date_time=0x7f11007a;
    public static final int date_with_args=0x7f11007b;
    public static final int default_notification_channel_id=0x7f11007c;
    public static final int default_notification_channel_name=0x7f11007d;
    public static final int default_web_client_id=0x7f11007e;
    public static final int description=0x7f110080;
    public static final int downloading=0x7f110081;
    public static final int email_optional=0x7f110082;
    public static final int error_details=0x7f110083;
    public static final int error_occurred=0x7f110085;
    public static final int error_title=0x7f110086;
    public static final int event_competitor=0x7f110087;
    public static final int event_project=0x7f110088;
    public static final int expired=0x7f11008a;
    public static final int facing_share_product_categories=0x7f11008e;
    public static final int firebase_database_url=0x7f110090;
    public static final int first=0x7f110091;
    public static final int from=0x7f110092;
    public static final int frontliner=0x7f110093;
    public static final int gcm_defaultSenderId=0x7f110094;
    public static final int google_api_key=0x7f110095;
    public static final int google_app_id=0x7f110096;
    public static final int google_crash_reporting_api_key=0x7f110097;
    public static final int google_maps_key=0x7f110098;
    public static final int google_storage_bucket=0x7f110099;
    public static final int hello_blank_fragment=0x7f11009a;
    public static final int info_face_take_picture=0x7f11009d;
    public static final int internal_error=0x7f11009e;
    public static final int internal_server_error=0x7f11009f;
    public static final int invalid_change_password=0x7f1100a0;
    public static final int invalid_password=0x7f1100a1;
    public static final int invalid_username=0x7f1100a2;
    public static final int ktp=0x7f1100a4;
    public static final int last=0x7f1100a5;
    public static final int leave_full=0x7f1100a6;
    public static final int leave_half_time=0x7f1100a7;
    public static final int loading=0x7f1100b1;
    public static final int location_name=0x7f1100b2;
    public static final int login_as=0x7f1100b3;
    public static final int logout=0x7f1100b4;
    public static final int merchandiser=0x7f1100c4;
    public static final int message=0x7f1100c5;
    public static final int message_cannot_be_empty=0x7f1100c6;
    public static final int message_failed_send=0x7f1100c7;
    public static final int message_sent_success=0x7f1100c8;
    public static final int messages=0x7f1100c9;
    public static final int mustache_total_handling_of_outlets=0x7f110105;
    public static final int name=0x7f110106;
    public static final int nearby_outlets=0x7f110107;
    public static final int new_password=0x7f110108;
    public static final int no=0x7f110109;
    public static final int no_camera_permit_granted=0x7f11010a;
    public static final int no_connection=0x7f11010b;
    public static final int no_data=0x7f11010c;
    public static final int no_data_found=0x7f11010d;
    public static final int no_detect_gps=0x7f11010e;
    public static final int no_face_on_camera=0x7f11010f;
    public static final int no_outstanding_report_found=0x7f110110;
    public static final int not_confirmed=0x7f110111;
    public static final int not_confirmed_yet=0x7f110112;
    public static final int npwp=0x7f110114;
    public static final int off=0x7f110115;
    public static final int ok=0x7f110116;
    public static final int old_password=0x7f110117;
    public static final int order_products=0x7f110118;
    public static final int others=0x7f110119;
    public static final int outlet_categories=0x7f11011a;
    public static final int outlet_category=0x7f11011b;
    public static final int outlet_name=0x7f11011c;
    public static final int outlets_on_maps=0x7f11011d;
    public static final int outstanding_report_date=0x7f11011e;
    public static final int passport=0x7f11011f;
    public static final int password=0x7f110120;
    public static final int permdesc_flashlight=0x7f110126;
    public static final int permision_available_storage=0x7f110127;
    /**
     * camera
     */
    public static final int permission_camera_rationale=0x7f110128;
    public static final int permission_rationale=0x7f110129;
    public static final int permission_rationale_location=0x7f11012a;
    public static final int permission_storage_rationale=0x7f11012b;
    public static final int permissions_not_granted=0x7f11012c;
    public static final int permlab_flashlight=0x7f11012d;
    public static final int phone_number=0x7f11012e;
    public static final int photo_evidence=0x7f11012f;
    public static final int photo_evidence_templates=0x7f110130;
    public static final int please_choose_nearby_outlet=0x7f110131;
    public static final int please_choose_nearby_outlet_and_goto_gmap=0x7f110132;
    public static final int please_choose_outlet=0x7f110133;
    public static final int please_complete_request=0x7f110134;
    public static final int please_restart=0x7f110135;
    public static final int please_take_photo_for_evidence=0x7f110136;
    public static final int please_wait=0x7f110137;
    public static final int preference_app_key=0x7f110138;
    public static final int pricing=0x7f11013a;
    public static final int process=0x7f11013b;
    public static final int product=0x7f11013c;
    public static final int product_category=0x7f11013d;
    public static final int product_category_group=0x7f11013e;
    public static final int product_exchange=0x7f11013f;
    public static final int product_exchanges=0x7f110140;
    public static final int product_name=0x7f110141;
    public static final int product_source_name=0x7f110142;
    public static final int products=0x7f110143;
    /**
     * Profile
     */
    public static final int profile=0x7f110144;
    public static final int project_activities=0x7f110145;
    public static final int project_id=0x7f110146;
    public static final int promo_date_from=0x7f110147;
    public static final int promo_date_to=0x7f110148;
    public static final int promo_price=0x7f110149;
    public static final int promotion_banded=0x7f11014a;
    public static final int promotion_discount=0x7f11014b;
    public static final int promotion_gimmick=0x7f11014c;
    public static final int re_enter_password=0x7f11014f;
    public static final int read_message=0x7f110150;
    public static final int reason=0x7f110151;
    public static final int recommended_selling_price=0x7f110152;
    public static final int refresh=0x7f110153;
    public static final int regular_price=0x7f110154;
    public static final int remove=0x7f110155;
    public static final int report_location_value_empty=0x7f110156;
    public static final int restart_app=0x7f110157;
    public static final int review_user=0x7f110158;
    public static final int save=0x7f110159;
    public static final int save_password=0x7f11015a;
    public static final int say_to_enable_gps_device=0x7f11015b;
    public static final int say_to_enable_gps_device2=0x7f11015c;
    public static final int search=0x7f11015d;
    public static final int select_attending_report_date=0x7f11015f;
    public static final int sell_in=0x7f110160;
    public static final int sell_out=0x7f110161;
    public static final int send_message=0x7f110162;
    public static final int send_now=0x7f110163;
    public static final int share=0x7f110164;
    public static final int shelf=0x7f110165;
    public static final int shelf_rack=0x7f110166;
    public static final int shop_activities=0x7f110167;
    public static final int show_all=0x7f110168;
    public static final int show_attachment=0x7f110169;
    public static final int sick=0x7f11016a;
    public static final int sim=0x7f11016b;
    public static final int status=0x7f11016c;
    public static final int status_success=0x7f11016e;
    public static final int stock=0x7f11016f;
    public static final int stock_in=0x7f110170;
    public static final int stock_opname=0x7f110171;
    public static final int stock_opname_products=0x7f110172;
    public static final int stock_return=0x7f110173;
    public static final int stop=0x7f110174;
    public static final int sub_category=0x7f110175;
    public static final int subject=0x7f110176;
    public static final int subject_cannot_be_empty=0x7f110177;
    public static final int subscribe_name=0x7f110178;
    public static final int supervisor=0x7f11017a;
    public static final int take_picture=0x7f11017b;
    public static final int team_leader=0x7f11017c;
    public static final int there_are_no_stores_around_you=0x7f11017d;
    public static final int time=0x7f11017e;
    public static final int title=0x7f11017f;
    public static final int title_activity_maps=0x7f110180;
    public static final int title_activity_outlets_on_maps=0x7f110181;
    public static final int title_activity_settings=0x7f110182;
    public static final int unknown=0x7f110184;
    public static final int unknown_error=0x7f110185;
    public static final int unknown_exception=0x7f110186;
    public static final int update_password_success=0x7f110187;
    public static final int upload_reports=0x7f110188;
    public static final int username=0x7f110189;
    public static final int username_or_password_do_not_match=0x7f11018a;
    public static final int values_not_valid_check_back_later=0x7f11018d;
    public static final int want_go_to_direction_outlet=0x7f11018e;
    public static final int warehouse=0x7f11018f;
    public static final int warning=0x7f110190;
    public static final int work_schedule_list=0x7f110191;
    public static final int working=0x7f110192;
    public static final int yes=0x7f110193;
    public static final int your_confirmation_status_is=0x7f110194;
    public static final int zero_time=0x7f110195;

    private string() {}
  }

  public static final class style {
    public static final int ActivityFullScreenTheme=0x7f120000;
    /**
     * Base application theme.
     */
    public static final int AppTheme=0x7f120009;
    public static final int ButtonBootstrap=0x7f1200e4;
    public static final int ButtonDanger=0x7f1200e5;
    public static final int ButtonDefault=0x7f1200e6;
    public static final int ButtonGraySmooth=0x7f1200e7;
    public static final int ButtonInfo=0x7f1200e8;
    public static final int ButtonPrimary=0x7f1200e9;
    public static final int ButtonSuccess=0x7f1200ea;
    public static final int ButtonWarning=0x7f1200eb;
    public static final int ProgressBar_Horizontal=0x7f120129;

    private style() {}
  }

  public static final class xml {
    public static final int file_paths=0x7f140000;
    public static final int network_security_config=0x7f140001;
    public static final int root_preferences=0x7f140002;

    private xml() {}
  }
}
