package io.weldaria.weldaria.testing;

public final class R {
    private R() {
    }

    public static final class animator {
        public static int slidetoact_animator_ic_check = 2130837542;

        private animator() {
        }
    }

    public static final class attr {
        public static int animate_completion = 2130903096;
        public static int animation_duration = 2130903098;
        public static int area_margin = 2130903102;
        public static int border_radius = 2130903162;
        public static int bump_vibration = 2130903182;
        public static int complete_icon = 2130903353;
        public static int icon_margin = 2130903612;
        public static int inner_color = 2130903631;
        public static int outer_color = 2130903918;
        public static int rotate_icon = 2130903992;
        public static int slideToActViewStyle = 2130904047;
        public static int slider_height = 2130904049;
        public static int slider_icon = 2130904050;
        public static int slider_icon_color = 2130904051;
        public static int slider_locked = 2130904052;
        public static int slider_reversed = 2130904053;
        public static int state_complete = 2130904085;
        public static int text = 2130904150;
        public static int text_appearance = 2130904212;
        public static int text_color = 2130904213;
        public static int text_size = 2130904214;
        public static int text_style = 2130904215;

        private attr() {
        }
    }

    public static final class bool {
        public static int leak_canary_allow_in_non_debuggable_build = 2130968578;

        private bool() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int dark_gray = 2131034175;
        public static int dark_gray_400 = 2131034176;
        public static int error_red = 2131034224;
        public static int gray = 2131034227;
        public static int light_gray = 2131034231;
        public static int refund = 2131034882;
        public static int reversal = 2131034883;
        public static int success_green = 2131034890;
        public static int white = 2131034903;

        private color() {
        }
    }

    public static final class dimen {
        public static int slidetoact_default_area_margin = 2131101269;
        public static int slidetoact_default_icon_margin = 2131101270;
        public static int slidetoact_default_text_size = 2131101271;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_scheme_table_border = 2131165322;
        public static int ic_check_slidetoact = 2131165372;
        public static int ic_check_slidetoact_animated = 2131165373;
        public static int ic_launcher_background = 2131165377;
        public static int ic_launcher_foreground = 2131165378;
        public static int ic_saudi_riyal = 2131165386;
        public static int ic_settings = 2131165388;
        public static int ic_warning = 2131165389;

        private drawable() {
        }
    }

    public static final class id {
        public static int amount_header = 2131296338;
        public static int approve_code_label_ar = 2131296347;
        public static int approve_code_label_en = 2131296348;
        public static int approve_code_value_ar = 2131296349;
        public static int approve_code_value_en = 2131296350;
        public static int available_data_layout = 2131296358;
        public static int bank_id = 2131296359;
        public static int bold = 2131296367;
        public static int card_expire_date = 2131296378;
        public static int card_scheme_ar = 2131296379;
        public static int card_scheme_en = 2131296380;
        public static int contactless = 2131296407;
        public static int contactless_layout = 2131296408;
        public static int credit_host = 2131296422;
        public static int credit_pos = 2131296423;
        public static int data1 = 2131296429;
        public static int data2 = 2131296430;
        public static int data3 = 2131296431;
        public static int debit_host = 2131296438;
        public static int debit_pos = 2131296439;
        public static int end_date = 2131296484;
        public static int end_time = 2131296485;
        public static int first_merchant_message_ar = 2131296497;
        public static int first_merchant_message_en = 2131296498;
        public static int italic = 2131296567;
        public static int layout_receipt_content = 2131296575;
        public static int merchant_address_ar = 2131296625;
        public static int merchant_address_en = 2131296626;
        public static int merchant_category_code = 2131296627;
        public static int merchant_id = 2131296628;
        public static int merchant_info = 2131296629;
        public static int merchant_name_ar = 2131296630;
        public static int merchant_name_en = 2131296631;
        public static int no_data_layout = 2131296687;
        public static int normal = 2131296689;
        public static int pan = 2131296704;
        public static int payment_type_ar = 2131296714;
        public static int payment_type_en = 2131296715;
        public static int please_retain_receipt_ar = 2131296723;
        public static int please_retain_receipt_en = 2131296724;
        public static int pos_software_version_number = 2131296726;
        public static int purchase_amount_currency_ar = 2131296740;
        public static int purchase_amount_currency_en = 2131296741;
        public static int purchase_amount_label_ar = 2131296742;
        public static int purchase_amount_label_en = 2131296743;
        public static int purchase_amount_value_ar = 2131296744;
        public static int purchase_amount_value_en = 2131296745;
        public static int receipt_content_1 = 2131296758;
        public static int receipt_transaction_body = 2131296759;
        public static int receipt_transaction_header = 2131296760;
        public static int receipt_transaction_message = 2131296761;
        public static int receipts_content = 2131296762;
        public static int reconciliation_ar = 2131296763;
        public static int reconciliation_en = 2131296764;
        public static int retailer_copy_ar = 2131296769;
        public static int retrieval_reference_number = 2131296770;
        public static int scheme_details = 2131296789;
        public static int scheme_text_ar = 2131296791;
        public static int scheme_text_en = 2131296792;
        public static int schemes_container = 2131296793;
        public static int second_merchant_message_ar = 2131296831;
        public static int second_merchant_message_en = 2131296832;
        public static int start_date = 2131296872;
        public static int start_time = 2131296873;
        public static int status_message_ar = 2131296878;
        public static int status_message_en = 2131296879;
        public static int system_trace_audit_number = 2131296886;
        public static int terminal_id = 2131296903;
        public static int textview_stars_first = 2131296921;
        public static int textview_stars_two = 2131296922;
        public static int thanks_for_using_mada_ar = 2131296923;
        public static int thanks_for_using_mada_en = 2131296924;
        public static int total_host = 2131296935;
        public static int total_matched = 2131296936;
        public static int total_matched_ar = 2131296937;
        public static int total_pos = 2131296938;
        public static int transactions_count_ar = 2131296942;
        public static int transactions_count_en = 2131296943;
        public static int verification_method_ar = 2131296960;
        public static int verification_method_en = 2131296961;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_reconciliation_receipt = 2131492893;
        public static int activity_transaction_receipt = 2131492894;
        public static int layout_card_scheme_details = 2131492916;
        public static int layout_merchant_info = 2131492917;
        public static int layout_receipt_content = 2131492920;
        public static int layout_receipt_transaction_body = 2131492921;
        public static int layout_receipt_transaction_contactless = 2131492922;
        public static int layout_receipt_transaction_header = 2131492923;
        public static int layout_receipt_transaction_message = 2131492924;
        public static int layout_receipts = 2131492925;
        public static int layout_reconcil_header = 2131492926;

        private layout() {
        }
    }

    public static final class raw {
        public static int bks = 2131820545;
        public static int client_production = 2131820546;
        public static int client_sandbox = 2131820547;
        public static int configuration = 2131820548;
        public static int root_production = 2131820549;
        public static int root_sandbox = 2131820550;
        public static int sa_prod = 2131820551;
        public static int sa_prod_root = 2131820552;
        public static int sa_terminal_prod = 2131820553;
        public static int saudi_production_reader = 2131820554;
        public static int terminal_sdk = 2131820555;
        public static int terminal_sdk_crt = 2131820556;
        public static int tr_reader = 2131820557;
        public static int tr_terminal = 2131820558;
        public static int tr_terminal_root = 2131820559;
        public static int tr_trust = 2131820560;
        public static int us_reader = 2131820561;
        public static int us_terminal_root = 2131820562;
        public static int us_terminals = 2131820563;
        public static int us_trust = 2131820564;

        private raw() {
        }
    }

    public static final class string {
        public static int approved = 2131886155;
        public static int ar_tap_card = 2131886156;
        public static int ar_transaction_cancelled = 2131886157;
        public static int ar_transaction_network_error = 2131886158;
        public static int ar_transaction_processing_error = 2131886159;
        public static int ar_try_another_card = 2131886160;
        public static int continue_with_existing_config = 2131886204;
        public static int created = 2131886205;
        public static int en_tap_card = 2131886246;
        public static int en_transaction_cancelled = 2131886247;
        public static int en_transaction_network_error = 2131886248;
        public static int en_transaction_processing_error = 2131886249;
        public static int en_try_another_card = 2131886250;
        public static int logout = 2131886278;
        public static int please_wait_until_load_configuration = 2131886461;
        public static int powered_by_weldaria = 2131886464;
        public static int reconcile_count = 2131886581;
        public static int reconcile_credit = 2131886582;
        public static int reconcile_debit = 2131886583;
        public static int reconcile_no_transactions_ar = 2131886584;
        public static int reconcile_no_transactions_en = 2131886585;
        public static int reconcile_totals = 2131886586;
        public static int reconcile_txn_type = 2131886587;
        public static int reconciliation_ar = 2131886588;
        public static int reconciliation_en = 2131886589;
        public static int rejected = 2131886590;
        public static int retry = 2131886591;
        public static int reversed = 2131886592;
        public static int terminal_id_or_name = 2131887044;
        public static int total_matched_ar = 2131887047;
        public static int total_matched_en = 2131887048;
        public static int total_not_matched_ar = 2131887049;
        public static int total_not_matched_en = 2131887050;
        public static int undefined = 2131887051;
        public static int update = 2131887054;
        public static int we_couldn_t_load_configuration = 2131887059;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_TerminalSDK = 2131951730;
        public static int SlideToActView = 2131952022;
        public static int Theme_TerminalSDK = 2131952247;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] SlideToActView = {R.attr.animate_completion, R.attr.animation_duration, R.attr.area_margin, R.attr.border_radius, R.attr.bump_vibration, R.attr.complete_icon, R.attr.icon_margin, R.attr.inner_color, R.attr.outer_color, R.attr.rotate_icon, R.attr.slider_height, R.attr.slider_icon, R.attr.slider_icon_color, R.attr.slider_locked, R.attr.slider_reversed, R.attr.state_complete, R.attr.text, R.attr.text_appearance, R.attr.text_color, R.attr.text_size, R.attr.text_style};
        public static int[] SlideToActViewTheme = {R.attr.slideToActViewStyle};
        public static int SlideToActView_animate_completion = 0;
        public static int SlideToActView_animation_duration = 1;
        public static int SlideToActView_area_margin = 2;
        public static int SlideToActView_border_radius = 3;
        public static int SlideToActView_bump_vibration = 4;
        public static int SlideToActView_complete_icon = 5;
        public static int SlideToActView_icon_margin = 6;
        public static int SlideToActView_inner_color = 7;
        public static int SlideToActView_outer_color = 8;
        public static int SlideToActView_rotate_icon = 9;
        public static int SlideToActView_slider_height = 10;
        public static int SlideToActView_slider_icon = 11;
        public static int SlideToActView_slider_icon_color = 12;
        public static int SlideToActView_slider_locked = 13;
        public static int SlideToActView_slider_reversed = 14;
        public static int SlideToActView_state_complete = 15;
        public static int SlideToActView_text = 16;
        public static int SlideToActView_text_appearance = 17;
        public static int SlideToActView_text_color = 18;
        public static int SlideToActView_text_size = 19;
        public static int SlideToActView_text_style = 20;
        public static int SlideToActViewTheme_slideToActViewStyle;

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int network_security_config = 2132082691;
        public static int receipt_nfc_apduservice = 2132082693;

        private xml() {
        }
    }
}
