/*
 * Carries the picker's settings as one Serializable object, so they can travel in an Intent or
 * Bundle extra; its accessors store and return values as given, with no checks.
 */
package app.custom.picker.options;

import java.io.Serializable;

import app.custom.picker.enums.ImageQuality;

/**
 * What the Pix picker offers: mode 1 pictures, 2 videos, anything else both; the camera records a
 * video when isVideo, else takes a picture (front camera asked for when isFrontFacing). At most
 * count items come back, to requestCode.
 */
public class PixOptions implements Serializable {
    private int requestCode;
    /**
     * A count of one unless set; setCount stores zero or negative values unchanged.
     */
    private int count = 1;
    private boolean frontFacing;
    private boolean video;
    /**
     * Starts at 0, which is neither 1 nor 2.
     */
    private int mode;
    /**
     * Every new instance starts at HIGH; a null passed to setImageQuality is kept.
     */
    private ImageQuality imageQuality = ImageQuality.HIGH;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ImageQuality getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(ImageQuality imageQuality) {
        this.imageQuality = imageQuality;
    }
}
