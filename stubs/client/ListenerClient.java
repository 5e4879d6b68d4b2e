package client;

/**
 * 替身(stand-in):运营商计费SDK不可得,此类只提供PaymentBridge调用的成员,不连接任何计费服务。
 * 默认回答未付费,只有测试自己调用setPaid(true)后doPay才回答付费成功。
 */
public class ListenerClient {

    /** doPay是否回答付费成功,只由测试设置 */
    private static boolean paid = false;

    /** 应用ID */
    private final String appId;

    /** 计费点代码 */
    private final String feeCode;

    /** 构造函数,context在替身中不使用 */
    public ListenerClient(Object context, String appId, String feeCode) {
        this.appId = appId;
        this.feeCode = feeCode;
    }

    /** 测试用:设置doPay的回答 */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** 初始化计费,有应用ID和计费点代码即成功 */
    public boolean initialize() {
        return (appId != null) && (feeCode != null);
    }

    /** 计费点说明 */
    public String getChargeInfo() {
        return "应用" + appId + "计费点" + feeCode + ".";
    }

    /** 计费金额(元) */
    public String getCharge() {
        return "0";
    }

    /** 执行付费,结果以"true"或"false"开头 */
    public String doPay() {
        return (paid ? "true," : "false,") + feeCode + ".";
    }
}
