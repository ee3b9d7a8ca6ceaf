/*
 * Orders chat results newest first by comparing their timestamp strings in reverse.
 */
package app.chat.listeners;

import com.taltarel.models.MatesModel;

import java.util.Comparator;

public final class TimestampComparator implements Comparator<MatesModel.Result> {
    public static final TimestampComparator INSTANCE = new TimestampComparator();

    @Override
    public int compare(MatesModel.Result o1, MatesModel.Result o2) {
        String timestamp2 = o2.getTimestamp();
        String timestamp1 = o1.getTimestamp();
        // Strings compare character by character, so timestamps of equal length order numerically.
        // For "1700" and "1699", "1700" comes first.
        return timestamp2.compareTo(timestamp1);
    }
}
