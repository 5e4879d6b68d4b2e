package sms;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * 替身(stand-in):手机的短信功能不可得。MicroEmulator以 --impl sms.SmsStandIn 加载此类,
 * 它为sms://注册一个连接,发送时打印号码和内容。默认回答未付费:
 * 只有测试自己调用setDeliver(true)后send才送达,否则抛出IOException。
 */
public final class SmsStandIn extends ConnectorAdapter implements ImplementationInitialization {

    /** send是否送达,只由测试设置 */
    private static boolean deliver = false;

    /** 测试用:设置短信是否送达 */
    public static void setDeliver(boolean value) {
        deliver = value;
    }

    /** 向MicroEmulator注册sms连接 */
    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    /** MIDlet启动时不做处理 */
    public void notifyMIDletStart() {
    }

    /** MIDlet退出时不做处理 */
    public void notifyMIDletDestroyed() {
    }

    /** 打开sms://号码 的连接 */
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name.substring("sms://".length()));
    }

    /** 短信连接 */
    static final class SmsConnection implements MessageConnection {

        /** 连接的号码 */
        private final String address;

        /** 构造函数 */
        SmsConnection(String address) {
            this.address = address;
        }

        /** 新建发往本连接号码的短信 */
        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        /** 新建短信,只支持文本短信 */
        public Message newMessage(String type, String to) {
            // WMA also accepts BINARY_MESSAGE for SMS, but this stub throws
            // IllegalArgumentException for every type except text.
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException(type);
            }
            return new SmsText(to);
        }

        /** 替身不分段 */
        public int numberOfSegments(Message msg) {
            // WMA answers how many segments the message needs, or 0 if it cannot be sent; this
            // stub always answers 1.
            return 1;
        }

        /** 替身不接收短信 */
        public Message receive() throws IOException {
            // WMA's receive blocks until a message arrives, but this stub throws IOException at
            // once.
            throw new IOException("receive not supported");
        }

        /** 发送短信:未允许送达时失败 */
        public void send(Message msg) throws IOException {
            if (!deliver) {
                throw new IOException("sms refused");
            }
            System.out.println("sms to " + msg.getAddress() + ": " + ((TextMessage) msg).getPayloadText());
        }

        /** 替身不接收短信 */
        public void setMessageListener(MessageListener listener) {
        }

        /** 关闭连接 */
        public void close() {
        }
    }

    /** 文本短信 */
    static final class SmsText implements TextMessage {

        /** 号码 */
        private String address;

        /** 内容 */
        private String text;

        /** 构造函数 */
        SmsText(String address) {
            this.address = address;
        }

        /** 号码 */
        public String getAddress() {
            return address;
        }

        /** 设置号码 */
        public void setAddress(String address) {
            this.address = address;
        }

        /** 替身不记录时间 */
        public Date getTimestamp() {
            return null;
        }

        /** 内容 */
        public String getPayloadText() {
            return text;
        }

        /** 设置内容 */
        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
