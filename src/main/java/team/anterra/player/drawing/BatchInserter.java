package team.anterra.player.drawing;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Buffers rows per target (a content URI) and hands them to the listener in bulk: all buffered
 * rows go out, target by target in the order first used, once batchSize rows are waiting, and on
 * flush().
 */
public class BatchInserter {

    public interface BulkInsertListener {
        void onBulkInsert(Object target, ContentValues[] rows);
    }

    private final int batchSize;
    private BulkInsertListener listener;
    private final LinkedHashMap<Object, ArrayList<ContentValues>> pending = new LinkedHashMap<>();
    private int count;

    public BatchInserter(int batchSize) {
        this.batchSize = batchSize;
    }

    public BatchInserter(int batchSize, BulkInsertListener listener) {
        this(batchSize);
        this.listener = listener;
    }

    public void setListener(BulkInsertListener listener) {
        this.listener = listener;
    }

    public synchronized void add(Object target, ContentValues values) {
        ArrayList<ContentValues> rows = pending.get(target);
        if (rows == null) {
            rows = new ArrayList<>();
            pending.put(target, rows);
        }
        rows.add(values);
        count++;
        if (count >= batchSize) {
            flush();
        }
    }

    public synchronized void add(Object target, java.util.List<ContentValues> values) {
        for (ContentValues value : values) {
            add(target, value);
        }
    }

    public synchronized void flush() {
        for (Map.Entry<Object, ArrayList<ContentValues>> entry : pending.entrySet()) {
            if (!entry.getValue().isEmpty() && listener != null) {
                listener.onBulkInsert(entry.getKey(), entry.getValue().toArray(new ContentValues[0]));
            }
        }
        pending.clear();
        count = 0;
    }
}
