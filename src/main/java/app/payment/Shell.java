/*
 * Holds one shared PaymentCanvas and writes small one-byte marker records to the device record
 * store. Each constructor stores itself in the static instance and replaces the static engine, so
 * the last Shell built wins, and show hands display to that engine. Each save method writes its
 * marker only when its store has no record yet, using readWriteRecord for both the check and the
 * write.
 */
package app.payment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Shell {

    public static Shell instance;
    public static PaymentCanvas engine;

    public Shell(MIDlet midlet, Object returnScreen)
    {
        instance = this;
        engine = new PaymentCanvas(midlet, returnScreen);
    }

    public Shell(MIDlet midlet)
    {
        instance = this;
        engine = new PaymentCanvas(midlet);
    }

    public Shell(Object display, Object returnScreen)
    {
        instance = this;
        engine = new PaymentCanvas(display, returnScreen);
    }

    public Shell(Object display)
    {
        instance = this;
        engine = new PaymentCanvas(display);
    }

    public void show() {
        engine.show2();
    }

    public static void saveLaunchMark() {
        String recordName = "dfhfghe";
        if ((recordName == null) || (recordName.trim().equals("")))
            return;
        // A non-null result means record 1 already exists, so the mark is written once and never
        // overwritten by later calls.
        byte[] existing = readWriteRecord(true, null, recordName);
        if (existing != null)
            return;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The stored record is this single byte, 2; saveOtherMark writes 1 instead.
            dataOutputStream.writeByte(2);
            // Any exception while writing or storing is swallowed, leaving no mark.
            readWriteRecord(false, byteArrayOutputStream.toByteArray(),
                    recordName);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception exception) {

        }
    }

    public static void saveFighterStart() {
        String recordName = "fighter_start";
        if ((recordName == null) || (recordName.trim().equals("")))
            return;
        byte[] existing = readWriteRecord(true, null, recordName);
        if (existing != null)
            return;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(2);
            readWriteRecord(false, byteArrayOutputStream.toByteArray(),
                    recordName);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception exception) {

        }
    }

    public static void saveOtherMark() {
        String recordName = "lvbuwudi";
        if ((recordName == null) || (recordName.trim().equals("")))
            return;
        byte[] existing = readWriteRecord(true, null, recordName);
        if (existing != null)
            return;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(1);
            readWriteRecord(false, byteArrayOutputStream.toByteArray(),
                    recordName);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception exception) {

        }
    }

    // isRead 为 true 时读取第一条记录，否则删除后重新写入 data
    public static byte[] readWriteRecord(boolean isRead, byte[] data,
                                         String recordName) {
        // Only record ID 1 is ever read or replaced, so each store holds one value.
        RecordStore recordStore = null;
        int n = 1;
        byte[] result = null;
        // A write with no data returns null at once without touching the store.
        if ((data == null) && (!isRead))
            return null;
        if (!isRead)
            try {
                // Deleting first leaves the reopened store empty, so a write normally goes through
                // addRecord; setRecord is reached only when the delete failed. A missing store
                // throws here and is ignored.
                RecordStore.deleteRecordStore(recordName);
            } catch (Exception ex) {

            }
        try {
            // Opening with create set to true means reading a missing store creates an empty one
            // and yields null rather than failing.
            recordStore = RecordStore.openRecordStore(recordName, true);
            if (recordStore.getNumRecords() == 0) {
                if (!isRead)
                    recordStore.addRecord(data, 0, data.length);
            } else if (isRead)
                result = recordStore.getRecord(n);
            else
                recordStore.setRecord(n, data, 0, data.length);
        } catch (Exception exception) {

        } finally {
            // The store is closed whatever happened; any failure leaves result null, which is also
            // what every write returns.
            try {
                if (recordStore != null)
                    recordStore.closeRecordStore();
            } catch (Exception exception) {

            }
        }
        return result;
    }

}
