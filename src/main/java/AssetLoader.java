/**
 * Loads two sword images straight away, then runs the engine's load on a new thread and sets its
 * ready flag only after loading and an optional 200 ms pause.
 */
final class AssetLoader
    implements Runnable {

  private final GameEngine owner;
  private Thread thread;

  public AssetLoader(GameEngine gameEngine) {
    owner = gameEngine;
    thread = null;

    owner.swordImage = GameUtils.loadImage("/sys/sword.ps");
    owner.swordRedImage = GameUtils.loadImage("/sys/swordred.ps");
    thread = new Thread(this);

    thread.start();
  }

  public final void run() {

    owner.load();

    if (GameMIDlet.self.moreSleep) {
      try {
        Thread.sleep(200);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }

    }
    owner.ready = true;
  }
}
