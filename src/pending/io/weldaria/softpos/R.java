package io.weldaria.softpos;

public final class R {
  private R() {}

  public static final class anim {
    public static int flicker = 2130771996;

    public static int reader_core_expand_shrink_blue = 2130772011;

    public static int reader_core_expand_shrink_purple = 2130772012;

    public static int reader_core_slide_down_exit = 2130772013;

    public static int reader_core_slide_up_enter = 2130772014;

    private anim() {}
  }

  public static final class color {
    public static int brand_dark = 2131034146;

    public static int reader_core_black = 2131034869;

    public static int reader_core_brand_dark = 2131034870;

    public static int reader_core_brand_dark_brand_light = 2131034871;

    public static int reader_core_brand_dark_brand_on_dark = 2131034872;

    public static int reader_core_brand_dark_brand_on_light = 2131034873;

    public static int reader_core_brand_dark_itemIconTint = 2131034874;

    public static int reader_core_dark_gray = 2131034875;

    public static int reader_core_error_red = 2131034876;

    public static int reader_core_progress_blue = 2131034877;

    public static int reader_core_progress_gray = 2131034878;

    public static int reader_core_progress_purple = 2131034879;

    public static int reader_core_success_green = 2131034880;

    public static int reader_core_white = 2131034881;

    private color() {}
  }

  public static final class dimen {
    public static int padding_large = 2131101175;

    public static int reader_core_margin_small = 2131101176;

    public static int reader_core_padding_xsmall = 2131101177;

    private dimen() {}
  }

  public static final class drawable {
    public static int anim_payment_background = 2131165317;

    public static int weldaria_logo = 2131165442;

    public static int progress_step_background = 2131165477;

    public static int reader_core_anim_payment_background = 2131165478;

    public static int reader_core_anim_payment_failed = 2131165479;

    public static int reader_core_anim_payment_success = 2131165480;

    public static int reader_core_anim_ripple_effect = 2131165481;

    public static int reader_core_background_chip_disable = 2131165482;

    public static int reader_core_background_chip_enable = 2131165483;

    public static int reader_core_background_chip_selector = 2131165484;

    public static int reader_core_background_circular_button = 2131165485;

    public static int reader_core_background_error_dialog = 2131165486;

    public static int reader_core_background_indicator_filled = 2131165487;

    public static int reader_core_background_indicator_selector = 2131165488;

    public static int reader_core_background_indicator_unfilled = 2131165489;

    public static int reader_core_blue_layer = 2131165490;

    public static int reader_core_gray_layer = 2131165491;

    public static int reader_core_ic_alert = 2131165492;

    public static int reader_core_ic_amex = 2131165493;

    public static int reader_core_ic_amex_logo = 2131165494;

    public static int reader_core_ic_apple_pay = 2131165495;

    public static int reader_core_ic_cancel = 2131165496;

    public static int reader_core_ic_contacless = 2131165497;

    public static int reader_core_ic_delete_back = 2131165498;

    public static int reader_core_ic_down_arror = 2131165499;

    public static int reader_core_ic_launcher_background = 2131165500;

    public static int reader_core_ic_launcher_foreground = 2131165501;

    public static int reader_core_ic_logo_discover = 2131165502;

    public static int reader_core_ic_logo_gcc_net = 2131165503;

    public static int reader_core_ic_logo_jcb = 2131165504;

    public static int reader_core_ic_logo_mada = 2131165505;

    public static int reader_core_ic_logo_maestro = 2131165506;

    public static int reader_core_ic_logo_mastercard = 2131165507;

    public static int reader_core_ic_logo_unionpay = 2131165508;

    public static int reader_core_ic_logo_visa = 2131165509;

    public static int reader_core_ic_mada_dark = 2131165510;

    public static int reader_core_ic_mastercard = 2131165511;

    public static int reader_core_ic_payment_scheme_placeholder = 2131165512;

    public static int reader_core_ic_troy_logo = 2131165513;

    public static int reader_core_ic_visa_logo = 2131165514;

    public static int reader_core_indicator_blue = 2131165515;

    public static int reader_core_indicator_green = 2131165516;

    public static int reader_core_indicator_grey = 2131165517;

    public static int reader_core_indicator_red = 2131165518;

    public static int reader_core_indicator_yellow = 2131165519;

    public static int reader_core_progress_bar_background = 2131165520;

    public static int reader_core_purple_layer = 2131165521;

    public static int reader_core_top_handle = 2131165522;

    public static int reader_indicator_selector_1 = 2131165523;

    public static int reader_indicator_selector_2 = 2131165524;

    public static int reader_indicator_selector_3 = 2131165525;

    public static int reader_indicator_selector_4 = 2131165526;

    public static int round_corners = 2131165527;

    public static int round_corners_bottom = 2131165528;

    public static int round_corners_left = 2131165529;

    public static int round_corners_right = 2131165530;

    public static int round_corners_top = 2131165531;

    public static int rounded_horizontal_line = 2131165532;

    public static int rounded_transparent_bg = 2131165533;

    private drawable() {}
  }

  public static final class font {
    public static int sar = 2131230720;

    public static int sf_compact_display_bold = 2131230721;

    public static int sf_mono_regular = 2131230722;

    private font() {}
  }

  public static final class id {
    public static int action_container = 2131296314;

    public static int action_img = 2131296318;

    public static int activity_container = 2131296327;

    public static int amex_network_img = 2131296336;

    public static int amount_currency_text = 2131296337;

    public static int amount_text = 2131296338;

    public static int apple_pay_network_img = 2131296344;

    public static int blue_layer = 2131296358;

    public static int cancel_btn = 2131296369;

    public static int card_view = 2131296371;

    public static int contentContainer = 2131296398;

    public static int coordinatorLayout = 2131296403;

    public static int counter_text = 2131296405;

    public static int delete_btn = 2131296418;

    public static int doneButton = 2131296434;

    public static int eight_btn = 2131296451;

    public static int enter_btn = 2131296459;

    public static int five_btn = 2131296473;

    public static int four_btn = 2131296479;

    public static int fragment_container = 2131296480;

    public static int indicators_recyclerview = 2131296522;

    public static int mada_network_img = 2131296555;

    public static int mastercard_network_img = 2131296558;

    public static int message_bottom_barrier = 2131296583;

    public static int message_tv = 2131296584;

    public static int weldaria = 2131296626;

    public static int networks_footer_layout = 2131296627;

    public static int nine_btn = 2131296631;

    public static int one_btn = 2131296643;

    public static int pin_numpad_layout = 2131296659;

    public static int poweredByBg = 2131296663;

    public static int poweredByRow = 2131296664;

    public static int progressBar = 2131296666;

    public static int progress_step_1 = 2131296669;

    public static int progress_step_2 = 2131296670;

    public static int progress_step_3 = 2131296671;

    public static int progress_step_4 = 2131296672;

    public static int purple_layer = 2131296675;

    public static int ripple_anim = 2131296685;

    public static int separator_below_networks = 2131296729;

    public static int seven_btn = 2131296730;

    public static int six_btn = 2131296738;

    public static int status_anim_img = 2131296765;

    public static int status_background_img = 2131296766;

    public static int tap_message_text_ar = 2131296788;

    public static int tap_message_text_en = 2131296789;

    public static int three_btn = 2131296812;

    public static int top_handle = 2131296820;

    public static int transaction_type_card_view = 2131296822;

    public static int transaction_type_text = 2131296823;

    public static int troy_network_img = 2131296832;

    public static int two_btn = 2131296838;

    public static int versionText = 2131296844;

    public static int visa_network_img = 2131296852;

    public static int zero_btn = 2131296866;

    private id() {}
  }

  public static final class layout {
    public static int layout_process_payment = 2131492918;

    public static int reader_core_activity_reader_state = 2131492976;

    public static int reader_core_fragment_transaction_reader = 2131492977;

    public static int reader_core_item_indicator = 2131492978;

    public static int reader_core_layout_complete_transaction = 2131492979;

    public static int reader_core_layout_pin = 2131492980;

    public static int reader_core_layout_pin_numpad = 2131492981;

    public static int reader_core_layout_read_card = 2131492982;

    public static int reader_core_layout_reader_networks_footer = 2131492983;

    private layout() {}
  }

  public static final class string {
    public static int weldaria_reader_v = 2131820907;

    public static int powered_by = 2131820932;

    public static int reader_core_approved = 2131820973;

    public static int reader_core_approved_ar = 2131820974;

    public static int reader_core_approved_tr = 2131820975;

    public static int reader_core_cancel_button_description = 2131820976;

    public static int reader_core_delete_button_description = 2131820977;

    public static int reader_core_enter = 2131820978;

    public static int reader_core_enter_pin = 2131820979;

    public static int reader_core_enter_pin_message = 2131820980;

    public static int reader_core_enter_pin_message_ar = 2131820981;

    public static int reader_core_enter_pin_message_tr = 2131820982;

    public static int reader_core_insert_card = 2131820983;

    public static int reader_core_insert_card_ar = 2131820984;

    public static int reader_core_insert_card_tr = 2131820985;

    public static int reader_core_please_wait = 2131820986;

    public static int reader_core_please_wait_ar = 2131820987;

    public static int reader_core_please_wait_tr = 2131820988;

    public static int reader_core_present_card_or_device = 2131820989;

    public static int reader_core_present_card_or_device_ar = 2131820990;

    public static int reader_core_present_card_or_device_tr = 2131820991;

    public static int reader_core_processing_error = 2131820992;

    public static int reader_core_processing_error_ar = 2131820993;

    public static int reader_core_processing_error_tr = 2131820994;

    public static int reader_core_remove_card = 2131820995;

    public static int reader_core_remove_card_ar = 2131820996;

    public static int reader_core_remove_card_tr = 2131820997;

    public static int reader_core_try_again = 2131820998;

    public static int reader_core_try_again_ar = 2131820999;

    public static int reader_core_try_again_tr = 2131821000;

    private string() {}
  }

  public static final class style {
    public static int WeldaRia_Sdk_BaseTheme = 2131886391;

    public static int WeldaRia_Sdk_ReaderTheme = 2131886392;

    public static int reader_core_chip_button = 2131887195;

    public static int reader_core_pin_button = 2131887196;

    private style() {}
  }

  public static final class xml {
    public static int nfc_tech_filter = 2132017156;

    private xml() {}
  }
}
