/*
 * Fee-point payment with ListenerClient at its default unpaid answer: the charge page, the fail
 * result, no stored record, then exit from the result page.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * 计费点付费,计费SDK替身回答未付费:显示失败提示,不存储,退出结束MIDlet
 */
public class BillingUnpaidTest {

    /** 确认,确认,继续,退出 */
    @Test
    public void unpaidAnswerShowsFailAndExits() throws Exception {
        Emulator.config("<payType>point</payType><rmsName>billrec</rmsName><payCount>3</payCount><price>2</price>"
                + "<payAbout>about</payAbout><aboutSuccess>ok</aboutSuccess><aboutFail>fail</aboutFail>"
                + "<imgColor>0x000000</imgColor><fontColor>0xffffff</fontColor>");
        MIDlet midlet = Emulator.start();
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        // The charge text is ListenerClient's getChargeInfo followed by its getCharge, which
        // answers 0.
        assertEquals("收费说明：应用YOUR_APP_ID计费点feegame.本游戏收费 0 元!", Emulator.text());
        Emulator.press(Emulator.LEFT);
        // doPay answers "false," plus the fee code, and aboutFail is appended after it.
        assertEquals("false,feegame.fail", Emulator.text());
        assertNull(Shell.readWriteRecord(true, null, "billrec"));

        Emulator.press(Emulator.RIGHT);
        // The test takes a null MIDlet context to mean the MIDlet has ended.
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
