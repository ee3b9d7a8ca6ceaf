/*
 * Shows a title-less dialog whose loader image spins continuously, using the rotate animation. The
 * context passed in is kept so onCreate can load the animation from it.
 */
package app.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.taltarel.R;

public class LoadingDialog extends Dialog {
    public Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android throws if a window feature is requested after content is added, so this call
        // must stay before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);

        ImageView imageView = findViewById(R.id.img_loader);
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        // Keeps the image in its final rotated state when the animation ends instead of snapping
        // back.
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
    }

}
