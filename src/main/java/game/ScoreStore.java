package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The best scores, one record per difficulty level (record id = level) in the "scores" record
 * store. A record holds 4-byte scores, the best first; an empty one means no score. A record
 * store error reads as 0 and writes nothing.
 */
final class ScoreStore
{
    public final void open()
    {
        try
        {
            store = RecordStore.openRecordStore("scores", true);
            while(store.getNumRecords() < levels)
            {
                store.addRecord(new byte[0], 0, 0);
            }
        }
        catch(RecordStoreException recordstoreexception)
        {
            store = null;
        }
    }

    public final void selectLevel(int level1)
    {
        level = level1;
    }

    public final int readScore()
    {
        byte record[] = getRecord(level);
        if(record.length < 4)
        {
            return 0;
        }
        return (record[0] & 0xff) << 24 | (record[1] & 0xff) << 16 | (record[2] & 0xff) << 8 | record[3] & 0xff;
    }

    public final void clearLevel(int level1)
    {
        setRecord(level1, new byte[0]);
    }

    /**
     * Stores score as entry i of the selected level's record.
     */
    public final void writeScore(int score, int i)
    {
        byte old[] = getRecord(level);
        byte record[] = new byte[Math.max(old.length, 4 * (i + 1))];
        System.arraycopy(old, 0, record, 0, old.length);
        record[4 * i] = (byte)(score >> 24);
        record[4 * i + 1] = (byte)(score >> 16);
        record[4 * i + 2] = (byte)(score >> 8);
        record[4 * i + 3] = (byte)score;
        setRecord(level, record);
    }

    private byte[] getRecord(int level1)
    {
        try
        {
            byte record[];
            if(store != null && (record = store.getRecord(level1)) != null)
            {
                return record;
            }
        }
        catch(RecordStoreException recordstoreexception) { }
        return new byte[0];
    }

    private void setRecord(int level1, byte record[])
    {
        try
        {
            if(store != null)
            {
                store.setRecord(level1, record, 0, record.length);
            }
        }
        catch(RecordStoreException recordstoreexception) { }
    }

    static int levels = 3;
    private RecordStore store;
    private int level = 1;
}
