package com.draratro.aclock;

public final class R {
   public static final class array {
      public static final int offtimer_items = 0x7f0a0000;
      public static final int offtimer_value = 0x7f0a0001;
   }

   public static final class attr {
      public static final int buttonBarButtonStyle = 0x7f010001;
      public static final int buttonBarStyle = 0x7f010000;
      public static final int buttonSize = 0x7f01000f;
      public static final int circleCrop = 0x7f01000e;
      public static final int colorScheme = 0x7f010010;
      public static final int font = 0x7f01000a;
      public static final int fontName = 0x7f010002;
      public static final int fontProviderAuthority = 0x7f010003;
      public static final int fontProviderCerts = 0x7f010006;
      public static final int fontProviderFetchStrategy = 0x7f010007;
      public static final int fontProviderFetchTimeout = 0x7f010008;
      public static final int fontProviderPackage = 0x7f010004;
      public static final int fontProviderQuery = 0x7f010005;
      public static final int fontStyle = 0x7f010009;
      public static final int fontWeight = 0x7f01000b;
      public static final int imageAspectRatio = 0x7f01000d;
      public static final int imageAspectRatioAdjust = 0x7f01000c;
      public static final int scopeUris = 0x7f010011;
   }

   public static final class bool {
      public static final int abc_action_bar_embed_tabs = 0x7f060000;
      public static final int ga_autoActivityTracking = 0x7f060002;
      public static final int ga_reportUncaughtExceptions = 0x7f060003;
      public static final int isTablet = 0x7f060001;
   }

   public static final class color {
      public static final int black_overlay = 0x7f090001;
      public static final int button_color = 0x7f090013;
      public static final int cinnabar = 0x7f090002;
      public static final int common_google_signin_btn_text_dark = 0x7f090014;
      public static final int common_google_signin_btn_text_dark_default = 0x7f090003;
      public static final int common_google_signin_btn_text_dark_disabled = 0x7f090004;
      public static final int common_google_signin_btn_text_dark_focused = 0x7f090005;
      public static final int common_google_signin_btn_text_dark_pressed = 0x7f090006;
      public static final int common_google_signin_btn_text_light = 0x7f090015;
      public static final int common_google_signin_btn_text_light_default = 0x7f090007;
      public static final int common_google_signin_btn_text_light_disabled = 0x7f090008;
      public static final int common_google_signin_btn_text_light_focused = 0x7f090009;
      public static final int common_google_signin_btn_text_light_pressed = 0x7f09000a;
      public static final int common_google_signin_btn_tint = 0x7f090016;
      public static final int notification_action_color_filter = 0x7f090000;
      public static final int notification_icon_bg_color = 0x7f09000b;
      public static final int notification_material_background_media_default_color = 0x7f09000c;
      public static final int primary_text_default_material_dark = 0x7f09000d;
      public static final int right_gray = 0x7f09000e;
      public static final int ripple_material_light = 0x7f09000f;
      public static final int secondary_text_default_material_dark = 0x7f090010;
      public static final int secondary_text_default_material_light = 0x7f090011;
      public static final int white = 0x7f090012;
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 0x7f080004;
      public static final int compat_button_inset_vertical_material = 0x7f080005;
      public static final int compat_button_padding_horizontal_material = 0x7f080006;
      public static final int compat_button_padding_vertical_material = 0x7f080007;
      public static final int compat_control_corner_material = 0x7f080008;
      public static final int notification_action_icon_size = 0x7f080009;
      public static final int notification_action_text_size = 0x7f08000a;
      public static final int notification_big_circle_margin = 0x7f08000b;
      public static final int notification_content_margin_start = 0x7f080001;
      public static final int notification_large_icon_height = 0x7f08000c;
      public static final int notification_large_icon_width = 0x7f08000d;
      public static final int notification_main_column_padding_top = 0x7f080002;
      public static final int notification_media_narrow_margin = 0x7f080003;
      public static final int notification_right_icon_size = 0x7f08000e;
      public static final int notification_right_side_padding_top = 0x7f080000;
      public static final int notification_small_icon_background_padding = 0x7f08000f;
      public static final int notification_small_icon_size_as_large = 0x7f080010;
      public static final int notification_subtext_size = 0x7f080011;
      public static final int notification_top_pad = 0x7f080012;
      public static final int notification_top_pad_large_text = 0x7f080013;
   }

   public static final class drawable {
      public static final int _ic_launcher = 0x7f020000;
      public static final int common_full_open_on_phone = 0x7f020001;
      public static final int common_google_signin_btn_icon_dark = 0x7f020002;
      public static final int common_google_signin_btn_icon_dark_focused = 0x7f020003;
      public static final int common_google_signin_btn_icon_dark_normal = 0x7f020004;
      public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020005;
      public static final int common_google_signin_btn_icon_disabled = 0x7f020006;
      public static final int common_google_signin_btn_icon_light = 0x7f020007;
      public static final int common_google_signin_btn_icon_light_focused = 0x7f020008;
      public static final int common_google_signin_btn_icon_light_normal = 0x7f020009;
      public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02000a;
      public static final int common_google_signin_btn_text_dark = 0x7f02000b;
      public static final int common_google_signin_btn_text_dark_focused = 0x7f02000c;
      public static final int common_google_signin_btn_text_dark_normal = 0x7f02000d;
      public static final int common_google_signin_btn_text_dark_normal_background = 0x7f02000e;
      public static final int common_google_signin_btn_text_disabled = 0x7f02000f;
      public static final int common_google_signin_btn_text_light = 0x7f020010;
      public static final int common_google_signin_btn_text_light_focused = 0x7f020011;
      public static final int common_google_signin_btn_text_light_normal = 0x7f020012;
      public static final int common_google_signin_btn_text_light_normal_background = 0x7f020013;
      public static final int divider_item = 0x7f020014;
      public static final int googleg_disabled_color_18 = 0x7f020015;
      public static final int googleg_standard_color_18 = 0x7f020016;
      public static final int ic_launcher = 0x7f020017;
      public static final int notification_action_background = 0x7f020018;
      public static final int notification_bg = 0x7f020019;
      public static final int notification_bg_low = 0x7f02001a;
      public static final int notification_bg_low_normal = 0x7f02001b;
      public static final int notification_bg_low_pressed = 0x7f02001c;
      public static final int notification_bg_normal = 0x7f02001d;
      public static final int notification_bg_normal_pressed = 0x7f02001e;
      public static final int notification_icon_background = 0x7f02001f;
      public static final int notification_template_icon_bg = 0x7f020022;
      public static final int notification_template_icon_low_bg = 0x7f020023;
      public static final int notification_tile_bg = 0x7f020020;
      public static final int notify_panel_notification_icon_bg = 0x7f020021;
   }

   public static final class id {
      public static final int RANDOM_PICTURE_NOTIFICATION = 0x7f0b002f;
      public static final int action0 = 0x7f0b001e;
      public static final int action_container = 0x7f0b001b;
      public static final int action_divider = 0x7f0b0022;
      public static final int action_image = 0x7f0b001c;
      public static final int action_text = 0x7f0b001d;
      public static final int actions = 0x7f0b002c;
      public static final int adjust_height = 0x7f0b000a;
      public static final int adjust_width = 0x7f0b000b;
      public static final int async = 0x7f0b0005;
      public static final int auto = 0x7f0b0010;
      public static final int blocking = 0x7f0b0006;
      public static final int cancel_action = 0x7f0b001f;
      public static final int chronometer = 0x7f0b0027;
      public static final int dark = 0x7f0b0011;
      public static final int daydream_clock_off = 0x7f0b0015;
      public static final int daydream_clock_on = 0x7f0b0014;
      public static final int daydream_clock_radio = 0x7f0b0013;
      public static final int daydream_music_off = 0x7f0b0018;
      public static final int daydream_music_on = 0x7f0b0017;
      public static final int daydream_music_radio = 0x7f0b0016;
      public static final int end_padder = 0x7f0b002e;
      public static final int forever = 0x7f0b0007;
      public static final int icon = 0x7f0b0029;
      public static final int icon_group = 0x7f0b002d;
      public static final int icon_only = 0x7f0b000d;
      public static final int info = 0x7f0b0028;
      public static final int italic = 0x7f0b0008;
      public static final int light = 0x7f0b0012;
      public static final int line1 = 0x7f0b0000;
      public static final int line3 = 0x7f0b0001;
      public static final int media_actions = 0x7f0b0021;
      public static final int none = 0x7f0b000c;
      public static final int normal = 0x7f0b0009;
      public static final int notification_background = 0x7f0b002a;
      public static final int notification_main_column = 0x7f0b0024;
      public static final int notification_main_column_container = 0x7f0b0023;
      public static final int off_timer_spinner = 0x7f0b001a;
      public static final int right_icon = 0x7f0b002b;
      public static final int right_side = 0x7f0b0025;
      public static final int standard = 0x7f0b000e;
      public static final int status_bar_latest_event_content = 0x7f0b0020;
      public static final int text = 0x7f0b0002;
      public static final int text2 = 0x7f0b0003;
      public static final int textView = 0x7f0b0019;
      public static final int time = 0x7f0b0026;
      public static final int title = 0x7f0b0004;
      public static final int wide = 0x7f0b000f;
   }

   public static final class integer {
      public static final int cancel_button_image_alpha = 0x7f0c0000;
      public static final int google_play_services_version = 0x7f0c0001;
      public static final int status_bar_notification_info_maxnum = 0x7f0c0002;
   }

   public static final class layout {
      public static final int activity_daydreamsettings = 0x7f030000;
      public static final int daydream_setting_clock = 0x7f030001;
      public static final int daydream_setting_music = 0x7f030002;
      public static final int daydream_setting_offtimer = 0x7f030003;
      public static final int divider = 0x7f030004;
      public static final int notification_action = 0x7f030005;
      public static final int notification_action_tombstone = 0x7f030006;
      public static final int notification_media_action = 0x7f030007;
      public static final int notification_media_cancel_action = 0x7f030008;
      public static final int notification_template_big_media = 0x7f030009;
      public static final int notification_template_big_media_custom = 0x7f03000a;
      public static final int notification_template_big_media_narrow = 0x7f03000b;
      public static final int notification_template_big_media_narrow_custom = 0x7f03000c;
      public static final int notification_template_custom_big = 0x7f03000d;
      public static final int notification_template_icon_group = 0x7f03000e;
      public static final int notification_template_lines_media = 0x7f03000f;
      public static final int notification_template_media = 0x7f030010;
      public static final int notification_template_media_custom = 0x7f030011;
      public static final int notification_template_part_chronometer = 0x7f030012;
      public static final int notification_template_part_time = 0x7f030013;
      public static final int spinner_drop_down_item = 0x7f030014;
      public static final int spinner_item = 0x7f030015;
   }

   public static final class string {
      public static final int about_alpha = 0x7f050012;
      public static final int about_alpha_project = 0x7f050013;
      public static final int about_photograper = 0x7f050014;
      public static final int app_icon_path = 0x7f05006e;
      public static final int app_name = 0x7f05006f;
      public static final int app_name_fullname = 0x7f050070;
      public static final int app_name_long = 0x7f050071;
      public static final int cancel = 0x7f050015;
      public static final int cant_remove_heritage = 0x7f050016;
      public static final int captured_by = 0x7f050072;
      public static final int change_wallpaper = 0x7f050017;
      public static final int change_wallpaper_description = 0x7f050018;
      public static final int choose_wallpaper = 0x7f050019;
      public static final int clock_display = 0x7f05001a;
      public static final int clock_display_label = 0x7f05001b;
      public static final int collection = 0x7f05001c;
      public static final int collection_description = 0x7f05001d;
      public static final int coming_soon = 0x7f05001e;
      public static final int common_google_play_services_enable_button = 0x7f050000;
      public static final int common_google_play_services_enable_text = 0x7f050001;
      public static final int common_google_play_services_enable_title = 0x7f050002;
      public static final int common_google_play_services_install_button = 0x7f050003;
      public static final int common_google_play_services_install_text = 0x7f050004;
      public static final int common_google_play_services_install_title = 0x7f050005;
      public static final int common_google_play_services_notification_ticker = 0x7f050006;
      public static final int common_google_play_services_unknown_issue = 0x7f050007;
      public static final int common_google_play_services_unsupported_text = 0x7f050008;
      public static final int common_google_play_services_update_button = 0x7f050009;
      public static final int common_google_play_services_update_text = 0x7f05000a;
      public static final int common_google_play_services_update_title = 0x7f05000b;
      public static final int common_google_play_services_updating_text = 0x7f05000c;
      public static final int common_google_play_services_wear_update_text = 0x7f05000d;
      public static final int common_open_on_phone = 0x7f05000e;
      public static final int common_signin_button_text = 0x7f05000f;
      public static final int common_signin_button_text_long = 0x7f050010;
      public static final int communication_error = 0x7f05001f;
      public static final int copy_fail = 0x7f050020;
      public static final int copying = 0x7f050021;
      public static final int daily_random = 0x7f050022;
      public static final int daily_random_description = 0x7f050023;
      public static final int data_transfer = 0x7f050024;
      public static final int daydream_needs_heritage_download = 0x7f050025;
      public static final int decide = 0x7f050026;
      public static final int download = 0x7f050027;
      public static final int download_done = 0x7f050028;
      public static final int downloading = 0x7f050029;
      public static final int facebook = 0x7f05002a;
      public static final int faq = 0x7f05002b;
      public static final int first_boot_wallpaper_setup = 0x7f05002c;
      public static final int fullscreen_picture = 0x7f05002d;
      public static final int ga_trackingId = 0x7f050073;
      public static final int heritage_decide = 0x7f05002e;
      public static final int heritage_download_fail = 0x7f05002f;
      public static final int heritage_download_reserve = 0x7f050030;
      public static final int heritage_remove = 0x7f050031;
      public static final int heritage_removed = 0x7f050032;
      public static final int heritage_select_label = 0x7f050033;
      public static final int http_load_fail = 0x7f050034;
      public static final int information = 0x7f050035;
      public static final int information_description = 0x7f050036;
      public static final int intro_downloading = 0x7f050037;
      public static final int longtime_downloading = 0x7f050038;
      public static final int menu_top_label = 0x7f050039;
      public static final int mkt_link_detail = 0x7f050074;
      public static final int music_label_on_app = 0x7f05003a;
      public static final int music_label_on_daydream = 0x7f05003b;
      public static final int music_play = 0x7f05003c;
      public static final int need_to_social_login = 0x7f05003d;
      public static final int no = 0x7f05003e;
      public static final int now_setting = 0x7f05003f;
      public static final int off = 0x7f050075;
      public static final int off_timer = 0x7f050040;
      public static final int off_timer_label = 0x7f050041;
      public static final int ok = 0x7f050042;
      public static final int on = 0x7f050076;
      public static final int post_done = 0x7f050043;
      public static final int post_to = 0x7f050044;
      public static final int product_information = 0x7f050045;
      public static final int random_by_day = 0x7f050046;
      public static final int recommendWifi = 0x7f050047;
      public static final int select_heritage = 0x7f050048;
      public static final int select_heritage_description = 0x7f050049;
      public static final int select_storage = 0x7f05004a;
      public static final int select_storage_description = 0x7f05004b;
      public static final int send = 0x7f05004c;
      public static final int sending = 0x7f05004d;
      public static final int setting = 0x7f05004e;
      public static final int setting_description = 0x7f05004f;
      public static final int setting_later = 0x7f050050;
      public static final int setup_complete = 0x7f050051;
      public static final int share = 0x7f050052;
      public static final int share_this_app = 0x7f050053;
      public static final int share_this_photo = 0x7f050054;
      public static final int snapshot_unlocked = 0x7f050055;
      public static final int status_bar_notification_info_overflow = 0x7f050011;
      public static final int storage_change_caution = 0x7f050056;
      public static final int storage_change_to = 0x7f050057;
      public static final int storage_changed = 0x7f050058;
      public static final int storage_current = 0x7f050059;
      public static final int storage_external = 0x7f05005a;
      public static final int storage_external_needs_mount = 0x7f05005b;
      public static final int storage_external_unmounted = 0x7f05005c;
      public static final int storage_internal = 0x7f05005d;
      public static final int storage_no_rooms = 0x7f05005e;
      public static final int support_end = 0x7f05005f;
      public static final int switch_to_internal_without_external = 0x7f050060;
      public static final int tap_to_login = 0x7f050061;
      public static final int tap_to_logout = 0x7f050062;
      public static final int term_of_use = 0x7f050063;
      public static final int timeshift_label = 0x7f050064;
      public static final int to_download_heritage_photo = 0x7f050065;
      public static final int to_remove_heritage = 0x7f050066;
      public static final int twitter = 0x7f050067;
      public static final int update_info = 0x7f050068;
      public static final int use_camera = 0x7f050069;
      public static final int versionup_delete_caution = 0x7f05006a;
      public static final int wallpaper_changed_title = 0x7f050077;
      public static final int wallpaper_setting = 0x7f05006b;
      public static final int was_added = 0x7f05006c;
      public static final int yes = 0x7f05006d;
   }

   public static final class style {
      public static final int AlertDialogTheme = 0x7f07000c;
      public static final int AppBaseTheme = 0x7f07000d;
      public static final int AppTheme = 0x7f07000e;
      public static final int ButtonBar = 0x7f07000f;
      public static final int ButtonBarButton = 0x7f070010;
      public static final int FullscreenActionBarStyle = 0x7f070000;
      public static final int FullscreenTheme = 0x7f070001;
      public static final int ProgressDialogTheme = 0x7f070011;
      public static final int TextAppearance_Compat_Notification = 0x7f070002;
      public static final int TextAppearance_Compat_Notification_Info = 0x7f070003;
      public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f070004;
      public static final int TextAppearance_Compat_Notification_Line2 = 0x7f070012;
      public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f070013;
      public static final int TextAppearance_Compat_Notification_Media = 0x7f070005;
      public static final int TextAppearance_Compat_Notification_Time = 0x7f070006;
      public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f070007;
      public static final int TextAppearance_Compat_Notification_Title = 0x7f070008;
      public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f070009;
      public static final int Widget_Compat_NotificationActionContainer = 0x7f07000a;
      public static final int Widget_Compat_NotificationActionText = 0x7f07000b;
   }

   public static final class styleable {
      public static final int[] ButtonBarContainerTheme = new int[]{2130771968, 2130771969};
      public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
      public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
      public static final int[] CustomFontName = new int[]{2130771970};
      public static final int[] FontFamily = new int[]{2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976};
      public static final int[] FontFamilyFont = new int[]{2130771977, 2130771978, 2130771979};
      public static final int[] LoadingImageView = new int[]{2130771980, 2130771981, 2130771982};
      public static final int[] SignInButton = new int[]{2130771983, 2130771984, 2130771985};
      public static final int CustomFontName_fontName = 0;
      public static final int FontFamilyFont_font = 1;
      public static final int FontFamilyFont_fontStyle = 0;
      public static final int FontFamilyFont_fontWeight = 2;
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 3;
      public static final int FontFamily_fontProviderFetchStrategy = 4;
      public static final int FontFamily_fontProviderFetchTimeout = 5;
      public static final int FontFamily_fontProviderPackage = 1;
      public static final int FontFamily_fontProviderQuery = 2;
      public static final int LoadingImageView_circleCrop = 2;
      public static final int LoadingImageView_imageAspectRatio = 1;
      public static final int LoadingImageView_imageAspectRatioAdjust = 0;
      public static final int SignInButton_buttonSize = 0;
      public static final int SignInButton_colorScheme = 1;
      public static final int SignInButton_scopeUris = 2;
   }

   public static final class xml {
      public static final int daydream = 0x7f040000;
      public static final int googleanalytics = 0x7f040001;
      public static final int heritage = 0x7f040002;
      public static final int heritage_taihi = 0x7f040003;
      public static final int info_v2 = 0x7f040004;
   }
}
