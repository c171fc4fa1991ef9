/**
 * Loads the two sword images synchronously on the calling thread. It then starts a thread that
 * runs GameEngine.load and sets owner.ready only after load returns.
 */
final class AssetLoaderThread implements Runnable {

    private Thread thread;

    private final GameEngine owner;

    public AssetLoaderThread(GameEngine engine) {
        owner = engine;
        owner.swordImage = GameUtils.loadImage("/sys/sword.ps");
        owner.swordRedImage = GameUtils.loadImage("/sys/swordred.ps");

        // 启动线程，调用执行方法
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        owner.load();

        // 标记加载完成
        owner.ready = true;
    }

}
