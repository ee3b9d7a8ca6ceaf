// Stand-in for VideoPicker of alhazmy13 MediaPicker (not served): starts the stand-in VideoActivity.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode { CAMERA, GALLERY }

    public enum Extension {
        MP4(".mp4");

        private final String value;

        Extension(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final VideoConfig config = new VideoConfig();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            config.mode = mode;
            return this;
        }

        public Builder directory(String directory) {
            config.directory = directory;
            return this;
        }

        public Builder extension(Extension extension) {
            config.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            config.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, VideoActivity.class).putExtra(VideoActivity.EXTRA_CONFIG, config);
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
