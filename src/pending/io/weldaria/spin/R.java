package io.weldaria.spin;

public final class R {
    private R() {
    }

    public static final class string {
        public static int APPROVED = 2131820544;
        public static int APPROVED_PLEASE_SIGN = 2131820545;
        public static int AUTHORIZING_PLEASE_WAIT = 2131820546;
        public static int CARD_READ_OK = 2131820547;
        public static int CLEAR = 2131820548;
        public static int INSERT_OR_SWIPE_CARD = 2131820549;
        public static int INSERT_SWIPE_OR_TRY_ANOTHER_CARD = 2131820550;
        public static int NONE = 2131820551;
        public static int NOT_AUTHORIZED = 2131820552;
        public static int PLEASE_ENTER_YOUR_PIN = 2131820553;
        public static int PLEASE_INSERT_CARD = 2131820554;
        public static int PLEASE_PRESENT_ONE_CARD_ONLY = 2131820555;
        public static int PLEASE_REMOVE_CARD = 2131820556;
        public static int PRESENT_CARD = 2131820557;
        public static int PRESENT_CARD_AGAIN = 2131820558;
        public static int PROCESSING = 2131820559;
        public static int PROCESSING_ERROR = 2131820560;
        public static int SEE_PHONE_FOR_INSTRUCTIONS = 2131820561;
        public static int UNLOCK_PHONE = 2131820562;
        public static int WELCOME = 2131820563;

        private string() {
        }
    }
}
