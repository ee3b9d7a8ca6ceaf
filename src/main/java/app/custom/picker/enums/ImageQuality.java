/*
 * A single constant, HIGH, whose public quality field holds 100.
 */
package app.custom.picker.enums;

/**
 * JPEG quality of the pictures the picker saves.
 */
public enum ImageQuality {
    HIGH(100);

    public final int quality;

    ImageQuality(int quality) {
        this.quality = quality;
    }
}
