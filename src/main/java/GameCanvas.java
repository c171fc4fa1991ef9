/*
 * Full-screen canvas that renders from a back buffer sized to a snapped screen size and turns key
 * events into a bit mask of game keys. Game code draws into backBuffer, then setClip repaints
 * synchronously, limited to the given rectangle for that one paint only.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas
    extends Canvas {

  // 游戏引擎实例
  public static GameEngine Game;

  private int pressedKeys, releasedKeys;
  private int screenHeight, screenWidth;
  private boolean dirty;
  private int clipX;
  private int clipY;
  private int clipWidth;
  private int clipHeight;
  public Image backBuffer;

  protected GameCanvas() {

    setFullScreenMode(true);
    if (GameData.useTouchScreen) {
      if (hasPointerEvents()) { // 系统自动判断
        // 可以触屏
        GameMIDlet.self.touchScreen = true;
      }
      else {
        GameMIDlet.self.touchScreen = false;
      }

    }
    screenWidth = super.getWidth();
    screenHeight = super.getHeight();

    // Widths up to 128 become 128 with height raised to 149 or 160; 129 to 176 become 176 with
    // height at least 208; exactly 240 keeps its width with height at least 320; other widths are
    // kept.
    if (screenWidth <= 128) {

      screenWidth = 128;
      if (screenHeight < 149) {
        screenHeight = 149;
      }
      else if (screenHeight < 160) {
        screenHeight = 160;
      }
    }
    else if (screenWidth > 128&& screenWidth <= 176) {
      screenWidth = 176;
      if (screenHeight < 208) {
        screenHeight = 208;
      }
    }
    else if (screenWidth > 176&& screenWidth == 240) {
      if (screenHeight < 320) {
        screenHeight = 320;
      }
    }

    // Sizes already set in GameData are kept; only a zero value is filled in.
    if (GameData.screenWidth == 0) {
      GameData.screenWidth = (short) screenWidth;
    }
    if (GameData.screenHeight == 0) {
      GameData.screenHeight = (short) screenHeight;
    }

    backBuffer = Image.createImage(screenWidth, screenHeight);
  }

  public int getWidth() {
    return screenWidth;
  }

  public int getHeight() {
    return screenHeight;
  }

  protected void sizeChanged(int w, int h) {
  }

  protected void keyPressed(int keyCode) {
    int gameKey = Constants.mapKeyCode(keyCode);
    if (gameKey != 0) {
      // Each game key owns one bit, so key 3 sets bit value 8.
      pressedKeys |= 1 << gameKey;
      releasedKeys &= ~ (1 << gameKey);
      consumeKeys();
    }

  }

  protected void keyReleased(int keyCode) {
    int gameKey = Constants.mapKeyCode(keyCode);
    if (gameKey != 0) {
      releasedKeys |= 1 << gameKey;
    }
  }

  /**
   * Returns the keys pressed since the last call, including any released meanwhile, so a quick tap
   * is still reported once; released keys are then dropped from the pressed set.
   */
  public int consumeKeys() {
    int result = pressedKeys;
    pressedKeys &= ~releasedKeys;
    releasedKeys = 0;
    return result;
  }

  // 需要重绘时使用
  public void paint(Graphics g) {
    if (dirty) {
      g.clipRect(clipX, clipY, clipWidth, clipHeight);
      dirty = false;
    }
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public void setFullScreenMode(boolean mode) {
    super.setFullScreenMode(mode);
  }

  public final void setClip(int x, int y, int width, int height) {
    dirty = true;
    clipX = x;
    clipY = y;
    clipWidth = width;
    clipHeight = height;
    repaint();
    serviceRepaints();
  }
}
