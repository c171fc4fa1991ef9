/**
 * Loads the two sword images synchronously on the calling thread and hands them to the
 * GameEngine. It then starts a thread that runs owner.load and sets owner.ready only after load
 * returns.
 */
final class ResourceLoaderThread implements Runnable {

    private Thread thread;

    private final GameEngine owner;

    public ResourceLoaderThread(GameEngine engine) {
        owner = engine;
        thread = null;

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
