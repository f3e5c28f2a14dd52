package pl.droidsonroids.gif;

public final class R {
    public static final class attr {
        public static final int freezesAnimation = 2130968815;
        public static final int gifSource = 2130968818;
        public static final int isOpaque = 2130968854;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_gif = 1;
        public static final int GifView_paused = 2;
        public static final int[] GifTextureView = new int[]{2130968818, 2130968854};
        public static final int[] GifView = new int[]{2130968815, 2130968817, 2130968927};

        private styleable() {
        }
    }
}
