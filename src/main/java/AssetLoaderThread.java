/**
 * Loads the two sword images synchronously on the calling thread. It then starts a thread that
 * runs WeaponAssets.load and sets owner.loaded only after load returns.
 */
final class AssetLoaderThread implements Runnable {

    private Thread thread;

    private final WeaponAssets owner;

    public AssetLoaderThread(WeaponAssets wa) {
        owner = wa;
        owner.swordImage = GameUtils.loadImage("/sys/sword.ps");
        owner.swordRedImage = GameUtils.loadImage("/sys/swordred.ps");

        // 启动线程，调用执行方法
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        WeaponAssets.load(owner);

        // 标记加载完成
        owner.loaded = true;
    }

}
