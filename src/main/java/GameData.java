/*
 * Holds the game's global state in static fields and fills it from text resources under /txt and
 * from a record store. Text tables for scenes, roles, items and equipment are parsed through
 * GameUtils, several cached on first use and indexed by 1-based ids. Roles are built by
 * createRole, which calls loadRoleData; that takes stats from savedRoles when loadGame or
 * syncSavedRoles has filled it, otherwise from team.txt. addPartyMember then lays the followers
 * along the leader's trail. saveGame and loadGame write and read one record in a fixed binary
 * order, and roleNames and roleFaces must be loaded before any role is created.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏全局数据类，管理游戏存档、场景、角色数据等
 */
public final class GameData {

    /** 游戏标志位数组 */
    public static byte[] flags;
    /** 游戏开关数组 */
    public static short[] switches;
    /** 游戏变量数组 */
    public static short[] variables;
    /** 已触发事件ID列表 */
    public static short[] triggeredEvents;
    /** 额外ID数组 */
    public static short[] extraIds;
    /** 额外数据数组 */
    public static short[] extras;
    /** 当前场景敌人ID数组 */
    public static byte[] enemyIds;
    /** 敌人数量 */
    public static byte enemyCount;
    /** 当前场景是否可以飞行 */
    public static boolean allowFly;
    /** 游戏阶段 */
    public static byte phase = 1;
    /** 当前场景ID */
    public static byte currentScene;
    /** 队伍成员数组 */
    public static Role[] party;
    /** 队伍成员ID数组 */
    public static byte[] partyIds;
    /** 背包物品数组，[物品ID, 数量] */
    public static short[][] items;
    /** 装备背包，按装备类型分组 */
    public static byte[][] equipment;
    /** 角色名称数组 */
    public static String[] roleNames;
    /** 角色头像数组 */
    public static String[] roleFaces;
    /** 角色身体数据二维数组 */
    public static String[][] roleBodies;
    /** 角色小身体数组 */
    public static String[] roleSmallBodies;
    /** 角色飞行身体数组 */
    public static String[] roleFlyBodies;
    /** 角色小飞行身体数组 */
    public static String[] roleSmallFlyBodies;
    /** 存档用的角色数据数组 */
    public static ItemDef[] savedRoles;
    /** 跟随者之间的间隔步数 */
    public static byte followGap = 0;
    /** 保存缓冲区 */
    public static byte[] saveBuffer;
    /** 是否从普通存档读取 */
    public static boolean isAltSave;
    /** 场景名称数组 */
    public static String[] sceneNames;
    /** 加载步骤 */
    public static byte loadStep;
    /** 当前场景背景音乐 */
    public static String currentMusic;
    /** 战斗背景 */
    public static String battleBack;
    /** 游戏地图数据 */
    public static short[] worldMap;
    /** 默认场景 */
    public static byte defaultScene;
    /** 战斗音乐 */
    public static String battleMusic = null;
    /** 胜利音乐 */
    public static String winMusic = null;
    /** 失败音乐 */
    public static String loseMusic = null;
    /** 屏幕宽度 */
    public static short screenWidth = 0;
    /** 屏幕高度 */
    public static short screenHeight = 0;
    /** 游戏存档存储名称 */
    public static String saveStoreName = "TaleOfWind3";
    /** 游戏胜利存档存储名称 */
    public static String winStoreName = "TaleOfWind3Win";
    /** 动画存储名称 */
    private static String movieStoreName = "TaleOfWind3Movie";
    /** 金钱数量 */
    public static int money;
    /** 跟随者之间的间隔距离（像素） */
    private static byte followDistance = 15;
    /** 当前场景阶段的地图文件 */
    public static String mapFile;
    /** 场景音乐数组 */
    private static String[] sceneMusics;
    /** 战斗背景数组 */
    private static String[] battleBacks;
    /** 是否可以飞行表 */
    private static byte[] allowFlyTable;
    /** 场景敌人表 */
    private static byte[][] sceneEnemyTable;
    /** 场景敌人数量表 */
    private static byte[] enemyCountTable;
    /** 场景出口表 */
    private static short[][] sceneOutTable;


    // 战斗音乐独立设置
    /** 胜利音乐音量 */
    public static int winVolume = 100;
    /** 失败音乐音量 */
    public static int loseVolume = 100;
    /** 战斗音乐音量 */
    public static int battleVolume = 100;
    /** 装备效果数组 */
    private static short[][] equipEffects;
    /** 物品名称数组 */
    public static String[] itemNames;
    /** 物品类型数组 */
    public static byte[] itemTypes;
    /** 物品目标数组 */
    public static byte[] itemTargets;
    /** 是否可在战斗中使用物品数组 */
    public static byte[] battleItems;
    /** 是否使用后物品减少数组 */
    public static byte[] itemRunOut;
    /** 物品使用范围数组 */
    public static byte[] itemRanges;
    /** 物品默认动画 */
    public static String itemDefaultAni;
    /** 物品购买价格数组 */
    public static short[] itemBuyPrices;
    /** 物品出售价格数组 */
    public static short[] itemSellPrices;
    /** 物品备注数组 */
    public static String[] itemNotes;
    /** 复活返回场景 */
    public static short liveBackScene;
    /** 是否允许使用触屏 */
    public static boolean useTouchScreen;
    /** 复活返回位置 */
    public static byte liveBackPos;

    /**
     * 初始化新游戏数据
     */
    public static void initNewGame() {
        // Starts a new game with the fixed role ids below, then reads the starting bag, equipment
        // and money from team.txt.
        if (GameMIDlet.self.debug) System.out.println("读取新游戏数据");
        // Role ids are 1-based; createRole reads row id - 1 of the body, name and face tables for
        // each.
        byte[] roleIds = new byte[]{
                1, 2
        };
        // loadStep restarts at 0 in each of the three party-building paths: this one,
        // loadPartyRoles and loadWinSave.
        loadStep = 0;
        for (int i = 0; i < roleIds.length; i++) {
            // addPartyMember appends, so any members already in party stay ahead of these.
            // createRole has already filled stats through loadRoleData, so addPartyMember does not
            // load them a second time.
            addPartyMember(createRole(roleIds[i]));
        }
        // Slot 0 is the leader, and its trail positions every later member in updateFollowers.
        party[0].isLeader = true;
        phase = 1;
        String txt = GameUtils.readTextResource("/txt/team.txt");
        // Each row is [item id, count]. addItem, removeItem and getItemCount all treat a null
        // items array as an empty bag.
        items = GameUtils.extractShortRows(txt, "item:", "end", "=");
        equipment = GameUtils.extractByteRows(txt, "bag:", "end", "=");
        // The rest of the code relies on exactly five equipment groups (saveGame writes five), so
        // a missing bag section still yields five empty groups.
        if (equipment == null) equipment = new byte[5][];
        money = GameUtils.getIntProperty(txt, "money");
        if (GameMIDlet.self.debug) System.out.println("读取新游戏数据完成");
    }

    /**
     * 读取普通存档并创建队伍角色
     */
    public static void loadPartyRoles() {
        // loadGame must run before the roles are created. It restores partyIds and savedRoles, so
        // loadRoleData then takes each member's stats, skills and equips from the save instead of
        // from team.txt.
        loadStep = 0;
        loadGame(saveStoreName);
        for (int i = 0; i < partyIds.length; i++) {
            addPartyMember(createRole(partyIds[i]));
        }
        // The first id stored in partyIds becomes the leader again.
        party[0].isLeader = true;
    }

    /**
     * 读取胜利存档并创建队伍角色
     */
    public static void loadWinSave() {
        // Same sequence as loadPartyRoles but from the win store. loadGame does not set isAltSave
        // for this store.
        loadStep = 0;
        loadGame(winStoreName);
        for (int i = 0; i < partyIds.length; i++) {
            addPartyMember(createRole(partyIds[i]));
        }
        party[0].isLeader = true;
    }

    /**
     * 加载场景默认设置、战斗音乐和角色数据
     */
    public static void loadSceneSettings() {
        // Must run before createRole, because createRole and loadRoleData index roleNames and
        // roleFaces by roleId - 1.
        String scnTxt = GameUtils.readTextResource("/txt/scene.txt");
        defaultScene = GameUtils.getByteProperty(scnTxt, "default");
        // 读取战斗音乐设置
        String battleSec = GameUtils.extractSection(scnTxt, "battleMusic:", "end");
        battleMusic = GameUtils.getProperty(battleSec, "inbattle");
        winMusic = GameUtils.getProperty(battleSec, "win");
        loseMusic = GameUtils.getProperty(battleSec, "lose");
        // These reads replace the defaults of 100 that the volume fields start with.
        battleVolume = GameUtils.getIntProperty(battleSec, "inbattleVolume");
        winVolume = GameUtils.getIntProperty(battleSec, "winVolume");
        loseVolume = GameUtils.getIntProperty(battleSec, "loseVolume");
        // 读取角色数据
        String roleTxt = GameUtils.readTextResource("/txt/role.txt");
        // The line order inside each role section fixes which role id each name and face belongs
        // to.
        roleNames = GameUtils.extractValueLines(roleTxt, "roleName:", "end", "=");
        roleFaces = GameUtils.extractValueLines(roleTxt, "roleFace:", "end", "=");
        roleBodies = GameUtils.extractStringRows(roleTxt, "roleBody:", "roleBodyEnd", "=");
        roleFlyBodies = GameUtils.getStringArrayProperty(roleTxt, "roleFlyBody");
        roleSmallBodies = GameUtils.getStringArrayProperty(roleTxt, "roleSmallBody");
        roleSmallFlyBodies = GameUtils.getStringArrayProperty(roleTxt, "roleSmallFlyBody");
    }

    /**
     * 加载配置文件
     */
    public static void loadConfig() {
        // Each switch below is on only when its value is exactly 1; every other value turns it
        // off.
        String config = GameUtils.readTextResource("/txt/config.txt");
        GameMIDlet.self.cutMapImg = (GameUtils.getByteProperty(config, "cutMapImg") == 1);
        GameMIDlet.self.cutSpLibImg = (GameUtils.getByteProperty(config, "cutSpLibImg") == 1);
        GameMIDlet.self.cutImg = (GameUtils.getByteProperty(config, "cutImg") == 1);
        GameMIDlet.self.useBackLayerCache = (GameUtils.getByteProperty(config, "useBackLayerCache") == 1);
        GameMIDlet.self.cacheFullScene = (GameUtils.getByteProperty(config, "cacheFullScene") == 1);
        GameMIDlet.self.useEnemyFlash = (GameUtils.getByteProperty(config, "useEnemyFlash") == 1);
        GameMIDlet.self.unloadBeforeBattle = (GameUtils.getByteProperty(config, "unloadBeforeBattle") == 1);
        GameMIDlet.self.clearBackLayerCache = (GameUtils.getByteProperty(config, "clearBackLayerCache") == 1);
        GameMIDlet.self.moreSleep = (GameUtils.getByteProperty(config, "moreSleep") == 1);
        GameMIDlet.self.alowDebug = (GameUtils.getByteProperty(config, "alowDebug") == 1);
        GameMIDlet.self.useAreaCopy = (GameUtils.getByteProperty(config, "useAreaCopy") == 1);
        GameMIDlet.self.allowMusic = (GameUtils.getByteProperty(config, "allowMusic") == 1);
        screenWidth = GameUtils.getShortProperty(config, "screenWidth");
        screenHeight = GameUtils.getShortProperty(config, "screenHeight");
        // playMusic starts out equal to allowMusic, and loadGame later overwrites it with the
        // music byte stored in the save.
        if (GameMIDlet.self.allowMusic) {
            GameMIDlet.self.playMusic = true;
        } else {
            GameMIDlet.self.playMusic = false;
        }
        // These two use > 0 instead of == 1, so any positive value turns them on.
        useTouchScreen = GameUtils.getByteProperty(config, "useTouchScreen") > 0;
        GameMIDlet.self.notUseMusicClose = GameUtils.getByteProperty(config, "notUseMusicClose") > 0;
        if (GameMIDlet.self.debug) {
            System.out.println("cutMapImg=" + GameMIDlet.self.cutMapImg);
            System.out.println("cutSpLibImg=" + GameMIDlet.self.cutSpLibImg);
            System.out.println("cutImg=" + GameMIDlet.self.cutImg);
            System.out.println("useBackLayerCache=" + GameMIDlet.self.useBackLayerCache);
            System.out.println("cacheFullScene=" + GameMIDlet.self.cacheFullScene);
            System.out.println("useEnemyFlash=" + GameMIDlet.self.useEnemyFlash);
            System.out.println("unloadBeforeBattle=" + GameMIDlet.self.unloadBeforeBattle);
            System.out.println("clearBackLayerCache=" + GameMIDlet.self.clearBackLayerCache);
            System.out.println("moreSleep=" + GameMIDlet.self.moreSleep);
            System.out.println("useAreaCopy=" + GameMIDlet.self.useAreaCopy);
            System.out.println("alowDebug=" + GameMIDlet.self.alowDebug);
            System.out.println("allowMusic=" + GameMIDlet.self.allowMusic);
        }
        // The config text is no longer referenced after this point, so the GC request can reclaim
        // it before the key file is read.
        System.gc();
        // 加载按键设置
        String keyTxt = GameUtils.readTextResource("/txt/keyset.txt");
        byte newUp = GameUtils.getByteProperty(keyTxt, "上");
        if (newUp != 0) Constants.keyUp = newUp;
        byte newDown = GameUtils.getByteProperty(keyTxt, "下");
        if (newDown != 0) Constants.keyDown = newDown;
        byte newLeft = GameUtils.getByteProperty(keyTxt, "左");
        if (newLeft != 0) Constants.keyLeft = newLeft;
        byte newRight = GameUtils.getByteProperty(keyTxt, "右");
        if (newRight != 0) Constants.keyRight = newRight;
        byte newOk = GameUtils.getByteProperty(keyTxt, "确定");
        if (newOk != 0) Constants.keyOk = newOk;
        byte newLS = GameUtils.getByteProperty(keyTxt, "左软");
        if (newLS != 0) Constants.keyLeftSoft = newLS;
        byte newRS = GameUtils.getByteProperty(keyTxt, "右软");
        if (newRS != 0) Constants.keyRightSoft = newRS;
        byte k0 = GameUtils.getByteProperty(keyTxt, "0");
        if (k0 != 0) Constants.key0 = k0;
        byte k1 = GameUtils.getByteProperty(keyTxt, "1");
        if (k1 != 0) Constants.key1 = k1;
        byte k3 = GameUtils.getByteProperty(keyTxt, "3");
        if (k3 != 0) Constants.key3 = k3;
        byte k7 = GameUtils.getByteProperty(keyTxt, "7");
        if (k7 != 0) Constants.key7 = k7;
        byte k9 = GameUtils.getByteProperty(keyTxt, "9");
        if (k9 != 0) Constants.key9 = k9;
        System.gc();
    }

    /**
     * 加载指定场景
     * @param sceneId 场景ID
     * @return 是否加载成功
     */
    public static boolean loadScene(int sceneId) {
        // scene.txt is read again on every call. For sceneId 3 the map lookup happens only between
        // the scene3File and scene3FileEnd tags.
        String scnTxt = GameUtils.readTextResource("/txt/scene.txt");
        String startTag = "scene" + sceneId + "File";
        String endTag = "scene" + sceneId + "FileEnd";
        String section = GameUtils.extractSection(scnTxt, startTag, endTag);
        // A phase-specific entry wins over the shared one. With phase 2, for example, phase2 is
        // tried first and phaseAll is the fallback.
        mapFile = GameUtils.getProperty(section, "phase" + phase);
        if (mapFile == null)
            mapFile = GameUtils.getProperty(section, "phaseAll");
        // This return happens before any scene table or current-scene field is touched, so the
        // previous scene's enemies, music, backdrop and fly flag stay in place.
        if (mapFile == null) return false;
        // Each table is parsed once and cached in a static field, and later calls only index it.
        // Rows are taken at sceneId - 1, so sceneId must be at least 1 and within each table.
        if (sceneEnemyTable == null)
            sceneEnemyTable = GameUtils.extractByteRows(scnTxt, "sceneEnemy:", "end", "=");
        enemyIds = sceneEnemyTable[sceneId - 1];
        if (enemyCountTable == null)
            enemyCountTable = GameUtils.extractByteArray(scnTxt, "sceneEnemyCount:", "end", "=");
        enemyCount = enemyCountTable[sceneId - 1];
        if (allowFlyTable == null)
            allowFlyTable = GameUtils.extractByteArray(scnTxt, "allowFly:", "end", "=");
        // Flying is allowed only when the table entry is exactly 1.
        allowFly = allowFlyTable[sceneId - 1] == 1;
        if (sceneMusics == null)
            sceneMusics = GameUtils.extractValueLines(scnTxt, "music:", "end", "=");
        currentMusic = sceneMusics[sceneId - 1];
        if (battleBacks == null)
            battleBacks = GameUtils.extractValueLines(scnTxt, "battleBack:", "end", "=");
        battleBack = battleBacks[sceneId - 1];
        if (sceneOutTable == null)
            sceneOutTable = GameUtils.extractShortRows(scnTxt, "sceneOut:", "end", "=");
        // liveBackScene and liveBackPos are read from scene.txt only while they are zero, so
        // values restored by loadGame are kept. A zero in the file makes this lookup repeat on
        // every call.
        if (liveBackScene == 0)
            liveBackScene = GameUtils.getShortProperty(scnTxt, "liveBackScene");
        if (liveBackPos == 0)
            liveBackPos = GameUtils.getByteProperty(scnTxt, "liveBackPos");
        // worldMap and sceneNames do not depend on sceneId; they are cached here on the first
        // successful load.
        if (worldMap == null)
            worldMap = GameUtils.getShortArrayProperty(scnTxt, "worldmap");
        if (sceneNames == null)
            sceneNames = GameUtils.extractValueLines(scnTxt, "sceneName:", "end", "=");
        return true;
    }

    /**
     * 添加物品到背包
     * @param itemId 物品ID
     * @param amount 数量
     */
    public static void addItem(int itemId, int amount) {
        // A null bag becomes a one-row bag. The amount is stored exactly as given, even when it is
        // zero or negative.
        if (items == null) {
            items = new short[1][2];
            items[0][0] = (short) itemId;
            items[0][1] = (short) amount;
            return;
        }
        boolean found = false;
        // Adds to the first row with the same id. Counts are shorts and the compound add narrows,
        // so a total above 32767 wraps around.
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i][0] == itemId) {
                items[i][1] += amount;
                found = true;
                break;
            }
        }
        if (!found) {
            // Grows the bag by one row by copying the row references. A new id goes at the end, so
            // bag order is the order in which items were first gained.
            short[][] newItems = new short[items.length + 1][2];
            System.arraycopy(items, 0, newItems, 0, items.length);
            newItems[newItems.length - 1][0] = (short) itemId;
            newItems[newItems.length - 1][1] = (short) amount;
            items = newItems;
        }
    }

    /**
     * 角色学习技能
     * @param role 角色
     * @param skillId 技能ID
     */
    public static void learnSkill(Role role, int skillId) {
        // Keeps skills unique: an id already present in role.skills leaves the array unchanged.
        if (!GameUtils.containsByte(role.skills, skillId))
            role.skills = GameUtils.appendByte(role.skills, skillId);
    }

    /**
     * 从背包移除物品
     * @param itemId 物品ID
     * @param amount 数量
     */
    public static void removeItem(int itemId, int amount) {
        // Takes the amount from matching rows in order. For example, rows [3,2] and [3,5] with
        // amount 4 empty the first row and leave 3 in the second. Asking for more than is owned
        // empties every matching row, and the leftover is ignored.
        if (items == null) return;
        for (int i = 0; amount > 0 && i < items.length; i++) {
            if (items[i][0] == itemId) {
                if (items[i][1] >= amount) {
                    items[i][1] -= amount;
                    amount = 0;
                    break;
                } else {
                    amount -= items[i][1];
                    items[i][1] = 0;
                }
            }
        }
        // Runs backwards so that removing row i does not shift rows still to be checked. Every row
        // at zero or below is dropped, including rows that were already empty before this call.
        for (int i = items.length - 1; i >= 0; i--)
            if (items[i][1] <= 0) items = GameUtils.removeRow(items, i);
    }

    /**
     * 将装备放入装备背包
     * @param itemId 物品ID
     */
    public static void equipItem(int itemId) {
        // equip.txt's equipName section maps each item id (at itemId - 1) to a 1-based bag group;
        // an entry of 2 sends the item to equipment[1]. The file is read again on every call.
        String txt = GameUtils.readTextResource("/txt/equip.txt");
        int[] equipPos = GameUtils.extractIntArray(txt, "equipName:", "end", ",");
        // Creates the five groups when no bag exists yet, so the index below has an array to write
        // into.
        if (equipment == null) equipment = new byte[5][];
        equipment[equipPos[itemId - 1] - 1] = GameUtils.appendByte(
                equipment[equipPos[itemId - 1] - 1], itemId);
    }

    /**
     * 从装备背包移除装备
     * @param itemId 物品ID
     */
    public static void unequipItem(int itemId) {
        // Locates the group the same way equipItem does and removes only the first occurrence of
        // the id, then returns. An empty group or an absent id leaves the bag unchanged.
        String txt = GameUtils.readTextResource("/txt/equip.txt");
        int[] equipPos = GameUtils.extractIntArray(txt, "equipName:", "end", ",");
        for (int i = 0; equipment[equipPos[itemId - 1] - 1] != null && i < equipment[equipPos[itemId - 1] - 1].length; i++) {
            if (equipment[equipPos[itemId - 1] - 1][i] == itemId) {
                equipment[equipPos[itemId - 1] - 1] = GameUtils.removeByteAt(
                        equipment[equipPos[itemId - 1] - 1], i);
                return;
            }
        }
    }

    /**
     * 判断游戏对象是否在队伍中
     * @param obj 游戏对象
     * @return 是否在队伍中
     */
    public static boolean isInParty(GameObject obj) {
        // Compares references, so only the very Role objects held in party count; another object
        // with the same roleId does not.
        for (int i = 0; party != null && i < party.length; i++) {
            if (obj == party[i]) return true;
        }
        return false;
    }

    /**
     * 治疗HP
     * @param role 角色
     * @param amount 治疗量
     */
    private static void healHp(Role role, int amount) {
        // Adds to stats[3] and caps it at stats[4]. For example, 80 with a cap of 100 healed by 50
        // ends at 100.
        role.stats[3] += amount;
        if (role.stats[3] > role.stats[4])
            role.stats[3] = role.stats[4];
    }

    /**
     * 治疗MP
     * @param role 角色
     * @param amount 治疗量
     */
    private static void healMp(Role role, int amount) {
        // Same rule as healHp, applied to stats[5] with the cap in stats[6]. For example, 40 with
        // a cap of 60 healed by 100 ends at 60.
        role.stats[5] += amount;
        if (role.stats[5] > role.stats[6])
            role.stats[5] = role.stats[6];
    }

    /**
     * 加载物品数据表
     */
    public static void loadItemData() {
        // Loads once. Only itemNames is checked, so all the tables here are set together in one
        // pass. Every table is indexed by itemId - 1.
        if (itemNames == null) {
            String txt = GameUtils.readTextResource("/txt/item.txt");
            itemNames = GameUtils.extractValueLines(txt, "itemName:", "end", "=");
            itemTypes = GameUtils.extractByteArray(txt, "itemType:", "end", "=");
            itemTargets = GameUtils.extractByteArray(txt, "itemTarget:", "end", "=");
            battleItems = GameUtils.extractByteArray(txt, "battleItem:", "end", "=");
            itemRunOut = GameUtils.extractByteArray(txt, "itemRunOut:", "end", "=");
            itemRanges = GameUtils.extractByteArray(txt, "itemRange:", "end", "=");
            itemNotes = GameUtils.extractValueLines(txt, "itemNote:", "end", "=");
            itemDefaultAni = GameUtils.extractSection(txt, "itemDefaultAni:", "itemDefaultAniEnd");
            itemBuyPrices = GameUtils.extractShortArray(txt, "itemBuyPrice:", "end", "=");
            itemSellPrices = GameUtils.extractShortArray(txt, "itemSellPrice:", "end", "=");
        }
    }

    /**
     * 使用物品
     * @param team 队伍成员数组
     * @param itemId 物品ID
     */
    public static void useItem(Role[] team, int itemId) {
        // Does nothing at all when the bag holds none of this item. The effect is chosen by
        // comparing the item's name from item.txt, so changing a name there changes which branch,
        // if any, applies.
        int count = getItemCount(itemId);
        boolean noEffect = false;
        if (count > 0) {
            loadItemData();
            if (itemNames[itemId - 1].equals("恢复药水")) {
                // Most items act only on team[0], and only while its stats[3] is above zero.
                // Otherwise noEffect is set, which stops the item from being consumed below.
                if (team[0].stats[3] > 0) {
                    healHp(team[0], 100);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("强力恢复剂")) {
                if (team[0].stats[3] > 0) {
                    healHp(team[0], 500);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("魔法恢复剂")) {
                // The MP-restoring items use the same stats[3] > 0 test as the healing ones, then
                // raise stats[5] through healMp.
                if (team[0].stats[3] > 0) {
                    healMp(team[0], 100);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("强力魔复剂")) {
                if (team[0].stats[3] > 0) {
                    healMp(team[0], 500);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("松鼠鲈鱼")) {
                if (team[0].stats[3] > 0) {
                    healHp(team[0], 120);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("叫化鸡")) {
                if (team[0].stats[3] > 0) {
                    healHp(team[0], 130);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("蓝莓蛋糕")) {
                if (team[0].stats[3] > 0) {
                    healHp(team[0], 130);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("披萨")) {
                if (team[0].stats[3] > 0) {
                    healHp(team[0], 80);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("芝士蛋糕")) {
                if (team[0].stats[3] > 0) {
                    healMp(team[0], 30);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("蒸馏水")) {
                if (team[0].stats[3] > 0) {
                    healMp(team[0], 50);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("水果汁")) {
                if (team[0].stats[3] > 0) {
                    healMp(team[0], 150);
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("命之秘药")) {
                // This one works the other way round: it applies only when stats[3] is zero or
                // below, and sets it to a tenth of stats[4] using integer math. For example, 255
                // gives 2550 / 100 = 25.
                if (team[0].stats[3] <= 0) {
                    team[0].stats[3] = team[0].stats[4] * 10 / 100;
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("命运之轮")) {
                // Refills stats[3] and stats[5] for every member passed in. There is no noEffect
                // path here, so the item is consumed whenever itemRunOut allows it.
                for (int i = 0; team != null && i < team.length; i++) {
                    team[i].stats[3] = team[i].stats[4];
                    team[i].stats[5] = team[i].stats[6];
                }
            } else if (itemNames[itemId - 1].equals("全体力回复")) {
                if (team[0].stats[3] > 0) {
                    // Sets stats[3] straight to its cap instead of adding a fixed amount.
                    team[0].stats[3] = team[0].stats[4];
                } else {
                    noEffect = true;
                }
            } else if (itemNames[itemId - 1].equals("全魔力回复")) {
                if (team[0].stats[3] > 0) {
                    // Sets stats[5] straight to its cap in stats[6].
                    team[0].stats[5] = team[0].stats[6];
                } else {
                    noEffect = true;
                }
            }
            // Consumes one only when the item table marks the item with 1 and an effect applied. A
            // name with no branch above leaves noEffect false, so such an item is consumed if it
            // is marked.
            if (itemRunOut[itemId - 1] == 1 && !noEffect) {
                System.out.println("道具" + itemId + "减少1个");
                removeItem(itemId, 1);
            } else {
                System.out.println("道具" + itemId + "不减少");
            }
        }
    }

    /**
     * 获取物品数量
     * @param itemId 物品ID
     * @return 物品数量
     */
    public static int getItemCount(int itemId) {
        // Sums the counts over every row with this id and skips null rows. Returns 0 for a null
        // bag.
        int count = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i][0] == itemId) count += items[i][1];
        }
        return count;
    }

    /**
     * 获取前四个队伍成员中在队的角色
     * @return 在队角色数组
     */
    public static Role[] getVisibleRoles() {
        // Looks only at the first four party slots and keeps those with inTeam set. Returns null,
        // not an empty array, when none qualify.
        Vector v = new Vector();
        Role[] result = null;
        for (int i = 0; i < 4 && i < party.length; i++) {
            if (party[i].inTeam) v.addElement(party[i]);
        }
        if (v.size() > 0) {
            result = new Role[v.size()];
            v.copyInto(result);
        }
        return result;
    }

    /**
     * 获取装备的攻击加成
     * @param equipId 装备ID
     * @return 攻击加成值
     */
    public static int getEquipAttackBonus(int equipId) {
        // Each equipEffects row is a flat list of [effect type, value] pairs, and type 1 adds to
        // this total. For example, the row {1,10,3,5,1,2} yields 12. equipId is 1-based; 0 or less
        // means an empty slot and gives 0.
        int bonus = 0;
        if (equipId <= 0) return 0;
        // equip.txt's effect table is parsed once and shared by all five bonus methods, whichever
        // of them runs first.
        if (equipEffects == null) {
            String txt = GameUtils.readTextResource("/txt/equip.txt");
            equipEffects = GameUtils.extractShortRows(txt, "equipEffect:", "end", "=");
        }
        // Steps by 2 and reads i + 1, so every row must have an even length.
        for (int i = 0; equipEffects[equipId - 1] != null && i < equipEffects[equipId - 1].length; i += 2) {
            if (equipEffects[equipId - 1][i] == 1) bonus += equipEffects[equipId - 1][i + 1];
        }
        return bonus;
    }

    /**
     * 获取装备的防御加成
     * @param equipId 装备ID
     * @return 防御加成值
     */
    public static int getEquipDefenseBonus(int equipId) {
        // Type 3 pairs add to the defense total; the example row {1,10,3,5,1,2} gives 5.
        int bonus = 0;
        if (equipId <= 0) return 0;
        if (equipEffects == null) {
            String txt = GameUtils.readTextResource("/txt/equip.txt");
            equipEffects = GameUtils.extractShortRows(txt, "equipEffect:", "end", "=");
        }
        for (int i = 0; equipEffects[equipId - 1] != null && i < equipEffects[equipId - 1].length; i += 2) {
            if (equipEffects[equipId - 1][i] == 3) bonus += equipEffects[equipId - 1][i + 1];
        }
        return bonus;
    }

    /**
     * 获取装备的速度加成
     * @param equipId 装备ID
     * @return 速度加成值
     */
    public static int getEquipSpeedBonus(int equipId) {
        // Type 2 pairs add to the speed total; loadRoleData stores the sum in stats[13].
        int bonus = 0;
        if (equipId <= 0) return 0;
        if (equipEffects == null) {
            String txt = GameUtils.readTextResource("/txt/equip.txt");
            equipEffects = GameUtils.extractShortRows(txt, "equipEffect:", "end", "=");
        }
        for (int i = 0; equipEffects[equipId - 1] != null && i < equipEffects[equipId - 1].length; i += 2) {
            if (equipEffects[equipId - 1][i] == 2) bonus += equipEffects[equipId - 1][i + 1];
        }
        return bonus;
    }

    /**
     * 获取装备的魔力加成
     * @param equipId 装备ID
     * @return 魔力加成值
     */
    public static int getEquipMagicBonus(int equipId) {
        // Type 4 pairs add to the magic total; loadRoleData stores the sum in stats[15].
        int bonus = 0;
        if (equipId <= 0) return 0;
        if (equipEffects == null) {
            String txt = GameUtils.readTextResource("/txt/equip.txt");
            equipEffects = GameUtils.extractShortRows(txt, "equipEffect:", "end", "=");
        }
        for (int i = 0; equipEffects[equipId - 1] != null && i < equipEffects[equipId - 1].length; i += 2) {
            if (equipEffects[equipId - 1][i] == 4) bonus += equipEffects[equipId - 1][i + 1];
        }
        return bonus;
    }

    /**
     * 获取装备的幸运加成
     * @param equipId 装备ID
     * @return 幸运加成值
     */
    public static int getEquipLuckBonus(int equipId) {
        // Type 5 pairs add to the luck total; loadRoleData stores the sum in stats[16].
        int bonus = 0;
        if (equipId <= 0) return 0;
        if (equipEffects == null) {
            String txt = GameUtils.readTextResource("/txt/equip.txt");
            equipEffects = GameUtils.extractShortRows(txt, "equipEffect:", "end", "=");
        }
        for (int i = 0; equipEffects[equipId - 1] != null && i < equipEffects[equipId - 1].length; i += 2) {
            if (equipEffects[equipId - 1][i] == 5) bonus += equipEffects[equipId - 1][i + 1];
        }
        return bonus;
    }

    /**
     * 添加已触发事件
     * @param eventId 事件ID
     */
    public static void addEvent(int eventId) {
        // Only positive ids are recorded; 0 and negative ids are refused with a debug message.
        if (eventId > 0) {
            if (GameMIDlet.self.debug) System.out.println("加入id=" + eventId + "的结束事件");
            triggeredEvents = GameUtils.appendShort(triggeredEvents, eventId);
        } else {
            if (GameMIDlet.self.debug) System.out.println("不能加入id=0的事件");
        }
    }

    /**
     * 判断事件是否已触发
     * @param eventId 事件ID
     * @return 是否已触发
     */
    public static boolean hasEvent(int eventId) {
        // Membership test over the ids added by addEvent or restored by loadGame.
        if (GameUtils.containsShort(triggeredEvents, eventId)) return true;
        return false;
    }

    /**
     * 创建角色
     * @param roleId 角色ID
     * @return 创建的角色
     */
    public static Role createRole(int roleId) {
        // The body file's extension, compared in lower case, picks the sprite type. A .png or .ps
        // file builds a Role from the image plus the next two columns parsed as integers; a .ani
        // file builds an AnimatedRole from the animation loaded with the second column.
        Role role = null;
        String txt = GameUtils.readTextResource("/txt/role.txt");
        // role.txt is read again on every call, and the row is taken at roleId - 1.
        String[][] bodies = GameUtils.extractStringRows(txt, "roleBody:", "end", "=");
        if (bodies[roleId - 1][0].toLowerCase().endsWith(".png") ||
                bodies[roleId - 1][0].toLowerCase().endsWith(".ps")) {
            role = new Role(GameUtils.loadImage(bodies[roleId - 1][0]),
                    Integer.parseInt(bodies[roleId - 1][1]),
                    Integer.parseInt(bodies[roleId - 1][2]));
            role.visible = true;
        } else if (bodies[roleId - 1][0].toLowerCase().endsWith(".ani")) {
            Animation anim = AnimationLoader.load(
                    bodies[roleId - 1][0], bodies[roleId - 1][1], false);
            role = new AnimatedRole();
            ((AnimatedRole) role).setSheet(anim);
            role.visible = true;
        } else {
            if (GameMIDlet.self.debug) System.out.println("未知的精灵图片格式：" + bodies[roleId - 1][0]);
        }
        role.initFrames(0);
        role.roleId = (byte) roleId;
        // Name and face come from the tables filled by loadSceneSettings, so that method must have
        // run first.
        role.name = roleNames[role.roleId - 1];
        role.face = roleFaces[role.roleId - 1];
        // level starts at 1 here, and loadRoleData does not change it.
        role.level = 1;
        loadRoleData(role);
        return role;
    }

    /**
     * 加载角色数据
     * @param role 角色
     */
    public static void loadRoleData(Role role) {
        // A role counts as a team member only if team.txt has a role<id>: ... role<id>end section,
        // such as role2: to role2end. Without one, inTeam is false and no stats are set.
        String txt = GameUtils.readTextResource("/txt/team.txt");
        String section = GameUtils.extractSection(txt,
                "role" + role.roleId + ":", "role" + role.roleId + "end");
        if (section != null) {
            role.inTeam = true;
            // Saved data wins over text. Stats, skills and equips are taken by reference from
            // savedRoles, so later changes to the role also change the saved entry. equipTypes
            // always comes from the text; roleType is 1 for role 1 and 2 for every other id.
            ItemDef savedRole = findSavedRole(role.roleId);
            if (savedRole != null) {
                if (GameMIDlet.self.debug) System.out.println("角色" + role.roleId + "从内存数据里获得");
                role.stats = savedRole.stats;
                role.skills = savedRole.skills;
                role.equips = savedRole.equips;
                role.equipTypes = GameUtils.getByteArrayProperty(section, "equipTypes");
                if (role.roleId == 1) role.roleType = 1;
                else role.roleType = 2;
            } else {
                if (GameMIDlet.self.debug) System.out.println("角色" + role.roleId + "从文本数据里获得");
                // baseInfo is copied into a 27-slot array, so it must hold at most 27 numbers.
                // Slots past its length stay 0, and slots 12 to 16 are filled below.
                int[] baseInfo = GameUtils.extractIntArray(section, "baseInfo:", "end", "=");
                role.stats = new int[27];
                System.arraycopy(baseInfo, 0, role.stats, 0, baseInfo.length);
                role.skills = GameUtils.extractBytes(section, "skill:", "end");
                role.equips = GameUtils.extractByteArray(section, "equip:", "end", "=");
                role.equipTypes = GameUtils.getByteArrayProperty(section, "equipTypes");
                if (role.roleId == 1) role.roleType = 1;
                else role.roleType = 2;
            }
            // Equips are padded to five slots. A shorter array is replaced by a new one, which
            // savedRoles only receives through syncSavedRoles below.
            if (role.equips == null) role.equips = new byte[5];
            else if (role.equips.length < 5) {
                byte[] newArr = new byte[5];
                System.arraycopy(role.equips, 0, newArr, 0, role.equips.length);
                role.equips = newArr;
            }
            // The equipment bonuses are recomputed from scratch: stats[12] attack, [13] speed,
            // [14] defense, [15] magic, [16] luck, each summed over all five equipped ids.
            role.stats[12] = 0;
            role.stats[14] = 0;
            role.stats[13] = 0;
            role.stats[15] = 0;
            role.stats[16] = 0;
            for (int i = 0; role.equips != null && i < role.equips.length; i++) {
                role.stats[12] += getEquipAttackBonus(role.equips[i]);
                role.stats[14] += getEquipDefenseBonus(role.equips[i]);
                role.stats[13] += getEquipSpeedBonus(role.equips[i]);
                role.stats[15] += getEquipMagicBonus(role.equips[i]);
                role.stats[16] += getEquipLuckBonus(role.equips[i]);
            }
            role.face = roleFaces[role.roleId - 1];
            // Adds or refreshes this role in savedRoles, so saveGame writes it and findSavedRole
            // finds it later.
            syncSavedRoles(new Role[]{role});
        } else {
            // Roles without a team section still get a face for display.
            role.face = roleFaces[role.roleId - 1];
            role.inTeam = false;
        }
    }

    /**
     * 加载角色摘要信息
     * @param roleIds 角色ID数组
     * @return 角色摘要信息数组
     */
    public static RoleInfo[] loadRoleBriefs(byte[] roleIds) {
        // Builds one RoleInfo per requested id, in the same order, holding the level plus skill
        // names and notes. Ids without a team.txt section still get an empty RoleInfo, so
        // positions line up. Returns null for a null or empty id array.
        RoleInfo[] result = null;
        String txt = GameUtils.readTextResource("/txt/team.txt");
        Vector v = new Vector();
        String sTxt = GameUtils.readTextResource("/txt/skill.txt");
        String[] sNames = GameUtils.extractValueLines(sTxt, "skillName:", "end", "=");
        String[] sDescs = GameUtils.extractValueLines(sTxt, "skillNote:", "end", "=");
        for (int i = 0; roleIds != null && i < roleIds.length; i++) {
            RoleInfo brief = new RoleInfo();
            String section = GameUtils.extractSection(txt,
                    "role" + roleIds[i] + ":", "role" + roleIds[i] + "end");
            if (section != null) {
                // With saved data the level is stats[0]. Skill ids are 1-based into skill.txt's
                // name and note lists, so skill 4 reads index 3.
                ItemDef savedRole = findSavedRole(roleIds[i]);
                if (savedRole != null) {
                    brief.level = savedRole.stats[0];
                    if (savedRole.skills != null) {
                        brief.skillNames = new String[savedRole.skills.length];
                        brief.skillNotes = new String[savedRole.skills.length];
                        for (int j = 0; j < savedRole.skills.length; j++) {
                            brief.skillNames[j] = sNames[savedRole.skills[j] - 1];
                            brief.skillNotes[j] = sDescs[savedRole.skills[j] - 1];
                        }
                    }
                } else {
                    // Without saved data the level and skills come from the role's own team.txt
                    // section: the first baseInfo number and the skill list.
                    int[] baseInfo = GameUtils.extractIntArray(section, "baseInfo:", "end", "=");
                    brief.level = baseInfo[0];
                    byte[] sIds = GameUtils.extractBytes(section, "skill:", "end");
                    if (sIds != null) {
                        brief.skillNames = new String[sIds.length];
                        brief.skillNotes = new String[sIds.length];
                        for (int j = 0; j < sIds.length; j++) {
                            brief.skillNames[j] = sNames[sIds[j] - 1];
                            brief.skillNotes[j] = sDescs[sIds[j] - 1];
                        }
                    }
                }
            }
            v.addElement(brief);
        }
        if (v.size() > 0) {
            result = new RoleInfo[v.size()];
            v.copyInto(result);
        }
        return result;
    }

    /**
     * 添加队伍成员
     * @param role 角色
     */
    public static void addPartyMember(Role role) {
        // Grows party by one and puts the role in the last slot. The first role ever added takes
        // slot 0, the leader's slot.
        if (party == null) {
            party = new Role[1];
        } else {
            Role[] newParty = new Role[party.length + 1];
            System.arraycopy(party, 0, newParty, 0, party.length);
            party = newParty;
        }
        party[party.length - 1] = role;
        // Roles from createRole already have stats, so loadRoleData runs only for roles built
        // without them.
        if (role.stats == null) loadRoleData(role);
        // The role's movement state is reset before it is placed on the leader's trail.
        role.resetState();
        role.isNew = false;
        // The leader's trail is built on first use and rebuilt after each addition. It must exist
        // before updateFollowers indexes it.
        if (party[0].trail == null) party[0].buildTrail();
        else party[0].rebuildTrail();
        updateFollowers();
        // partyIds keeps each id only once. saveGame writes this list, and the load paths replay
        // it through createRole.
        if (!GameUtils.containsByte(partyIds, role.roleId))
            partyIds = GameUtils.appendByte(partyIds, role.roleId);
    }

    /**
     * 移除队伍成员
     * @param roleId 角色ID
     */
    public static void removePartyMember(int roleId) {
        // Removes the first member with this roleId by shifting later members one slot left and
        // cutting off the last slot. For example, [A,B,C] without B becomes [A,C]. An id not found
        // in the party changes nothing.
        for (int i = 0; i < party.length; i++) {
            if (party[i].roleId == roleId) {
                Role coMember = party[i];
                boolean move = false;
                for (int j = 0; party != null && j < party.length; j++) {
                    if (move) {
                        if (j < party.length - 1) party[j] = party[j + 1];
                        else party[j] = null;
                    } else if (party[j] == coMember && j < party.length - 1) {
                        party[j] = party[j + 1];
                        move = true;
                    }
                }
                // When the match sits in the last slot no shift happens, and this truncation alone
                // drops it.
                Role[] newParty = new Role[party.length - 1];
                System.arraycopy(party, 0, newParty, 0, party.length - 1);
                party = newParty;
                // The follower count has changed, so the leader's trail is rebuilt to match.
                party[0].rebuildTrail();
                coMember.initFrames(0);
                // The removed role takes its defaultName and defaultEquips from
                // GameCanvas.Game.Player; the equips array is shared, not copied.
                coMember.defaultName = GameCanvas.Game.Player.name;
                coMember.defaultEquips = GameCanvas.Game.Player.equips;
                // Drops the id from partyIds so that the next save leaves this role out of the
                // party.
                for (int j = 0; j < partyIds.length; j++) {
                    if (partyIds[j] == coMember.roleId) {
                        partyIds = GameUtils.removeByteAt(partyIds, j);
                        break;
                    }
                }
                System.gc();
                return;
            }
        }
    }

    /**
     * 更新跟随者位置
     */
    public static void updateFollowers() {
        // The follower at party index n is placed at trail entry n * followGap. With followGap 4,
        // for example, the second and third members sit at entries 4 and 8. Each entry holds x, y
        // and direction, so the trail needs at least (party.length - 1) * followGap + 1 entries.
        int count = 0;
        short[][] trail = party[0].trail;
        for (int i = 0; party != null && i < party.length; i++) {
            if (i != 0) {
                party[i].x = trail[(count + 1) * followGap][0];
                party[i].y = trail[(count + 1) * followGap][1];
                party[i].setDirection(trail[(count + 1) * followGap][2]);
                // Advances a follower's animation frame only on frames whose count is divisible by
                // its moveInterval, and only while a game is running. moveInterval must not be 0.
                if (GameCanvas.Game != null && GameCanvas.Game.frameCount % party[i].moveInterval == 0)
                    party[i].cycleFrame();
                count++;
            }
        }
    }

    /**
     * 清除游戏状态
     */
    public static void clearGameState() {
        // Drops every per-save field so a new game or a load starts empty. phase, currentScene,
        // liveBackScene, liveBackPos and the cached text tables are left as they are.
        flags = null;
        switches = null;
        variables = null;
        triggeredEvents = null;
        extraIds = null;
        extras = null;
        partyIds = null;
        party = null;
        items = null;
        equipment = null;
        money = 0;
        savedRoles = null;
    }

    /**
     * 计算跟随者之间的间隔步数（向上取整）
     * @param step 每步的像素
     */
    public static void computeFollowGap(byte step) {
        // Rounds followDistance / step up. With the fixed distance of 15, step 4 gives 3 with
        // remainder 3 and so 4 steps, while step 5 gives exactly 3. step must not be 0.
        byte count = (byte) (followDistance / step);
        byte remainder = (byte) (followDistance % step);
        if (remainder > 0) followGap = (byte) (count + 1);
        else followGap = count;
    }

    /**
     * 查找存档角色数据
     * @param roleId 角色ID
     * @return 存档角色数据，如果不存在则返回null
     */
    public static ItemDef findSavedRole(int roleId) {
        // Returns the first entry with a matching roleId, or null when there is none or savedRoles
        // is null.
        for (int i = 0; savedRoles != null && i < savedRoles.length; i++) {
            if (savedRoles[i].roleId == roleId) return savedRoles[i];
        }
        return null;
    }

    /**
     * 同步存档角色数据
     * @param team 队伍成员数组
     */
    public static void syncSavedRoles(Role[] team) {
        // For each member, an existing entry with the same roleId receives the member's stats,
        // skills and equips by reference. Otherwise a new entry is appended. Members with roleId 0
        // or below are not added, and a null team does nothing.
        boolean found = false;
        for (int i = 0; team != null && i < team.length; i++) {
            System.out.println("更新角色" + team[i].roleId + "的状态数据");
            // Reset for each member so that one member's match does not carry over to the next.
            found = false;
            for (int j = 0; savedRoles != null && j < savedRoles.length; j++) {
                if (savedRoles[j].roleId == team[i].roleId) {
                    found = true;
                    savedRoles[j].stats = team[i].stats;
                    savedRoles[j].skills = team[i].skills;
                    savedRoles[j].equips = team[i].equips;
                    System.out.println("技能=" + GameUtils.bytesToString(savedRoles[j].skills));
                    break;
                }
            }
            if (!found && team[i].roleId > 0) {
                System.out.println("添加人物");
                if (savedRoles == null) savedRoles = new ItemDef[1];
                else {
                    ItemDef[] newRoles = new ItemDef[savedRoles.length + 1];
                    System.arraycopy(savedRoles, 0, newRoles, 0, savedRoles.length);
                    savedRoles = newRoles;
                }
                savedRoles[savedRoles.length - 1] = new ItemDef();
                savedRoles[savedRoles.length - 1].roleId = team[i].roleId;
                savedRoles[savedRoles.length - 1].stats = team[i].stats;
                savedRoles[savedRoles.length - 1].skills = team[i].skills;
                savedRoles[savedRoles.length - 1].equips = team[i].equips;
                // Position and facing are copied only when an entry is created; saveGame refreshes
                // them for the leader alone.
                savedRoles[savedRoles.length - 1].x = team[i].x;
                savedRoles[savedRoles.length - 1].y = team[i].y;
                savedRoles[savedRoles.length - 1].facing = team[i].direction;
                System.out.println("技能=" + GameUtils.bytesToString(savedRoles[savedRoles.length - 1].skills));
            }
        }
    }

    /**
     * 保存游戏
     * @return 是否保存成功
     */
    public static boolean saveGame() {
        // The live party is pushed into savedRoles first, so the record written matches the
        // current stats, skills and equips.
        syncSavedRoles(party);
        RecordStore store = null;
        DataOutputStream outStream = null;
        try {
            // Opening with create set makes the store on the first save. Failures here are only
            // printed.
            store = RecordStore.openRecordStore(saveStoreName, true);
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        ByteArrayOutputStream outByte = new ByteArrayOutputStream();
        outStream = new DataOutputStream(outByte);
        try {
            // Record layout, read back in the same order by loadGame: phase, scene and music
            // bytes; flags, switches, variables, events, extra ids, extras and party ids; items;
            // five equipment groups; money; saved roles; and the two revive values. Any change
            // here must be mirrored in loadGame.
            outStream.writeByte(phase);
            outStream.writeByte(currentScene);
            if (GameMIDlet.self.playMusic)
                outStream.writeByte(1);
            else
                outStream.writeByte(0);
            int len = (flags == null ? 0 : flags.length);
            // These counts are single bytes that loadGame reads as signed values, so each array
            // must stay at most 127 long to be restored.
            outStream.writeByte(len);
            if (len > 0)
                outStream.write(flags);
            len = (switches == null ? 0 : switches.length);
            outStream.writeByte(len);
            if (len > 0)
                for (int i = 0; i < len; i++) outStream.writeShort(switches[i]);
            len = (variables == null ? 0 : variables.length);
            outStream.writeByte(len);
            if (len > 0)
                for (int i = 0; i < len; i++) outStream.writeShort(variables[i]);
            len = (triggeredEvents == null ? 0 : triggeredEvents.length);
            // Events get a short count instead of a byte, which allows up to 32767 entries.
            outStream.writeShort(len);
            if (len > 0)
                for (int i = 0; i < len; i++) outStream.writeShort(triggeredEvents[i]);
            len = (extraIds == null ? 0 : extraIds.length);
            outStream.writeByte(len);
            if (len > 0)
                for (int i = 0; i < len; i++) outStream.writeShort(extraIds[i]);
            len = (extras == null ? 0 : extras.length);
            outStream.writeByte(len);
            if (len > 0)
                for (int i = 0; i < len; i++) outStream.writeShort(extras[i]);
            // partyIds must be non-null here, which holds once any member has been added.
            outStream.writeByte(partyIds.length);
            outStream.write(partyIds);
            if (items != null) {
                outStream.writeByte(items.length);
                for (int i = 0; i < items.length; i++) {
                    // Each item is written as a byte id followed by a short count, so ids must
                    // stay within -128..127 to read back unchanged.
                    outStream.writeByte(items[i][0]);
                    outStream.writeShort(items[i][1]);
                }
            } else {
                outStream.writeByte(0);
            }
            // Exactly five groups are written, each preceded by its short length; missing groups
            // are written as length 0.
            for (int i = 0; i < 5; i++) {
                len = (equipment[i] == null) ? 0 : equipment[i].length;
                outStream.writeShort(len);
                if (len > 0) outStream.write(equipment[i]);
            }
            // A negative money value is replaced with 99999 before writing, and loadGame applies
            // the same rule when reading.
            if (money < 0) money = 99999;
            outStream.writeInt(money);
            outStream.writeByte((savedRoles == null) ? 0 : savedRoles.length);
            for (int i = 0; savedRoles != null && i < savedRoles.length; i++) {
                outStream.writeByte(savedRoles[i].roleId);
                // The stats count is a byte and every stat is an int, so each saved role must have
                // non-null stats.
                outStream.writeByte(savedRoles[i].stats.length);
                for (int j = 0; j < savedRoles[i].stats.length; j++)
                    outStream.writeInt(savedRoles[i].stats[j]);
                if (savedRoles[i].skills == null) outStream.writeByte(0);
                else {
                    outStream.writeByte(savedRoles[i].skills.length);
                    for (int j = 0; j < savedRoles[i].skills.length; j++)
                        outStream.writeByte(savedRoles[i].skills[j]);
                }
                if (savedRoles[i].equips == null) {
                    outStream.writeShort(0);
                } else {
                    outStream.writeShort(savedRoles[i].equips.length);
                    for (int j = 0; j < savedRoles[i].equips.length; j++)
                        outStream.writeByte(savedRoles[i].equips[j]);
                }
                // Only the leader's entry gets its current position and facing. The other entries
                // keep what syncSavedRoles recorded when they were first added.
                if (savedRoles[i].roleId == party[0].roleId) {
                    savedRoles[i].x = party[0].x;
                    savedRoles[i].y = party[0].y;
                    savedRoles[i].facing = party[0].direction;
                }
                outStream.writeShort(savedRoles[i].x);
                outStream.writeShort(savedRoles[i].y);
                outStream.writeByte(savedRoles[i].facing);
            }
            // The revive scene and position come last, after all the saved roles.
            outStream.writeShort(liveBackScene);
            outStream.writeByte(liveBackPos);
            byte[] b = outByte.toByteArray();
            // 新存档写好后才覆盖原记录，之前出错时原存档仍在
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            // The store holds a single record: the first one found is replaced, or a new one is
            // added on the first save.
            if (re.hasNextElement()) store.setRecord(re.nextRecordId(), b, 0, b.length);
            else store.addRecord(b, 0, b.length);
            // The store is closed only on this success path.
            store.closeRecordStore();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
            return false;
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return false;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 加载游戏
     * @param storeName 存储名称
     * @return 是否加载成功
     */
    private static boolean loadGame(String storeName) {
        // Reads the first record of the named store. A missing or empty store leaves every field
        // untouched and returns false.
        RecordStore store = null;
        RecordEnumeration re = null;
        DataInputStream in = null;
        byte[] txt = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            re = store.enumerateRecords(null, null, false);
            if (re.hasNextElement())
                txt = store.getRecord(re.nextRecordId());
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (txt != null) {
            ByteArrayInputStream inByte = new ByteArrayInputStream(txt);
            in = new DataInputStream(inByte);
            try {
                // Fields are read in exactly the order saveGame writes them. An array whose stored
                // count is zero or negative is not assigned and keeps its previous value.
                phase = in.readByte();
                currentScene = in.readByte();
                // Overrides the playMusic value that loadConfig set from allowMusic.
                GameMIDlet.self.playMusic = in.readByte() == 1;
                byte len = in.readByte();
                if (len > 0) {
                    flags = new byte[len];
                    for (int i = 0; i < len; i++) flags[i] = in.readByte();
                }
                len = in.readByte();
                if (len > 0) {
                    switches = new short[len];
                    for (int i = 0; i < len; i++) switches[i] = in.readShort();
                }
                len = in.readByte();
                if (len > 0) {
                    variables = new short[len];
                    for (int i = 0; i < len; i++) variables[i] = in.readShort();
                }
                // The event count is a short, matching saveGame's writeShort.
                short eventCount = in.readShort();
                if (eventCount > 0) {
                    triggeredEvents = new short[eventCount];
                    for (int i = 0; i < eventCount; i++) triggeredEvents[i] = in.readShort();
                }
                len = in.readByte();
                if (len > 0) {
                    extraIds = new short[len];
                    for (int i = 0; i < len; i++) extraIds[i] = in.readShort();
                }
                len = in.readByte();
                if (len > 0) {
                    extras = new short[len];
                    for (int i = 0; i < len; i++) extras[i] = in.readShort();
                }
                len = in.readByte();
                if (len > 0) {
                    partyIds = new byte[len];
                    for (int i = 0; i < partyIds.length; i++) partyIds[i] = in.readByte();
                }
                len = in.readByte();
                if (len > 0) {
                    items = new short[len][2];
                    for (int i = 0; i < items.length; i++) {
                        // The item id is read as a signed byte, mirroring writeByte in saveGame.
                        items[i][0] = in.readByte();
                        items[i][1] = in.readShort();
                    }
                }
                // The equipment bag is always rebuilt with five groups, even when every stored
                // length is 0.
                equipment = new byte[5][];
                for (int j = 0; j < 5; j++) {
                    short len2 = in.readShort();
                    if (len2 > 0) {
                        equipment[j] = new byte[len2];
                        for (int i = 0; i < len2; i++)
                            equipment[j][i] = in.readByte();
                    }
                }
                money = in.readInt();
                // Same substitution as in saveGame: a negative money value becomes 99999.
                if (money < 0) money = 99999;
                len = in.readByte();
                if (len > 0) {
                    savedRoles = new ItemDef[len];
                    for (int i = 0; savedRoles != null && i < savedRoles.length; i++) {
                        savedRoles[i] = new ItemDef();
                        savedRoles[i].roleId = in.readByte();
                        // Each saved role mirrors saveGame's entry: id, stats, skills, equips,
                        // then x, y and facing.
                        int len2 = in.readByte();
                        if (len2 > 0) {
                            savedRoles[i].stats = new int[len2];
                            for (int j = 0; j < len2; j++)
                                savedRoles[i].stats[j] = in.readInt();
                        }
                        len2 = in.readByte();
                        if (len2 > 0) {
                            savedRoles[i].skills = new byte[len2];
                            for (int j = 0; j < savedRoles[i].skills.length; j++) {
                                savedRoles[i].skills[j] = in.readByte();
                            }
                        }
                        short len3 = in.readShort();
                        if (len3 > 0) {
                            savedRoles[i].equips = new byte[len3];
                            for (int j = 0; j < savedRoles[i].equips.length; j++)
                                savedRoles[i].equips[j] = in.readByte();
                        }
                        savedRoles[i].x = in.readShort();
                        savedRoles[i].y = in.readShort();
                        savedRoles[i].facing = in.readByte();
                    }
                }
                liveBackScene = in.readShort();
                liveBackPos = in.readByte();
                // The store is closed only after a full read. On an exception the method returns
                // false, and the fields already read stay assigned.
                store.closeRecordStore();
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
                return false;
            } catch (RecordStoreFullException ex) {
                ex.printStackTrace();
                return false;
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
                return false;
            }
            // isAltSave becomes true for every store except the win store.
            if (!storeName.equals(winStoreName)) {
                isAltSave = true;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 创建动画存储
     */
    public static void createMovieStore() {
        // Opening with create set leaves an empty store behind, which hasMovieStore then finds by
        // name.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(movieStoreName, true);
            store.closeRecordStore();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断是否存在动画数据库
     * @return 是否存在动画数据库
     */
    public static boolean hasMovieStore() {
        // listRecordStores returns null when the suite has no stores, and the loop treats that as
        // absent.
        String[] arr = RecordStore.listRecordStores();
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i].equals(movieStoreName)) return true;
        }
        return false;
    }

    /**
     * 应用战败惩罚
     */
    public static void applyDefeatPenalty() {
        // Halves money with integer division (7 becomes 3), then refills stats[3] and stats[5] up
        // to stats[4] and stats[6] for every member that has stats.
        money = money / 2;
        for (int i = 0; party != null && i < party.length; i++) {
            if (party[i].stats != null) {
                party[i].stats[3] = party[i].stats[4];
                party[i].stats[5] = party[i].stats[6];
            }
        }
    }

    /**
     * 判断队伍首领是否拥有技能
     * @param skillId 技能ID
     * @return 是否拥有技能
     */
    public static boolean leaderHasSkill(int skillId) {
        // Checks only party[0], so party must hold at least one member.
        if (GameUtils.containsByte(party[0].skills, skillId)) return true;
        return false;
    }

    /**
     * 判断装备背包或指定角色身上是否有指定装备
     * @param roleId 角色ID
     * @param itemId 物品ID
     * @return 是否拥有该装备
     */
    public static boolean hasEquipment(int roleId, int itemId) {
        // Returns true if the id is anywhere in the unequipped bag, whatever the roleId. Otherwise
        // it checks the equips of the party members whose roleId matches.
        for (int i = 0; equipment != null && i < equipment.length; i++) {
            for (int j = 0; equipment[i] != null && j < equipment[i].length; j++) {
                if (equipment[i][j] == itemId) return true;
            }
        }
        for (int i = 0; i < party.length; i++) {
            if (party[i].roleId == roleId &&
                    GameUtils.containsByte(party[i].equips, itemId))
                return true;
        }
        return false;
    }

}
