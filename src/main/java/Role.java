/*
 * Defines a map character that walks one moveStep per move call in one of four directions, tests
 * the strip ahead against fixed rectangles and other roles, and slides sideways around corners it
 * clips. Animation maps a frame index through frameTable to a column and row of one sprite sheet,
 * which paint draws with its bottom centre at x,y. When the role is GameData.party[0] it also
 * records a trail of past positions for the followers, counts steps down to a random battle, and
 * can move between the role layer and the sky layer to fly. initFrames must run before the
 * frame-stepping methods, and buildTrail before rebuildTrail.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Role extends GameObject {
    /**
     * Facing used by move, getAttackBox and aimShot: 0 moves toward larger y, 1 toward smaller y,
     * 2 toward smaller x, 3 toward larger x; it also picks the row of frameTable.
     */
    public byte direction;
    public byte tickCount;
    /**
     * Pixels covered per move call; resetState sets it to 3, and the trail spacing is built from
     * it.
     */
    public byte moveStep;
    private short hitCooldown;
    private short hitCount;
    /**
     * Walk limits checked in move; GameCanvas.Game.Player.ignoreBounds lifts every limit check.
     */
    protected short mapWidth;
    protected short mapHeight;
    protected boolean onLadder;
    protected boolean actionLocked;
    /**
     * When set, a role whose step is refused keeps cycling its walk frames instead of dropping to
     * frame 0.
     */
    public boolean autoRun;
    public boolean active;
    public String label;
    /**
     * Offsets x,y and size w,h relative to the role's position; when null, getBounds uses a 14 by
     * 14 box and move passes null to collidesAt.
     */
    public short[] collisionBox;
    private boolean collided;
    /**
     * Strip of width moveStep directly ahead of the bounds that move tests before stepping; null
     * when a map limit refuses the step.
     */
    private short[] targetBox;
    /**
     * Set while flying (takeOff); move then skips all collision tests and always steps.
     */
    public boolean flying;
    public byte cycleCount;
    public int spawnX;
    public int spawnY;
    public boolean paused;
    public int[] stats;
    public byte[] frameSeq;
    public byte[] animFrames;
    public byte[] dirFrames;
    public byte[] hitFrames;
    public String name;
    public Image shadowImage;
    public Image spriteSheet;
    private byte frameIndex;
    public short tileHeight;
    public short tileWidth;
    private byte columns;
    private byte rows;
    private byte frameCol;
    private byte frameRow;
    /**
     * One row per direction, each row listing sprite-sheet cell numbers; built by initFrames and
     * read without a null check by frameCount.
     */
    private byte[][] frameTable;
    /**
     * Entries of {x, y, direction}; entry 0 is the newest leader position and later entries are
     * older ones.
     */
    public short[][] trail;
    public String face;
    public short startSpeed;
    public byte[] startPos;
    public byte roleType;
    public byte state;
    /**
     * Party data that GameData fills from team.txt or a save: the learned skill ids, the equipped
     * item ids by slot and the slot types; defaultName and defaultEquips are what a member keeps
     * after leaving the party.
     */
    public boolean isLeader;
    public boolean inTeam;
    public boolean isNew;
    public byte[] skills;
    public byte[] equips;
    public byte[] equipTypes;
    public String defaultName;
    public byte[] defaultEquips;
    public byte level;
    public AnimatedSprite controller;
    public boolean attacking;
    public boolean inMoveMode;
    public boolean hasTarget;
    public boolean visible2;
    /**
     * While set, move skips collision tests so the role walks through obstacles; setTarget sets it
     * together with attacking.
     */
    public boolean passThrough;
    public boolean alive;
    /**
     * Walk frames advance only on ticks divisible by this, so with the default 3 the animation
     * steps every third tick.
     */
    public byte moveInterval;
    private short cooldown;
    private short lastDamage;
    public boolean skipTurn;
    /**
     * Steps left before a random battle; -1 means no countdown is armed yet and the next
     * qualifying step arms one.
     */
    public int battleCountdown = -1;

    short targetX;
    short targetY;
    byte targetDir;
    /**
     * Point set by aimShot at the map edge the role faces; setting it also raises hasTarget.
     */
    short pendingX;
    short pendingY;

    /**
     * Splits the sheet into whole tiles: a 96 by 128 sheet with 24 by 32 tiles gives 4 columns and
     * 4 rows, and frame 0 maps to column 0, row 0.
     */
    public Role(Image spriteSheet, int tileWidth, int tileHeight) {
        this.spriteSheet = spriteSheet;
        this.tileWidth = (short) tileWidth;
        this.tileHeight = (short) tileHeight;
        this.columns = (byte) (spriteSheet.getWidth() / tileWidth);
        this.rows = (byte) (spriteSheet.getHeight() / tileHeight);
        this.frameCol = (byte) (0 % this.columns);
        this.frameRow = (byte) (0 / this.columns);
        this.frameIndex = 0;
        this.width = this.tileWidth;
        this.height = this.tileHeight;
        resetState();
    }

    public Role(int tileWidth, int tileHeight) {
        this.tileWidth = 0;
        this.tileHeight = 0;
    }

    /**
     * Restores walking defaults; moveInterval 3 and moveStep 3 are the values the trail and
     * animation timing assume unless changed later.
     */
    protected final void resetState() {
        this.moveStep = 3;
        this.direction = 0;
        this.hitCooldown = 0;
        this.hitCount = 0;
        this.moveInterval = 3;
        this.actionLocked = false;
    }

    /**
     * Allocates a new array each call, so arrays returned earlier by getBounds are not affected.
     */
    public final void setBox(int x, int y, int width, int height) {
        this.collisionBox = new short[4];
        this.collisionBox[0] = (short) x;
        this.collisionBox[1] = (short) y;
        this.collisionBox[2] = (short) width;
        this.collisionBox[3] = (short) height;
    }

    /**
     * Resets to the first frame of the current direction's row, the standing pose used when a step
     * is refused.
     */
    public void idle(int ignored) {
        this.frameIndex = 0;
        updateFrameCell();
    }

    /**
     * Directions beyond the last sheet row fall back to row 0's length, so a four-direction facing
     * still works on a sheet with fewer rows.
     */
    private int frameCount() {
        if (this.direction <= this.rows - 1) {
            return this.frameTable[this.direction].length;
        }
        return this.frameTable[0].length;
    }

    /**
     * Loops the walk cycle but skips frame 0 after the first pass: with four frames the index runs
     * 0,1,2,3,1,2,3. With two frames it goes 0,1 and then stays on 1; with one frame it stays on
     * 0. The cell is recomputed only when the index actually changes.
     */
    public void cycleFrame() {
        byte previousFrame = this.frameIndex;
        this.frameIndex++;
        if (this.frameIndex >= frameCount()) {
            if (this.frameIndex >= 2) {
                this.frameIndex = 1;
            } else {
                this.frameIndex = 0;
            }
        }
        if (previousFrame != this.frameIndex) {
            updateFrameCell();
        }
    }

    /**
     * Plays a one-shot sequence: the index climbs by one per call and stops on the last frame
     * instead of wrapping; endTurn relies on this to detect completion.
     */
    public void advanceFrame() {
        byte previousFrame = this.frameIndex;
        if (this.frameIndex < frameCount() - 1) {
            this.frameIndex++;
        }
        if (previousFrame != this.frameIndex) {
            updateFrameCell();
        }
    }

    /**
     * Converts a cell number to sheet coordinates: with 4 columns, cell 6 gives column 2, row 1.
     * If the direction has no row in the sheet, the previous cell is kept; if frameTable is
     * missing, the frame index itself is used as the cell.
     */
    private void updateFrameCell() {
        if (this.direction <= this.rows - 1) {
            byte frame = this.frameIndex;
            if (this.frameTable != null && this.frameTable[this.direction] != null) {
                frame = this.frameTable[this.direction][this.frameIndex];
            }

            this.frameCol = (byte) (frame % this.columns);
            this.frameRow = (byte) (frame / this.columns);
        }
    }

    public void paint(Graphics graphics) {
        if (this.visible) {
            // The anchor makes x,y the bottom centre of the drawn tile, matching the default box
            // that spans x-7..x+7 and y-14..y.
            graphics.drawRegion(spriteSheet, this.frameCol * this.width, this.frameRow * this.height, this.width, this.height, 0, this.x, this.y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Returns a fresh array in map coordinates: with x=50, y=80 and no collisionBox the result is
     * {43, 66, 14, 14}.
     */
    public final short[] getBounds() {
        short[] bounds = new short[4];
        if (this.collisionBox != null) {
            bounds[0] = (short) (this.x + this.collisionBox[0]);
            bounds[1] = (short) (this.y + this.collisionBox[1]);
            bounds[2] = this.collisionBox[2];
            bounds[3] = this.collisionBox[3];
        } else {
            bounds[0] = (short) (this.x - 7);
            bounds[1] = (short) (this.y - 14);
            bounds[2] = 14;
            bounds[3] = 14;
        }
        return bounds;
    }

    /**
     * Makes the default 14 by 14 box explicit, so later collision tests use the box offsets
     * instead of the null path.
     */
    public void resetBox(boolean ignored) {
        setBox(-7, -14, 14, 14);
    }

    /**
     * Places a box the same size as the bounds right next to them on the facing side: bounds
     * {43,66,14,14} facing 0 give {43,80,14,14}, facing 2 give {29,66,14,14}. Any other direction
     * returns an all-zero box.
     */
    public final short[] getAttackBox() {
        short[] bounds = getBounds();
        short[] attackBox = new short[4];
        switch (this.direction) {
            case 0:
                attackBox = new short[]{bounds[0], (short) (bounds[1] + bounds[3]), bounds[2], bounds[3]};
                break;
            case 1:
                attackBox = new short[]{bounds[0], (short) (bounds[1] - bounds[3]), bounds[2], bounds[3]};
                break;
            case 2:
                attackBox = new short[]{(short) (bounds[0] - bounds[2]), bounds[1], bounds[2], bounds[3]};
                break;
            case 3:
                attackBox = new short[]{(short) (bounds[0] + bounds[2]), bounds[1], bounds[2], bounds[3]};
                break;
            default:
                break;
        }

        return attackBox;
    }

    /**
     * Performs one step. It builds the strip ahead, refuses it at map limits, tests it for
     * collision, tries a sideways slide when blocked, and for the leader updates the trail and
     * battle countdown. Callers are expected to set direction first; inactive roles do nothing.
     */
    public final void move() {
        if (this.active) {
            short[] bounds = getBounds();
            this.targetBox = null;
            switch (this.direction) {
                case 0:
                    // Each case uses a different limit test; cases 0 and 3 start the strip at the
                    // far edge of the bounds, cases 1 and 2 place it moveStep beyond the near
                    // edge.
                    if (this.y < this.mapHeight - this.moveStep || GameCanvas.Game.Player.ignoreBounds) {
                        this.targetBox = new short[]{bounds[0], (short) (bounds[1] + bounds[3]), bounds[2], this.moveStep};
                    }
                    break;
                case 1:
                    if (this.y > bounds[3] || GameCanvas.Game.Player.ignoreBounds) {
                        this.targetBox = new short[]{bounds[0], (short) (bounds[1] - this.moveStep), bounds[2], this.moveStep};
                    }
                    break;
                case 2:
                    if (this.x - this.width / 2 > 0 || GameCanvas.Game.Player.ignoreBounds) {
                        this.targetBox = new short[]{(short) (bounds[0] - this.moveStep), bounds[1], this.moveStep, bounds[3]};
                    }
                    break;
                case 3:
                    if (this.x < this.mapWidth - this.width / 2 || GameCanvas.Game.Player.ignoreBounds) {
                        this.targetBox = new short[]{(short) (bounds[0] + bounds[2]), bounds[1], this.moveStep, bounds[3]};
                    }
                    break;
                default:
                    break;
            }

            // Step refused by a map limit: the role stays put and either runs in place (autoRun)
            // or stands.
            if (this.targetBox == null) {
                if (this.autoRun) {
                    if (GameCanvas.Game.tick % this.moveInterval == 0) {
                        cycleFrame();
                    }
                } else {
                    idle(0);
                }
                return;
            } else {
                boolean canStep = false;
                // From here, canStep ends up true when the way ahead is clear or the role is
                // flying, and that branch is the one that actually steps.
                if (!this.flying) {

                    if (!this.passThrough) {
                        // With no collisionBox the strip is replaced by null, which skips the
                        // fixed-rectangle table in collidesAt.
                        this.collided = this.active && collidesAt(this.collisionBox != null ? this.targetBox : null);
                    } else {
                        this.collided = false;
                    }

                    if (this.collided) {
                        // Try to slide past the obstacle by probing a box shifted sideways.
                        short[] shift = null;
                        // Probes are the strip shifted 3 pixels across the walking axis; the first
                        // free probe decides the slide, trying +y before -y and +x before -x.
                        // Example: walking with direction 3 into a corner whose lower side is free
                        // gives shift {0,1}, a slide of moveStep pixels toward larger y.
                        if (this.direction == 2 || this.direction == 3) {
                            short[] probeUp = new short[]{this.targetBox[0], (short) (this.targetBox[1] + 3), this.targetBox[2], this.targetBox[3]};
                            short[] probeDown = new short[]{this.targetBox[0], (short) (this.targetBox[1] - 3), this.targetBox[2], this.targetBox[3]};
                            if (!collidesAt(probeUp)) {
                                shift = new short[]{0, 1};
                            } else if (!collidesAt(probeDown)) {
                                shift = new short[]{0, -1};
                            }
                        } else if (this.direction == 1 || this.direction == 0) {
                            short[] probeRight = new short[]{(short) (this.targetBox[0] + 3), this.targetBox[1], this.targetBox[2], this.targetBox[3]};
                            short[] probeLeft = new short[]{(short) (this.targetBox[0] - 3), this.targetBox[1], this.targetBox[2], this.targetBox[3]};
                            if (!collidesAt(probeRight)) {
                                shift = new short[]{1, 0};
                            } else if (!collidesAt(probeLeft)) {
                                shift = new short[]{-1, 0};
                            }
                        }

                        if (shift != null) {
                            // The slide must also keep the role inside the map, unless
                            // ignoreBounds is set; if it fails, the code falls through to the
                            // run-in-place or stand handling below.
                            if (this.y + this.moveStep * shift[1] > 0 + bounds[3] && this.y + this.moveStep * shift[1] < this.mapHeight && this.x + this.moveStep * shift[0] > 0 + this.width / 2 && this.x + this.moveStep * shift[0] < this.mapWidth - this.width / 2 || GameCanvas.Game.Player.ignoreBounds) {
                                // The leader's trail is pushed before the position changes, so
                                // entry 0 holds the spot the leader is leaving.
                                if ((this.moveStep * shift[0] != 0 || this.moveStep * shift[1] != 0) && this == GameData.party[0]) {
                                    shiftTrail();
                                }

                                super.move(this.moveStep * shift[0], this.moveStep * shift[1]);
                                if (GameCanvas.Game.tick % this.moveInterval == 0) {
                                    cycleFrame();
                                }

                                return;
                            }
                        } else if (this.passThrough) {
                            this.passThrough = false;
                            this.attacking = false;
                            if (this.skipTurn) {
                                this.skipTurn = false;
                            } else {
                                GameCanvas.Game.Player.eventRunning = false;
                            }

                            idle(0);
                            return;
                        }

                        // No slide was possible: the role stays put and either animates in place
                        // or shows the standing frame.
                        if (this.autoRun) {
                            if (GameCanvas.Game.tick % this.moveInterval == 0) {
                                cycleFrame();
                            }
                        } else {
                            idle(0);
                        }
                    } else {
                        canStep = true;
                    }
                } else {
                    canStep = true;
                }

                if (canStep) {
                    // As with the slide, the trail takes the pre-step position so followers lag
                    // one step behind the leader.
                    if (this == GameData.party[0]) {
                        shiftTrail();
                    }

                    switch (this.direction) {
                        case 0:
                            super.move(0, this.moveStep);
                            break;
                        case 1:
                            super.move(0, -this.moveStep);
                            break;
                        case 2:
                            super.move(-this.moveStep, 0);
                            break;
                        case 3:
                            super.move(this.moveStep, 0);
                            break;
                        default:
                            break;
                    }

                    if (GameCanvas.Game.tick % this.moveInterval == 0) {
                        cycleFrame();
                    }

                    // While the leader walks, count down to a random encounter.
                    if (this == GameData.party[0] && GameData.enemyCount > 0 && !GameCanvas.Game.Player.ignoreBounds && !this.hasTarget) {
                        if (this.cooldown > 0) {
                            --this.cooldown;
                        }

                        // lastDamage is cleared once the cooldown reaches zero, so it only
                        // survives while the cooldown is still running.
                        if (this.cooldown <= 0) {
                            this.lastDamage = 0;
                        }

                        if (this.battleCountdown == -1) {
                            Random rand = new Random();
                            rand.setSeed(System.currentTimeMillis());
                            // Math.abs of a non-negative nextInt is at most 2147483647, and
                            // dividing by 42949672 gives 0 to 49, so the armed countdown is 100 to
                            // 149 steps.
                            this.battleCountdown = Math.abs(rand.nextInt()) / 42949672 + 100;
                        } else if (this.battleCountdown > 0) {
                            --this.battleCountdown;
                        } else {
                            // Re-arms a new random countdown on the next qualifying step, whether
                            // or not a battle started.
                            this.battleCountdown = -1;
                            if (GameCanvas.Game.Player.mode == 2 && !GameCanvas.Game.Player.ignoreBounds && !this.attacking && !this.passThrough && !GameMIDlet.self.alowDebug) {
                                GameCanvas.Game.Player.startBattle(null);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns on the first overlap found, testing in this order: the flat ShortTable rectangles,
     * then role-layer objects with collisionType 2, then 3, then 5 (only while that sprite shows
     * frame 0), then other roles with collisionType 1.
     */
    private boolean collidesAt(short[] box) {
        int i;
        if (box != null) {
            i = 0;

            // ShortTable.table is read as consecutive x, y, w, h groups, so its length is expected
            // to be a multiple of 4.
            while (ShortTable.table != null && i < ShortTable.table.length) {
                if (GameUtils.rectsIntersect(ShortTable.table[i], ShortTable.table[i + 1], ShortTable.table[i + 2], ShortTable.table[i + 3], box[0], box[1], box[2], box[3])) {
                    return true;
                }

                i += 4;
            }
        }

        // Without a collisionBox the strip ahead is still tested against objects and roles.
        if (box == null) box = this.targetBox;
        for (i = 0; GameCanvas.Game.Player.roleLayer != null && GameCanvas.Game.Player.roleLayer.sprites != null && i < GameCanvas.Game.Player.roleLayer.sprites.length; ++i) {
            if (GameCanvas.Game.Player.roleLayer.sprites[i].collisionType == 2 && GameUtils.rectsIntersect(GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[0], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[1], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[2], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[3], box[0], box[1], box[2], box[3])) {
                return true;
            }
        }

        for (i = 0; GameCanvas.Game.Player.roleLayer != null && GameCanvas.Game.Player.roleLayer.sprites != null && i < GameCanvas.Game.Player.roleLayer.sprites.length; ++i) {
            if (GameCanvas.Game.Player.roleLayer.sprites[i].collisionType == 3 && GameUtils.rectsIntersect(GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[0], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[1], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[2], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[3], box[0], box[1], box[2], box[3])) {
                return true;
            }
        }

        for (i = 0; GameCanvas.Game.Player.roleLayer != null && GameCanvas.Game.Player.roleLayer.sprites != null && i < GameCanvas.Game.Player.roleLayer.sprites.length; ++i) {
            if (GameCanvas.Game.Player.roleLayer.sprites[i].collisionType == 5 && ((AnimatedSprite2) GameCanvas.Game.Player.roleLayer.sprites[i]).frame == 0 && GameUtils.rectsIntersect(GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[0], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[1], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[2], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[3], box[0], box[1], box[2], box[3])) {
                return true;
            }
        }

        // Role-to-role blocking ignores the role itself and is skipped only when both roles are
        // party members, so the party can overlap its own followers but not outsiders.
        if (GameMIDlet.self.collisionBetweenRoles) {
            for (i = 0; GameCanvas.Game.Player.roleLayer != null && GameCanvas.Game.Player.roleLayer.sprites != null && i < GameCanvas.Game.Player.roleLayer.sprites.length; ++i) {
                if (GameCanvas.Game.Player.roleLayer.sprites[i] != this && GameCanvas.Game.Player.roleLayer.sprites[i].collisionType == 1 && (!GameData.isInParty(this) || !GameData.isInParty(GameCanvas.Game.Player.roleLayer.sprites[i])) && GameUtils.rectsIntersect(GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[0], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[1], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[2], GameCanvas.Game.Player.roleLayer.sprites[i].getBounds()[3], box[0], box[1], box[2], box[3])) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void refreshBox() {
        if (this.onLadder) {
            short[] bounds = new short[]{0, 0, (short) this.mapWidth, (short) this.mapHeight};
        }

    }

    public final void clearActionLock() {
        this.actionLocked = false;
    }

    /**
     * The frame cell is recomputed only on a real change, so calling this with the current facing
     * keeps the current animation cell untouched.
     */
    public void setDirection(int dir) {
        if (this.direction != dir) {
            this.direction = (byte) dir;
            updateFrameCell();
        }
    }

    /**
     * Builds an identity table in which row r lists cells r*columns to r*columns+columns-1; with 4
     * columns, row 2 is {8,9,10,11}. The starting direction is clamped to the last sheet row.
     */
    public void initFrames(int startDirection) {
        if (startDirection > this.rows - 1) {
            startDirection = this.rows - 1;
        }

        this.direction = (byte) startDirection;
        this.frameTable = new byte[this.rows][];

        for (int r = 0; r < this.rows; ++r) {
            this.frameTable[r] = new byte[this.columns];

            for (int c = 0; c < this.columns; ++c) {
                this.frameTable[r][c] = (byte) (r * this.columns + c);
            }
        }

        updateFrameCell();
    }

    /**
     * Lays the trail out as a straight line behind the leader, opposite its facing, so followers
     * start in single file. Facing 0 at y=100 with moveStep 3 gives y values 100, 97, 94 and so
     * on, with (party.length-1)*GameData.followGap+1 entries in total.
     */
    public final void buildTrail() {
        GameData.computeFollowGap(this.moveStep);
        this.trail = new short[(GameData.party.length - 1) * GameData.followGap + 1][3];
        this.trail[0][0] = this.x;
        this.trail[0][1] = this.y;
        this.trail[0][2] = this.direction;

        for (int i = 1; i < this.trail.length; ++i) {
            this.trail[i][0] = this.trail[i - 1][0];
            this.trail[i][1] = this.trail[i - 1][1];
            this.trail[i][2] = this.trail[i - 1][2];
            switch (this.direction) {
                case 0:
                    this.trail[i][1] = (short) (this.trail[i - 1][1] - this.moveStep);
                    break;
                case 1:
                    this.trail[i][1] = (short) (this.trail[i - 1][1] + this.moveStep);
                    break;
                case 2:
                    this.trail[i][0] = (short) (this.trail[i - 1][0] + this.moveStep);
                    break;
                case 3:
                    this.trail[i][0] = (short) (this.trail[i - 1][0] - this.moveStep);
                default:
            }
        }

    }

    /**
     * Sizes a new trail from the current party length and followGap, keeping only entry 0 from the
     * old one. Each later entry takes moveStep along the facing axis from the previous entry and
     * the current x or y on the other axis. Requires trail to be non-null.
     */
    public final void rebuildTrail() {
        GameData.computeFollowGap(this.moveStep);
        short[][] newTrail = new short[(GameData.party.length - 1) * GameData.followGap + 1][3];
        newTrail[0][0] = this.trail[0][0];
        newTrail[0][1] = this.trail[0][1];
        newTrail[0][2] = this.trail[0][2];

        for (int i = 1; i < newTrail.length; ++i) {
            newTrail[i][0] = this.x;
            newTrail[i][1] = this.y;
            newTrail[i][2] = this.direction;
            switch (this.direction) {
                case 0:
                    newTrail[i][1] = (short) (newTrail[i - 1][1] - this.moveStep);
                    break;
                case 1:
                    newTrail[i][1] = (short) (newTrail[i - 1][1] + this.moveStep);
                    break;
                case 2:
                    newTrail[i][0] = (short) (newTrail[i - 1][0] + this.moveStep);
                    break;
                case 3:
                    newTrail[i][0] = (short) (newTrail[i - 1][0] - this.moveStep);
                default:
            }
        }

        this.trail = newTrail;
    }

    // Pushes the current position onto the path the followers walk along.
    private void shiftTrail() {
        // Shifting from the end toward the front drops the oldest entry and copies each one into
        // the next slot before it is overwritten.
        if (this.trail != null) {
            int i = this.trail.length - 1;

            while (true) {
                if (i <= 0) {
                    this.trail[0][0] = this.x;
                    this.trail[0][1] = this.y;
                    this.trail[0][2] = this.direction;
                    // Followers are repositioned only after entry 0 holds the new leader position.
                    GameData.updateFollowers();
                    break;
                }

                this.trail[i][0] = this.trail[i - 1][0];
                this.trail[i][1] = this.trail[i - 1][1];
                this.trail[i][2] = this.trail[i - 1][2];
                --i;
            }
        }

    }

    /**
     * These stat getters sum fixed stats slots, so stats needs at least 23 entries,
     * since getMagic reads index 22.
     */
    public final int getAttack() {
        return this.stats[7] + this.stats[12] + this.stats[19];
    }

    public final int getDefense() {
        return this.stats[8] + this.stats[13] + this.stats[21];
    }

    public final int getSpeed() {
        return this.stats[9] + this.stats[14] + this.stats[20];
    }

    public final int getLuck() {
        return this.stats[10] + this.stats[15];
    }

    public final int getMagic() {
        return this.stats[11] + this.stats[16] + this.stats[22];
    }

    /**
     * Setting passThrough makes move skip collision tests until the flag is cleared; attacking
     * blocks random battles meanwhile.
     */
    public final void setTarget(int x, int y, int dir) {
        this.targetX = (short) x;
        this.targetY = (short) y;
        this.targetDir = (byte) dir;
        this.attacking = true;
        this.passThrough = true;
    }

    /**
     * Picks the map edge the role faces, inset so a bottom-centre anchored sprite stays on the
     * map: facing 1 uses y = tileHeight and facing 2 uses x = tileWidth / 2.
     */
    public final void aimShot() {
        switch (this.direction) {
            case 0:
                setPending(this.x, GameCanvas.Game.Player.mapHeight);
                break;
            case 1:
                setPending(this.x, this.tileHeight);
                break;
            case 2:
                setPending(this.tileWidth / 2, this.y);
                break;
            case 3:
                setPending(GameCanvas.Game.Player.mapWidth - this.tileWidth / 2, this.y);
        }

    }

    private void setPending(int x, int y) {
        this.pendingX = (short) x;
        this.pendingY = (short) y;
        this.hasTarget = true;
    }

    /**
     * Switches the leader to flying when flying is allowed and not blocked. It loads a flying
     * sheet, hides the followers and moves the leader to the sky layer. Flying makes move
     * ignore collisions until land. The caller's thread pauses for 300 ms at the end.
     */
    public final void takeOff() {
        if (GameData.allowFly && !GameCanvas.Game.Player.flyBlocked && GameCanvas.Game.Player.canFly) {
            this.flying = true;
            this.inMoveMode = true;
            Animation sheet;
            // The smaller flying body and state 2 are used when GameData.currentScene appears in
            // GameData.worldMap; otherwise the full body and state 5.
            if (GameUtils.containsShort(GameData.worldMap, GameData.currentScene)) {
                sheet = AnimationLoader.load(GameData.roleSmallFlyBodies[0], GameData.roleSmallFlyBodies[1], false);
                GameData.party[0].state = 2;
            } else {
                sheet = AnimationLoader.load(GameData.roleFlyBodies[0], GameData.roleFlyBodies[1], false);
                GameData.party[0].state = 5;
            }

            GameData.party[0].idle(0);
            ((AnimatedRole) GameData.party[0]).setSheet(sheet);
            GameData.party[0].resetBox(true);

            for (int i = 0; i < GameData.party.length; ++i) {
                if (i != 0) {
                    GameData.party[i].visible = false;
                }
            }

            // Move the leader from the role layer to the sky layer.
            if (GameCanvas.Game.Player.roleLayer != null) {
                GameCanvas.Game.Player.roleLayer.removeSprite(GameData.party[0]);
            }

            if (GameCanvas.Game.Player.skyLayer != null) {
                GameCanvas.Game.Player.skyLayer.addSprite(GameData.party[0]);
            }

            ScreenSwitcher.setButtonMode(0);
            System.gc();

            try {
                Thread.sleep(300L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Lands the leader, but returns without changes if this role's current bounds overlap anything
     * collidesAt checks, so the player cannot land on an obstacle. The test uses this role's
     * bounds while the state changes apply to GameData.party[0].
     */
    public final void land() {
        if (GameData.allowFly && !GameCanvas.Game.Player.flyBlocked && GameCanvas.Game.Player.canFly) {
            if (collidesAt(this.getBounds())) {
                return;
            }

            this.flying = false;
            this.inMoveMode = false;
            this.hasTarget = false;
            Animation sheet;
            if (GameUtils.containsShort(GameData.worldMap, GameData.currentScene)) {
                sheet = AnimationLoader.load(GameData.roleSmallBodies[0], GameData.roleSmallBodies[1], false);
                GameData.party[0].state = 1;
            } else {
                // roleId selects the row of roleBodies, offset by one, so it must be at least
                // 1 here.
                sheet = AnimationLoader.load(GameData.roleBodies[this.roleId - 1][0], GameData.roleBodies[this.roleId - 1][1], false);
                GameData.party[0].state = 3;

                // Followers are gathered onto the leader and shown again only in this branch; in
                // the worldMap branch they stay hidden.
                for (int i = 0; i < GameData.party.length; ++i) {
                    if (i != 0) {
                        GameData.party[i].setPosition(GameData.party[0].x, GameData.party[0].y);
                        GameData.party[i].visible = true;
                    }
                }
            }

            GameData.party[0].idle(0);
            ((AnimatedRole) GameData.party[0]).setSheet(sheet);
            GameData.party[0].resetBox(true);
            // Move the leader back from the sky layer to the role layer.
            if (GameCanvas.Game.Player.skyLayer != null) {
                GameCanvas.Game.Player.skyLayer.removeSprite(GameData.party[0]);
            }

            if (GameCanvas.Game.Player.roleLayer != null) {
                GameCanvas.Game.Player.roleLayer.addSprite(GameData.party[0]);
            }

            ScreenSwitcher.setButtonMode(1);
            System.gc();

            try {
                Thread.sleep(300L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Drives a one-shot animation to its end; once the last frame is reached, a pending skipTurn
     * is consumed first, and only a call without it ends the running event.
     */
    public void endTurn() {
        if (this.frameIndex < this.frameCount() - 1) {
            advanceFrame();
        } else if (this.skipTurn) {
            this.skipTurn = false;
        } else {
            GameCanvas.Game.Player.eventRunning = false;
        }

    }
}
