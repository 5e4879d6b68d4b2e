/*
 * Runs a full-screen paid-unlock screen as a small state machine whose state lives entirely in
 * static fields: 0 home, 1 fee notice, 2 waiting or SMS sending, 3 charge description, 4 payment
 * result. Construction reads a bundled resource that interleaves configuration text with
 * background image bytes, decodes the text and lets tags override the default strings, counts and
 * colours. Key events become bit masks, and handleKeys uses them to move between states. It can
 * call startPay, which sends SMS messages through SmsHelper or sets up charging through
 * PaymentBridge, and then repaints. Progress is kept as one int record under rmsName. show2 brings
 * the canvas up only while that record is below payCount * price, and restoreDisplay switches back
 * to the saved screen.
 */
package app.payment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 付费提示画面
 */
public final class PaymentCanvas extends Canvas {
    /** 单例实例 */
    public static PaymentCanvas instance;
    /** 传入的midlet(可能为null) */
    private static MIDlet midlet;
    /** 处理完成后切回的Screen */
    private static Displayable returnScreen;
    /** 传入的Display(可能为null) */
    private static Display display;
    /** 支付帮助类实例(可能为null) */
    private static PaymentBridge payHelper;
    /** 当前状态 0首页,1资费说明,2等待/短信支付,3计费说明,4支付结果 */
    private static int state = 0;
    /** 提示字体 */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    //----------------------- 短信支付参数     ----------------------------
    /** 短信收费号码 */
    public static String smsAddress = "111111";
    /** 短信收费内容 */
    public static String smsMessage = "222222";
    //----------------------- 一般参数         ----------------------------
    /** 资费说明 */
    public static String payAbout = "资费提示";
    /** 等待提示 */
    private static String waitText = "请稍候";
    /** 支付成功提示 */
    private static String successText = "支付成功";
    /** 支付失败提示 */
    private static String failText = "支付失败";
    /** 存储名称 */
    private static String rmsName = "name";
    /** 付费次数 */
    private static int payCount = 3;
    /** 每次付费的价格 */
    private static int price = 2;
    /** 背景边框颜色 */
    private static int imgColor = 0x000000;
    /** 文本颜色 */
    private static int fontColor = 0xffffff;
    /** 透明色掩码 */
    private static int alphaMask = 0xbb000000;
    //----------------------- 内部变化量       ----------------------------
    /** 已付费的累计值 */
    private static int paidCount = 0;
    /** 是否支付成功的标记 */
    private static boolean paid = false;
    /** 是否正在绘制,防止重入 */
    private static boolean painting = false;
    /** 支付是否可用或成功 */
    private static boolean payOk = false;
    /** 提示框准备是否完毕 */
    private static boolean ready = false;
    /** 是否支付功能此时忙,防止重入 */
    private static boolean busy = true;
    /** 是否通过短信支付 */
    private static boolean smsPay = false;
    /** 提示文本宽度 */
    private static int textWidth;
    /** 提示文本高度 */
    private static int listHeight;
    /** 字行高度 */
    private static int lineHeight;
    /** 提示图像宽度 */
    private static int imageWidth;
    /** 提示图像高度 */
    private static int imageHeight;
    /** Canvas屏幕宽度 */
    private static int screenWidth;
    /** Canvas屏幕高度 */
    private static int screenHeight;
    /** 文本滚动位置 */
    private static int scrollY;
    /** 显示的断句 */
    private static Vector lines;
    /** 背景图像 */
    private static Image backImage;
    //----------------------- 按键状态变量   ----------------------------
    /** 是否是Sony的设备 */
    private static boolean sonyDevice = false;
    /** 当前按下的按键集合 */
    private static int keyDown = 0;
    /** 被点击的按键集合 */
    private static int keyPressedBits = 0;
    /** 被释放的按键集合 */
    private static int keyReleasedBits = 0;
    /** 点击后得到的按键集合 */
    private static int keyState = 0;

    /**
     * Keeps the MIDlet so the Display is later obtained through Display.getDisplay(midlet). A
     * non-null d that is not a Displayable throws ClassCastException here.
     */
    public PaymentCanvas(MIDlet m, Object d) {
        System.out.println("payshell:Shell init(MIDlet m, Object d)");
        //-------------------  绑定处理完成后返回的Display中的Screen   --------------------------
        midlet = m;
        // Fixing the return screen here means show2 will not capture whatever screen is current
        // when it runs.
        returnScreen = (Displayable) d;
        // init also stores this object in the static instance field, which the static key and
        // display helpers use.
        init();
    }

    /**
     * Display-based variant: midlet is cleared, so show2 and restoreDisplay take their display
     * branch.
     */
    public PaymentCanvas(Object dp, Object d) {
        System.out.println("payshell:Shell init(Object dp, Object d)");
        //-------------------  绑定处理完成后返回的Display中的Screen   --------------------------
        display = (Display) dp;
        returnScreen = (Displayable) d;
        // The fields are static, so a MIDlet left over from an earlier construction would
        // otherwise still take priority in show2 and restoreDisplay.
        midlet = null;
        init();
    }

    /**
     * No return screen is bound, so show2 records the screen that is current when it is first
     * called.
     */
    public PaymentCanvas(Object dp) {
        System.out.println("payshell:Shell init(Object dp)");
        //-------------------  绑定处理完成后返回的Display中的Screen   --------------------------
        display = (Display) dp;
        // Cleared explicitly because a return screen from an earlier instance would otherwise
        // survive in the static field.
        returnScreen = null;
        midlet = null;
        init();
    }

    /**
     * MIDlet-only variant: returnScreen stays null until show2 captures the current screen.
     */
    public PaymentCanvas(MIDlet m) {
        System.out.println("payshell:Shell init(MIDlet m)");
        midlet = m;
        //-------------------  绑定处理完成后返回的Display中的Screen   --------------------------
        returnScreen = null;
        init();
    }

    /**
     * 读取数组开头的4字节大端整数
     */
    private static int readInt(byte[] b, int index) {
        // Builds a big-endian int from b[0]..b[3]. Each shifted byte is masked to undo sign
        // extension. For example, bytes 00 00 01 2C give 0x12C = 300.
        return (b[3] & 0xFF)
            | ((b[2] << 8) & 0xFF00)
            | ((b[1] << 16) & 0xFF0000)
            | ((b[0] << 24) & 0xFF000000);
    }

    /**
     * 初始化画面、读取配置并计算显示区域
     */
    private void init() {
        //-------------------  设置单例 --------------------------
        instance = this;
        // Cleared here and created later only on the charge-point path of startPay.
        payHelper = null;
        //-------------------  全屏模式 --------------------------
        setFullScreenMode(true);
        //-------------------  获取平台信息 --------------------------
        String platform = System.getProperty("microedition.platform");
        // The property may be absent, and toLowerCase below needs a non-null string.
        if (platform == null) {
            platform = "NULL";
        }
        // The Sony flag makes keyToMask use raw key codes instead of getGameAction.
        if (platform.toLowerCase().indexOf("sony") != -1) {
            sonyDevice = true;
        }
        //-------------------  读取配置资源 --------------------------
        InputStream is = null;
        // Four-byte buffer reused for the two length headers, then replaced by the whole body.
        byte[] b = new byte[4];
        String str = null;
        try {
            is = this.getClass().getResourceAsStream("/canvas.png");
            is.read(b, 0, 4);
            byte[] textBytes = new byte[readInt(b, 0)];
            is.read(b, 0, 4);
            byte[] imageBytes = new byte[readInt(b, 0)];
            // available() is taken as the remaining body size, and the single read fills as much
            // of it as the stream returns.
            b = new byte[is.available()];
            is.read(b);
            is.close();
            is = null;
            int textLen = 0;
            int imageLen = 0;
            // De-interleaves the body: even positions go to the text until it is full, and every
            // other byte goes to the image. With a text length of 2 and body A B C D E, the text
            // is A C and the image is B D E.
            for (int i = 0; i < b.length; i++) {
                if ((i % 2 == 0) && (textLen < textBytes.length)) {
                    textBytes[textLen] = b[i];
                    textLen += 1;
                } else {
                    imageBytes[imageLen] = b[i];
                    imageLen += 1;
                }
            }
            // Decodes UTF-8 sequences of one to three bytes. charr can be sized by the byte count
            // because each char takes at least one byte.
            int utflen = textBytes.length;
            char[] charr = new char[utflen];
            int c;
            int char2;
            int char3;
            int count = 0;
            int strlen = 0;
            // 按UTF-8解码配置文本,格式错误时结果为null
            decode: {
                while (count < utflen) {
                    c = textBytes[count] & 0xff;
                    switch (c >> 4) {
                        case 0 :
                        case 1 :
                        case 2 :
                        case 3 :
                        case 4 :
                        case 5 :
                        case 6 :
                        case 7 :
                            /* 0xxxxxxx*/
                            count++;
                            charr[strlen++] = (char) c;
                            break;
                        case 12 :
                        case 13 :
                            /* 110x xxxx   10xx xxxx*/
                            count += 2;
                            if (count > utflen) {
                                str = null;
                                break decode;
                            }
                            // char2 holds a sign-extended byte, but the 0xC0 mask still isolates
                            // the two continuation-marker bits.
                            char2 = textBytes[count - 1];
                            if ((char2 & 0xC0) != 0x80) {
                                str = null;
                                break decode;
                            }
                            // Example: C3 A9 gives ((0x03) << 6) | 0x29 = 0xE9.
                            charr[strlen++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
                            break;
                        case 14 :
                            /* 1110 xxxx  10xx xxxx  10xx xxxx*/
                            count += 3;
                            if (count > utflen) {
                                str = null;
                                break decode;
                            }
                            char2 = textBytes[count - 2];
                            char3 = textBytes[count - 1];
                            if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                                str = null;
                                break decode;
                            }
                            charr[strlen++] = (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F)));
                            break;
                        // A continuation byte in lead position, or a lead byte for four or more
                        // bytes, rejects the whole text.
                        default :
                            /* 10xx xxxx,  1111 xxxx */
                            str = null;
                            break decode;
                    }
                }
                // Reached only when every byte has been consumed without error.
                str = new String(charr, 0, strlen);
            }
            // The embedded image is the default background, and an imgPath tag may replace it
            // below.
            backImage = Image.createImage(imageBytes, 0, imageBytes.length);
            String value;
            //----------------------- 图片文件路径   ----------------------------
            value = SmsHelper.extractTag(str, "imgPath").trim();
            if ((value != null) && !(value.equals(""))) {
                try {
                    // The leading slash makes the name an absolute resource path rather than one
                    // relative to this package.
                    backImage = Image.createImage("/" + value);
                } catch (java.io.IOException e) {
                }
            }
            //---------------------- 收费类别   ----------------------------
            value = SmsHelper.extractTag(str, "payType").trim();
            if (value != null) {
                smsPay = value.startsWith("sms");
            }
            //----------------------- 短信支付号码   ----------------------------
            value = SmsHelper.extractTag(str, "smsAddre").trim();
            if (value != null) {
                smsAddress = value;
            }
            //----------------------- 短信支付内容   ----------------------------
            value = SmsHelper.extractTag(str, "smsMessage").trim();
            if (value != null) {
                smsMessage = value;
            }
            //----------------------- 存储名称   ----------------------------
            value = SmsHelper.extractTag(str, "rmsName").trim();
            if (value != null) {
                rmsName = value;
            }
            //----------------------- 付费次数   ----------------------------
            value = SmsHelper.extractTag(str, "payCount").trim();
            if (value != null) {
                // The result of payCount * price is the total that loadPaid compares against the
                // stored record.
                payCount = SmsHelper.parseIntOrDefault(value, 10);
            }
            //----------------------- 每次付费的价格   ----------------------------
            value = SmsHelper.extractTag(str, "price").trim();
            if (value != null) {
                price = SmsHelper.parseIntOrDefault(value, 10);
            }
            //----------------------- 资费说明   ----------------------------
            value = SmsHelper.extractTag(str, "payAbout").trim();
            if (value != null) {
                payAbout = value;
            }
            //----------------------- 等待提示   ----------------------------
            value = SmsHelper.extractTag(str, "aboutWait").trim();
            if (value != null) {
                waitText = value;
            }
            //----------------------- 支付成功提示   ----------------------------
            value = SmsHelper.extractTag(str, "aboutSuccess").trim();
            if (value != null) {
                successText = value;
            }
            //----------------------- 支付失败提示   ----------------------------
            value = SmsHelper.extractTag(str, "aboutFail").trim();
            if (value != null) {
                failText = value;
            }
            //----------------------- 背景边框颜色   ----------------------------
            value = SmsHelper.extractTag(str, "imgColor").trim();
            if (value != null) {
                // substring(2) drops the first two characters, so a value such as "0xFF0000"
                // becomes "FF0000" before parsing with 16.
                imgColor = SmsHelper.parseIntOrDefault(value.substring(2), 16);
            }
            //----------------------- 文本颜色   ----------------------------
            value = SmsHelper.extractTag(str, "fontColor").trim();
            if (value != null) {
                fontColor = SmsHelper.parseIntOrDefault(value.substring(2), 16);
            }
        } catch (java.io.IOException e) {
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException e2) {
                }
            }
        }
        //-------------------  获取Canvas屏幕大小 --------------------------
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        //-------------------  计算可用的显示空间大小 --------------------------
        imageWidth = 3 * screenWidth / 4;
        imageHeight = 3 * screenHeight / 4;
        textWidth = imageWidth - 10;
        listHeight = imageHeight - 10;
        lineHeight = font.getHeight() + 2;
        // Sets the first text line at the box top plus 5 px padding. The box is centred in the
        // area above the soft-key bar of height lineHeight.
        scrollY = (screenHeight - lineHeight - imageHeight) / 2 + 5;
        // The instance is not kept. Later calls go through PaymentBridge's static methods.
        new PaymentBridge();
    }

    /**
     * 记录按下的按键并处理
     */
    protected final void keyPressed(int keyCode) {
        // A press sets both the one-shot pressed bit read by handleKeys and the held bit in
        // keyDown.
        int bit = keyToMask(keyCode);
        keyPressedBits |= bit;
        keyDown |= bit;
        handleKeys();
    }

    /**
     * 记录释放的按键并处理
     */
    protected final void keyReleased(int keyCode) {
        // A release only clears the held bit. handleKeys still runs, and since it adds no pressed
        // bit it just repaints.
        int bit = keyToMask(keyCode);
        keyReleasedBits |= bit;
        keyDown &= ~bit;
        handleKeys();
    }

    /**
     * 将按键码转换为按键位掩码
     */
    private static final int keyToMask(int keyCode) {
        // Bit layout: digits '0'..'9' map to 1 << 1 .. 1 << 10 (for example '9' is 57, giving 1 <<
        // 10 = 1024). Directions are 2048..16384, fire is 32768, the left soft key is 262144 and
        // the right soft key is 524288. Unmapped keys give 0.
        int bit = 0;
        // On Sony devices the raw codes -1..-5 are read directly as up, down, left, right and
        // fire.
        if (sonyDevice) {
            switch (keyCode) {
                case -5 : // 确认
                    bit = 32768;
                    break;
                case -4 : // 右
                    bit = 16384;
                    break;
                case -3 : // 左
                    bit = 8192;
                    break;
                case -2 : // 下
                    bit = 4096;
                    break;
                case -1 : // 上
                    bit = 2048;
                    break;
                default :
                    if (keyCode == -6) { // 左软键
                        bit = 262144;
                    } else if (keyCode == -7) { // 右软键
                        bit = 524288;
                    } else {
                        if ((keyCode >= '0') && (keyCode <= '9')) {
                            bit = 1 << (keyCode - 47);
                        }
                    }
                    break;
            }
        } else {
            // Game actions are tested first, so a key mapped to a direction or fire never reaches
            // the soft-key code checks.
            int gameAction = instance.getGameAction(keyCode);
            switch (gameAction) {
                case Canvas.UP :
                    bit = 2048;
                    break;
                case Canvas.DOWN :
                    bit = 4096;
                    break;
                case Canvas.LEFT :
                    bit = 8192;
                    break;
                case Canvas.RIGHT :
                    bit = 16384;
                    break;
                case Canvas.FIRE :
                    bit = 32768;
                    break;
                default :
                    // Several soft-key code pairs are accepted because the same soft key reports
                    // different codes on different devices.
                    if ((keyCode == -6) || (keyCode == -22) || (keyCode == 22)) { // 左软键
                        bit = 262144;
                    } else if ((keyCode == -7) || (keyCode == -23) || (keyCode == 23)) { // 右软键
                        bit = 524288;
                    } else {
                        if ((keyCode >= '0') && (keyCode <= '9')) {
                            bit = 1 << (keyCode - 47);
                        }
                    }
                    break;
            }
        }
        return bit;
    }

    /**
     * 检查按键是否在本次事件中被按下
     */
    private static boolean wasPressed(int keyMask) {
        // Reads the snapshot taken by handleKeys, not the live pressed bits.
        if ((keyState & keyMask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 由keyPressed和keyReleased调用,处理按键
     */
    private static final void handleKeys() {
        // Snapshot, then clear, so each press is handled once. A key arriving during paint is
        // dropped, because its bits are cleared before the painting check.
        keyState = keyPressedBits;
        keyPressedBits = 0;
        keyReleasedBits = 0;
        PaymentCanvas c = instance;
        if (!painting) {
            // The checks are tried in order back, confirm, up, down, so only one action runs per
            // key event.
            if (wasPressed(524288)) {
                //-------------------  返回按钮  --------------------------
                if ((state == 0) || (state == 4)) {
                    // 如果在首页,按返回则退出程序
                    // 如果在支付结果页,也退出程序
                    midlet.notifyDestroyed();
                } else if (state == 1) {
                    // 如果在说明页,按返回则退回首页
                    state = 0;
                } else if (state == 2 && ready && !payOk) {
                    // 如果在等待页且支付不可用,退回说明页
                    state = 1;
                    // showText rewraps the notice into lines for the new page and repaints
                    // immediately.
                    c.showText(payAbout);
                } else if (state == 3 && ready) {
                    // 如果在计费说明页且已准备好,退回说明页
                    state = 1;
                    c.showText(payAbout);
                }
            } else if (wasPressed(262144) || wasPressed(32768)) {
                //-------------------  确认按钮  --------------------------
                if (state == 0) {
                    // 如果在首页,直接到说明页
                    state = 1;
                    c.showText(payAbout);
                } else if (state == 1) {
                    // 如果在说明页,进入等待页,并开始执行支付动作
                    busy = false;
                    ready = false;
                    state = 2;
                    c.showText(waitText);
                    if (!busy) {
                        busy = true;
                        // startPay runs inside this key handler. The wait text was already painted
                        // by showText's serviceRepaints.
                        c.startPay();
                    }
                } else if (state == 2 && ready && !payOk) {
                    // 如果在等待页且支付未成功,重新开始支付
                    ready = false;
                    c.showText(waitText);
                    if (!busy) {
                        busy = true;
                        c.startPay();
                    }
                } else if (state == 3 && ready && payOk) {
                    // 如果在计费说明页且支付可用,执行支付
                    busy = false;
                    ready = false;
                    state = 4;
                    c.showText("正在付费...");
                    if (!busy) {
                        busy = true;
                        String paystate = PaymentBridge.doPayment();
                        // A reply starting with "true" counts as success. The whole reply is shown
                        // before the configured success or failure text.
                        if (paystate.startsWith("true")) {
                            payOk = true;
                            c.showText(paystate + successText);
                            // Stores the full amount, for example 3 * 2 = 6, so loadPaid reports
                            // the purchase as complete from now on.
                            saveCount(payCount * price);
                            // 支付成功,跳到下一步
                            restoreDisplay();
                        } else {
                            payOk = false;
                            c.showText(paystate + failText);
                        }
                        // busy and ready are reset on both outcomes, so paint shows Start or Exit
                        // on the result page.
                        busy = false;
                        ready = true;
                    }
                } else if (state == 2 || state == 4) {
                    // 如果在等待页或者支付结果页且支付成功,返回原画面
                    if (ready && payOk) {
                        restoreDisplay();
                    }
                }
            } else if (wasPressed(2048)) {
                //-------------------  向上按钮  --------------------------
                if ((state == 1 || state == 2 || state == 3 || state == 4)
                    && lines.size() > listHeight / lineHeight
                    && scrollY < (screenHeight - lineHeight - imageHeight) / 2 - 5) {
                    // 如果有部分在显示框之外,则列表向下移动一行
                    scrollY += lineHeight;
                }
            } else if (wasPressed(4096)) {
                //-------------------  向下按钮  --------------------------
                if ((state == 1 || state == 2 || state == 3 || state == 4)
                    && lines.size() > listHeight / lineHeight
                    && ((screenHeight - lineHeight - imageHeight) / 2 + 5 + listHeight - scrollY) / lineHeight < lines.size()) {
                    // 如果有部分在显示框之外,则列表向上移动一行
                    scrollY -= lineHeight;
                }
            }
            // Repainting after every key event keeps the soft-key labels in step with the new
            // state.
            c.repaint();
            c.serviceRepaints();
        }
    }

    /**
     * 刷新整个显示内容
     */
    public final void paint(Graphics g) {
        // Read by handleKeys, which ignores keys while a paint is in progress.
        painting = true;
        //-------------------  绘制背景  --------------------------
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(backImage, (screenWidth - backImage.getWidth()) / 2, (screenHeight - backImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        //-------------------  设置颜色字体  --------------------------
        g.setColor(fontColor);
        g.setFont(font);
        //-------------------  绘制确认返回提示  --------------------------
        g.drawImage(
            makeTintedImage(screenWidth, lineHeight, imgColor, alphaMask),
            0,
            screenHeight - lineHeight,
            Graphics.TOP | Graphics.LEFT);
        // The home page draws only the bar labels, with no box or text.
        if (state == 0) {
            // 显示首页提示,确认和退出
            g.drawString("确认", 3, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString("退出", screenWidth - 2 - font.stringWidth("退出"), screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
        } else {
            //-------------------  绘制说明区域  --------------------------
            if (state == 1) {
                // 显示说明页提示,确认和返回
                g.drawString("确认", 3, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", screenWidth - 2 - font.stringWidth("返回"), screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
            } else if (state == 2) {
                if (ready && payOk) {
                    // 等待页,支付成功,显示开始
                    g.drawString("开始", 3, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                } else if (ready && !payOk) {
                    // 等待页,支付未成功,则显示确认和返回
                    g.drawString("确认", 3, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                    g.drawString("返回", screenWidth - 2 - font.stringWidth("返回"), screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    // 等待页,支付正在处理中,则显示请等待
                    g.drawString("请稍候...", (screenWidth - font.stringWidth("请稍候..."))/ 2, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                }
            } else if (state == 3) {
                if (ready && payOk) {
                    // 计费说明页,支付可用,显示继续和返回
                    g.drawString("继续", 3, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                    g.drawString("返回", screenWidth - 2 - font.stringWidth("返回"), screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                } else if (ready && !payOk) {
                    // 计费说明页,支付不可用,仅显示返回
                    g.drawString("返回", screenWidth - 2 - font.stringWidth("返回"), screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    // 计费说明页,支付正在初始化中,显示请等待
                    g.drawString("请稍候...", (screenWidth - font.stringWidth("请稍候..."))/ 2, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                }
            } else if (state == 4) {
                if (ready && payOk) {
                    // 支付成功,显示开始按钮
                    g.drawString("开始", 3, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                } else if (ready && !payOk) {
                    // 支付失败,显示退出按钮
                    g.drawString("退出", screenWidth - 2 - font.stringWidth("退出"), screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    // 支付正在处理中,显示请等待
                    g.drawString("请稍候...", (screenWidth - font.stringWidth("请稍候..."))/ 2, screenHeight - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                }
            }
            // The box is centred horizontally, and vertically within the space above the bar.
            g.drawImage(
                makeTintedImage(imageWidth, imageHeight, imgColor, alphaMask),
                (screenWidth - imageWidth) / 2,
                (screenHeight - lineHeight - imageHeight) / 2,
                Graphics.TOP | Graphics.LEFT);
            //-------------------  说明文字区域  --------------------------
            g.setClip(
                (screenWidth - imageWidth) / 2,
                (screenHeight - lineHeight - imageHeight) / 2 + 5,
                textWidth + 10,
                listHeight);
            // Line i is drawn at scrollY + i * lineHeight, so scrolling only needs to change
            // scrollY.
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(
                    lines.elementAt(i).toString(),
                    (screenWidth - imageWidth) / 2 + 5,
                    scrollY + i * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
            }
            // The clip is restored so the arrows drawn inside the bar are not cut off.
            g.setClip(0, 0, screenWidth, screenHeight);
            // Uses the same conditions as the down-key check, so the arrow appears exactly when
            // scrolling down is possible. It is a V shape centred in the lower half of the bar.
            if (lines.size() > listHeight / lineHeight
                && ((screenHeight - lineHeight - imageHeight) / 2 + 5 + listHeight - scrollY) / lineHeight < lines.size()) {
                //-------------------  向下滚动提示箭头  --------------------------
                g.drawLine(
                    (screenWidth - font.getHeight()) / 2 + font.getHeight() / 4,
                    screenHeight - lineHeight + 1 + font.getHeight(),
                    (screenWidth - font.getHeight()) / 2 + font.getHeight() / 2,
                    screenHeight - lineHeight + 1 + font.getHeight() / 2 + 2);
                g.drawLine(
                    (screenWidth - font.getHeight()) / 2 + font.getHeight() / 4,
                    screenHeight - lineHeight + 1 + font.getHeight(),
                    (screenWidth - font.getHeight()) / 2,
                    screenHeight - lineHeight + 1 + font.getHeight() / 2 + 2);
            }
            // The up arrow mirrors the up-key condition and is drawn in the upper half of the bar.
            if (lines.size() > listHeight / lineHeight && scrollY < (screenHeight - lineHeight - imageHeight) / 2 - 5) {
                //-------------------  向上滚动提示箭头  --------------------------
                g.drawLine(
                    (screenWidth - font.getHeight()) / 2 + font.getHeight() / 4,
                    screenHeight - lineHeight + 1,
                    (screenWidth - font.getHeight()) / 2,
                    screenHeight - lineHeight + 1 + font.getHeight() / 2 - 2);
                g.drawLine(
                    (screenWidth - font.getHeight()) / 2 + font.getHeight() / 4,
                    screenHeight - lineHeight + 1,
                    (screenWidth - font.getHeight()) / 2 + font.getHeight() / 2,
                    screenHeight - lineHeight + 1 + font.getHeight() / 2 - 2);
            }
        }
        // Cleared last so handleKeys accepts keys again.
        painting = false;
    }

    /**
     * 将提示文字按宽度分行并刷新显示
     */
    private void showText(String str) {
        // Greedy wrap by pixel width: a line ends after char i when adding char i + 1 would exceed
        // textWidth. With textWidth 170 and 12 px chars, 14 chars fill 168 px, and a 15th would
        // reach 180, so each line holds 14 chars.
        Vector vector = new Vector();
        int lineWidth = 0;
        int linePos = 0;
        int charPos = 0;
        for (int i = 0; i < str.length(); i++) {
            charPos++;
            lineWidth += font.charWidth(str.charAt(i));
            if (i + 1 < str.length()
                && lineWidth + font.charWidth(str.charAt(i + 1)) > textWidth) {
                vector.addElement(str.substring(linePos, i + 1));
                lineWidth = 0;
                linePos = i + 1;
            }
        }
        // charPos ends equal to str.length(), so this adds the remainder. An empty string gives a
        // single empty line.
        vector.addElement(str.substring(linePos, charPos));
        // The whole line list is replaced, while scrollY keeps its current value.
        lines = vector;
        repaint();
        serviceRepaints();
    }

    /**
     * 根据颜色值生成一张半透明图像
     */
    private static Image makeTintedImage(int w, int h, int color, int alpha) {
        // Fills a mutable image with the colour, then rewrites its ARGB pixels for the alpha mask.
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        try {
            int width = img.getWidth();
            int height = img.getHeight();
            int[] data = new int[width * height];
            img.getRGB(data, 0, width, 0, 0, width, height);
            for (int i = 0; i < data.length; i++) {
                // A pixel whose bits under the mask are all set keeps only those masked bits. For
                // example, an opaque 0xFF336699 with mask 0xBB000000 becomes 0xBB000000.
                if ((data[i] & alpha) == alpha) {
                    data[i] = data[i] & alpha;
                }
            }
            // processAlpha is true, so the alpha bits written above take effect. Any exception
            // leaves img as the opaque filled image.
            img = Image.createRGBImage(data, w, h, true);
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * 开始支付流程
     */
    private void startPay() {
        System.out.println("payshell:PAY :)");
        //-------------------  处理短信收费方式 --------------------------
        if (smsPay) {
            // surplus is the number of messages still to send. With payCount 3, price 2 and
            // paidCount 2, surplus is 3 - 1 = 2.
            int surplus = payCount - paidCount / price;
            if (surplus > 0) {
                try {
                    if (SmsHelper.sendSms(smsAddress, smsMessage)) {
                        // Records one more message's worth: 2 * (3 - 2 + 1) = 4. loadPaid then
                        // reads 4 back into paidCount, and since 4 < 6 the user is asked to
                        // continue.
                        saveCount(price * (payCount - surplus + 1));
                        if (loadPaid()) {
                            payOk = true;
                            // paidCount / price is the number of messages sent so far, taken from
                            // the record just reloaded.
                            showText("已成功发送" + paidCount / price + "条信息." + successText);
                            restoreDisplay();
                        } else {
                            showText("已成功发送" + paidCount / price + "条信息.点击确认继续发送信息.");
                        }
                    } else {
                        showText("发送失败,点击确认重新发送信息.");
                    }
                    busy = false;
                    ready = true;
                } catch (Exception e) {
                }
            }
            // The SMS path never reaches the charge-point setup below. When surplus is 0, nothing
            // is sent.
            return;
        }
        //-------------------  处理计费点收费方式 --------------------------
        state = 3;
        showText("付费系统初始化...");
        payHelper = new PaymentBridge();
        if (PaymentBridge.initPayment()) {
            payOk = true;
            showText(
                "收费说明："
                    + PaymentBridge.queryChargeInfo()
                    + "本游戏收费 "
                    + PaymentBridge.queryCharge()
                    + " 元!");
        } else {
            payOk = false;
            showText("初始化失败，请返回重试。");
        }
        // Setting ready lets the state 3 keys act: continue when payOk, back in either case.
        busy = false;
        ready = true;
    }

    /**
     * 保存已付费的累计值
     */
    private static void saveCount(int count) {
        // Writes the amount as a 4-byte big-endian int and stores it as the record named rmsName.
        // The false flag selects writing. Any exception is ignored.
        try {
            ByteArrayOutputStream bps = new ByteArrayOutputStream();
            DataOutputStream osw = new DataOutputStream(bps);
            osw.writeInt(count);
            byte[] b = bps.toByteArray();
            Shell.readWriteRecord(false, b, rmsName);
            osw.close();
            bps.close();
        } catch (Exception e) {
        }
    }

    /**
     * 读取付费记录,判断是否已完成付费
     */
    private static boolean loadPaid() {
        // Once a completed purchase has been seen, later calls return immediately without reading
        // storage.
        if (paid) {
            return true;
        }
        boolean ok = false;
        try {
            // The true flag selects reading. The first 4 bytes are taken as the stored amount, and
            // a null record resets paidCount to 0.
            byte[] b = Shell.readWriteRecord(true, null, rmsName);
            if (b != null) {
                ByteArrayInputStream bps = new ByteArrayInputStream(b);
                DataInputStream isw = new DataInputStream(bps);
                paidCount = isw.readInt();
                // The purchase is complete when the stored amount reaches payCount * price, for
                // example 6 with payCount 3 and price 2.
                if (paidCount >= payCount * price) {
                    ok = true;
                    paid = true;
                }
                isw.close();
                bps.close();
            } else {
                paidCount = 0;
            }
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * 显示付费说明
     */
    public final void show2() {
        //-------------------  绑定处理完成后返回的Display中的Screen   --------------------------
        if (returnScreen == null) {
            // The MIDlet's Display is preferred over a directly supplied Display.
            if (null != midlet
                && Display.getDisplay(midlet).getCurrent() != instance) {
                returnScreen = Display.getDisplay(midlet).getCurrent();
            } else if (
                display != null && display.getCurrent() != instance) {
                returnScreen = display.getCurrent();
            }
        }
        //-------------------  切换到显示   --------------------------
        if (null != midlet
            && Display.getDisplay(midlet).getCurrent() != instance
            && !loadPaid()) {
            // The canvas is shown only if it is not already current and loadPaid reports no
            // completed purchase, so paying users never see it.
            System.out.println("payshell:Shell show(mid)");
            Display.getDisplay(midlet).setCurrent(instance);
        } else if (
            display != null
                && display.getCurrent() != instance
                && !loadPaid()) {
            System.out.println("payshell:Shell show(display)");
            display.setCurrent(instance);
        }
    }

    /**
     * 切回原来的画面
     */
    private static void restoreDisplay() {
        // Switches back only when the saved screen is not already current. The MIDlet branch is
        // checked before the Display branch, as in show2.
        if (null != midlet
            && Display.getDisplay(midlet).getCurrent() != returnScreen) {
            System.out.println("payshell:Shell end(mid)");
            Display.getDisplay(midlet).setCurrent(returnScreen);
        } else if (
            display != null && display.getCurrent() != returnScreen) {
            System.out.println("payshell:Shell end(display)");
            display.setCurrent(returnScreen);
        }
    }
} // END::PaymentCanvas
