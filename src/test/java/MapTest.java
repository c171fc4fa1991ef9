/*
 * Checks walking, collisions, sprite cutting, map drawing and music off. The follower keeps to the
 * leader's trail, walls and objects stop the leader, and cut frames include the first. All four
 * map drawing modes give identical pixels, and with music off no player is made.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTest {

    @Test
    public void arrowsWalkTheLeaderWithTheFollowerOnItsTrailUntilAWall() {
        Phone.load(GameEngine.NEW_GAME);
        Role leader = GameData.party[0];
        Role follower = GameData.party[1];
        Phone.hold(Phone.LEFT, 300);
        assertTrue(leader.x < 240);
        assertEquals(2, leader.direction);
        // The follower stands on the leader's trail, followGap entries back.
        assertEquals(leader.trail[GameData.followGap][0], follower.x);
        assertEquals(leader.trail[GameData.followGap][1], follower.y);
        // the scene's box at y 288 stops the leader walking down
        Phone.hold(Phone.DOWN, 3000);
        assertEquals(0, leader.direction);
        assertEquals(288, leader.y);
    }

    @Test
    public void aLeaderWithoutACollisionBoxStopsAtAnObjectAhead() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        Role leader = GameData.party[0];
        int x = leader.x;
        // A solid object 40 pixels to the right; without its own box, the leader stops with x + 7
        // at or before the object's left edge.
        ImageSprite post = new ImageSprite(null);
        post.setPosition(x + 40, leader.y);
        post.collisionType = 2;
        engine.Player.roleLayer.addSprite(post);
        leader.collisionBox = null;
        Phone.hold(Phone.RIGHT, 1500);
        assertTrue(leader.x > x);
        assertTrue(leader.x + 7 <= post.getBounds()[0]);
    }

    @Test
    public void cutSpriteFramesIncludeTheFirstCut() {
        Phone.start();
        // Turned on only while loading, so the cut path builds the frames.
        GameMIDlet.self.cutSpLibImg = true;
        Animation sheet = AnimationLoader.load("/role/cut0.ani", "/role/", false);
        GameMIDlet.self.cutSpLibImg = false;
        Graphics g = Image.createImage(40, 40).getGraphics();
        assertEquals(1, sheet.drawFrame(g, 0, 0, 20, 30, false));
    }

    @Test
    public void everyDrawingModeDrawsTheSameMap() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        GameMIDlet flags = GameMIDlet.self;
        int w = engine.getWidth();
        int h = engine.getHeight();
        int[] reference = null;
        // Mode 0 draws plain chunks, 1 cuts map images, 2 uses the back layer cache and 3 the full
        // scene image. Each revive load rebuilds the map, and every mode must match mode 0 pixel
        // for pixel.
        for (int mode = 0; mode < 4; mode++) {
            flags.cutMapImg = mode == 1;
            flags.useBackLayerCache = mode == 2;
            flags.cacheFullScene = mode == 3;
            Phone.load(GameEngine.REVIVE);
            assertEquals(mode == 1, engine.Player.map.chunks[0].images != null);
            assertEquals(mode == 2, engine.Player.mapCache != null);
            assertEquals(mode == 3, engine.Player.mapImage != null);
            Image image = Image.createImage(w, h);
            engine.Player.paint(image.getGraphics(), w, h);
            int[] pixels = new int[w * h];
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            if (reference == null) {
                reference = pixels;
            } else {
                assertArrayEquals("mode " + mode, reference, pixels);
            }
        }
        flags.cacheFullScene = false;
        // the grass tile shows at the top left and the wall tile below the leader
        assertEquals(0xFF468C3C, reference[5 * w + 5]);
        // The wall row sits at y 288 + 4 on the map. The camera is at 240 - h / 2 because the
        // leader is at 240, so that row is drawn at screen y 288 + 4 - (240 - h / 2).
        assertEquals(0xFF786E64, reference[(288 + 4 - (240 - h / 2)) * w + 5 + w / 2]);
    }

    @Test
    public void noMusicPlaysWhenMusicIsOff() {
        Phone.start();
        // Music is off only during the load; no player exists afterwards, yet the scene's music
        // name is still set.
        GameMIDlet.self.playMusic = false;
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        GameMIDlet.self.playMusic = true;
        assertNull(engine.music);
        assertNotNull(GameData.currentMusic);
    }
}
