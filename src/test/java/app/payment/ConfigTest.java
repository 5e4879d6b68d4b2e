/*
 * Checks how PaymentCanvas reads its configuration from canvas.png in three cases: a fully valid
 * config, one with bad numbers and an image path, and one with malformed UTF-8 that must not hang.
 */
package app.payment;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * 配置(init):读取每个标签,十进制的次数和价格,0x十六进制的颜色,非数字为0,imgPath替换嵌入图
 */
public class ConfigTest {

    /** 三种配置:合法值,非法值与imgPath,格式错误的UTF-8 */
    @Test
    public void configRules() throws Exception {
        Emulator.config("<imgPath></imgPath><payType>sms2</payType><smsAddre>1066</smsAddre>"
                + "<smsMessage>PAY</smsMessage><rmsName>rec</rmsName><payCount>10</payCount><price>12</price>"
                + "<payAbout>about</payAbout><aboutWait>wait</aboutWait><aboutSuccess>ok</aboutSuccess>"
                + "<aboutFail>fail</aboutFail><imgColor>0x1a2b3c</imgColor><fontColor>0x00ff00</fontColor>");
        Emulator.start();
        // payType sms2 is expected to turn smsPay on.
        assertEquals(Boolean.TRUE, Emulator.field("smsPay"));
        assertEquals("1066|PAY|rec|about|wait|ok|fail", PaymentCanvas.smsAddress + "|" + PaymentCanvas.smsMessage
                + "|" + Emulator.field("rmsName") + "|" + PaymentCanvas.payAbout + "|" + Emulator.field("waitText")
                + "|" + Emulator.field("successText") + "|" + Emulator.field("failText"));
        assertEquals(10, Emulator.field("payCount"));
        assertEquals(12, Emulator.field("price"));
        assertEquals(0x1a2b3c, Emulator.field("imgColor"));
        assertEquals(0x00ff00, Emulator.field("fontColor"));
        // With imgPath empty, backImage is the 32x32 image that Emulator.config embeds.
        assertEquals(32, ((Image) Emulator.field("backImage")).getWidth());

        Emulator.resource("bg.png", Emulator.png(8, 4));
        Emulator.config("<imgPath>bg.png</imgPath><payType>point</payType><payCount>three</payCount>"
                + "<price>2x</price><imgColor>0xgg</imgColor><fontColor>0x12</fontColor>");
        // Building a new PaymentCanvas on the event thread rereads the config just written,
        // without restarting the MIDlet.
        Emulator.serially(() -> new PaymentCanvas(Emulator.display()));
        assertEquals(Boolean.FALSE, Emulator.field("smsPay"));
        assertEquals(0, Emulator.field("payCount"));
        assertEquals(0, Emulator.field("price"));
        // "0xgg" is not hex and gives 0, while "0x12" gives 18, so the 0x prefix is accepted;
        // "three" and "2x" give 0 for count and price.
        assertEquals(0, Emulator.field("imgColor"));
        assertEquals(0x12, Emulator.field("fontColor"));
        // imgPath names the bg.png resource written above, so its 8x4 image replaces the embedded
        // one.
        assertEquals(8, ((Image) Emulator.field("backImage")).getWidth());

        // 孤立的续字节和4字节首字节使解码结束,而不是卡住启动
        Emulator.config(new byte[] {'<', (byte) 0x80, (byte) 0xf0, '>'});
        // Catching RuntimeException lets serially mark the task done even if decoding throws; a
        // hang fails its five-second wait instead.
        Emulator.serially(() -> {
            try {
                new PaymentCanvas(Emulator.display());
            } catch (RuntimeException e) {
            }
        });
    }
}
