/*
 * Starts the game behind the payment shell: startApp builds the game canvas, hands it to a Shell
 * that shows the prompt, then queues run on the event thread, which shows the game whenever the
 * prompt is not current.
 */
package app.payment;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 启动入口:付费提示在前,付费后回到游戏画面
 */
public final class ShellMIDlet extends MIDlet implements Runnable {

    /** 游戏画面 */
    private SplashCanvas game;

    /** 创建游戏画面和付费外壳并显示 */
    protected void startApp() {
        game = new SplashCanvas();
        new Shell(this, game).show();
        // 画面切换完成后再检查,避免连续切换画面
        Display.getDisplay(this).callSerially(this);
    }

    /** 已付费时外壳不显示提示,此时直接显示游戏画面 */
    public void run() {
        if (Display.getDisplay(this).getCurrent() != PaymentCanvas.instance) {
            Display.getDisplay(this).setCurrent(game);
        }
    }

    /** 暂停时不做处理 */
    protected void pauseApp() {
    }

    /** 退出时不做处理 */
    protected void destroyApp(boolean unconditional) {
    }
}
