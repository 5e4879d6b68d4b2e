/*
 * Fee-point payment with ListenerClient answering paid: three confirm presses lead from the prompt
 * to the result, which must show the doPay answer with aboutSuccess appended.
 */
package app.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import client.ListenerClient;

/**
 * 计费点付费,计费SDK替身回答已付费:显示成功提示,存储 payCount x price,回到游戏画面
 */
public class BillingPaidTest {

    /** 确认,确认,继续 */
    @Test
    public void paidAnswerStoresTotalAndReturnsToGame() throws Exception {
        Emulator.config("<payType>point</payType><rmsName>billrec</rmsName><payCount>3</payCount><price>2</price>"
                + "<payAbout>about</payAbout><aboutSuccess>ok</aboutSuccess><aboutFail>fail</aboutFail>"
                + "<imgColor>0x000000</imgColor><fontColor>0xffffff</fontColor>");
        ListenerClient.setPaid(true);
        Emulator.start();
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        assertEquals("true,feegame.ok", Emulator.text());
        // The stored total is payCount 3 x price 2 = 6, held as four bytes with the high byte
        // first.
        assertArrayEquals(new byte[] {0, 0, 0, 6}, Shell.readWriteRecord(true, null, "billrec"));
        // waitFor allows for the screen change reaching the display after the key press.
        Emulator.waitFor(() -> Emulator.display().getCurrent() instanceof SplashCanvas);
    }
}
