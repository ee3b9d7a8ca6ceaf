/*
 * Receives a bitmap loaded by Picasso, saves it as a JPEG in the app's external cache directory
 * and attaches its file Uri to the given intent as EXTRA_STREAM. Starting the share with that
 * intent is left to whoever holds it. Failure and preparation callbacks do nothing.
 */
package app.mingle.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ShareImageTarget implements Target {
    /**
     * Intent that receives the image stream extra; this class never starts it.
     */
    public final Intent intent;

    /**
     * Supplies the context whose external cache directory holds the saved file.
     */
    public final MingleListAdapter owner;


    // Saves the loaded bitmap to the external cache and attaches it to the share intent
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent shareIntent = this.intent;
        MingleListAdapter adapter = this.owner;

        File savedFile = null;
        Uri imageUri;
        try {
            // The name comes from the current time in milliseconds, so each load writes a new file
            // next to earlier ones.
            File file = new File(adapter.context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            savedFile = file;

            // A plain file Uri, built only after the write succeeded.
            imageUri = Uri.fromFile(savedFile);
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the intent still gets EXTRA_STREAM, set to null.
            imageUri = null;
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
    }

    /**
     * A failed load leaves the intent without an image extra.
     */
    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
    }

    /**
     * No placeholder is shown while loading.
     */
    @Override
    public void onPrepareLoad(Drawable drawable) {
    }


    /**
     * Both the adapter and the intent are kept as given.
     */
    public ShareImageTarget( MingleListAdapter owner,Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }
}
