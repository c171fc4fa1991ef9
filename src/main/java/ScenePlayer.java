/*
 * The scene on the map, behind GameCanvas.Game.Player. loadScene reads a scene of scene.txt, its
 * map file and collision boxes, and puts the party on the role layer (a flying leader on the sky
 * layer) with the leader at the map's centre. paint draws the map as the config asks, then the
 * roles and the sky, with the camera on the leader and inside the map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * loadScene must run before paint, which uses roleLayer, skyLayer and the map. leave may drop the
 * map and caches to save memory, and the prepare call at the start of each paint restores whatever
 * the config asks for.
 */
public final class ScenePlayer {

    public SpriteManager roleLayer;
    public SpriteManager skyLayer;
    public short mapWidth;
    public short mapHeight;
    public boolean canFly = true;
    public boolean flyBlocked;
    public boolean ignoreBounds;
    // 2为地图上自由行走
    public byte mode;
    public boolean eventRunning;
    public boolean inAction;
    // 开场对话进行中，DialogBox.reset时清除
    public boolean playingMovie;
    public String name;
    public byte[] equips;

    /**
     * At most one of mapImage and mapCache is built by prepare; cacheFullScene takes precedence.
     */
    TileMap2 map;
    Image mapImage;
    CompositeLayer mapCache;

    public final void loadScene(int sceneId) {
        GameData.loadScene(sceneId);
        GameData.currentScene = (byte) sceneId;
        // Clearing map makes prepare load the new scene's map, and leave then drops both caches
        // because map is null.
        map = null;
        leave();
        prepare();
        GameData.loadStep++;
        roleLayer = new SpriteManager();
        skyLayer = new SpriteManager();
        Role leader = GameData.party[0];
        for (int i = 0; i < GameData.party.length; i++) {
            Role role = GameData.party[i];
            role.mapWidth = mapWidth;
            role.mapHeight = mapHeight;
            role.collisionType = 1;
            role.active = true;
            role.resetBox(true);
            // Only a flying leader goes on the sky layer; followers always join the role layer.
            if (role == leader && role.flying) {
                skyLayer.addSprite(role);
            } else {
                roleLayer.addSprite(role);
            }
        }
        // The leader starts at the map centre; a 480 by 480 map puts it at 240, 240.
        leader.setPosition(mapWidth / 2, mapHeight / 2);
        leader.buildTrail();
        GameData.updateFollowers();
        mode = 2;
        GameCanvas.Game.playMusic(GameData.currentMusic, 100);
    }

    // 读取地图、碰撞矩形，并按设置生成缓存
    private void prepare() {
        // Keeps the path up to and including the last slash, so "/map/a.map" gives "/map/"; sheet
        // images load from that folder.
        String folder = GameData.mapFile.substring(0, GameData.mapFile.lastIndexOf('/') + 1);
        if (map == null) {
            map = new TileMap2();
            map.load(GameData.mapFile);
            for (int i = 0; map.sheets != null && i < map.sheets.length; i++) {
                map.sheets[i].image = GameUtils.loadImage(folder + map.sheets[i].name);
            }
            map.buildChunks();
            // Rebuilt from scratch as a flat list of four shorts per box (x, y, width, height), in
            // the order of map.rects.
            ShortTable.table = null;
            for (int i = 0; map.rects != null && i < map.rects.length; i++) {
                for (int j = 0; j < map.rects[i].length; j++) {
                    CollisionBox box = map.rects[i][j];
                    short[] table = GameUtils.appendShort(GameUtils.appendShort(ShortTable.table, box.x), box.y);
                    ShortTable.table = GameUtils.appendShort(GameUtils.appendShort(table, box.width), box.height);
                }
            }
            mapWidth = map.width;
            mapHeight = map.height;
        }
        // With neither cache flag set, no cache is made and paint draws the chunks directly.
        if (GameMIDlet.self.cacheFullScene) {
            if (mapImage == null) {
                mapImage = GameUtils.loadMapImage(GameData.mapFile, folder);
            }
        } else if (GameMIDlet.self.useBackLayerCache && mapCache == null) {
            mapCache = new CompositeLayer(mapWidth, mapHeight);
            mapCache.children = map.chunks;
            mapCache.redraw();
        }
    }

    // 离开场景或进入战斗：按设置释放地图或缓存
    public final void leave() {
        // Dropping the map here also clears both caches below; the next paint reloads them through
        // prepare.
        if (GameMIDlet.self.unloadBeforeBattle) {
            map = null;
        }
        if (map == null || GameMIDlet.self.clearBackLayerCache) {
            mapImage = null;
            mapCache = null;
        }
        System.gc();
    }

    public final void startBattle(byte[] enemies) {
        GameCanvas.Game.battle = new Battle(enemies);
    }

    public final void paint(Graphics g, int w, int h) {
        // Restores anything leave dropped; once the map and the chosen cache exist, it does
        // nothing.
        prepare();
        Role leader = GameData.party[0];
        // The camera is clamped into the map. With w 240, a leader at x 100 gives 0; on a 480 wide
        // map a leader at 460 gives min(340, 240) = 240. A map narrower than the screen gives 0.
        int cameraX = Math.max(0, Math.min(leader.x - w / 2, mapWidth - w));
        int cameraY = Math.max(0, Math.min(leader.y - h / 2, mapHeight - h));
        if (mapImage != null) {
            g.drawImage(mapImage, -cameraX, -cameraY, Graphics.TOP | Graphics.LEFT);
        } else if (mapCache != null) {
            mapCache.x = (short) cameraX;
            mapCache.y = (short) cameraY;
            mapCache.paint(g, 0, 0);
        } else {
            g.translate(-cameraX, -cameraY);
            for (int i = 0; map.chunks != null && i < map.chunks.length; i++) {
                map.chunks[i].paint(g);
            }
            g.translate(cameraX, cameraY);
        }
        // Roles are sorted every frame for draw order. The sky layer is drawn last, so a flying
        // leader shows above everything.
        roleLayer.sortSprites();
        roleLayer.setViewport(cameraX, cameraY, w, h);
        roleLayer.paintSprites(g, 0, 0);
        skyLayer.setViewport(cameraX, cameraY, w, h);
        skyLayer.paintSprites(g, 0, 0);
    }
}
