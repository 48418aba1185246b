package com.xujiaji.dmlib2;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int dm_direction = 2130968706;
        public static final int dm_h_space = 2130968707;
        public static final int dm_sleep = 2130968708;
        public static final int dm_span = 2130968709;
        public static final int dm_v_space = 2130968710;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int head_size = 2131165279;

        private dimen() {
        }
    }

    public static final class id {
        public static final int down_up = 2131296486;
        public static final int left_right = 2131296581;
        public static final int right_left = 2131296698;
        public static final int up_down = 2131296843;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755036;

        private string() {
        }
    }

    public static final class styleable {
        public static final int DMSurfaceView_dm_direction = 0;
        public static final int DMSurfaceView_dm_h_space = 1;
        public static final int DMSurfaceView_dm_sleep = 2;
        public static final int DMSurfaceView_dm_span = 3;
        public static final int DMSurfaceView_dm_v_space = 4;
        public static final int DMTextureView_dm_direction = 0;
        public static final int DMTextureView_dm_h_space = 1;
        public static final int DMTextureView_dm_sleep = 2;
        public static final int DMTextureView_dm_span = 3;
        public static final int DMTextureView_dm_v_space = 4;
        public static final int[] DMSurfaceView = {R.attr.dm_direction, R.attr.dm_h_space, R.attr.dm_sleep, R.attr.dm_span, R.attr.dm_v_space};
        public static final int[] DMTextureView = {R.attr.dm_direction, R.attr.dm_h_space, R.attr.dm_sleep, R.attr.dm_span, R.attr.dm_v_space};

        private styleable() {
        }
    }
}
