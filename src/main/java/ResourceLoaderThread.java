/**
 * Loads the two sword images synchronously on the calling thread and hands them to the
 * AssetManager. It then starts a thread that runs owner.load and sets owner.ready only after load
 * returns.
 */
final class ResourceLoaderThread implements Runnable {

    private Thread thread;

    private final AssetManager owner;

    public ResourceLoaderThread(AssetManager am) {
        owner = am;
        thread = null;

        AssetManager.setSword(owner, GameUtils.loadImage("/sys/sword.ps"));
        AssetManager.setSwordRed(owner, GameUtils.loadImage("/sys/swordred.ps"));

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
