/*
 * Walks the keys through PaymentCanvas's pages, first with SMS payment and then with fee-point
 * payment, reading state, scrollY and the shown text after each press, and ends by exiting the
 * MIDlet.
 */
package app.payment;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * 按键:右软键返回或退出,上下键滚动长文本,FIRE等同确认
 */
public class KeysTest {

    /** 首页,说明页,短信失败页,计费说明页之间的返回与退出 */
    @Test
    public void backAndExitBranches() throws Exception {
        String about = "";
        // 60 copies make the about text long enough to scroll.
        for (int i = 0; i < 60; i++) {
            about += "很长的资费说明";
        }
        String tags = "<rmsName>keys</rmsName><payCount>3</payCount><price>2</price><payAbout>" + about
                + "</payAbout><imgColor>0x000000</imgColor><fontColor>0xffffff</fontColor>";
        Emulator.config("<payType>sms</payType>" + tags);
        ShellMIDlet midlet = (ShellMIDlet) Emulator.start();
        Emulator.press(Emulator.LEFT);
        assertEquals(1, Emulator.field("state"));
        int top = (Integer) Emulator.field("scrollY");
        int line = (Integer) Emulator.field("lineHeight");
        Emulator.press(PaymentCanvas.instance.getKeyCode(Canvas.DOWN));
        // Down moves scrollY up by one lineHeight, and up moves it back.
        assertEquals(top - line, Emulator.field("scrollY"));
        Emulator.press(PaymentCanvas.instance.getKeyCode(Canvas.UP));
        assertEquals(top, Emulator.field("scrollY"));

        Emulator.press(Emulator.RIGHT);
        assertEquals(0, Emulator.field("state"));
        Emulator.press(PaymentCanvas.instance.getKeyCode(Canvas.FIRE));
        assertEquals(1, Emulator.field("state"));
        Emulator.press(Emulator.LEFT);
        // The send fails because SmsStandIn refuses messages until a test sets deliver.
        assertEquals("发送失败,点击确认重新发送信息.", Emulator.text());
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, Emulator.field("state"));

        // 计费点方式:计费说明页返回说明页
        Emulator.config("<payType>point</payType>" + tags);
        // Calling startApp again makes a new game canvas and Shell and starts the flow over under
        // the config just written.
        Emulator.serially(() -> midlet.startApp());
        Emulator.press(Emulator.LEFT);
        // With fee-point payment, confirm on the about page moves to state 3.
        assertEquals(3, Emulator.field("state"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, Emulator.field("state"));
        assertEquals(about, Emulator.text());

        Emulator.press(Emulator.RIGHT);
        // From the about page, one right press goes home and the next one exits.
        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
