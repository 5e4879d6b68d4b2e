package unnamed;

/**
 * 游戏画面的全局设置(SpriteSet所用的部分)
 */
public final class GameCanvas {

    /** 资源文件的目录前缀 */
    public static String basePath = "/";

    /** 调试模式:为true时精灵按裁剪区绘制 */
    public static boolean debugEnabled = false;
}
