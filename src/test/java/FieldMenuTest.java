/*
 * Walks the field menu with Phone presses. It uses bag items and checks the rebuilt list, reads
 * the status lines, and saves. A later failing save must not harm the earlier one, and continue
 * and the win save load their data back from the title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FieldMenuTest {

    @Test
    public void aPotionFromTheBagRaisesHpAndAnItemUsedUpLeavesTheList() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        Role leader = GameData.party[0];
        // From HP 10, reaching 110 means the first potion adds 100.
        leader.stats[3] = 10;
        Phone.press(Phone.LEFT_SOFT);
        assertArrayEquals(new String[]{"物品", "状态", "存档"}, engine.dialog.choices);
        Phone.press(Phone.FIRE);
        assertEquals("恢复药水×3", engine.dialog.choices[0]);
        Phone.press(Phone.FIRE);
        assertEquals(110, leader.stats[3]);
        assertArrayEquals(new String[]{"恢复药水×2", "魔法恢复剂×1", "命运之轮×1"}, engine.dialog.choices);
        // UP wraps from row 0 to the last row; using that item brings HP to its maximum and
        // removes it from the list.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(leader.stats[4], leader.stats[3]);
        assertArrayEquals(new String[]{"恢复药水×2", "魔法恢复剂×1"}, engine.dialog.choices);
        // The first right soft press returns to the menu and the second to the map.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(GameEngine.MENU, engine.screen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(GameEngine.MAP, engine.screen);
    }

    @Test
    public void statusShowsEachMembersNameLevelAndSkills() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        Phone.press(Phone.LEFT_SOFT);
        // DOWN moves from items to status.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(GameEngine.TEXT, engine.screen);
        assertArrayEquals(new String[]{"阿风 等级1 技能：风刃", "小云 等级1 技能：回春"}, engine.dialog.entries);
    }

    @Test
    public void aSaveComesBackThroughContinueOnTheTitle() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        Phone.hold(Phone.LEFT, 300);
        Role leader = GameData.party[0];
        int x = leader.x;
        GameData.money = 777;
        // Two hundred events check that a long event list survives the save.
        for (int i = 1; i <= 200; i++) {
            GameData.addEvent(i);
        }
        Phone.press(Phone.LEFT_SOFT);
        // UP wraps from items to the save row.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertArrayEquals(new String[]{"存档成功"}, engine.dialog.entries);
        // These changes come after the save and must not come back through continue.
        GameData.money = 1;
        GameData.removeItem(1, 3);
        // a save that fails half way keeps the one before it
        byte[] partyIds = GameData.partyIds;
        // A null partyIds makes saveGame throw part way; the stored save must still be the one
        // made above.
        GameData.partyIds = null;
        try {
            GameData.saveGame();
            fail();
        } catch (NullPointerException expected) {
        }
        GameData.partyIds = partyIds;

        Phone.load(GameEngine.START);
        assertEquals("继续游戏", engine.dialog.choices[1]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> engine.ready && engine.screen == GameEngine.MAP);
        leader = GameData.party[0];
        assertEquals(777, GameData.money);
        assertEquals(3, GameData.getItemCount(1));
        assertEquals(2, GameData.party.length);
        assertEquals(x, leader.x);
        // The leader walked only left, so y stays at the centre 240 and the direction is 2, left.
        assertEquals(240, leader.y);
        assertEquals(2, leader.direction);
        assertEquals(200, GameData.triggeredEvents.length);
        assertTrue(GameData.hasEvent(200));
    }

    @Test
    public void theWinSaveLoadsFromTheTitle() throws Exception {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        GameData.money = 900;
        GameData.saveGame();
        RecordStore save = RecordStore.openRecordStore(GameData.saveStoreName, false);
        byte[] record = save.getRecord(1);
        save.closeRecordStore();
        // Copying the save record into the win store makes the title offer the win save at row 2,
        // reached by wrapping UP from row 0.
        RecordStore win = RecordStore.openRecordStore(GameData.winStoreName, true);
        win.addRecord(record, 0, record.length);
        win.closeRecordStore();

        Phone.load(GameEngine.START);
        assertEquals("通关存档", engine.dialog.choices[2]);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> engine.ready && engine.screen == GameEngine.MAP);
        assertEquals(900, GameData.money);
    }
}
