/*
 * SMS payment end to end: one refused send leaves no record, then three delivered sends each raise
 * the stored total by price until payCount is reached and the game is shown.
 */
package app.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import sms.SmsStandIn;

/**
 * 短信付费:拒发时提示失败不存储,送达时每条存储累计值,满payCount条后回到游戏画面
 */
public class SmsPaymentTest {

    /** 先拒发一次,再送达三条 */
    @Test
    public void smsPaysAfterPayCountMessages() throws Exception {
        Emulator.config("<payType>sms</payType><smsAddre>1066</smsAddre><smsMessage>PAY</smsMessage>"
                + "<rmsName>smsrec</rmsName><payCount>3</payCount><price>2</price><payAbout>about</payAbout>"
                + "<aboutWait>wait</aboutWait><aboutSuccess>ok</aboutSuccess><aboutFail>fail</aboutFail>"
                + "<imgColor>0x000000</imgColor><fontColor>0xffffff</fontColor>");
        Emulator.start();
        Emulator.press(Emulator.LEFT);
        assertEquals("about", Emulator.text());

        Emulator.press(Emulator.LEFT);
        // SmsStandIn refuses by default, so the first send fails and nothing is stored.
        assertEquals("发送失败,点击确认重新发送信息.", Emulator.text());
        assertNull(Shell.readWriteRecord(true, null, "smsrec"));

        SmsStandIn.setDeliver(true);
        Emulator.press(Emulator.LEFT);
        assertEquals("已成功发送1条信息.点击确认继续发送信息.", Emulator.text());
        // One delivered message stores 1 x price 2 = 2.
        assertArrayEquals(new byte[] {0, 0, 0, 2}, Shell.readWriteRecord(true, null, "smsrec"));
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        // The third message reaches payCount 3, so aboutSuccess replaces the prompt to continue,
        // and the total becomes 3 x 2 = 6.
        assertEquals("已成功发送3条信息.ok", Emulator.text());
        assertArrayEquals(new byte[] {0, 0, 0, 6}, Shell.readWriteRecord(true, null, "smsrec"));
        Emulator.waitFor(() -> Emulator.display().getCurrent() instanceof SplashCanvas);
    }
}
