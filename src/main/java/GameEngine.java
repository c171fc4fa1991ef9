/*
 * The game's canvas and loop; GameCanvas.Game points here. The loop thread takes the keys from
 * consumeKeys, updates the current screen, paints it into backBuffer and flushes it with setClip.
 * Loading runs behind the sword bar: a task is set, ready drops, and an AssetLoader thread runs
 * load. The screens are the title menu, the map, a text dialog, the field menu, the item list and
 * a battle; the menus and the dialogs are the one DialogBox.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Two threads share this object. The loop thread in run is the only caller of update and
 * paintScreen. Load runs on AssetLoader threads and sets dialog, screen and Player. The ready flag
 * decides when update may run: while it is false, keys are still drained but nothing acts on them.
 */
public final class GameEngine extends GameCanvas implements Runnable {

    // 画面
    public static final byte TITLE = 0, MAP = 1, TEXT = 2, MENU = 3, ITEMS = 4, BATTLE = 5;

    // 读取任务
    public static final byte START = 0, NEW_GAME = 1, CONTINUE = 2, WIN_SAVE = 3, REVIVE = 4;

    /**
     * Indexed by task minus one, so this order must follow NEW_GAME 1, CONTINUE 2, WIN_SAVE 3;
     * showTitle relies on that.
     */
    private static final String[] TITLE_CHOICES = {"新游戏", "继续游戏", "通关存档"};

    /**
     * choose reads the picked index in this order: 0 opens items, 1 opens status, and anything
     * else saves.
     */
    private static final String[] MENU_CHOICES = {"物品", "状态", "存档"};

    /**
     * paintScreen draws the loading bar only when both sword images are non-null; until then the
     * loading screen is plain black.
     */
    public Image swordImage;
    public Image swordRedImage;
    /**
     * Written by startLoad and read every frame by the loop thread. While it is false, the loop
     * skips update and paintScreen shows only the sword bar.
     */
    public volatile boolean ready;
    /**
     * Both counters rise once per loop pass, roughly every 50 ms plus the frame's own work.
     */
    public int frameCount;
    public int tick;
    public ScenePlayer Player = new ScenePlayer();
    public DialogBox dialog;
    /**
     * Created by ScenePlayer.startBattle; painted while screen is BATTLE, and choose hands it the
     * result.
     */
    public Battle battle;
    /**
     * One of TITLE to BATTLE. It picks the branch in update, choose and paintScreen; choice mode
     * additionally depends on dialog.mode.
     */
    public byte screen;
    MidiPlayer music;
    /**
     * Left at 0 (START) until startLoad changes it, so the first AssetLoader made by the
     * constructor runs the START branch of load.
     */
    private byte task;
    /**
     * Maps each visible title row to its load task, because continue and win save rows appear only
     * when their record stores exist.
     */
    private byte[] titleTasks;
    /**
     * A snapshot of GameData.items taken by showItems, in rows of item id then count; choice row i
     * uses row i here.
     */
    private short[][] listedItems;
    // 两帧之间按下的键
    private volatile int hits;

    /**
     * Game is assigned before either thread starts, so the loader and the loop both find this
     * engine through GameCanvas.Game.
     */
    public GameEngine() {
        Game = this;
        new AssetLoader(this);
        new Thread(this).start();
    }

    // 由AssetLoader的线程执行当前读取任务
    public void load() {
        // START builds the dialog and button images and shows the title, then returns before any
        // scene is loaded.
        if (task == START) {
            GameData.loadSceneSettings();
            dialog = new DialogBox();
            ScreenSwitcher.buttonImageOne = GameUtils.loadImage("/sys/button1.png");
            ScreenSwitcher.buttonImageTwo = GameUtils.loadImage("/sys/button2.png");
            ScreenSwitcher.buttonImageThree = GameUtils.loadImage("/sys/button3.png");
            showTitle();
            return;
        }
        // Revive keeps the party and progress and only reloads the revive scene.
        if (task == REVIVE) {
            Player.loadScene(GameData.liveBackScene);
        } else {
            // Every other task wipes the state first, then refills it; WIN_SAVE is the final else.
            GameData.clearGameState();
            if (task == NEW_GAME) {
                GameData.initNewGame();
            } else if (task == CONTINUE) {
                GameData.loadPartyRoles();
            } else {
                GameData.loadWinSave();
            }
            // loadStep drives the sword bar. From the 0 set by startLoad, this increment, the one
            // in loadScene and the one below reach 3 for new, continue and win loads; revive
            // reaches 2.
            GameData.loadStep++;
            Player.loadScene(task == NEW_GAME ? GameData.defaultScene : GameData.currentScene);
            // loadScene centres the leader, so a saved position has to be applied after it;
            // applying it earlier would be overwritten.
            if (task != NEW_GAME) {
                // 领队回到存档时的位置和方向
                Role leader = GameData.party[0];
                // Expects the save to hold an entry for the leader's roleId.
                ItemDef saved = GameData.findSavedRole(leader.roleId);
                leader.setPosition(saved.x, saved.y);
                leader.setDirection(saved.facing);
                // The trail is rebuilt from the restored spot before followers are placed on it,
                // so they do not snap back to the centre.
                leader.buildTrail();
                GameData.updateFollowers();
            }
        }
        GameData.loadStep++;
        // The opening text plays only on a new game while the movie store is absent; update
        // creates that store when the text closes, so the opening plays once.
        if (task == NEW_GAME && !GameData.hasMovieStore()) {
            Player.playingMovie = true;
            showText(GameUtils.extractValueLines(GameUtils.readTextResource("/txt/scene.txt"), "movie:", "end", "="));
        } else {
            showMap();
        }
    }

    /**
     * The task is set before the thread starts so load reads the new task. Clearing ready stops
     * update and brings back the loading bar.
     */
    public void startLoad(byte next) {
        task = next;
        ready = false;
        GameData.loadStep = 0;
        new AssetLoader(this);
    }

    public void run() {
        Graphics g = backBuffer.getGraphics();
        while (true) {
            // Reads the presses once and clears only those bits, so a press recorded after the
            // read is kept for the next frame.
            int hit = hits;
            hits &= ~hit;
            // keys adds held keys to presses and is used for walking, so holding an arrow keeps
            // moving. One-shot actions such as menus and FIRE test hit only, so holding does not
            // repeat them.
            int keys = consumeKeys() | hit;
            if (ready) {
                update(keys, hit);
            }
            // paintScreen may narrow the clip for the sword bar; without this reset the next frame
            // would be drawn inside that strip.
            g.setClip(0, 0, getWidth(), getHeight());
            paintScreen(g);
            setClip(0, 0, getWidth(), getHeight());
            frameCount++;
            tick++;
            try {
                // Sets the pace to at most about 20 frames a second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the loop thread and stops all updates and painting.
                return;
            }
        }
    }

    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // Keys that map to 0 are dropped. Every other game key sets bit 1 << gameKey; for example
        // FIRE, which is 8, sets 256.
        int gameKey = Constants.mapKeyCode(keyCode);
        if (gameKey != 0) {
            hits |= 1 << gameKey;
        }
    }

    // 触屏按钮：1打开菜单，3确定，2返回
    protected void pointerPressed(int x, int y) {
        // Touch buttons set the same bits as soft keys and FIRE, so touch and keypad share every
        // path in update.
        TouchButton button = ScreenSwitcher.findButtonAt(x, y);
        if (button != null) {
            // Type 1 maps to the left soft key and 3 to FIRE; any other type, 2 included, maps to
            // the right soft key.
            hits |= 1 << (button.type == 1 ? Constants.keyLeftSoft : button.type == 3 ? Canvas.FIRE : Constants.keyRightSoft);
        }
    }

    private static boolean has(int keys, int gameKey) {
        return (keys & (1 << gameKey)) != 0;
    }

    private void update(int keys, int hit) {
        // The map takes one action per frame, in order of priority: the menu, then flight on FIRE,
        // then the first held arrow.
        if (screen == MAP) {
            Role leader = GameData.party[0];
            if (has(hit, Constants.keyLeftSoft)) {
                showChoices(MENU_CHOICES, MENU);
            } else if (has(hit, Canvas.FIRE)) {
                if (leader.flying) {
                    leader.land();
                } else {
                    leader.takeOff();
                }
            } else {
                // 方向0下 1上 2左 3右
                int[] actions = {Canvas.DOWN, Canvas.UP, Canvas.LEFT, Canvas.RIGHT};
                for (int d = 0; d < actions.length; d++) {
                    if (has(keys, actions[d])) {
                        leader.setDirection(d);
                        leader.move();
                        break;
                    }
                }
            }
        } else if (dialog.mode == DialogBox.MODE_CHOICE) {
            // The count > 0 checks avoid a modulo by zero on an empty bag. UP from row 0 of 3
            // gives (0 + 2) % 3 = 2, wrapping to the last row.
            int count = dialog.choices.length;
            if (has(hit, Canvas.UP) && count > 0) {
                dialog.choiceIndex = (byte) ((dialog.choiceIndex + count - 1) % count);
            }
            if (has(hit, Canvas.DOWN) && count > 0) {
                dialog.choiceIndex = (byte) ((dialog.choiceIndex + 1) % count);
            }
            // FIRE wins over the right soft key in the same frame.
            if (has(hit, Canvas.FIRE) && count > 0) {
                choose(dialog.choiceIndex);
            } else if (has(hit, Constants.keyRightSoft)) {
                // The right soft key backs out from the menu to the map and from items to the
                // menu; on the title and in battle it does nothing.
                if (screen == MENU) {
                    showMap();
                } else if (screen == ITEMS) {
                    showChoices(MENU_CHOICES, MENU);
                }
            }
        } else {
            if (has(hit, Canvas.FIRE)) {
                // FIRE closes only on the last entry once its end is shown; otherwise it moves on.
                if (dialog.entryIndex >= dialog.entries.length - 1 && dialog.isAtEnd()) {
                    // Read before showMap, because showMap's dialog.reset clears playingMovie.
                    boolean movie = Player.playingMovie;
                    showMap();
                    if (movie) {
                        GameData.createMovieStore();
                    }
                } else {
                    dialog.advance();
                }
            }
            if (has(hit, Canvas.UP)) {
                dialog.scrollUp();
            }
            if (has(hit, Canvas.DOWN)) {
                dialog.scrollDown();
            }
        }
    }

    private void choose(int index) {
        if (screen == TITLE) {
            // With only a win save present, titleTasks is {NEW_GAME, WIN_SAVE}, so row 1 starts
            // WIN_SAVE rather than CONTINUE.
            startLoad(titleTasks[index]);
        } else if (screen == MENU) {
            if (index == 0) {
                showItems();
            } else if (index == 1) {
                showStatus();
            } else {
                showText(new String[]{GameData.saveGame() ? "存档成功" : "存档失败"});
            }
        } else if (screen == ITEMS) {
            // Uses the picked row's item id, then rebuilds the list. The cursor stays on that row
            // only while the row still exists; if the list shrank past it, showChoices' 0 remains.
            GameData.useItem(GameData.party, listedItems[index][0]);
            showItems();
            if (index < dialog.choices.length) {
                dialog.choiceIndex = (byte) index;
            }
        } else if (screen == BATTLE) {
            // Row 0 is the win choice in Battle's choices.
            battle.finish(index == 0);
        }
    }

    private void showTitle() {
        titleTasks = new byte[]{NEW_GAME};
        if (hasStore(GameData.saveStoreName)) {
            titleTasks = GameUtils.appendByte(titleTasks, CONTINUE);
        }
        if (hasStore(GameData.winStoreName)) {
            titleTasks = GameUtils.appendByte(titleTasks, WIN_SAVE);
        }
        String[] choices = new String[titleTasks.length];
        for (int i = 0; i < choices.length; i++) {
            // Example: titleTasks {1, 2} gives the new game and continue labels.
            choices[i] = TITLE_CHOICES[titleTasks[i] - 1];
        }
        showChoices(choices, TITLE);
    }

    private static boolean hasStore(String name) {
        // listRecordStores returns null when the MIDlet has no record stores, hence the null
        // check.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    // 背包：物品名和数量
    private void showItems() {
        // Item data is reread on each call, so counts changed by useItem show at once.
        GameData.loadItemData();
        listedItems = GameData.items;
        String[] choices = new String[listedItems == null ? 0 : listedItems.length];
        for (int i = 0; i < choices.length; i++) {
            // Item ids start at 1, so id 1 uses itemNames[0]; each row reads as name×count.
            choices[i] = GameData.itemNames[listedItems[i][0] - 1] + "×" + listedItems[i][1];
        }
        showChoices(choices, ITEMS);
    }

    // 队员状态：名字、等级和技能
    private void showStatus() {
        RoleInfo[] briefs = GameData.loadRoleBriefs(GameData.partyIds);
        String[] lines = new String[briefs.length];
        for (int i = 0; i < briefs.length; i++) {
            // Assumes briefs line up with partyIds; role ids also start at 1.
            StringBuffer line = new StringBuffer(GameData.roleNames[GameData.partyIds[i] - 1]);
            line.append(" 等级").append(briefs[i].level).append(" 技能");
            for (int j = 0; briefs[i].skillNames != null && j < briefs[i].skillNames.length; j++) {
                // The first skill follows "：" and later ones "、", for example "名 等级1 技能：甲、乙".
                line.append(j == 0 ? "：" : "、").append(briefs[i].skillNames[j]);
            }
            lines[i] = line.toString();
        }
        showText(lines);
    }

    public void showChoices(String[] choices, byte next) {
        dialog.choices = choices;
        dialog.choiceIndex = 0;
        dialog.mode = DialogBox.MODE_CHOICE;
        dialog.visible = true;
        screen = next;
        // Button mode 3 goes with choice screens, 2 with text, 1 with walking and 0 with flight;
        // showMap picks between the last two.
        ScreenSwitcher.setButtonMode(3);
    }

    public void showText(String[] lines) {
        dialog.entries = lines;
        dialog.entryIndex = 0;
        dialog.loadEntry();
        dialog.visible = true;
        screen = TEXT;
        ScreenSwitcher.setButtonMode(2);
    }

    public void showMap() {
        dialog.reset();
        screen = MAP;
        Player.mode = 2;
        // In flight mode 0 is used, and the touch button is not shown.
        ScreenSwitcher.setButtonMode(GameData.party[0].flying ? 0 : 1);
    }

    /**
     * The old player is always released first. A null file or music turned off leaves music null,
     * which is how Battle.finish silences the map music.
     */
    public void playMusic(String file, int volume) {
        if (music != null) {
            music.release();
        }
        music = null;
        if (GameMIDlet.self.playMusic && file != null) {
            music = new MidiPlayer();
            music.load(file);
            music.setVolume(volume);
            music.play();
        }
    }

    private void paintScreen(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (!ready) {
            // 读取画面：红色剑身随读取进度伸长
            if (swordImage != null && swordRedImage != null) {
                int x = (w - swordImage.getWidth()) / 2;
                int y = (h - swordImage.getHeight()) / 2;
                g.drawImage(swordImage, x, y, Graphics.TOP | Graphics.LEFT);
                // The red blade covers loadStep quarters of its width, capped at 4; loadStep 3
                // shows three quarters.
                g.clipRect(x, y, swordRedImage.getWidth() * Math.min(GameData.loadStep, 4) / 4, swordRedImage.getHeight());
                g.drawImage(swordRedImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        // The title has no scene behind its dialog.
        if (screen == BATTLE) {
            battle.paint(g, w, h);
        } else if (screen != TITLE) {
            Player.paint(g, w, h);
        }
        dialog.paint(g);
        // The corner button is found by probing the bottom-right screen pixel and drawn at its own
        // bounds with the image for its type.
        TouchButton button = ScreenSwitcher.findButtonAt(GameData.screenWidth - 1, GameData.screenHeight - 1);
        if (button != null) {
            g.drawImage(button.type == 1 ? ScreenSwitcher.buttonImageOne
                    : button.type == 2 ? ScreenSwitcher.buttonImageTwo : ScreenSwitcher.buttonImageThree,
                    button.bounds[0], button.bounds[1], Graphics.TOP | Graphics.LEFT);
        }
    }
}
