/*
 * Stand-in for the battle system. The game starts battles (Role.move through
 * ScenePlayer.startBattle) and feeds them (battle music, battle back, the scene's enemies, the
 * defeat penalty and the revive scene), but the battle system itself is not part of this code.
 * The stand-in shows the battle back, the enemies met and the party's HP and MP, and asks for the
 * outcome: 胜利 goes back to the map, 失败 applies the defeat penalty and reloads the revive scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {

    private final byte[] enemies;

    private final Image back;

    public Battle(byte[] enemies) {
        this.enemies = enemies != null ? enemies : GameData.enemyIds;
        GameCanvas.Game.Player.mode = 0;
        GameCanvas.Game.Player.leave();
        back = GameUtils.loadImage(GameData.battleBack);
        GameCanvas.Game.playMusic(GameData.battleMusic, GameData.battleVolume);
        GameCanvas.Game.showChoices(new String[]{"胜利", "失败"}, GameEngine.BATTLE);
    }

    public final void paint(Graphics g, int w, int h) {
        if (back != null) {
            g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(16777215);
        for (int i = 0; enemies != null && i < enemies.length; i++) {
            g.drawString("敌人" + enemies[i], w - 4, h / 3 + i * GameUtils.fontHeight, Graphics.TOP | Graphics.RIGHT);
        }
        Role[] team = GameData.getVisibleRoles();
        for (int i = 0; team != null && i < team.length; i++) {
            g.drawString(team[i].name + " HP" + team[i].stats[3] + "/" + team[i].stats[4] + " MP" + team[i].stats[5]
                    + "/" + team[i].stats[6], 4, h - (team.length - i) * GameUtils.fontHeight - 4,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void finish(boolean won) {
        GameEngine engine = GameCanvas.Game;
        if (won) {
            engine.playMusic(null, 0);
            if (GameMIDlet.self.playMusic && GameData.winMusic != null) {
                // 胜利音乐只播放一次，播放完毕后释放
                MidiPlayer winPlayer = new MidiPlayer();
                winPlayer.load(GameData.winMusic);
                winPlayer.setVolume(GameData.winVolume);
                winPlayer.setPlayOnce(1);
                winPlayer.addListener(winPlayer);
                winPlayer.play();
            }
            engine.showMap();
            engine.playMusic(GameData.currentMusic, 100);
        } else {
            engine.playMusic(GameData.loseMusic, GameData.loseVolume);
            GameData.applyDefeatPenalty();
            engine.startLoad(GameEngine.REVIVE);
        }
    }
}
