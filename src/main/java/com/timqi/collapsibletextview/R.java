package com.timqi.collapsibletextview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int collapsedLines = 2130968674;
        public static final int collapsedText = 2130968675;
        public static final int expandedText = 2130968729;
        public static final int suffixColor = 2130968861;
        public static final int suffixTrigger = 2130968862;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int CollapsibleTextView_collapsedLines = 0;
        public static final int CollapsibleTextView_collapsedText = 1;
        public static final int CollapsibleTextView_expandedText = 2;
        public static final int CollapsibleTextView_suffixColor = 3;
        public static final int CollapsibleTextView_suffixTrigger = 4;
        public static final int[] CollapsibleTextView = {2130968674, 2130968675, 2130968729, 2130968861, 2130968862};

        private styleable() {
        }
    }
}
