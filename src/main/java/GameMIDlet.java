/*
 * The MIDlet that starts the game. It holds the switches that txt/config.txt sets and the other
 * classes read, reads the config before the canvas is made, and shows the GameEngine.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    public static GameMIDlet self;

    public boolean debug;
    public boolean touchScreen;
    public boolean moreSleep;
    public boolean cutMapImg;
    public boolean cutSpLibImg;
    public boolean cutImg;
    public boolean useBackLayerCache;
    public boolean cacheFullScene;
    public boolean useEnemyFlash;
    public boolean unloadBeforeBattle;
    public boolean clearBackLayerCache;
    public boolean alowDebug;
    public boolean useAreaCopy;
    public boolean allowMusic;
    public boolean playMusic;
    public boolean notUseMusicClose;
    public boolean collisionBetweenRoles;

    protected void startApp() {
        // 暂停后恢复时不再重新创建
        if (self != this) {
            self = this;
            GameData.loadConfig();
            Display.getDisplay(this).setCurrent(new GameEngine());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
