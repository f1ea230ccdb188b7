package com.talnerex.today;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131492867;
        public static int gcm_defaultSenderId = 2131492902;
        public static int google_api_key = 2131492903;
        public static int google_app_id = 2131492904;
        public static int google_crash_reporting_api_key = 2131492905;
        public static int google_storage_bucket = 2131492906;
        public static int project_id = 2131492969;

        private string() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131689472;
        public static int data_extraction_rules = 2131689473;
        public static int provider_paths = 2131689475;

        private xml() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int app_logo = 2131099649;
        public static int ic_launcher_background = 2131099677;
        public static int ic_launcher_foreground = 2131099678;
        public static int noticon = 2131099682;

        private drawable() {
        }
    }

    public static final class raw {
        public static int default_tone = 2131427328;

        private raw() {
        }
    }

    public static final class style {
        public static int Theme_ToDay = 2131558410;

        private style() {
        }
    }
}
