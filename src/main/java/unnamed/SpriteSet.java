/*
 * Loads a binary sprite description from a resource and draws its frames as sets of image regions.
 * load reads, strictly in order, a region rectangle table, per-frame placement lists with two
 * 4-byte side arrays, per-entry point lists and an optional embedded image. drawFrame resolves
 * each placement to its region and combines caller and placement flip flags into a drawRegion
 * transform; getAnchorX reads back the stored points.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵集合。
 * <p>
 * 每个资源文件包含：
 * <ul>
 *   <li>序列图片（如果有）</li>
 *   <li>区域（帧单元）定义 — 指向图片的矩形区域</li>
 *   <li>帧定义 — 由多个区域组成</li>
 *   <li>帧节点（锚点）定义</li>
 * </ul>
 */
public final class SpriteSet {

    /** 帧方块组定义：[regionIdx, flags, x, y, ...] */
    private short[][] frames;

    /** 帧单元矩形：[x, y, w, h] */
    private short[] regionRects;

    /** 每帧 4 字节的数据 */
    public byte[] frameOffsets;

    /** 每帧 4 字节的数据 */
    public byte[] frameFlags;

    /** 碰撞盒坐标 */
    private short[][] hitBoxes;

    /** 碰撞盒数量 */
    private byte[] hitBoxCounts;

    /** 是否有关联图片 */
    private boolean hasImage;

    /**
     * 从资源流构造。
     */
    public SpriteSet(String name) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(
                    getClass().getResourceAsStream(GameCanvas.basePath + name));
            // Any open or read failure is caught and printed, so fields not yet reached stay null.
            load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 从流加载精灵配置。
     */
    private void load(DataInputStream in) throws Exception {
        // 读取图片存在标志
        hasImage = in.readByte() != 0;

        // 区域（帧单元）定义
        int regionCount = in.readUnsignedShort();
        // Regions are stored flat, four shorts each, so region r starts at index r * 4.
        regionRects = new short[regionCount * 4];
        for (int i = 0; i < regionCount; i++) {
            for (int j = 0; j < 4; j++) {
                regionRects[i * 4 + j] = in.readShort();
            }
        }

        // 帧定义 — 每个帧由多个区域组成
        int frameCount = in.readUnsignedShort();
        frames = new short[frameCount][];
        frameOffsets = new byte[frameCount * 4];
        frameFlags = new byte[frameCount * 4];

        for (int i = 0; i < frameCount; i++) {
            // Each placement is four shorts: region index, flags, x offset and y offset, which is
            // why drawFrame steps by 4.
            int nPlacements = in.readUnsignedByte();
            int nShorts = 4 * nPlacements;
            frames[i] = new short[nShorts];

            for (int j = 0; j < nShorts; j++) {
                frames[i][j] = in.readShort();
            }

            // Frame i owns bytes i * 4 to i * 4 + 3 in both side arrays.
            in.read(frameOffsets, i << 2, 4);
            in.read(frameFlags, i << 2, 4);
        }

        // 碰撞盒定义
        int hitBoxCount = in.readUnsignedShort();
        hitBoxCounts = new byte[hitBoxCount];
        hitBoxes = new short[hitBoxCount][];

        for (int i = 0; i < hitBoxCount; i++) {
            // Each box entry is an (x, y) pair, so n boxes read n * 2 shorts.
            int nBoxes = in.readUnsignedByte();
            // The count is kept as a byte, so values above 127 read back negative unless masked,
            // which getAnchorX does with & 0xFF.
            hitBoxCounts[i] = (byte) nBoxes;
            hitBoxes[i] = new short[nBoxes * 2];

            for (int j = 0; j < nBoxes * 2; j++) {
                hitBoxes[i][j] = in.readShort();
            }
        }

        // 序列图片（如果有）
        if (hasImage) {
            int len = in.readUnsignedShort();
            byte[] imgData = new byte[len];
            in.read(imgData);
            Image.createImage(imgData, 0, imgData.length);
        }
    }

    /**
     * 获取节点（碰撞盒）的锚点X坐标。
     */
    public final int getAnchorX(int frameIdx, int hitIndex) {
        if (frameIdx < 0 || frameIdx >= hitBoxCounts.length)
            return -1;
        if (hitIndex < 0 || hitIndex >= (hitBoxCounts[frameIdx] & 0xFF))
            return -1;
        // Points are stored as x,y pairs, so point k's x sits at index k * 2; out-of-range indices
        // above return -1.
        return hitBoxes[frameIdx][hitIndex << 1];
    }

    /**
     * 绘制指定帧。
     *
     * @param g       图形上下文
     * @param img     图片
     * @param anchorX 锚点X
     * @param anchorY 锚点Y
     * @param flipH   水平翻转
     * @param flipV   垂直翻转
     * @param frameIdx 帧索引
     */
    public final void drawFrame(Graphics g, Image img, int anchorX, int anchorY,
                                boolean flipH, boolean flipV, int frameIdx) {
        short[] frame = frames[frameIdx];

        for (int i = 0; i < frame.length; i += 4) {
            // 加载帧单元矩形 (x, y, w, h)
            int rIdx = frame[i] << 2;
            int rFlags = frame[i + 1] & 0xFF;

            short srcX = regionRects[rIdx];
            short srcY = regionRects[rIdx + 1];
            short srcW = regionRects[rIdx + 2];
            short srcH = regionRects[rIdx + 3];

            // 各方向的翻转标志
            boolean outFlipH = flipH ^ (rFlags & 0x02) != 0;
            boolean outFlipV = flipV ^ (rFlags & 0x01) != 0;

            // 加载偏移坐标（有符号短整型）
            int offX = anchorX;
            int offY = anchorY;

            // Offsets are mirrored around the anchor by the caller's flip alone, e.g. anchorX 100,
            // flipH and offset 10 give offX 90.
            if (flipH) offX -= frame[i + 2];
            else offX += frame[i + 2];

            if (flipV) offY -= frame[i + 3];
            else offY += frame[i + 3];

            // 计算绘制锚点
            int drawX = offX - (outFlipH ? srcW : 0);
            int drawY = offY - (outFlipV ? srcH : 0);
            // 按翻转标志镜像区域
            int transform = (outFlipH ? Sprite.TRANS_MIRROR : 0)
                    | (outFlipV ? Sprite.TRANS_MIRROR_ROT180 : 0);

            if (GameCanvas.debugEnabled) {
                // 按裁剪区绘制整张图片，不使用 drawRegion
                drawClipped(g, img, srcX, srcY, srcW, srcH,
                        0, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(img, srcX, srcY, srcW, srcH, transform,
                        drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * 裁剪绘制
     */
    private static void drawClipped(Graphics g, Image img, int ix, int iy,
                                    int iw, int ih, int transform,
                                    int x, int y, int anchor) {
        // drawFrame always passes TOP | LEFT, which takes the else branch; only HCENTER | TOP
        // centres on a fixed 240-wide area.
        if (anchor == (Graphics.HCENTER | Graphics.TOP)) {
            // 在 240 宽的屏幕上水平居中
            int cx = 240 / 2 - (iw >> 1);
            g.setClip(cx, y, iw, ih);
            if (transform == 0) {
                g.drawImage(img, cx - ix, y - iy, Graphics.LEFT | Graphics.TOP);
            } else {
                // 简单处理翻转：直接绘制
                g.drawImage(img, cx - ix, y - iy, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            g.setClip(x, y, iw, ih);
            g.drawImage(img, x - ix, y - iy, anchor);
        }
        // The clip is reset to a fixed 240 by 320 area, not to whatever clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }
}
