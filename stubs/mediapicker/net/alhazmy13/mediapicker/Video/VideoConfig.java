// Stand-in for VideoConfig of alhazmy13 MediaPicker (not served): what VideoActivity takes, in its "IMG_CONFIG" extra.
package net.alhazmy13.mediapicker.Video;

import android.os.Environment;

import java.io.Serializable;

public class VideoConfig implements Serializable {
    public VideoPicker.Extension extension = VideoPicker.Extension.MP4;
    public VideoPicker.Mode mode = VideoPicker.Mode.CAMERA;
    public String directory = Environment.getExternalStorageDirectory() + "/mediapicker/videos/";
    public boolean debug;
}
