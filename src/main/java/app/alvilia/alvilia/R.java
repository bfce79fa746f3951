package app.alvilia.alvilia;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2130903042;
        public static int purple_200 = 2130903056;
        public static int purple_500 = 2130903057;
        public static int purple_700 = 2130903058;
        public static int teal_200 = 2130903060;
        public static int teal_700 = 2130903061;
        public static int white = 2130903064;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131034201;
        public static int ic_launcher_foreground = 2131034202;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131492865;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AlviLia = 2131558447;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131689472;
        public static int data_extraction_rules = 2131689473;

        private xml() {
        }
    }
}
