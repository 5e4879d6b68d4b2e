/*
 * Writes a small sprite resource by hand, loads it through SpriteSet, checks anchor lookups, and
 * draws frame 0 onto white images in normal and debug mode, plain and mirrored, reading single
 * pixels back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.payment.Emulator;

/**
 * 精灵集合:加载资源,读取锚点,按帧绘制(普通与调试裁剪两种方式)
 */
public class SpriteSetTest {

    /** 以(x, y)处的像素颜色(不含alpha)返回 */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** 在20x20的白图上以锚点(5, 5)绘制第0帧 */
    private static Image draw(SpriteSet sprites, Image source, boolean flipH) {
        Image target = Image.createImage(20, 20);
        sprites.drawFrame(target.getGraphics(), source, 5, 5, flipH, false, 0);
        return target;
    }

    /** 两个区域,一帧两处放置,200个碰撞盒,嵌入图片 */
    @Test
    public void loadsAnchorsAndDrawsFrames() throws Exception {
        byte[] png = Emulator.png(4, 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeShort(2);
        short[] regions = {0, 0, 2, 2, 2, 0, 2, 2};
        for (int i = 0; i < regions.length; i++) {
            out.writeShort(regions[i]);
        }
        out.writeShort(1);
        out.writeByte(2);
        // The assertions below expect these two placements, drawn at anchor (5, 5), to put region
        // 0 at (8, 9) from offsets 3 and 4, and region 1 at (11, 9) from offsets 6 and 4.
        short[] frame = {0, 0, 3, 4, 1, 0, 6, 4};
        for (int i = 0; i < frame.length; i++) {
            out.writeShort(frame[i]);
        }
        out.write(new byte[8]);
        out.writeShort(1);
        // 200 does not fit a signed byte, so finding anchor 150 shows that the count is read as
        // unsigned; anchor i holds x = 3i, so index 150 gives 450.
        out.writeByte(200);
        for (int i = 0; i < 200; i++) {
            out.writeShort(i * 3);
            out.writeShort(i);
        }
        out.writeShort(png.length);
        out.write(png);
        Emulator.resource("test.sprite", bytes.toByteArray());
        Emulator.start();

        SpriteSet sprites = new SpriteSet("test.sprite");
        assertEquals(450, sprites.getAnchorX(0, 150));
        assertEquals(-1, sprites.getAnchorX(0, 200));
        // Index 200 is past the last anchor and group 1 does not exist, and both give -1.
        assertEquals(-1, sprites.getAnchorX(1, 0));

        // 源图:第0列红,第1列绿,右半蓝
        Image source = Image.createImage(4, 2);
        Graphics g = source.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 2, 2);
        g.setColor(0x00ff00);
        g.fillRect(1, 0, 1, 2);
        g.setColor(0x0000ff);
        g.fillRect(2, 0, 2, 2);

        for (int debug = 0; debug < 2; debug++) {
            GameCanvas.debugEnabled = debug == 1;
            Image normal = draw(sprites, source, false);
            assertEquals(0xff0000, pixel(normal, 8, 9));
            // (10, 9) lies between region 0, which ends at x 9, and region 1, which starts at 11,
            // so it stays white.
            assertEquals(0xffffff, pixel(normal, 10, 9));
            assertEquals(0x0000ff, pixel(normal, 11, 10));
            // 水平翻转:偏移以锚点为轴镜像,区域左移自身宽度;drawRegion 还镜像区域
            Image flipped = draw(sprites, source, true);
            // Mirrored, region 0 lands at 5 - 3 - 2 = 0 with its columns swapped, giving green at
            // 0 and red at 1; only the normal pass checks these pixels.
            if (debug == 0) {
                assertEquals(0x00ff00, pixel(flipped, 0, 9));
                assertEquals(0xff0000, pixel(flipped, 1, 9));
            }
            assertEquals(0xffffff, pixel(flipped, 2, 9));
        }
    }
}
