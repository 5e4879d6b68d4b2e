package app.payment;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * 测试辅助:在测试JVM中启动MIDlet,写入资源,按键并等待画面
 */
public final class Emulator {

    /** 左软键(确认) */
    public static final int LEFT = -6;
    /** 右软键(返回/退出) */
    public static final int RIGHT = -7;

    /** 写一个资源文件到测试类路径,JVM退出时删除 */
    public static void resource(String name, byte[] data) throws Exception {
        // The code source of this class is the class-path directory, so a file written there can
        // be found as a resource by name.
        File file = new File(Emulator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        file = new File(file, name);
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** 一张w x h的噪点PNG(几乎不可压缩,比任何测试配置文本都长) */
    public static byte[] png(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The seed depends only on the size, so the same size gives the same pixels on every run;
        // png(32, 32) seeds with 32 * 31 + 32 = 1024.
        Random random = new Random(w * 31 + h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** 按canvas.png的格式写入配置文本和一张32x32的嵌入图 */
    public static void config(byte[] text) throws Exception {
        byte[] image = png(32, 32);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: the text length, then the image length, each as a four-byte int with the high
        // byte first.
        out.writeInt(text.length);
        out.writeInt(image.length);
        int t = 0;
        int i = 0;
        // Interleaves the two arrays: even positions take text bytes while any remain, and every
        // other position takes image bytes, so text ab and image xyz give a x b y z. The text may
        // be at most one byte longer than the image, or an odd position reads past the end of the
        // image.
        for (int k = 0; k < text.length + image.length; k++) {
            out.write(((k % 2 == 0) && (t < text.length)) ? text[t++] : image[i++]);
        }
        resource("canvas.png", bytes.toByteArray());
    }

    /** 写入配置文本 */
    public static void config(String text) throws Exception {
        config(text.getBytes("UTF-8"));
    }

    /** 以SMS替身启动ShellMIDlet,等到有画面显示 */
    public static MIDlet start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "sms.SmsStandIn", "app.payment.ShellMIDlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** 当前MIDlet的Display */
    public static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** 在事件线程上执行,等它执行完 */
    public static void serially(Runnable task) throws Exception {
        boolean[] done = new boolean[1];
        display().callSerially(() -> {
            task.run();
            done[0] = true;
        });
        waitFor(() -> done[0]);
    }

    /** 在事件线程上向付费画面按一个键 */
    public static void press(int keyCode) throws Exception {
        serially(() -> PaymentCanvas.instance.keyPressed(keyCode));
    }

    /** 等待条件成立,5秒内不成立则失败 */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // 500 polls of 10 ms give about five seconds before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** 读取PaymentCanvas的私有静态字段 */
    public static Object field(String name) throws Exception {
        Field field = PaymentCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** 付费画面当前显示的文本 */
    public static String text() throws Exception {
        StringBuffer text = new StringBuffer();
        java.util.Vector lines = (java.util.Vector) field("lines");
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }
}
