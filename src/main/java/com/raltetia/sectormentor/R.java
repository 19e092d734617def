package com.raltetia.sectormentor;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int cycle_long = 2130771992;

    public static int cycle_short = 2130771993;

    public static int item_animation_fall_down = 2130771999;

    public static int layout_anim = 2130772000;

    public static int scale = 2130772016;

    public static int shake = 2130772017;

    public static int shake_long = 2130772018;
  }

  public static final class color {
    private color() {}

    public static int background = 2131034141;

    public static int backgroundScanTop = 2131034142;

    public static int black = 2131034147;

    public static int black_50 = 2131034148;

    public static int bottom_navigation_item_color = 2131034149;

    public static int colorAccent = 2131034164;

    public static int colorControlActivated = 2131034165;

    public static int colorControlNormal = 2131034166;

    public static int colorLink = 2131034167;

    public static int colorOnAccent = 2131034168;

    public static int colorOnPrimary = 2131034169;

    public static int colorOnPrimaryAlpha60 = 2131034170;

    public static int colorPrimary = 2131034171;

    public static int colorPrimaryDark = 2131034172;

    public static int counterFabColor = 2131034184;

    public static int darkGrey = 2131034185;

    public static int error = 2131034228;

    public static int grey = 2131034233;

    public static int ic_launcher_background = 2131034236;

    public static int mapBlockFill = 2131034843;

    public static int mapBlockSelectedFill = 2131034844;

    public static int mapBlockSelectedStroke = 2131034845;

    public static int mapBlockStroke = 2131034846;

    public static int mapMarkerActivity = 2131034847;

    public static int mapMarkerSample = 2131034848;

    public static int selected_item = 2131035126;

    public static int separatorColor = 2131035127;

    public static int snackbarBackground = 2131035128;

    public static int snackbarTextColor = 2131035129;

    public static int success = 2131035130;

    public static int sync_highlighted = 2131035137;

    public static int textEditBackground = 2131035138;

    public static int textHighlightColor = 2131035139;

    public static int transparent = 2131035142;

    public static int raltetiaGray = 2131035143;

    public static int raltetiaGreen = 2131035144;

    public static int white = 2131035145;

    public static int white_80 = 2131035146;

    public static int yellow = 2131035147;
  }

  public static final class dimen {
    private dimen() {}

    public static int button_height = 2131099730;

    public static int counter_height = 2131099742;

    public static int counter_width = 2131099743;

    public static int margin_large = 2131100424;

    public static int margin_medium = 2131100425;

    public static int margin_normal = 2131100426;

    public static int margin_small = 2131100427;

    public static int margin_small_normal = 2131100428;

    public static int margin_smallest = 2131100429;

    public static int margin_titan = 2131100430;

    public static int margin_x_large = 2131100431;

    public static int margin_xx_large = 2131100432;

    public static int padding_large = 2131100740;

    public static int padding_normal = 2131100741;

    public static int padding_small = 2131100742;

    public static int padding_smallest = 2131100743;

    public static int text_size_large = 2131100755;

    public static int text_size_medium = 2131100756;

    public static int text_size_normal = 2131100757;

    public static int text_size_small = 2131100758;

    public static int text_size_titan = 2131100759;

    public static int text_size_x_large = 2131100760;

    public static int text_size_xx_large = 2131100761;
  }

  public static final class drawable {
    private drawable() {}

    public static int activity_zone_24px = 2131165303;

    public static int arrow_drop_down_24px = 2131165304;

    public static int attachment_paperclip_icon = 2131165305;

    public static int baseline_cloud_download_24 = 2131165308;

    public static int baseline_cloud_off_24 = 2131165309;

    public static int baseline_info_24 = 2131165310;

    public static int baseline_lock_24 = 2131165311;

    public static int baseline_more_vert_24 = 2131165312;

    public static int baseline_nature_24 = 2131165313;

    public static int baseline_person_24 = 2131165314;

    public static int baseline_photo_24 = 2131165315;

    public static int baseline_pin_drop_24 = 2131165316;

    public static int button_black_square = 2131165325;

    public static int button_default = 2131165326;

    public static int button_default_square = 2131165327;

    public static int by_raltetia = 2131165328;

    public static int check_24_weight_500 = 2131165329;

    public static int cloud_download_w_bg = 2131165330;

    public static int cloud_off_w_bg = 2131165331;

    public static int getting_started_guide_background = 2131165358;

    public static int group_expand_indicator = 2131165361;

    public static int ic_add = 2131165362;

    public static int ic_add_black = 2131165363;

    public static int ic_add_large = 2131165364;

    public static int ic_arrow_back = 2131165365;

    public static int ic_camera = 2131165373;

    public static int ic_check_accent = 2131165374;

    public static int ic_chevron_right_black_24dp = 2131165375;

    public static int ic_close = 2131165378;

    public static int ic_close_black_24dp = 2131165379;

    public static int ic_contactless_24px = 2131165380;

    public static int ic_edit = 2131165381;

    public static int ic_expand_less = 2131165382;

    public static int ic_expand_more = 2131165384;

    public static int ic_expandable = 2131165386;

    public static int ic_main_scan = 2131165391;

    public static int ic_main_select = 2131165392;

    public static int ic_search = 2131165398;

    public static int ic_selection_multiple = 2131165400;

    public static int ic_settings = 2131165401;

    public static int ic_settings_black = 2131165402;

    public static int ic_raltetia = 2131165403;

    public static int ic_raltetia_rings = 2131165404;

    public static int image_24px = 2131165406;

    public static int increment_minus = 2131165407;

    public static int increment_plus = 2131165408;

    public static int insert_photo_24 = 2131165409;

    public static int location_on_24px = 2131165410;

    public static int location_pin_activity = 2131165411;

    public static int location_pin_sample = 2131165412;

    public static int map_24px = 2131165425;

    public static int map_marker_0354b2 = 2131165426;

    public static int map_marker_3688bf = 2131165427;

    public static int map_marker_3893ff = 2131165428;

    public static int map_marker_66bb6a = 2131165429;

    public static int map_marker_6969bf = 2131165430;

    public static int map_marker_8e4ed6 = 2131165431;

    public static int map_marker_a6cee3 = 2131165432;

    public static int map_marker_d88ac4 = 2131165433;

    public static int map_marker_e31a1c = 2131165434;

    public static int map_marker_ff7f00 = 2131165435;

    public static int my_location_24px = 2131165490;

    public static int nature_24px = 2131165491;

    public static int outline_location_on_24 = 2131165506;

    public static int rounded_button_background = 2131165507;

    public static int rounded_corner = 2131165508;

    public static int sectormentor = 2131165509;

    public static int shape_button_disable = 2131165510;

    public static int shape_button_primary = 2131165511;

    public static int shape_button_primary_square = 2131165512;

    public static int shape_button_secondary = 2131165513;

    public static int shape_button_secondary_square = 2131165514;

    public static int shape_circle_background = 2131165515;

    public static int shape_green_circle_background = 2131165516;

    public static int shape_white_circle_background = 2131165517;

    public static int shape_white_circle_background_large = 2131165518;

    public static int soilmentor = 2131165519;

    public static int splash = 2131165520;

    public static int sync_18px = 2131165521;

    public static int sync_24px = 2131165522;
  }

  public static final class id {
    private id() {}

    public static int action_clean_database = 2131296332;

    public static int action_close_selection = 2131296333;

    public static int action_done = 2131296337;

    public static int action_filter_search = 2131296338;

    public static int action_go_to_thing = 2131296339;

    public static int action_help_guide = 2131296340;

    public static int action_logout = 2131296342;

    public static int action_new_block_or_sample_selection_menu = 2131296348;

    public static int action_new_block_or_sample_things_map = 2131296349;

    public static int action_selection_multiple = 2131296350;

    public static int action_settings = 2131296351;

    public static int action_switch_account = 2131296352;

    public static int action_update_location = 2131296354;

    public static int action_write_tag = 2131296355;

    public static int action_write_tags = 2131296356;

    public static int activities_nav_bar = 2131296358;

    public static int activities_toolbar = 2131296359;

    public static int activityHistoryRecyclerView = 2131296360;

    public static int activity_date = 2131296362;

    public static int activity_state_label = 2131296363;

    public static int activity_type_name = 2131296364;

    public static int add_activity = 2131296366;

    public static int add_activity_button = 2131296367;

    public static int add_activity_for_multiple_blocks_btn = 2131296368;

    public static int add_activity_for_multiple_samples_btn = 2131296369;

    public static int add_activity_list = 2131296370;

    public static int add_location = 2131296371;

    public static int add_location_button = 2131296372;

    public static int add_location_instructions_text = 2131296373;

    public static int add_location_instructions_view = 2131296374;

    public static int add_photo_button = 2131296375;

    public static int add_photo_buttons = 2131296376;

    public static int add_photo_from_library_button = 2131296377;

    public static int app_bar_layout = 2131296390;

    public static int attachments_list = 2131296394;

    public static int basal_activities_counter = 2131296404;

    public static int basal_cover_layout = 2131296405;

    public static int basal_cover_options = 2131296406;

    public static int blocks_list_recycler_view = 2131296413;

    public static int blocks_list_toolbar = 2131296414;

    public static int blocks_nav_bar = 2131296415;

    public static int bottom_navigation = 2131296417;

    public static int btn_clear_txt_password = 2131296422;

    public static int btn_clear_txt_user = 2131296423;

    public static int button = 2131296424;

    public static int button_login = 2131296426;

    public static int captionTextView = 2131296431;

    public static int check = 2131296441;

    public static int close = 2131296450;

    public static int confirm_replace = 2131296455;

    public static int contactless_icon = 2131296457;

    public static int container = 2131296458;

    public static int coordinator_layout = 2131296464;

    public static int counter = 2131296466;

    public static int date = 2131296475;

    public static int date_layout = 2131296476;

    public static int description = 2131296484;

    public static int descriptionWebView = 2131296485;

    public static int description_input = 2131296486;

    public static int description_input_layout = 2131296487;

    public static int description_title = 2131296488;

    public static int description_value = 2131296489;

    public static int divide_button = 2131296503;

    public static int divide_result = 2131296504;

    public static int divide_result_layout = 2131296505;

    public static int edit_text_password = 2131296522;

    public static int edit_text_user = 2131296523;

    public static int expandableIndicator = 2131296535;

    public static int fab_add_activity_multiple = 2131296537;

    public static int forgot_password = 2131296553;

    public static int getting_started_dismiss_button = 2131296557;

    public static int getting_started_guide = 2131296558;

    public static int getting_started_text = 2131296559;

    public static int go_to_user_location = 2131296563;

    public static int header = 2131296570;

    public static int home_fragment_container = 2131296577;

    public static int icons_group = 2131296585;

    public static int icons_group_middle = 2131296586;

    public static int imageView = 2131296591;

    public static int inline_options_list = 2131296596;

    public static int instruction_text = 2131296597;

    public static int item = 2131296602;

    public static int item_button = 2131296603;

    public static int last_synced_message = 2131296608;

    public static int layout_decimal = 2131296610;

    public static int layout_options = 2131296611;

    public static int loadingMessage = 2131296623;

    public static int loadingTitle = 2131296624;

    public static int location_map_fragment = 2131296625;

    public static int location_set_block = 2131296626;

    public static int location_set_sample = 2131296627;

    public static int logo = 2131296628;

    public static int map = 2131296630;

    public static int map_nav_bar = 2131296631;

    public static int map_no_locations_set_text = 2131296632;

    public static int map_toolbar = 2131296633;

    public static int minus_button = 2131296693;

    public static int name_edit_text = 2131296724;

    public static int name_input = 2131296725;

    public static int new_block_button = 2131296739;

    public static int notes_input = 2131296745;

    public static int notes_input_layout = 2131296746;

    public static int option = 2131296772;

    public static int options_layout = 2131296773;

    public static int options_value_input = 2131296774;

    public static int pencil_icon = 2131296788;

    public static int photoImageView = 2131296790;

    public static int photoWrapper = 2131296791;

    public static int photo_button = 2131296792;

    public static int photo_switch = 2131296793;

    public static int photos_recycler_view = 2131296794;

    public static int pick_date = 2131296795;

    public static int placeholder = 2131296797;

    public static int placeholder_text = 2131296798;

    public static int plus_button = 2131296799;

    public static int progressBar = 2131296804;

    public static int property_button = 2131296807;

    public static int recently_added_checkmark = 2131296810;

    public static int recently_added_counter = 2131296811;

    public static int recyclerView = 2131296813;

    public static int recycler_view = 2131296814;

    public static int relative_layout = 2131296815;

    public static int samples_list_toolbar = 2131296827;

    public static int samples_nav_bar = 2131296828;

    public static int save_and_add_another_button = 2131296830;

    public static int save_button = 2131296831;

    public static int save_button_text = 2131296832;

    public static int scan_progress = 2131296837;

    public static int scan_tag = 2131296838;

    public static int scroll = 2131296840;

    public static int scroll_view = 2131296844;

    public static int select_farm_recycler_view = 2131296857;

    public static int selection = 2131296859;

    public static int server_url = 2131296861;

    public static int set_location_pin = 2131296862;

    public static int settings = 2131296863;

    public static int show_location_switch = 2131296870;

    public static int show_location_switch_layout = 2131296871;

    public static int sync_nav_bar = 2131296907;

    public static int sync_to_setup_app_text = 2131296908;

    public static int tab_layout = 2131296910;

    public static int tabs = 2131296911;

    public static int tag_compatibility_writer_button = 2131296917;

    public static int text_input_layout_password = 2131296939;

    public static int text_input_layout_user = 2131296940;

    public static int thing_button = 2131296948;

    public static int thing_name = 2131296949;

    public static int thing_type_label = 2131296950;

    public static int title = 2131296952;

    public static int toggle_blocks = 2131296956;

    public static int toggle_markers = 2131296957;

    public static int toolbar = 2131296958;

    public static int url_button = 2131296978;

    public static int value = 2131296980;

    public static int value_input = 2131296981;

    public static int version = 2131296982;

    public static int viewpager = 2131296992;
  }

  public static final class layout {
    private layout() {}

    public static int activities_item_activity = 2131492892;

    public static int activity_activity_detail = 2131492893;

    public static int activity_add_activity_list = 2131492894;

    public static int activity_description_detail = 2131492895;

    public static int activity_home = 2131492896;

    public static int activity_login = 2131492897;

    public static int activity_options_activity = 2131492898;

    public static int activity_photo_detail = 2131492899;

    public static int activity_property_detail = 2131492900;

    public static int activity_scan = 2131492901;

    public static int activity_select_activity = 2131492902;

    public static int activity_select_farm = 2131492903;

    public static int activity_select_thing = 2131492904;

    public static int activity_set_location = 2131492905;

    public static int activity_settings = 2131492906;

    public static int activity_tag_compatibility_writer = 2131492907;

    public static int activity_thing_description = 2131492908;

    public static int activity_thing_single = 2131492909;

    public static int activity_things = 2131492910;

    public static int activity_write_tag = 2131492911;

    public static int attachments_list_item = 2131492912;

    public static int blank_layout = 2131492913;

    public static int category_list_header = 2131492914;

    public static int category_list_item = 2131492915;

    public static int dialog_write_tag = 2131492932;

    public static int farm_item = 2131492933;

    public static int fragment_activities = 2131492934;

    public static int fragment_activity_detail_map = 2131492935;

    public static int fragment_add_activity_list = 2131492936;

    public static int fragment_basal_cover_options = 2131492937;

    public static int fragment_blocks_list = 2131492938;

    public static int fragment_home_map = 2131492939;

    public static int fragment_new_block_or_sample = 2131492940;

    public static int fragment_new_sample_block_list = 2131492941;

    public static int fragment_samples_list = 2131492942;

    public static int fragment_thing_activities = 2131492943;

    public static int fragment_thing_details = 2131492944;

    public static int fragment_thing_map = 2131492945;

    public static int item_activity = 2131492948;

    public static int item_activity_detail_option = 2131492949;

    public static int item_activity_option = 2131492950;

    public static int item_activity_photo = 2131492951;

    public static int item_basal_cover_option = 2131492952;

    public static int item_block = 2131492953;

    public static int item_header = 2131492954;

    public static int item_header_write_tag = 2131492955;

    public static int item_new_sample = 2131492956;

    public static int item_property = 2131492957;

    public static int item_sample = 2131492958;

    public static int item_write_tag = 2131492959;

    public static int loading_dialog = 2131492960;

    public static int section_title = 2131493045;
  }

  public static final class menu {
    private menu() {}

    public static int activity_detail_menu = 2131623936;

    public static int bottom_navigation_menu = 2131623937;

    public static int done_menu = 2131623938;

    public static int home_menu = 2131623939;

    public static int search_menu = 2131623940;

    public static int selection_menu = 2131623941;

    public static int selection_menu_opened = 2131623942;

    public static int thing_single_menu = 2131623943;

    public static int things_map_menu = 2131623944;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;
  }

  public static final class string {
    private string() {}

    public static int Scan = 2131886080;

    public static int action_add_location = 2131886108;

    public static int action_clean_database = 2131886109;

    public static int action_go_to_thing = 2131886110;

    public static int action_help_guide = 2131886111;

    public static int action_logout = 2131886112;

    public static int action_settings = 2131886113;

    public static int action_switch_account = 2131886114;

    public static int action_update_location = 2131886115;

    public static int action_write_tag = 2131886116;

    public static int action_write_tags = 2131886117;

    public static int activities = 2131886118;

    public static int activities_title = 2131886119;

    public static int activity_added = 2131886120;

    public static int activity_state_not_updated = 2131886121;

    public static int activity_state_not_uploaded = 2131886122;

    public static int activity_type_date_value_hint = 2131886123;

    public static int activity_type_no_options_error_body = 2131886124;

    public static int activity_type_no_options_error_title = 2131886125;

    public static int activity_updated = 2131886126;

    public static int add_activity = 2131886127;

    public static int add_edit_done = 2131886128;

    public static int add_photo = 2131886129;

    public static int app_name = 2131886131;

    public static int app_version = 2131886132;

    public static int average = 2131886134;

    public static int basal_cover_activities_already_saved_message = 2131886135;

    public static int basal_cover_activities_already_saved_warning = 2131886136;

    public static int block = 2131886137;

    public static int block_with_name_already_exists = 2131886138;

    public static int blocks = 2131886139;

    public static int cancel_text = 2131886152;

    public static int changes_to_upload_1 = 2131886153;

    public static int changes_to_upload_n = 2131886154;

    public static int clean_database_warning = 2131886158;

    public static int close = 2131886160;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886161;

    public static int com_google_firebase_crashlytics_version_control_info = 2131886162;

    public static int contact_us_url = 2131886181;

    public static int continue_text = 2131886182;

    public static int converting_to_universal_tag = 2131886183;

    public static int default_web_client_id = 2131886184;

    public static int description = 2131886185;

    public static int description_updated = 2131886186;

    public static int dialog_activities_pending = 2131886187;

    public static int dialog_activities_pending_cancel_logging_in = 2131886188;

    public static int dialog_activities_pending_change_url = 2131886189;

    public static int dialog_activities_pending_continue_logging_in = 2131886190;

    public static int dialog_discard_activity_continue_editing_button_text = 2131886191;

    public static int dialog_discard_activity_discard_button_text = 2131886192;

    public static int dialog_discard_activity_message = 2131886193;

    public static int dialog_discard_changes_activity_message = 2131886194;

    public static int dialog_logout_user_with_inactive_accounts = 2131886195;

    public static int dialog_new_sample_set_location = 2131886196;

    public static int dismiss = 2131886197;

    public static int divide_btn = 2131886198;

    public static int do_you_want_to_continue = 2131886199;

    public static int done_menu_button = 2131886200;

    public static int enter_a_date = 2131886201;

    public static int enter_a_value = 2131886202;

    public static int enter_an_option = 2131886203;

    public static int enter_value_before_dividing = 2131886204;

    public static int error_forbidden = 2131886206;

    public static int error_invalid_credentials = 2131886208;

    public static int error_message = 2131886209;

    public static int error_no_internet = 2131886210;

    public static int error_no_internet_connected = 2131886211;

    public static int error_session_expired = 2131886212;

    public static int error_unknown_login = 2131886213;

    public static int failure_message = 2131886217;

    public static int firebase_database_url = 2131886218;

    public static int forgot_password_button = 2131886219;

    public static int gcm_defaultSenderId = 2131886220;

    public static int general_category_name = 2131886221;

    public static int getting_started_guide = 2131886222;

    public static int google_api_key = 2131886223;

    public static int google_app_id = 2131886224;

    public static int google_crash_reporting_api_key = 2131886225;

    public static int google_maps_key = 2131886226;

    public static int google_storage_bucket = 2131886227;

    public static int hint_activity_notes = 2131886229;

    public static int home_admin_title = 2131886230;

    public static int home_contact_us_title = 2131886231;

    public static int home_soils_groups_button_label_text = 2131886232;

    public static int home_sync_date = 2131886233;

    public static int home_sync_title = 2131886234;

    public static int image_saved = 2131886236;

    public static int invalid_url_message = 2131886237;

    public static int location_saved = 2131886239;

    public static int login_button_enter = 2131886240;

    public static int login_error_title = 2131886241;

    public static int login_password = 2131886242;

    public static int login_username = 2131886243;

    public static int map_button_title = 2131886261;

    public static int map_no_locations_set = 2131886262;

    public static int map_sync_to_setup_app = 2131886263;

    public static int map_title = 2131886264;

    public static int multiple_active_farm_reset_info = 2131886393;

    public static int multiple_sample_basal_cover_warning = 2131886394;

    public static int mutiple = 2131886395;

    public static int name_is_empty = 2131886396;

    public static int new_block_button = 2131886399;

    public static int new_block_fragment_title = 2131886400;

    public static int new_block_or_sample = 2131886401;

    public static int new_sample_help_text_sectormentor = 2131886402;

    public static int new_sample_help_text_soilmentor = 2131886403;

    public static int new_sample_select_field_title = 2131886404;

    public static int next_button = 2131886405;

    public static int nfc_disable = 2131886406;

    public static int nfc_enable = 2131886407;

    public static int nfc_not_compatible = 2131886408;

    public static int no_accounts_msg = 2131886409;

    public static int no_activities = 2131886410;

    public static int no_activities_found = 2131886411;

    public static int no_data_message = 2131886412;

    public static int no_data_sync_now = 2131886413;

    public static int no_data_title = 2131886414;

    public static int no_details_configured = 2131886415;

    public static int no_location_set = 2131886416;

    public static int no_things = 2131886417;

    public static int no_things_set = 2131886418;

    public static int not_found = 2131886419;

    public static int not_now = 2131886420;

    public static int notion_guide_link = 2131886421;

    public static int number_conversion_error_unexpected_char = 2131886422;

    public static int number_conversion_error_with_value = 2131886423;

    public static int ok_text = 2131886424;

    public static int old_location_marker_title = 2131886425;

    public static int permission_rationale_location = 2131886431;

    public static int permission_required_toast = 2131886432;

    public static int photo_detail_count_x_of_y = 2131886433;

    public static int photos = 2131886434;

    public static int progress_dialog_cleaning_message = 2131886435;

    public static int progress_dialog_download_activities = 2131886436;

    public static int progress_dialog_download_activity_photos = 2131886437;

    public static int progress_dialog_download_activity_type_categories = 2131886438;

    public static int progress_dialog_download_activity_types = 2131886439;

    public static int progress_dialog_download_attachments = 2131886440;

    public static int progress_dialog_download_farms = 2131886441;

    public static int progress_dialog_download_property_types = 2131886442;

    public static int progress_dialog_download_things = 2131886443;

    public static int progress_dialog_farm_sync_title = 2131886444;

    public static int progress_dialog_loading_message = 2131886445;

    public static int progress_dialog_logging_in_message = 2131886446;

    public static int progress_dialog_syncing_message = 2131886447;

    public static int progress_dialog_update_activities = 2131886448;

    public static int progress_dialog_upload_activities = 2131886449;

    public static int progress_dialog_upload_activity_photos = 2131886450;

    public static int progress_dialog_upload_blocks = 2131886451;

    public static int progress_dialog_upload_samples = 2131886452;

    public static int progress_dialog_upload_thing_details = 2131886453;

    public static int project_id = 2131886454;

    public static int property_updated = 2131886455;

    public static int reassign = 2131886456;

    public static int recent_subtitle = 2131886457;

    public static int report_button_title = 2131886458;

    public static int report_dialog_cancel = 2131886459;

    public static int report_dialog_hint = 2131886460;

    public static int report_dialog_send = 2131886461;

    public static int report_dialog_title = 2131886462;

    public static int report_error = 2131886463;

    public static int report_sending_message = 2131886464;

    public static int report_sent = 2131886465;

    public static int required_field = 2131886466;

    public static int sample = 2131886467;

    public static int sample_with_name_within_block_already_exists = 2131886468;

    public static int samples = 2131886469;

    public static int samples_tab_list_title = 2131886470;

    public static int samples_tab_map_title = 2131886471;

    public static int save_and_add_another = 2131886472;

    public static int save_button = 2131886473;

    public static int save_text = 2131886474;

    public static int select_account_title = 2131886479;

    public static int select_activity_subtitle = 2131886480;

    public static int select_activity_title = 2131886481;

    public static int select_date = 2131886482;

    public static int select_option_title = 2131886483;

    public static int select_thing_title = 2131886484;

    public static int select_title = 2131886485;

    public static int server_updated = 2131886486;

    public static int set_activity_location_instructions = 2131886487;

    public static int set_location_instructions = 2131886488;

    public static int setting_url_dialog_message = 2131886489;

    public static int setting_url_title = 2131886490;

    public static int settings_activity = 2131886491;

    public static int settings_info_title = 2131886492;

    public static int settings_photo_description = 2131886493;

    public static int settings_photo_title = 2131886494;

    public static int settings_url_hint = 2131886495;

    public static int settings_version_title = 2131886496;

    public static int show_on_map = 2131886497;

    public static int single_active_farm_reset_info = 2131886500;

    public static int sync_caption_initial = 2131886502;

    public static int sync_done = 2131886503;

    public static int sync_error_title = 2131886504;

    public static int sync_relative_date_day = 2131886505;

    public static int sync_relative_date_days = 2131886506;

    public static int sync_relative_date_hour = 2131886507;

    public static int sync_relative_date_hours = 2131886508;

    public static int sync_relative_date_minute = 2131886509;

    public static int sync_relative_date_minutes = 2131886510;

    public static int sync_relative_date_now = 2131886511;

    public static int sync_relative_date_prefix = 2131886512;

    public static int tag_actually_assigned_to = 2131886513;

    public static int tag_already_assigned = 2131886514;

    public static int tag_assigned_to = 2131886515;

    public static int tag_compatibility_button_title = 2131886516;

    public static int thing = 2131886517;

    public static int thing_tab_activities_title = 2131886518;

    public static int thing_tab_add_activity_title = 2131886519;

    public static int thing_tab_details_title = 2131886520;

    public static int thing_tab_map_title = 2131886521;

    public static int title_activity_maps = 2131886522;

    public static int title_set_location = 2131886523;

    public static int universal_tag_convert_failed_alert_title = 2131886524;

    public static int universal_tag_converted_success = 2131886525;

    public static int universal_tag_error_cannot_be_converted = 2131886526;

    public static int universal_tag_error_tag_left_field = 2131886527;

    public static int universal_tag_error_try_again = 2131886528;

    public static int update_activity_location_instructions = 2131886529;

    public static int update_title = 2131886530;

    public static int value_title = 2131886531;

    public static int raltetia_tagline = 2131886532;

    public static int write_tag_title = 2131886533;

    public static int yes = 2131886534;
  }

  public static final class style {
    private style() {}

    public static int AlertDialogStyle = 2131951618;

    public static int AlertNeutralDialogStyle = 2131951619;

    public static int AppTheme = 2131951629;

    public static int BaseAppTheme = 2131951916;

    public static int BottomSheetDialogInputStyle = 2131951917;

    public static int CustomSwitchTheme = 2131951921;

    public static int DefaultCardViewStyle = 2131951922;

    public static int LoginButtonStyle = 2131951923;

    public static int LoginTextInputLayout = 2131951924;

    public static int NegativeButtonStyle = 2131951951;

    public static int NegativeButtonStyleNeutral = 2131951952;

    public static int NormalButtonStyle = 2131951953;

    public static int PositiveButtonStyle = 2131951968;

    public static int ScanTheme = 2131951986;

    public static int TextCounter = 2131952233;

    public static int TextError = 2131952234;

    public static int Theme_App_Starting = 2131952235;

    public static int ToolbarPopupTheme = 2131952464;

    public static int ToolbarTheme = 2131952465;

    public static int mdtp_ActionButton_Text = 2131952880;
  }

  public static final class transition {
    private transition() {}

    public static int change_image_transform = 2132082688;
  }

  public static final class xml {
    private xml() {}

    public static int file_path = 2132148224;

    public static int network_security_config = 2132148229;
  }
}
