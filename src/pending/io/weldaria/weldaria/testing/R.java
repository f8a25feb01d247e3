package io.weldaria.weldaria.testing;

public final class R {
  private R() {}

  public static final class animator {
    public static int slidetoact_animator_ic_check = 2130837538;

    private animator() {}
  }

  public static final class attr {
    public static int animate_completion = 2130903092;

    public static int animation_duration = 2130903094;

    public static int area_margin = 2130903098;

    public static int border_radius = 2130903157;

    public static int bump_vibration = 2130903177;

    public static int complete_icon = 2130903347;

    public static int icon_margin = 2130903597;

    public static int inner_color = 2130903616;

    public static int outer_color = 2130903899;

    public static int rotate_icon = 2130903965;

    public static int slideToActViewStyle = 2130904017;

    public static int slider_height = 2130904019;

    public static int slider_icon = 2130904020;

    public static int slider_icon_color = 2130904021;

    public static int slider_locked = 2130904022;

    public static int slider_reversed = 2130904023;

    public static int state_complete = 2130904050;

    public static int text = 2130904114;

    public static int text_appearance = 2130904176;

    public static int text_color = 2130904177;

    public static int text_size = 2130904178;

    public static int text_style = 2130904179;

    private attr() {}
  }

  public static final class bool {
    public static int leak_canary_allow_in_non_debuggable_build = 2130968581;

    private bool() {}
  }

  public static final class color {
    public static int black = 2131034145;

    public static int dark_gray = 2131034176;

    public static int dark_gray_400 = 2131034177;

    public static int error_red = 2131034225;

    public static int gray = 2131034228;

    public static int light_gray = 2131034232;

    public static int refund = 2131034882;

    public static int reversal = 2131034883;

    public static int success_green = 2131034890;

    public static int white = 2131034904;

    private color() {}
  }

  public static final class dimen {
    public static int slidetoact_default_area_margin = 2131101178;

    public static int slidetoact_default_icon_margin = 2131101179;

    public static int slidetoact_default_text_size = 2131101180;

    private dimen() {}
  }

  public static final class drawable {
    public static int ic_check_slidetoact = 2131165363;

    public static int ic_check_slidetoact_animated = 2131165364;

    public static int ic_launcher_background = 2131165368;

    public static int ic_launcher_foreground = 2131165369;

    public static int ic_settings = 2131165378;

    public static int ic_warning = 2131165379;

    private drawable() {}
  }

  public static final class id {
    public static int bold = 2131296359;

    public static int italic = 2131296529;

    public static int normal = 2131296635;

    private id() {}
  }

  public static final class raw {
    public static int bks = 2131755009;

    public static int client_production = 2131755011;

    public static int client_sandbox = 2131755012;

    public static int configuration = 2131755013;

    public static int root_production = 2131755015;

    public static int root_sandbox = 2131755016;

    public static int sa_prod = 2131755017;

    public static int sa_prod_root = 2131755018;

    public static int sa_terminal_prod = 2131755019;

    public static int saudi_production_reader = 2131755020;

    public static int terminal_sdk = 2131755021;

    public static int terminal_sdk_crt = 2131755022;

    public static int tr_reader = 2131755023;

    public static int tr_terminal = 2131755024;

    public static int tr_terminal_root = 2131755025;

    public static int tr_trust = 2131755026;

    public static int us_reader = 2131755027;

    public static int us_terminal_root = 2131755028;

    public static int us_terminals = 2131755029;

    public static int us_trust = 2131755030;

    private raw() {}
  }

  public static final class string {
    public static int approved = 2131820599;

    public static int ar_tap_card = 2131820600;

    public static int ar_transaction_cancelled = 2131820601;

    public static int ar_transaction_network_error = 2131820602;

    public static int ar_transaction_processing_error = 2131820603;

    public static int ar_try_another_card = 2131820604;

    public static int continue_with_existing_config = 2131820665;

    public static int created = 2131820666;

    public static int en_tap_card = 2131820708;

    public static int en_transaction_cancelled = 2131820709;

    public static int en_transaction_network_error = 2131820710;

    public static int en_transaction_processing_error = 2131820711;

    public static int en_try_another_card = 2131820712;

    public static int logout = 2131820747;

    public static int please_wait_until_load_configuration = 2131820929;

    public static int rejected = 2131821001;

    public static int retry = 2131821002;

    public static int reversed = 2131821003;

    public static int terminal_id_or_name = 2131821417;

    public static int total_matched_ar = 2131821420;

    public static int total_matched_en = 2131821421;

    public static int total_not_matched_ar = 2131821422;

    public static int total_not_matched_en = 2131821423;

    public static int undefined = 2131821424;

    public static int update = 2131821427;

    public static int we_couldn_t_load_configuration = 2131821434;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_TerminalSDK = 2131886194;

    public static int SlideToActView = 2131886483;

    public static int Theme_TerminalSDK = 2131886709;

    private style() {}
  }

  public static final class styleable {
    public static int SlideToActView_animate_completion;

    public static int SlideToActView_animation_duration;

    public static int SlideToActView_area_margin;

    public static int SlideToActView_border_radius;

    public static int SlideToActView_bump_vibration;

    public static int SlideToActView_complete_icon;

    public static int SlideToActView_icon_margin;

    public static int SlideToActView_inner_color;

    public static int SlideToActView_outer_color;

    public static int SlideToActView_rotate_icon;

    public static int SlideToActView_slider_height;

    public static int SlideToActView_slider_icon;

    public static int SlideToActView_slider_icon_color;

    public static int SlideToActView_slider_locked;

    public static int SlideToActView_slider_reversed;

    public static int SlideToActView_state_complete;

    public static int SlideToActView_text;

    public static int SlideToActView_text_appearance;

    public static int SlideToActView_text_color;

    public static int SlideToActView_text_size;

    public static int SlideToActView_text_style;

    public static int[] SlideToActView;

    public static int SlideToActViewTheme_slideToActViewStyle;

    public static int[] SlideToActViewTheme;

    static {
      SlideToActView = new int[] {
        0x7f030034, 0x7f030036, 0x7f03003a, 0x7f030075,
        0x7f030089, 0x7f030133, 0x7f03022d, 0x7f030240,
        0x7f03035b, 0x7f03039d, 0x7f0303d3, 0x7f0303d4,
        0x7f0303d5, 0x7f0303d6, 0x7f0303d7, 0x7f0303f2,
        0x7f030432, 0x7f030470, 0x7f030471, 0x7f030472,
        0x7f030473
      };
      SlideToActView_animate_completion = 0;
      SlideToActView_animation_duration = 1;
      SlideToActView_area_margin = 2;
      SlideToActView_border_radius = 3;
      SlideToActView_bump_vibration = 4;
      SlideToActView_complete_icon = 5;
      SlideToActView_icon_margin = 6;
      SlideToActView_inner_color = 7;
      SlideToActView_outer_color = 8;
      SlideToActView_rotate_icon = 9;
      SlideToActView_slider_height = 10;
      SlideToActView_slider_icon = 11;
      SlideToActView_slider_icon_color = 12;
      SlideToActView_slider_locked = 13;
      SlideToActView_slider_reversed = 14;
      SlideToActView_state_complete = 15;
      SlideToActView_text = 16;
      SlideToActView_text_appearance = 17;
      SlideToActView_text_color = 18;
      SlideToActView_text_size = 19;
      SlideToActView_text_style = 20;
      SlideToActViewTheme = new int[] {
        0x7f0303d1
      };
      SlideToActViewTheme_slideToActViewStyle = 0;
    }

    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    public static int network_security_config = 2132017155;

    private xml() {}
  }
}
