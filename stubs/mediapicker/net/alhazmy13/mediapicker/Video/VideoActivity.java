// Stand-in for VideoActivity of alhazmy13 MediaPicker (not served): records (camera) or picks (gallery) a video, copies it, returns its path.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class VideoActivity extends Activity {
    static final String EXTRA_CONFIG = "IMG_CONFIG";
    private VideoConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (VideoConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) config = new VideoConfig();
        if (savedInstanceState == null) {
            Intent intent = config.mode == VideoPicker.Mode.CAMERA
                    ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            startActivityForResult(intent, VideoPicker.VIDEO_PICKER_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File dir = new File(config.directory);
            if (!dir.isDirectory() && !dir.mkdirs()) dir = getCacheDir();
            File file = new File(dir, "VID_" + System.currentTimeMillis() + config.extension.getValue());
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                ArrayList<String> paths = new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
