/*
 * Wraps one MIDP media player for a MIDI resource. load builds the player, realizes and prefetches
 * it in endless-loop mode, and applies the stored volume. After that, play and pause switch it on
 * and off, guarded by the playing flag so that repeated calls do nothing. release tears the player
 * down, and playerUpdate calls release on an end-of-media event, but only once this instance has
 * been registered through addListener. Every call other than load does nothing while the player is
 * null.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {

    private Player player;

    private VolumeControl volumeControl;

    /**
     * Stored level that load reapplies to each new player; levels from 0 to 100 fit a byte
     * unchanged.
     */
    private byte volume = 100;

    private boolean playing;

    public String fileName;

    public final void load(String name) {
        InputStream inputStream = null;
        try {
            inputStream = getClass().getResourceAsStream(name);
            fileName = name;
            // 创建播放器，并指定媒体音频格式
            player = Manager.createPlayer(inputStream, "audio/midi");

            // The loop count is set here, before the player is ever started, because MMAPI rejects
            // setLoopCount on a started player.
            player.realize();

            // 无限循环播放
            player.setLoopCount(-1);
            player.prefetch();

            // 设置初始音量等级
            setVolume(volume);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (MediaException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void addListener(PlayerListener listener) {
        // 为播放器添加监听器
        if (player != null)
            player.addPlayerListener(listener);
    }

    /**
     * Replaces the endless loop set by load with a single pass, so call it after load and before
     * play.
     */
    public final void setPlayOnce(int playOnce) {
        // 设置只播放一次
        if (player != null)
            player.setLoopCount(1);
    }

    public final void setVolume(int level) {
        volume = (byte) level;
        // The control is fetched once per player and then cached, so a call made before load only
        // records the level.
        if (volumeControl == null && player != null) {
            // 取得音量控制实例
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        }
        // 设置音量
        if (volumeControl != null)
            volumeControl.setLevel(volume);
    }

    public final void play() {
        if (player != null && !playing) {
            try {
                player.start();
                playing = true;

            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void pause() {
        if (player != null && playing) {
            try {
                player.stop();

            } catch (MediaException e) {
                e.printStackTrace();
            }

            playing = false;
        }
    }

    public final void release() {
        if (player != null) {
            player.deallocate();
            // When the game flag notUseMusicClose is set, the player is deallocated but not
            // closed; the reference is dropped either way.
            if (!GameMIDlet.self.notUseMusicClose) {
                player.close();
            }
            player = null;
            playing = false;
            volumeControl = null;
        }
        // After requesting a collection, this blocks the calling thread for 20 ms, including the
        // listener thread when release is reached through playerUpdate.
        System.gc();
        try {
            // 停20MS
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // 当播放完毕，释放播放器占用的资源
        if (player != null && event.endsWith("endOfMedia"))
            this.release();
    }

}
