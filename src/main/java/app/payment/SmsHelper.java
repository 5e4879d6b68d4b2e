/*
 * Static helpers for configuration and payment: tag lookup, integer parsing that falls back to 0,
 * and sending one text SMS over the Generic Connection Framework, where every failure becomes
 * false.
 */
package app.payment;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 配置解析与短信发送的辅助类
 */
public final class SmsHelper {

    /**
     * 取配置文本中&lt;name&gt;与&lt;/name&gt;之间的值,没有该标签时返回""
     */
    public static String extractTag(String text, String name) {
        int start = text.indexOf("<" + name + ">");
        // Searching from start means only a closing tag after the opening one is found.
        int end = text.indexOf("</" + name + ">", start);
        if ((start == -1) || (end == -1)) {
            return "";
        }
        // Skips the opening tag, which is the name length plus 2 brackets: in "<price>12</price>"
        // start is 0, so 0 + 5 + 2 = 7, and with end at 9 the result is "12".
        return text.substring(start + name.length() + 2, end);
    }

    /**
     * 按指定进制解析整数,不是数字时返回0
     */
    public static int parseIntOrDefault(String value, int radix) {
        try {
            return Integer.parseInt(value, radix);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 向指定号码发送一条文本短信,成功返回true,任何失败返回false
     */
    public static boolean sendSms(String address, String message) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + address);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(message);
            conn.send(msg);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
