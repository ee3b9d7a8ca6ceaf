package app.chat.listeners;

import com.taltarel.models.MatesModel;

import java.util.Comparator;

/**
 * Orders newest first by comparing o2's timestamp with o1's. The comparison is by text, so "9"
 * ranks newer than "10".
 */
public final class TimestampComparator<T> implements Comparator<MatesModel.Result> {
    public static final TimestampComparator INSTANCE = new TimestampComparator();

    @Override
    public int compare(MatesModel.Result o1, MatesModel.Result o2) {
        String timeStamp1 = o2.getTimestamp();
        String timeStamp2 = o1.getTimestamp();
        return timeStamp1.compareTo(timeStamp2);
    }
}
