/*
 * Full-screen canvas that fills white and centres one line of black text, repainting itself
 * shortly after it becomes visible.
 */
package app.payment;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas {

    /** 构造函数 */
    public SplashCanvas() {
        super();

        setFullScreenMode(true);
    }

    /** 画面绘制 */
    protected final void paint(Graphics g) {
        String s = "模拟游戏画面";
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        g.setColor(0x00ffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x00000000);
        g.setFont(font);
        // Centering halves the gap between canvas size and text size, e.g. width 240 and text
        // width 60 give x = 90.
        g.drawString(s, (getWidth() - font.stringWidth(s)) / 2, (getHeight() - font.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
    }

    /** showNotify调用 */
    public final void showNotify() {
        System.out.println("showNotify() is called");

        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // serviceRepaints blocks until the queued paint finishes, so the canvas is drawn before
        // showNotify returns.
        repaint();
        serviceRepaints();
    }
}
