/*
 * Exercises Shell's record helpers with the MIDlet running: the mark savers, which are expected to
 * write only into empty stores, and the read and replace behaviour of readWriteRecord.
 */
package app.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Shell的记录:一次性标记只写一次,readWriteRecord读第一条,写后只剩新记录
 */
public class ShellRecordTest {

    /** 三个标记与读写 */
    @Test
    public void marksAndRecords() throws Exception {
        Emulator.start();
        Shell.saveLaunchMark();
        Shell.saveFighterStart();
        // Both marks are expected to store the single byte 2.
        assertArrayEquals(new byte[] {2}, Shell.readWriteRecord(true, null, "dfhfghe"));
        assertArrayEquals(new byte[] {2}, Shell.readWriteRecord(true, null, "fighter_start"));
        Shell.readWriteRecord(false, new byte[] {7}, "lvbuwudi");
        Shell.saveOtherMark();
        // saveOtherMark leaves lvbuwudi at 7, as saveFighterStart does below: a store that already
        // holds data keeps it.
        assertArrayEquals(new byte[] {7}, Shell.readWriteRecord(true, null, "lvbuwudi"));
        Shell.readWriteRecord(false, new byte[] {7}, "fighter_start");
        Shell.saveFighterStart();
        assertArrayEquals(new byte[] {7}, Shell.readWriteRecord(true, null, "fighter_start"));

        assertNull(Shell.readWriteRecord(true, null, "store"));
        Shell.readWriteRecord(false, new byte[] {1, 2}, "store");
        // A write returns null and replaces the old record instead of adding one, as the record
        // count below confirms.
        assertNull(Shell.readWriteRecord(false, new byte[] {3}, "store"));
        assertArrayEquals(new byte[] {3}, Shell.readWriteRecord(true, null, "store"));
        RecordStore store = RecordStore.openRecordStore("store", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
