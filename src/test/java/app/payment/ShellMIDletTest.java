/*
 * Starts with the packaged canvas.png, then writes a paid total and restarts to check that the
 * game is shown directly.
 */
package app.payment;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * 启动:未付费时显示付费提示,已付费时显示游戏画面
 */
public class ShellMIDletTest {

    /** 用发布的canvas.png启动 */
    @Test
    public void startShowsPromptUntilPaid() throws Exception {
        ShellMIDlet midlet = (ShellMIDlet) Emulator.start();
        Emulator.waitFor(() -> Emulator.display().getCurrent() == PaymentCanvas.instance);
        // No paid record exists yet, so the prompt is what stays on screen.
        assertNull(Shell.readWriteRecord(true, null, "paid"));

        // 记录中的累计值已达 payCount x price 时,再次启动直接进入游戏画面
        Shell.readWriteRecord(false, new byte[] {0, 0, 0, 6}, "paid");
        Emulator.serially(() -> midlet.startApp());
        Emulator.waitFor(() -> Emulator.display().getCurrent() instanceof SplashCanvas);
    }
}
