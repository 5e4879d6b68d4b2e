/*
 * Runs two Shells built on the running display: Shell(display) must return to the screen that was
 * current at show(), and Shell(display, screen) must return to the given screen.
 */
package app.payment;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import client.ListenerClient;

/**
 * 基于Display的外壳:在该Display上显示提示,付费后回到给定画面,没有给定时回到首次show()时的画面
 */
public class DisplayShellTest {

    /** Shell(display)与Shell(display, screen) */
    @Test
    public void displayShellsReturnToTheirScreen() throws Exception {
        String tags = "<payType>point</payType><payCount>3</payCount><price>2</price>"
                + "<imgColor>0x000000</imgColor><fontColor>0xffffff</fontColor>";
        Emulator.config("<rmsName>first</rmsName>" + tags);
        ListenerClient.setPaid(true);
        Emulator.start();
        Display display = Emulator.display();
        Form current = new Form("current");
        display.setCurrent(current);
        // setCurrent can take effect later, so the test waits until the form is really current
        // before calling show().
        Emulator.waitFor(() -> display.getCurrent() == current);

        // The Shell is built and shown on the event thread, like the other screen changes.
        Emulator.serially(() -> new Shell(display).show());
        Emulator.waitFor(() -> display.getCurrent() == PaymentCanvas.instance);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        // With ListenerClient answering paid, three confirms go from the prompt through payment to
        // the success result.
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor(() -> display.getCurrent() == current);

        // 另一个记录名下未付费;付费结果页已成功,确认即回到给定画面
        Emulator.config("<rmsName>second</rmsName>" + tags);
        Form given = new Form("given");
        Emulator.serially(() -> new Shell(display, given).show());
        Emulator.waitFor(() -> display.getCurrent() == PaymentCanvas.instance);
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor(() -> display.getCurrent() == given);
    }
}
