/*
 * Runs one pick in a short-lived activity. start launches it for result with the options. onCreate
 * reads them and opens a chooser that combines a document picker, filtered by mode and allowing
 * several items when count exceeds one, with a camera intent. onActivityResult turns several URIs,
 * one URI or a camera bitmap into files under the cache's pix folder through copy and newFile,
 * then finishes with the list. Any failure discards every path, so the caller gets all files or
 * none.
 */
package com.taltarel.custom.imagepicker.pix;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.custom.picker.options.PixOptions;

/**
 * Image picker: offers the system's gallery/file picker together with the camera, copies what
 * was picked into the cache directory and returns the file paths, as an ArrayList<String> extra
 * "image_results", to the options' request code. Nothing picked gives RESULT_CANCELED.
 */
public class Pix extends Activity {
    /**
     * The chooser's request code; onActivityResult does not check it.
     */
    private static final int PICK = 1;
    private PixOptions options;

    public static void start(Activity activity, PixOptions options) {
        activity.startActivityForResult(new Intent(activity, Pix.class).putExtra("options", options), options.getRequestCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the saved-state check so that onActivityResult still has the options after
        // the activity is recreated.
        options = (PixOptions) getIntent().getSerializableExtra("options");
        // On recreation the chooser launched earlier is still pending, so launching it again would
        // open a second one.
        if (savedInstanceState != null) {
            return;
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.getCount() > 1);
        // Mode 1 picks images and mode 2 videos; any other value allows both through the MIME type
        // list.
        if (options.getMode() == 1) {
            gallery.setType("image/*");
        } else if (options.getMode() == 2) {
            gallery.setType("video/*");
        } else {
            gallery.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        // isVideo chooses the camera action independently of the picker's mode.
        Intent camera = new Intent(options.isVideo() ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra("android.intent.extras.CAMERA_FACING", options.isFrontFacing() ? 1 : 0);
        // The chooser lists the picker's targets with the camera offered as an extra initial
        // option.
        startActivityForResult(Intent.createChooser(gallery, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera}), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // Items beyond the count are dropped: a count of 3 with 5 picked copies the
                    // first 3.
                    for (int i = 0; i < clipData.getItemCount() && i < options.getCount(); i++) {
                        paths.add(copy(clipData.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    paths.add(copy(data.getData()));
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    // A camera picture without an output file comes back as a bitmap.
                    File file = newFile("jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, options.getImageQuality().quality, out);
                    }
                    paths.add(file.getPath());
                }
            } catch (IOException | SecurityException e) {
                paths.clear();
            }
        }
        // The result intent is sent even when cancelled, carrying an empty list.
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra("image_results", paths));
        finish();
    }

    private String copy(Uri uri) throws IOException {
        // The extension comes from the resolver's MIME type, so image/png gives png; unknown or
        // missing types fall back to jpg.
        String type = getContentResolver().getType(uri);
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        File file = newFile(extension != null ? extension : "jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // The resolver may return a null stream; that case is handled like any read error.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    private File newFile(String extension) {
        File dir = new File(getCacheDir(), "pix");
        // The result is ignored; if the folder cannot be made, opening the file fails and copy
        // throws.
        dir.mkdirs();
        // A name such as IMG_123456789.png: a fixed prefix, the current nanoTime, then the
        // extension.
        return new File(dir, "IMG_" + System.nanoTime() + "." + extension);
    }
}
