/*
 * Runs a four-stage shooting game drawn with MIDP graphics. Six slots in two rows of three hold
 * goons and hostages, and keys fire at them with three weapons that each have their own rounds.
 * Each paint call either advances the loading bar, or draws the screen chosen by GameState.state
 * and then, in play state 4, runs one game tick. That tick sleeps, spawns through spawnEnemy, ages
 * and scores through updateEnemies, and ends levels, stages or the game. Keys reach handleMenuKey
 * in menu state 2 and handleGameKey otherwise, where fireAt and clearRow set the same enemy flags
 * that the tick and the drawLevel methods read. resetLevel needs player and enemies to exist, and
 * images are loaded lazily by the draw methods and dropped again on state and stage changes.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.GameMIDlet;

public class GameView extends BaseCanvas
{
    /**
     * Shared menu model. onEnter creates it on a first entry, onExit drops it when its flag is
     * false, and menuModel holds a second reference to the same object.
     */
    public static GameMenu menu;
    /**
     * Page shown by the menu. setMenuIndex builds page 0 (an item list), page 2 (scrolling help
     * text) and page 3 (a confirm box). activateMenuItem treats page 3 as the page whose confirm
     * key leaves for screen 1.
     */
    public static int menuIndex;
    public static int menuBase;
    /**
     * Raised on the game-over screens in drawGame. While it is set, drawSprites paints
     * glowSpritesAlt frame 0 at spot 4 instead of frame 1.
     */
    public static boolean showBlink;
    /**
     * Running score. updateEnemies adds 1000 or 500 per goon, and a shot hostage takes 500 only
     * when at least 500 is held. resetLevel clears it and startStage keeps it between stages.
     */
    public static int score;
    /**
     * glowX and glowIndex are set together by glowXY. drawSprites draws glowSprites[glowIndex]
     * beside spot 4 while GameText.highlightOn is set and glowX is 4 or 8.
     */
    public static int glowX;
    public static int glowIndex;
    /**
     * Frame set loaded once by prepareScreen at loading step 5. glowSpritesAlt holds one
     * derive(255) copy per frame, in the same order. drawSprites reads both on every play frame,
     * so both must exist before play is drawn.
     */
    public static AnimFrame[] glowSprites;
    public static AnimFrame[] glowSpritesAlt;
    /**
     * Number of end-of-level passes a stage needs beyond the first. updateGame starts the next
     * stage once levelIndex exceeds it.
     */
    public static int levelsPerStage = 2;
    public static int glowStart = 0;
    public static int glowLimit = 120;
    public static int glowSpeed = 50;
    /**
     * Screen spots indexed 0 to 8, written by layoutPositions on every drawSprites call.
     * drawSprites reads only spots 4 and 5, and spots 4 and 8 share the bottom-right corner.
     */
    public static int[] slotXs = new int[9];
    public static int[] slotYs = new int[9];
    public static int hudOffsetX = 10;
    public static int hudOffsetY = 50;

    /**
     * Page that was current before the last setMenuIndex call.
     */
    int prevMenuIndex;
    public boolean scoresLoaded;
    Image flashImage;
    Image titleSprite;
    Image splashImage;
    Image centerPressed;
    Image sidePressed;
    Image sidePressedFlipped;
    Image levelImage;
    public Image bgImage;
    /**
     * Parity toggle for the pickup blink. A drawLevel method draws the flash image when it is even
     * and then makes it odd, and on an odd value only makes it even again, so the flash shows on
     * every other draw.
     */
    int blinkTick;
    Image centerButton;
    Image sideButton;
    Image sideButtonFlipped;
    Image sideFlash;
    Image sideFlashFlipped;
    Image centerFlash;
    Image reloadImage;
    Image reloadBlinkImage;
    /**
     * Each spawn sets hasCountdown and puts countdown at 5. updateGame then lowers countdown by
     * one per tick until it reaches 0.
     */
    boolean hasCountdown;
    byte countdown;
    /**
     * Set by fireAt when a shot reaches an active slot, and cleared at the start of the next tick.
     */
    boolean justHit;
    /**
     * No new enemies spawn while this is false. updateGame lowers it for the last 20 ticks of each
     * stage, and resetLevel and startStage raise it again.
     */
    boolean levelActive;
    /**
     * Enemies on the field. spawnEnemy adds one, and updateEnemies subtracts one when a killed
     * enemy is cleared or when an enemy outlives its lifetime.
     */
    byte activeEnemies;
    /**
     * Set on game over or when stage 4 runs out. While it holds, firing, spawning and
     * updateEnemies stop, and drawGame shows the end texts.
     */
    boolean finished;
    /**
     * updateGame treats this like levelEnding, and it hides the stage-clear box in drawGame.
     */
    boolean stageComplete;
    /**
     * Raised when a visible goon fires. The next drawGame covers the screen with tiles once and
     * lowers it.
     */
    boolean flashScreen;
    /**
     * spawnTimer counts ticks since the last spawn. spawnEnemy acts only once it reaches
     * spawnInterval.
     */
    short spawnInterval;
    short spawnTimer;
    /**
     * Slot of the latest spawn and that slot's position, recorded by spawnEnemy.
     */
    int lastSpawn;
    int spawnX;
    int spawnY;
    Image stageOverlay;
    Image tileImage;
    Image lockFlashImage;
    Image hitMarkerImage;
    Image hudBaseImage;
    Image hudIconImage;
    Image hudExtraImage;
    Image coinImage;
    Image lifeIcon;
    /**
     * Stage-clear state. While it is set, drawGame shows the clear image instead of the playfield.
     */
    boolean levelCleared;
    /**
     * End-of-level passes so far in the current stage, compared with levelsPerStage.
     */
    int levelIndex;
    Image goonImage;
    Image hostageImage;
    /**
     * Lives and shields. A goon's shot removes a shield first and a life once shields are at 0.
     * Lives also drop for each hostage shot, and 0 lives starts the game-over sequence in
     * updateGame.
     */
    byte hostageLives;
    byte shieldLives;
    boolean inGameFlag;
    boolean needsRedraw;
    /**
     * Points per goon: goonPoints if it dies before its age reaches aimDelay, otherwise
     * lateGoonPoints.
     */
    short goonPoints;
    short lateGoonPoints;
    /**
     * Each pickup kind has an armed and a pending flag. Armed means updateGame saw goonsShot pass
     * its threshold. spawnEnemy turns armed into pending by giving the next spawn that pickup.
     * Pending ends when the pickup is collected or its carrier leaves.
     */
    boolean shieldArmed;
    boolean shieldPending;
    boolean lifeArmed;
    boolean lifePending;
    boolean ammoArmed;
    boolean ammoPending;
    /**
     * Set when a stage's time runs out, or by the star key with cheats on. While it holds,
     * updateGame runs its end-of-level passes and the fire keys are ignored.
     */
    boolean levelEnding;
    /**
     * Slot index 0 to 5 of a spawn, computed as row * 3 + column.
     */
    int nextSlot;
    short slotX;
    short slotY;
    /**
     * Tick count that grows only on stage 1. spawnEnemy hides the new enemy and restarts the count
     * once it passes 80.
     */
    short idleTicks;
    /**
     * Counts shown in the stage-clear box. goonsShot also drives the pickup thresholds, and both
     * counts are cleared at each stage start.
     */
    short goonsShot;
    short hostagesShot;
    /**
     * Set by a shot that hides an enemy. drawGame draws the hit marker at hitX + 15, hitY + 15
     * once and then clears it.
     */
    boolean showHitFlash;
    boolean hitFlag;
    /**
     * Hit marker position, taken in fireAt from the slot's stored position plus a per-stage
     * offset.
     */
    int hitX;
    int hitY;
    /**
     * Set on every fireAt call, and cleared by drawGame after it has handled the marker.
     */
    boolean drawHitBanner;
    /**
     * Raised when the current weapon runs dry, which makes drawGame blink the reload image.
     * reloadPhase counts those frames and goes back to 0 on a reload.
     */
    boolean showReload;
    short reloadPhase;
    /**
     * Highest weapon index the stage allows. Key 23 jumps from weapon 0 to it, and key 22 refuses
     * to fire above it.
     */
    byte topWeapon;
    /**
     * Selected weapon. It indexes weaponAmmo, ammoCapacity and the damage table in fireAt.
     */
    int currentWeapon;
    Image extraImage;
    Image shieldIcon;
    Image pickupImage;
    Image aimImage;
    boolean levelStarted;
    /**
     * Second reference to the menu, used by drawScreen in state 9 to read the selected page's
     * data.
     */
    GameMenu menuModel;
    int progressPercent;
    /**
     * Weapon that the pending ammo pickup refills. spawnEnemy chooses it and collectPickup reads
     * it.
     */
    short ammoBonusWeapon;
    /**
     * Game-over sequence state. hitDone marks that the first game-over tick ran, deathPhase counts
     * 0 to 2 for drawGame, and dead stops the sequence once it is complete.
     */
    boolean hitDone;
    boolean dead;
    short deathPhase;
    /**
     * carStripImage is created from a resource the first time the stage 4 special weapon clears
     * the bottom row, and carImage is dropped at that moment.
     */
    Image carImage;
    Image carStripImage;
    /**
     * Set when the special weapon's walk clears the top row (hostageRescued) or the bottom row
     * (goonRescued). resetLevel clears both.
     */
    boolean hostageRescued;
    boolean goonRescued;
    /**
     * Set together with finished when stage 4 runs its full time. It suppresses the tile cover and
     * lets key 21 end the game.
     */
    boolean finalLevel;
    int blinkCounter;
    /**
     * Stage 4 special weapon sequence. freezeFlag holds for three 250 ms ticks, then goonWalking
     * steps walkStep up to 4 and clears a row at step 3.
     */
    boolean freezeFlag;
    short freezeTicks;
    boolean goonWalking;
    byte walkStep;
    /**
     * Which fire key (0 to 5) started the special sequence, and its column (0 to 2). pressedSlot
     * decides which row is cleared.
     */
    byte pressedSlot;
    short pressedColumn;
    /**
     * Stays 0 until the car strip image has been created, then becomes 1.
     */
    byte carStage = 0;
    boolean introDrawn = false;
    boolean canContinue = true;
    /**
     * When set, state 20 loads the splash image and frees the game images before drawing it. The
     * draw then clears the flag.
     */
    public boolean splashPending = false;
    public int splashFrame = 0;
    String[] labels = null;
    /**
     * Which side fire button drawOverlays shows. Each fire key sets at most one of these or
     * player.selected for the centre button.
     */
    boolean leftHeld = false;
    boolean rightHeld = false;
    int unusedCount = 0;
    /**
     * Switches the fire button to its pressed image. fireAt sets it, and keyReleased during play
     * and several draw steps clear it.
     */
    boolean hitShown = false;
    boolean paused = false;
    /**
     * Rounds given per reload or pickup for weapons 0, 1 and 2, indexed like weaponAmmo.
     */
    byte[] ammoCapacity = {6, 5, 1};
    /**
     * Rounds left per weapon. Weapon 0 is refilled to 6 by key 24 and at each stage start. Weapons
     * 1 and 2 start empty and gain rounds only from ammo pickups.
     */
    short[] weaponAmmo;
    int endDelay;
    /**
     * Frame-in-use flags. An entry is 1 while an enemy on the field uses that frame of the hostage
     * strip (3 frames) or goon strip, so no two share a look. spawnEnemy uses goon frames 0 to 3.
     */
    byte[] hostageSlots;
    byte[] goonSlots;
    Random random;
    /**
     * Per-slot positions written by setFormation and copied into each enemy whenever the enemies
     * are reset.
     */
    int[] enemyX;
    int[] enemyY;
    private final byte spawnLimit;
    String separator;
    Vector messages;
    Vector queuedMessages;
    int marginLeft;
    int marginTop;
    int marginRight;
    int marginBottom;
    int lineGap;
    int lineOffset;
    int rowGap;
    int rowOffset;
    int panelWidth;
    int panelHeight;
    int panelPad;
    String titleText;
    String bodyText;
    String footerText;
    /**
     * Chooses the start stage only when cheats are on, and the star key raises it. resetLevel puts
     * it back to 1 before choosing the stage, and drawScreen loads the backdrop matching it.
     */
    public int cheatLevel;
    GameState gameState;
    GameText gameText;
    OnlineBoard onlineBoard;
    InputHandler inputHandler;
    /**
     * Number of slots and enemies. Arrays sized by it use indices 0 to 2 for the top row and 3 to
     * 5 for the bottom row.
     */
    byte enemyCount;
    boolean running;
    /**
     * Milliseconds slept per normal tick: 200 after resetLevel, then 185, 170 and 155 as
     * startStage moves to stages 2, 3 and 4.
     */
    short tickDelay;
    /**
     * Caps for lives and shields. They are also the divisors that size the two HUD bars.
     */
    byte maxHostageLives;
    byte maxShieldLives;
    /**
     * Multipliers for the pickup thresholds. A shield arms past 15 goons per level, ammo past 7
     * and a life past 20, and each level goes up by one after arming.
     */
    short shieldBonusLevel;
    short lifeBonusLevel;
    short ammoBonusLevel;
    byte menuMode;
    short barOffset;
    /**
     * Cleared during the special sequence and at game over, and set again when those end.
     */
    boolean fireReady;
    byte animStep;
    byte animPhase;
    boolean basePlayer;
    byte ammoLimit;
    byte ammoStep;
    boolean specialActive;
    short weaponCount;
    /**
     * Normal ticks since the stage started. Keys are ignored until it passes 15, the intro text
     * shows below 15, spawning starts after 25, and each stage ends at a fixed count.
     */
    short levelTicks;
    /**
     * In this class only its selected flag is used, to show the centre fire button.
     */
    Enemy player;
    /**
     * Screen size captured at construction, used for clipping and layout.
     */
    short clipWidth;
    short clipHeight;
    /**
     * Backdrop per stage, indexed by stage - 1. Entry 0 also gives setFormation the height it uses
     * on every stage.
     */
    Image[] stageImages;
    /**
     * Six enemy slots. Slots 0 to 2 form the top row and 3 to 5 the bottom row, with slot = row *
     * 3 + column.
     */
    Enemy[] enemies;
    /**
     * Current stage, 1 to 4.
     */
    byte stage;

    /**
     * Sets up defaults and shared services, builds the player and the six enemies, and ends with
     * resetLevel, which lays out the slots and prepares the first stage.
     */
    public GameView()
    {
        // Only the default weapon starts with rounds. resetLevel writes the same values again.
        weaponAmmo = new short[3];
        weaponAmmo[0] = ammoCapacity[0];
        endDelay = 0;
        hostageSlots = new byte[3];
        goonSlots = new byte[8];
        random = new Random();
        enemyX = new int[6];
        enemyY = new int[6];
        spawnLimit = 5;
        separator = " ";
        messages = new Vector(1, 1);
        queuedMessages = new Vector(1, 1);
        marginLeft = 0;
        marginTop = 0;
        marginRight = 0;
        marginBottom = 0;
        lineGap = 8;
        lineOffset = 0;
        rowGap = 8;
        rowOffset = 0;
        panelWidth = 175;
        panelHeight = 230;
        panelPad = 12;
        titleText = "";
        bodyText = "";
        footerText = "";
        cheatLevel = 1;
        gameState = getGame();
        CanvasConfig.active = true;
        // Play begins in state 5, where drawScreen shows the background and a confirm key starts
        // the game.
        GameState.state = 5;
        gameText = GameText.strings;
        onlineBoard = new OnlineBoard(gameState);
        resetTimers();
        inputHandler = new InputHandler(this);
        enemyCount = 6;
        running = true;
        tickDelay = 500;
        maxHostageLives = 5;
        maxShieldLives = 4;
        shieldBonusLevel = 1;
        lifeBonusLevel = 1;
        ammoBonusLevel = 1;
        menuMode = 0;
        barOffset = -101;
        fireReady = true;
        animStep = 0;
        animPhase = 0;
        basePlayer = false;
        ammoLimit = 6;
        ammoStep = 2;
        specialActive = false;
        weaponCount = 3;
        // cheatLevel was set to 1 a few lines above, so both branches pick stage 1 here.
        if(GameState.cheatsEnabled)
        {
            switch(cheatLevel)
            {
                case 1:
                    stage = 1;
                    break;
                case 2:
                    stage = 2;
                    break;
                case 3:
                    stage = 3;
                    break;
                case 4:
                    stage = 4;
                    break;
                default:
                    break;
            }
        }
        else
        {
            stage = 1;
        }
        levelTicks = 0;
        player = new Enemy(this);
        clipWidth = GameState.width;
        clipHeight = GameState.height;
        stageImages = new Image[4];
        specialActive = false;
        enemies = new Enemy[enemyCount];
        // enemyX and enemyY are still all zero at this point. resetLevel's setFormation fills them
        // and copies them into the enemies.
        for(byte i = 0; i < enemyCount; i++)
        {
            enemies[i] = new Enemy(i);
            enemies[i].x = enemyX[i];
            enemies[i].y = enemyY[i];
        }
        resetLevel();
    }

    // Fires the current weapon at the given slot (1-based).
    private void fireAt(int slot)
    {
        // Sound 2 plays, and hitShown switches drawOverlays to the pressed button.
        gameText.playSound((byte)2);
        hitShown = true;
        // Damage per weapon, indexed by currentWeapon: the default weapon does 1, weapon 1 does 2
        // and weapon 2 does 9.
        byte[] damage = {
            1, 2, 9
        };
        // The marker position is the slot's stored position plus a per-stage offset.
        // Enemy.slotCount / 2 splits the slots into a first and a second half, as the drawLevel
        // methods also do.
        drawHitBanner = true;
        if(stage == 1)
        {
            if(slot - 1 <= Enemy.slotCount / 2 - 1)
            {
                hitX = enemyX[slot - 1];
                hitY = enemyY[slot - 1];
            } else
            {
                hitX = enemyX[slot - 1];
                hitY = enemyY[slot - 1] - 20;
            }
        }
        // Example on stage 2: a second-half slot other than the last puts the marker 25 px left of
        // the slot (15 + 10), close to the 30 px shift drawLevel2 gives those figures.
        if(stage == 2)
        {
            if(slot - 1 <= Enemy.slotCount / 2 - 1)
            {
                hitX = enemyX[slot - 1];
                hitY = enemyY[slot - 1] + 6;
            } else
            if(slot - 1 != Enemy.slotCount - 1)
            {
                hitX = enemyX[slot - 1] - 15 - 10;
                hitY = enemyY[slot - 1];
            } else
            {
                hitX = enemyX[slot - 1];
                hitY = enemyY[slot - 1];
            }
        }
        if(stage == 3)
        {
            if(slot - 1 <= Enemy.slotCount / 2 - 1)
            {
                if(slot - 1 != Enemy.slotCount / 2 - 1)
                {
                    hitX = enemyX[slot - 1] - 10 - 15;
                    hitY = enemyY[slot - 1];
                } else
                {
                    hitX = enemyX[slot - 1];
                    hitY = enemyY[slot - 1] + 6;
                }
            } else
            {
                hitX = enemyX[slot - 1];
                hitY = enemyY[slot - 1] + 20;
            }
        }
        if(stage == 4)
        {
            if(slot - 1 <= Enemy.slotCount / 2 - 1)
            {
                hitX = enemyX[slot - 1];
                hitY = enemyY[slot - 1];
            } else
            {
                hitX = enemyX[slot - 1] + 5;
                hitY = enemyY[slot - 1] + 5;
            }
        }
        needsRedraw = false;
        // Firing with an empty weapon only falls back to weapon 0. With rounds left, the slot's
        // hit flash starts at tick 0 and lasts two updateEnemies passes.
        if(weaponAmmo[currentWeapon] <= 0)
            currentWeapon = 0;
        else
        if(weaponAmmo[currentWeapon] > 0)
        {
            enemies[slot - 1].hitFlash = true;
            enemies[slot - 1].hitFlashTicks = 0;
        }
        // A pending shield carrier, then a pending life carrier, is resolved before any damage.
        // The shot hides it and collects the pickup instead.
        if(enemies[slot - 1].hasShield && shieldPending)
        {
            showHitFlash = true;
            enemies[slot - 1].visible = false;
            collectPickup((byte)(slot - 1));
            enemies[slot - 1].hasShield = false;
            shieldPending = false;
        } else
        if(enemies[slot - 1].hasLife && lifePending)
        {
            showHitFlash = true;
            enemies[slot - 1].visible = false;
            collectPickup((byte)(slot - 1));
            enemies[slot - 1].hasLife = false;
            lifePending = false;
        } else
        if(enemies[slot - 1].active)
        {
            // A goon loses damage[currentWeapon] health and is hidden if it was visible. At 0 or
            // below it enters the dying chain in updateEnemies, which scores it. Its frame flag is
            // freed at once.
            if(currentWeapon != 3 && enemies[slot - 1].type == 1)
            {
                // Example: a goon on frame 2 has health 2, so weapon 1 (damage 2) drops it in one
                // shot while the default weapon needs two. Weapon 2 (damage 9) drops any goon.
                enemies[slot - 1].health -= damage[currentWeapon];
                enemies[slot - 1].hit = true;
                enemies[slot - 1].aimTicks = 0;
                // Only a visible goon starts dying. A hidden one keeps its reduced health.
                if(enemies[slot - 1].health <= 0 && enemies[slot - 1].visible)
                {
                    enemies[slot - 1].dying = true;
                    goonSlots[enemies[slot - 1].goonFrame] = 0;
                }
                if(enemies[slot - 1].visible)
                {
                    showHitFlash = true;
                    hitFlag = false;
                    enemies[slot - 1].visible = false;
                }
            } else
            if(currentWeapon != 3 && enemies[slot - 1].type == 0 && enemies[slot - 1].visible)
            {
                // A visible hostage dies to any weapon at once. It costs a life and frees its
                // frame, and 500 points are taken only when at least 500 are held, so the score
                // cannot go below 0 here. Example: 300 stays 300, while 800 becomes 300.
                enemies[slot - 1].health--;
                enemies[slot - 1].hostageHit = true;
                enemies[slot - 1].dying = true;
                hostagesShot++;
                hostageSlots[enemies[slot - 1].hostageFrame] = 0;
                enemies[slot - 1].visible = false;
                hitFlag = false;
                hostageLives--;
                if(score >= 500)
                    score -= 500;
            }
            // Any active slot that is now hidden hands over its pending pickup. This is where an
            // ammo carrier gives its rounds, since the shield and life branches above do not catch
            // it.
            if(currentWeapon != 3 && enemies[slot - 1].active && !enemies[slot - 1].visible)
                collectPickup((byte)(slot - 1));
            // The immediate updateEnemies pass turns a fresh dying flag into dead, so the next
            // pass scores the goon.
            justHit = true;
            updateEnemies();
        }
        // Callers fire only with rounds left, so one round of the current weapon is spent. The
        // sixth shot of a full default weapon leaves 0 and raises showReload.
        weaponAmmo[currentWeapon]--;
        if(weaponAmmo[currentWeapon] == 0)
            showReload = true;
    }

    /**
     * Selects the glow that drawSprites draws. glowX picks the spot and glowIndex 2 picks the
     * frame.
     */
    public static void glowXY(int x)
    {
        System.out.println("GlowXY calledddddddddddddddddddddddddddddddddddd");
        glowX = x;
        glowIndex = 2;
    }

    /**
     * Zeroes the shared play and session times. It runs at construction and whenever a new game
     * starts.
     */
    public static void resetTimers()
    {
        GameState.playTime = 0L;
        GameState.sessionTime = 0L;
    }

    private byte randomInt(int bound)
    {
        // The unsigned shift clears the sign bit, so the remainder lies in 0 to bound - 1. For
        // example, randomInt(3) gives 0, 1 or 2. The byte cast holds these results because every
        // bound used here is at most 9.
        return (byte)((random.nextInt() >>> 1) % bound);
    }

    @Override
    public void paint(Graphics g)
    {
        // Outside loading, each paint draws the current screen and then runs updateState. In play
        // the tick runs inside this call, sleeps included, and so sets the pace of the frames.
        if(!GameState.loading)
        {
            GameState.clock.update();
            if(GameState.state == 2)
                menu.update();
            drawScreen(g);
            updateState();
        } else
        {
            // While loading, each paint moves the bar one step. prepareScreen loads the glow
            // frames at step 5, and the score board is loaded once at step 10.
            drawLoading(g);
            prepareScreen(GameState.loadProgress, 4);
            if(GameState.loadProgress == 10 && !scoresLoaded)
            {
                GameState.scoreBoard.loadData();
                GameState.scoreBoard.prepareEntry();
                scoresLoaded = true;
            }
        }
    }

    /**
     * Draws text in a vertically centred panel, with soft keys. Example: three 10 px lines with
     * margin 4 give a box height of (30 << 1) + 8 = 68. On a 320 px screen boxY = (320 - 68) >> 1
     * = 126, because the shift binds looser than the minus.
     */
    public void drawMessageBox(Graphics g, String text)
    {
        GameText.textBox.setText(GameText.font, text, GameState.width - (GameMenu.margin << 1));
        GameText.font.setStyle(GameText.normalStyle);
        GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
        GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
        gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
        // The text starts a quarter of the spare height below boxY: (68 - 30) >> 2 = 9 px in the
        // example above.
        GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
        gameState.drawSoftKeys(2, 3, g, false);
    }

    /**
     * Drops the menu when flag is false. The next onEnter with flag false builds a new one.
     */
    @Override
    public void onExit(boolean flag)
    {
        if(!flag && menu != null)
        {
            menu = null;
        }
    }

    /**
     * Frees resources by id: 2 hides the menu, 4 drops backdrop 0 and the game images, 5 the
     * background and 20 the splash. Any other id does nothing.
     */
    public void releaseResources(int id)
    {
        switch(id)
        {
            case 2:
                menu.hide();
                break;
            case 4:
                releaseImageSet0();
                releaseImages();
                break;
            case 5:
                releaseBackground();
                break;
            case 20:
                releaseSplash();
                break;
            default:
                break;
        }
    }

    /**
     * Keys pass through two switches. The first acts only in play state 4 once 15 ticks have
     * passed. The second handles scrolling, confirm and back for each state. State 7, the score
     * board, takes every key instead.
     */
    public void handleGameKey(int key)
    {
        if(GameState.state == 7)
        {
            switch(key)
            {
                // Confirm. With the leaderboard on and a player name set this goes to state 11,
                // keeping the score for state 9 to send; otherwise it resets the level and returns
                // to the main menu. Either way the key is then passed to the score board.
                case 27:
                    if(GameMIDlet.leaderboardEnabled.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                    {
                        GameState.state = 11;
                    } else
                    {
                        MenuState.selectedIndex = 0;
                        GameState.menuSelection = 0;
                        releaseResources(4);
                        releaseImages();
                        showScreen(1, true);
                        // resetLevel's setFormation reads stageImages[0], which was freed just
                        // above.
                        loadImageSet0();
                        resetLevel();
                    }
                    GameState.scoreBoard.keyPressed(key);
                    GameState.scoreBoard.update();
                    break;
                // Back from the score board. It gives a fresh level with timers cleared and resume
                // still offered, then shows screen 1. Backdrop 0 is loaded for resetLevel's layout
                // and freed again with the other game images.
                case 29:
                    GameState.resumeAvailable = true;
                    loadImageSet0();
                    resetLevel();
                    resetTimers();
                    MenuState.selectedIndex = 0;
                    GameState.menuSelection = 0;
                    releaseResources(4);
                    releaseImages();
                    showScreen(1, true);
                    break;
                // Any other key goes to the board. Codes 16 to 25 become 48 to 57, the codes of
                // '0' to '9'. Code 10 becomes 42 ('*'), and 3 becomes 35 ('#'), which also sets
                // the board's hashPressed flag.
                default:
                    // map key codes to their character codes for name entry
                    if(key == 16)
                        key = 48;
                    if(key == 17)
                        key = 49;
                    if(key == 18)
                        key = 50;
                    if(key == 19)
                        key = 51;
                    if(key == 20)
                        key = 52;
                    if(key == 21)
                        key = 53;
                    if(key == 22)
                        key = 54;
                    if(key == 23)
                        key = 55;
                    if(key == 24)
                        key = 56;
                    if(key == 25)
                        key = 57;
                    if(key == 10)
                        key = 42;
                    if(key == 3)
                    {
                        key = 35;
                        GameState.scoreBoard.hashPressed = true;
                    }
                    GameState.scoreBoard.keyPressed(key);
                    break;
            }
        } else
        {
            // Until 15 ticks have passed the stage intro is showing, and play keys do nothing.
            if(levelTicks > 15 && running)
            {
                switch(GameState.state)
                {
                    case 4:
                        switch(key)
                        {
                            // Star key. Without cheats it returns at once and skips the second
                            // switch as well. With cheats it ends the current level and raises
                            // cheatLevel.
                            case 10:
                                if(GameState.cheatsEnabled)
                                {
                                    System.out.println("star key hitttttttteddddddddddddddd");
                                    System.out.println("cheatLevelCnt--------------> " + cheatLevel);
                                    levelEnding = true;
                                    cheatLevel++;
                                    break;
                                }
                                return;
                            // Keys 17 to 22 fire at slots 1 to 6. Keys 17 and 20 light the left
                            // button, 18 and 21 the centre and 19 and 22 the right, matching
                            // columns 0, 1 and 2 of the top and bottom rows. No shot is taken
                            // while a level ends or the game is over.
                            case 17:
                                leftHeld = true;
                                rightHeld = false;
                                player.selected = false;
                                if(!levelEnding && !finished)
                                {
                                    // On stage 4 with the third weapon loaded, a shot also starts
                                    // the freeze-and-walk sequence in updateGame. pressedSlot
                                    // records which key (0 to 5) was pressed and so picks the row
                                    // that gets cleared.
                                    if(stage == 4 && currentWeapon == 2 && weaponAmmo[currentWeapon] > 0)
                                    {
                                        freezeFlag = true;
                                        freezeTicks = 0;
                                        pressedSlot = 0;
                                        pressedColumn = 0;
                                        fireReady = false;
                                    }
                                    // An empty weapon switches to the default weapon instead of
                                    // firing, so this press does not shoot.
                                    if(weaponAmmo[currentWeapon] <= 0)
                                        currentWeapon = 0;
                                    else
                                        fireAt(1);
                                }
                                break;
                            case 18:
                                player.selected = true;
                                leftHeld = false;
                                rightHeld = false;
                                if(!levelEnding && !finished)
                                {
                                    if(stage == 4 && currentWeapon == 2 && weaponAmmo[currentWeapon] > 0)
                                    {
                                        freezeFlag = true;
                                        freezeTicks = 0;
                                        pressedSlot = 1;
                                        pressedColumn = 1;
                                        fireReady = false;
                                    }
                                    if(weaponAmmo[currentWeapon] <= 0)
                                        currentWeapon = 0;
                                    else
                                        fireAt(2);
                                }
                                break;
                            case 19:
                                rightHeld = true;
                                player.selected = false;
                                leftHeld = false;
                                if(!levelEnding && !finished)
                                {
                                    if(stage == 4 && currentWeapon == 2 && weaponAmmo[currentWeapon] > 0)
                                    {
                                        freezeFlag = true;
                                        freezeTicks = 0;
                                        pressedSlot = 2;
                                        pressedColumn = 2;
                                        fireReady = false;
                                    }
                                    if(weaponAmmo[currentWeapon] <= 0)
                                        currentWeapon = 0;
                                    else
                                        fireAt(3);
                                }
                                break;
                            case 20:
                                leftHeld = true;
                                rightHeld = false;
                                player.selected = false;
                                if(!levelEnding && !finished)
                                {
                                    if(stage == 4 && currentWeapon == 2 && weaponAmmo[currentWeapon] > 0)
                                    {
                                        freezeFlag = true;
                                        freezeTicks = 0;
                                        pressedSlot = 3;
                                        pressedColumn = 0;
                                        fireReady = false;
                                    }
                                    if(weaponAmmo[currentWeapon] <= 0)
                                        currentWeapon = 0;
                                    else
                                        fireAt(4);
                                }
                                break;
                            case 21:
                                player.selected = true;
                                leftHeld = false;
                                rightHeld = false;
                                if(!levelEnding && !finished)
                                {
                                    if(stage == 4 && currentWeapon == 2 && weaponAmmo[currentWeapon] > 0)
                                    {
                                        freezeFlag = true;
                                        freezeTicks = 0;
                                        pressedSlot = 4;
                                        pressedColumn = 1;
                                        fireReady = false;
                                    }
                                    if(!finished)
                                    {
                                        if(weaponAmmo[currentWeapon] <= 0)
                                            currentWeapon = 0;
                                        else
                                            fireAt(5);
                                    }
                                }
                                // Once finished or finalLevel is set, key 21 also ends the game.
                                // With points it submits the play time and opens score entry in
                                // state 7. Otherwise it resets the level and returns to screen 1.
                                if(!finished && !finalLevel)
                                    break;
                                gameText.stopSound();
                                System.out.println("Game Overrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
                                if(score > 0)
                                {
                                    GameState.scoreBoard.submit(GameState.playTime);
                                    GameState.state = 7;
                                    break;
                                }
                                MenuState.selectedIndex = 0;
                                GameState.menuSelection = 0;
                                resetLevel();
                                releaseImages();
                                showScreen(1, true);
                                break;
                            case 22:
                                rightHeld = true;
                                player.selected = false;
                                leftHeld = false;
                                if(!levelEnding && !finished)
                                {
                                    if(stage == 4 && currentWeapon == 2 && weaponAmmo[currentWeapon] > 0)
                                    {
                                        freezeFlag = true;
                                        freezeTicks = 0;
                                        pressedSlot = 5;
                                        pressedColumn = 2;
                                        fireReady = false;
                                    }
                                    // Key 22 also requires currentWeapon not to exceed
                                    // topWeapon, the highest weapon the stage allows.
                                    if(currentWeapon <= topWeapon && weaponAmmo[currentWeapon] > 0)
                                        fireAt(6);
                                    else
                                        currentWeapon = 0;
                                }
                                break;
                            case 23:
                                // cycle to the previous weapon that still has ammo
                                if(!levelEnding && !finished)
                                {
                                    // From the default weapon this jumps to topWeapon, even if
                                    // that weapon is empty. From any other weapon it steps down,
                                    // skipping empty ones, until it reaches weapon 0.
                                    if(currentWeapon == 0)
                                    {
                                        currentWeapon = topWeapon;
                                    } else
                                    if(currentWeapon > 0)
                                    {
                                        // Example: on weapon 2 with weapon 1 empty, the loop steps
                                        // past weapon 1 and stops at 0.
                                        currentWeapon--;
                                        while(currentWeapon > 0 && weaponAmmo[currentWeapon] == 0)
                                            currentWeapon--;
                                    } else
                                    if(stage == 4)
                                    {
                                        currentWeapon = weaponCount - 1;
                                    }
                                }
                                break;
                            case 24:
                                // reload the default weapon
                                if(!levelEnding && !finished && currentWeapon == 0)
                                {
                                    // The reload fills the weapon to 6 no matter how many rounds
                                    // remain. Weapons 1 and 2 cannot be reloaded this way.
                                    weaponAmmo[currentWeapon] = ammoCapacity[currentWeapon];
                                    showReload = false;
                                    reloadPhase = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Runs for every key outside state 7, after the play switch, so keys 18, 21 and 24 can
            // act in both switches.
            keys:
            switch(key)
            {
                case 1:
                case 18:
                    // Keys 1 and 18 scroll the help text up in state 3, and keys 6 and 24 scroll
                    // it down.
                    if(GameState.state == 3)
                        gameText.scroller.scroll(true);
                    break;
                case 6:
                case 24:
                    if(GameState.state == 3)
                        gameText.scroller.scroll(false);
                    break;
                case 8:
                case 21:
                // Keys 8, 21 and 27 act per state. Only state 4, and state 20 when it stays, fall
                // through to the pause check after the inner switch; the others leave with break
                // keys.
                case 27:
                    switch(GameState.state)
                    {
                        // Leaving help starts play with no item selected.
                        case 3:
                            GameState.state = 4;
                            GameState.selectedItem = -1;
                            break keys;
                        case 4:
                            break;
                        // Confirm on the background screen. It frees the background, loads
                        // backdrop 0, resets the level and starts play.
                        case 5:
                            releaseBackground();
                            loadImageSet0();
                            resetLevel();
                            GameState.state = 4;
                            break keys;
                        // Sends the score unless AppConfig marks it as already submitted. The
                        // score parameter is added only when the user id is not empty.
                        case 9:
                            if(!AppConfig.scoreSubmitted.equals("YES"))
                            {
                                gameState.request.begin();
                                if(AppConfig.userId != null && AppConfig.userId.length() > 0)
                                    gameState.request.put(ParamKeys.scoreKey, "" + score);
                                gameState.request.send();
                            }
                            break keys;
                        // Only key 27 opens the online board, in state 12.
                        case 11:
                            if(key != 8 && key != 21)
                            {
                                GameState.state = 12;
                                OnlineBoard.state = 12;
                                onlineBoard.start();
                            }
                            break keys;
                        // Confirm on the state 15 message. Every image is freed, resume is
                        // withdrawn, timers are zeroed and loading restarts from 0, so the score
                        // board is loaded again at step 10.
                        case 15:
                            if(key != 21 && key != 8)
                            {
                                releaseResources(4);
                                GameState.resumeAvailable = false;
                                resetTimers();
                                scoresLoaded = false;
                                resetLevel();
                                releaseImages();
                                releaseImageSet0();
                                releaseImageSet1();
                                releaseImageSet2();
                                releaseImageSet3();
                                GameState.loading = true;
                                GameState.loadProgress = 0;
                            }
                            break keys;
                        // Dismissing the popup opens the score board.
                        case 16:
                            GameState.popupShown = false;
                            GameState.state = 7;
                            break keys;
                        // Leaving the splash. With points the score is submitted and state 7
                        // follows, and the splash and game images are freed either way. Without
                        // points the key falls through to the pause check below.
                        case 20:
                            if(score > 0)
                            {
                                GameState.scoreBoard.submit(GameState.playTime);
                                GameState.state = 7;
                            }
                            splashPending = false;
                            releaseImages();
                            releaseImageSet3();
                            releaseResources(20);
                            if(GameState.state == 7)
                                break keys;
                            break;
                        // Puts the menu back on page 0. With no points, the next game starts at
                        // stage 1.
                        case 21:
                            setMenuIndex(0, true);
                            if(score <= 0)
                                stage = 1;
                            break keys;
                        default:
                            break keys;
                    }
                    // Pause. In play, after the intro and not while a level ends, key 27 opens
                    // menu page 0 in state 2. prepareScreen then shows the menu, because the mode
                    // passed is the new state, 2.
                    if(levelTicks > 15 && !levelEnding && key == 27)
                    {
                        setMenuIndex(0, true);
                        GameState.state = 2;
                        prepareScreen(0, GameState.state);
                    }
                    break;
                // Back key per state. States 9 and 12 also drop the online board's data and ask
                // for the menu, state 9 resets the level, state 17 zeroes the session time and
                // state 15 frees all four backdrops. Each of these then shows screen 1.
                case 29:
                    switch(GameState.state)
                    {
                        case 9:
                            GameState.requestState = 0;
                            onlineBoard.active = false;
                            onlineBoard.data = null;
                            GameState.menuRequested = true;
                            MenuState.selectedIndex = 0;
                            GameState.menuSelection = 0;
                            resetLevel();
                            releaseResources(4);
                            releaseImages();
                            showScreen(1, true);
                            break;
                        case 11:
                            MenuState.selectedIndex = 0;
                            GameState.menuSelection = 0;
                            releaseResources(4);
                            releaseImages();
                            showScreen(1, true);
                            break;
                        case 12:
                            GameState.requestState = 0;
                            onlineBoard.active = false;
                            onlineBoard.data = null;
                            GameState.menuRequested = true;
                            MenuState.selectedIndex = 0;
                            GameState.menuSelection = 0;
                            releaseResources(4);
                            releaseImages();
                            showScreen(1, true);
                            break;
                        case 15:
                            releaseImages();
                            releaseImageSet0();
                            releaseImageSet1();
                            releaseImageSet2();
                            releaseImageSet3();
                            showScreen(1, true);
                            break;
                        case 17:
                            MenuState.selectedIndex = 0;
                            GameState.menuSelection = 0;
                            resetSessionTime();
                            releaseResources(4);
                            releaseImages();
                            showScreen(1, true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keys 1 and 18 move up and 6 and 24 move down, or scroll the help text on page 2. Keys 21 and
     * 27 choose the item and 29 goes back. Any move restarts the menu's scroll counters.
     */
    public void handleMenuKey(int key)
    {
        switch(key)
        {
            case 1:
            case 18:
                if(menuIndex == 2)
                    gameText.scroller.scroll(true);
                else
                    menu.moveUp(menuIndex);
                menu.scrollOffset = 0;
                menu.scrollDelay = 0;
                break;
            case 6:
            case 24:
                if(menuIndex == 2)
                    gameText.scroller.scroll(false);
                else
                    menu.moveDown(menuIndex);
                menu.scrollOffset = 0;
                menu.scrollDelay = 0;
                break;
            case 21:
            case 27:
                activateMenuItem(key);
                break;
            case 29:
                showParentPage();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the chosen item of the current page. resumed is true only when play resumes, and then
     * the page change at the end is skipped.
     */
    public void activateMenuItem(int key)
    {
        // The page cursor is copied from GameText.cursor first, so the lookups below see the
        // highlighted entry.
        menu.pages[menuIndex].cursor = (byte)GameText.cursor;
        boolean resumed;
        pages:
        switch(menuIndex)
        {
            case 0:
                // Action ids -1 and -2 carry no action on this page.
                if(menu.items[menu.pages[menuIndex].cursor].actionId != -1 && menu.items[menu.pages[menuIndex].cursor].actionId != -2)
                {
                    switch(menu.items[menu.pages[menuIndex].cursor].actionId)
                    {
                        // Sound toggles. Id 10 turns sound off and sets the option to 11. Id 11
                        // turns it on, plays sound 3 and sets the option to 10. setMenuIndex puts
                        // soundOptionId into page 0's items.
                        case 10:
                            GameState.soundOptionId = 11;
                            GameText.soundOn = false;
                            gameText.stopSound();
                            resumed = false;
                            break pages;
                        case 11:
                            GameState.soundOptionId = 10;
                            GameText.soundOn = true;
                            gameText.stopSound();
                            gameText.playSound((byte)3);
                            break;
                        // Resume: resets the clock, hides the menu and returns to play.
                        case 21:
                            GameState.clock.reset();
                            menu.hide();
                            GameState.state = 4;
                            GameState.selectedItem = -1;
                            resumed = true;
                            break pages;
                        default:
                            break;
                    }
                    resumed = false;
                    break;
                }
                resumed = false;
                break;
            case 3:
                // Page 3 confirm. Key 27 frees all backdrops and game images, hides the menu and
                // shows screen 1 with resume offered. Key 21 returns without changing the page.
                if(key != 8 && key != 21)
                {
                    GameState.resumeAvailable = true;
                    releaseImageSet0();
                    releaseImageSet1();
                    releaseImageSet2();
                    releaseImageSet3();
                    releaseImages();
                    MenuState.selectedIndex = 0;
                    GameState.menuSelection = 0;
                    showScreen(1, true);
                    releaseResources(4);
                    releaseResources(2);
                    resumed = false;
                    break;
                }
                return;
            default:
                resumed = false;
                break;
        }
        // Otherwise the item's target page opens, and it is reset only if it differs from the
        // current one. Page 0's targets are -1, 0, 2 and 3, so item 16 opens page 2, item 22 opens
        // page 3, and the sound item stays on page 0 without a reset.
        if(!resumed && menu.hasSelection(menuIndex))
        {
            int target = menu.getTarget(menuIndex);
            setMenuIndex(target, target != menuIndex);
        }
    }

    public void resetSessionTime()
    {
        GameState.sessionTime = 0L;
    }

    /**
     * Loads each game image that is still null. drawScreen calls this every frame, so after the
     * first load it costs only null checks. If one load throws, the error is printed and the later
     * images stay null until the next call tries again.
     */
    public void loadImages()
    {
        try
        {
            if(goonImage == null)
                goonImage = ImageLoader.getImage(12288);
            if(hostageImage == null)
                hostageImage = ImageLoader.getImage(14336);
            if(hitMarkerImage == null)
                hitMarkerImage = ImageLoader.getImage(13316);
            if(tileImage == null)
                tileImage = ImageLoader.getImage(10240);
            if(shieldIcon == null)
                shieldIcon = ImageLoader.getImage(20481);
            if(pickupImage == null)
                pickupImage = ImageLoader.getImage(16385);
            // aimImage is loaded only while lockFlashImage is null.
            if(lockFlashImage == null && aimImage == null)
                aimImage = ImageLoader.getImage(12289);
            if(hudIconImage == null)
                hudIconImage = ImageLoader.getImage(13314);
            if(lifeIcon == null)
                lifeIcon = ImageLoader.getImage(13313);
            if(flashImage == null)
                flashImage = ImageLoader.getImage(14338);
            if(hudBaseImage == null)
                hudBaseImage = ImageLoader.getImage(13317);
            if(hudExtraImage == null)
                hudExtraImage = ImageLoader.getImage(10241);
            if(coinImage == null)
                coinImage = ImageLoader.getImage(11264);
            if(titleSprite == null)
                titleSprite = ImageLoader.getImage(2055);
            if(centerPressed == null)
                centerPressed = ImageLoader.getImage(2056);
            if(sidePressed == null)
                sidePressed = ImageLoader.getImage(2057);
            if(centerButton == null)
                centerButton = ImageLoader.getImage(21504);
            if(sideButton == null)
                sideButton = ImageLoader.getImage(21505);
            if(sideFlash == null)
                sideFlash = ImageLoader.getImage(21506);
            if(centerFlash == null)
                centerFlash = ImageLoader.getImage(21507);
            if(reloadImage == null)
                reloadImage = ImageLoader.getImage(19456);
            if(reloadBlinkImage == null)
                reloadBlinkImage = ImageLoader.getImage(19457);
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /**
     * Drops the game image references so their memory can be reclaimed, and the next drawScreen
     * loads them again. The mirrored button images made by drawOverlays are not in this list and
     * stay cached.
     */
    public void releaseImages()
    {
        try
        {
            if(goonImage != null)
                goonImage = null;
            if(hostageImage != null)
                hostageImage = null;
            if(hitMarkerImage != null)
                hitMarkerImage = null;
            if(tileImage != null)
                tileImage = null;
            if(extraImage != null)
                extraImage = null;
            if(shieldIcon != null)
                shieldIcon = null;
            if(pickupImage != null)
                pickupImage = null;
            if(lockFlashImage != null)
                lockFlashImage = null;
            if(aimImage != null)
                aimImage = null;
            if(hudIconImage != null)
                hudIconImage = null;
            if(lifeIcon != null)
                lifeIcon = null;
            if(flashImage != null)
                flashImage = null;
            if(hudBaseImage != null)
                hudBaseImage = null;
            if(hudExtraImage != null)
                hudExtraImage = null;
            if(coinImage != null)
                coinImage = null;
            if(titleSprite != null)
                titleSprite = null;
            if(centerPressed != null)
                centerPressed = null;
            if(sidePressed != null)
                sidePressed = null;
            if(centerButton != null)
                centerButton = null;
            if(sideButton != null)
                sideButton = null;
            if(sideFlash != null)
                sideFlash = null;
            if(centerFlash != null)
                centerFlash = null;
            if(reloadImage != null)
                reloadImage = null;
            if(reloadBlinkImage != null)
                reloadBlinkImage = null;
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /**
     * Loads the stage 1 backdrop. setFormation calls this on every stage because it reads this
     * image's height.
     */
    public void loadImageSet0()
    {
        try
        {
            if(stageImages[0] == null)
                stageImages[0] = ImageLoader.getImage(14339);
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /**
     * Releasing sets 0 and 1 also drops stageOverlay. Sets 2 and 3 drop only their backdrop.
     */
    public void releaseImageSet0()
    {
        try
        {
            stageImages[0] = null;
            stageOverlay = null;
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /**
     * Backdrops for stages 2, 3 and 4 load the same way into entries 1, 2 and 3.
     */
    public void loadImageSet1()
    {
        try
        {
            if(stageImages[1] == null)
                stageImages[1] = ImageLoader.getImage(14340);
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    public void releaseImageSet1()
    {
        try
        {
            stageImages[1] = null;
            stageOverlay = null;
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    public void loadImageSet2()
    {
        try
        {
            if(stageImages[2] == null)
                stageImages[2] = ImageLoader.getImage(14341);
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    public void releaseImageSet2()
    {
        try
        {
            stageImages[2] = null;
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    public void loadImageSet3()
    {
        try
        {
            if(stageImages[3] == null)
                stageImages[3] = ImageLoader.getImage(16384);
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    public void releaseImageSet3()
    {
        try
        {
            stageImages[3] = null;
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /**
     * Returns to a fresh game at stage 1. cheatLevel is set to 1 just before the stage switch, so
     * the cheat path also lands on stage 1. This needs player and enemies to exist, which is why
     * the constructor calls it last. It restores lives, shields, default ammo 6 with weapons 1 and
     * 2 empty and tickDelay 200 ms, lays out the slots through setFormation, and clears the score,
     * frame flags and pending pickups.
     */
    public void resetLevel()
    {
        // Backdrops 1 to 3 are freed. Entry 0 stays, because setFormation reads it.
        releaseImageSet1();
        releaseImageSet2();
        releaseImageSet3();
        cheatLevel = 1;
        player.selected = true;
        leftHeld = false;
        rightHeld = false;
        levelCleared = false;
        levelIndex = 0;
        levelStarted = false;
        hostageLives = maxHostageLives;
        hitDone = false;
        deathPhase = 0;
        if(GameState.cheatsEnabled)
        {
            switch(cheatLevel)
            {
                case 1:
                    stage = 1;
                    break;
                case 2:
                    stage = 2;
                    break;
                case 3:
                    stage = 3;
                    break;
                case 4:
                    stage = 4;
                    break;
                default:
                    break;
            }
        }
        else
        {
            stage = 1;
        }
        dead = false;
        fireReady = true;
        needsRedraw = true;
        finalLevel = false;
        tickDelay = 200;
        levelTicks = 0;
        // Positions must be laid out before the loop below copies them into the enemies.
        setFormation(stage);
        for(byte i = 0; i < enemyCount; i++)
        {
            enemies[i].init();
            enemies[i].x = enemyX[i];
            enemies[i].y = enemyY[i];
        }
        // Every frame flag is freed, since every enemy has just been reset.
        for(byte i = 0; i < hostageSlots.length; i++)
            hostageSlots[i] = 0;
        for(byte i = 0; i < goonSlots.length; i++)
            goonSlots[i] = 0;
        weaponAmmo[0] = ammoCapacity[0];
        weaponAmmo[1] = 0;
        weaponAmmo[2] = 0;
        currentWeapon = 0;
        nextSlot = randomInt(3);
        slotX = 0;
        slotY = 0;
        // topWeapon is the highest weapon index the stage allows: 0 on stage 1, 1 on stages 2 and
        // 3, and 2 on stage 4.
        if(stage == 1)
        {
            topWeapon = 0;
        } else
        if(stage == 2)
        {
            topWeapon = 1;
        } else
        if(stage == 3)
        {
            topWeapon = 1;
        } else
        if(stage == 4)
        {
            topWeapon = 2;
        }
        goonsShot = 0;
        hostagesShot = 0;
        score = 0;
        lastSpawn = 0;
        hasCountdown = false;
        spawnTimer = 0;
        // With spawnInterval 10, and spawning held back until levelTicks passes 25, the first
        // enemy appears on tick 26. At 200 ms per tick that is about 5 s into the stage.
        spawnInterval = 10;
        levelActive = true;
        finished = false;
        levelEnding = false;
        stageComplete = false;
        currentWeapon = 0;
        shieldLives = maxShieldLives;
        shieldPending = false;
        lifePending = false;
        ammoPending = false;
        goonPoints = 1000;
        lateGoonPoints = 500;
        showReload = false;
        reloadPhase = 0;
        goonsShot = 0;
        flashScreen = false;
        freezeFlag = false;
        goonWalking = false;
        hostageRescued = false;
        goonRescued = false;
        ammoBonusLevel = 1;
        shieldBonusLevel = 1;
        lifeBonusLevel = 1;
        shieldArmed = false;
        lifeArmed = false;
        ammoArmed = false;
    }

    /**
     * Advances every active enemy by one step. fireAt also calls this after each shot at an
     * active slot, so every such shot moves all enemies' age and aim timers one extra step.
     */
    public void updateEnemies()
    {
        for(byte i = 0; i < enemyCount; i++)
        {
            if(enemies[i].active)
            {
                // Age counts toward lifetime and the points cutoff, and aimTicks counts toward the
                // next shot.
                enemies[i].age++;
                enemies[i].aimTicks++;
                // A goon fires once aimTicks reaches aimDelay. Only a visible goon does harm: it
                // flashes the screen and costs a shield, or a life when shields are gone. shots
                // records the hit so it lands once per aim cycle.
                if(enemies[i].canShoot && enemies[i].aimTicks >= enemies[i].aimDelay && enemies[i].type == 1 && enemies[i].shots <= 0)
                {
                    if(enemies[i].visible)
                    {
                        flashScreen = true;
                        enemies[i].shots++;
                        if(shieldLives <= 0)
                            hostageLives--;
                        else
                            shieldLives--;
                    }
                } else
                if(enemies[i].shots > 0)
                {
                    // The pass after a shot marks it fired, ends the flash and restarts aiming, so
                    // the goon fires again after another aimDelay passes.
                    enemies[i].fired = true;
                    flashScreen = false;
                    enemies[i].aimTicks = 0;
                    enemies[i].shots = 0;
                }
                // Death takes two passes: dying becomes dead on one pass, and the next pass scores
                // and clears the enemy. fireAt and clearRow feed this chain.
                if(enemies[i].dying)
                {
                    enemies[i].dying = false;
                    enemies[i].dead = true;
                } else
                if(enemies[i].dead)
                {
                    // Hostages (type 0) score nothing here, because their penalty was taken when
                    // they were shot. Example: a goon killed at age 3 with aimDelay 5 gives 1000,
                    // and at age 6 it gives 500.
                    if(enemies[i].type > 0)
                    {
                        if(enemies[i].age < enemies[i].aimDelay)
                            score += goonPoints;
                        else
                            score += lateGoonPoints;
                        goonsShot++;
                        goonSlots[enemies[i].goonFrame] = 0;
                    }
                    enemies[i].hit = false;
                    enemies[i].hostageHit = false;
                    enemies[i].visible = false;
                    enemies[i].dead = false;
                    enemies[i].dying = false;
                    activeEnemies--;
                } else
                if(enemies[i].age >= enemies[i].lifetime)
                {
                    // An enemy that outlives its lifetime leaves. Top-row slots are marked
                    // escaped, its frames are freed, any pending pickup it carried is cancelled so
                    // a new one can be armed, and init resets it.
                    enemies[i].active = false;
                    if(i <= 2)
                        enemies[i].escaped = true;
                    else
                        enemies[i].escaped = false;
                    enemies[i].exitState = 1;
                    if(enemies[i].goonFrame != -1)
                        goonSlots[enemies[i].goonFrame] = 0;
                    if(enemies[i].hostageFrame != -1)
                        hostageSlots[enemies[i].hostageFrame] = 0;
                    if(enemies[i].hasShield)
                        shieldPending = false;
                    if(enemies[i].hasLife)
                        lifePending = false;
                    if(enemies[i].hasAmmo)
                        ammoPending = false;
                    enemies[i].init();
                    activeEnemies--;
                }
                // hitFlash lasts two passes. fireAt sets it with ticks at 0; the first pass
                // bumps ticks to 1 and the second clears it.
                if(enemies[i].hitFlash)
                {
                    if(enemies[i].hitFlashTicks > 0)
                    {
                        enemies[i].hitFlash = false;
                        enemies[i].hitFlashTicks = 0;
                    } else
                    {
                        enemies[i].hitFlashTicks++;
                    }
                }
            }
        }
    }

    public void loadBackground()
    {
        if(bgImage == null)
        {
            bgImage = ImageLoader.getImage(2051);
        }
    }

    /**
     * A first entry (flag false) builds the menu on page 0, restarts the load counter and stops
     * sound. An entry with flag true during play opens the menu as a pause in state 2.
     */
    @Override
    public void onEnter(boolean flag)
    {
        if(!flag)
        {
            menu = new GameMenu(gameState);
            menuModel = menu;
            menu.setup(8, 4);
            setMenuIndex(0, true);
            menuBase = 0;
            GameState.loadProgress = 0;
            gameText.stopSound();
        } else
        if(GameState.state == 4)
        {
            menu.show();
            GameState.state = 2;
        }
    }

    /**
     * Drops the background. State 4 frames call this, and state 5 frames load it again.
     */
    public void releaseBackground()
    {
        if(bgImage != null)
        {
            bgImage = null;
        }
    }

    /**
     * The splash for state 20 is loaded on demand by loadSplash and dropped here through
     * releaseResources(20).
     */
    public void releaseSplash()
    {
        if(splashImage != null)
        {
            splashImage = null;
        }
    }

    public void loadSplash()
    {
        if(splashImage == null)
        {
            splashImage = ImageLoader.getImage(25600);
        }
    }

    /**
     * One game tick. End-of-level handling comes first, then a freeze, walk or normal timed step,
     * then spawning, enemy updates, pickup arming, the game-over sequence and the reload state.
     * Its sleeps run inside the paint call.
     */
    public void updateGame()
    {
        if(running)
        {
            try
            {
                // End-of-level pass. It repeats on every tick while levelEnding stays set. On
                // stages 1 to 3 the first pass raises levelCleared, which keeps levelEnding set,
                // and every pass bumps levelIndex. With levelsPerStage at 2, the third pass
                // (levelIndex 3) moves to the next stage through startStage, and only then is
                // levelEnding dropped. The stage-clear screen therefore stays up for about three
                // 1.5 second pauses.
                if(levelEnding || stageComplete)
                {
                    System.out.println("level_end ********* ");
                    showReload = false;
                    reloadPhase = 0;
                    try
                    {
                        // The frame drawn just before this call stays on screen for the whole
                        // pause.
                        Thread.sleep(1500L);
                    }
                    catch(Exception e) { }
                    if(running)
                    {
                        fireReady = true;
                        endDelay = 0;
                        if(stage == 1 && !levelCleared)
                        {
                            levelCleared = true;
                        } else
                        if(stage == 2 && !levelCleared)
                        {
                            levelCleared = true;
                        } else
                        if(stage == 3 && !levelCleared)
                        {
                            levelCleared = true;
                        }
                        if(stage > 4)
                        {
                            stageComplete = true;
                            levelEnding = false;
                            finished = true;
                        } else
                        {
                            levelIndex++;
                            if(levelIndex > levelsPerStage)
                            {
                                levelCleared = false;
                                levelIndex = 0;
                                stage++;
                                if(stage > 4)
                                    stage = 4;
                                startStage(stage);
                            }
                        }
                        // On stage 4 levelCleared stays false, so a star-key level end there lasts
                        // one pause and play goes on.
                        if(!levelCleared)
                        {
                            levelEnding = false;
                        }
                    }
                }
                // spawnTimer counts every tick, including the 250 ms freeze and walk ticks.
                if(running)
                {
                    spawnTimer++;
                    if(justHit)
                    {
                        justHit = false;
                    }
                    if(hasCountdown && countdown > 0)
                    {
                        countdown--;
                    }
                    // Freeze trace: freezeTicks goes from 0 to 1, then 1 to 2, and the third tick
                    // starts the walk, about 750 ms after the shot.
                    if(freezeFlag)
                    {
                        if(freezeTicks < 2)
                        {
                            freezeTicks++;
                        } else
                        {
                            freezeFlag = false;
                            goonWalking = true;
                            walkStep = 0;
                            freezeTicks = 0;
                        }
                        Thread.sleep(250L);
                    } else
                    if(goonWalking)
                    {
                        // On walkStep 3 a whole row is resolved at once. pressedSlot 0 to 2 came
                        // from the top-row keys and clears row 0; 3 to 5 came from the bottom-row
                        // keys and clears row 1. The car strip image is created only the first time
                        // (carStage goes from 0 to 1). At walkStep 4 firing is allowed again.
                        if(walkStep < 4)
                        {
                            // Walk trace: walkStep goes to 1, 2, 3 (row cleared) and 4, and the
                            // fifth tick ends the walk, five 250 ms ticks in all.
                            walkStep++;
                            if(walkStep == 3)
                            {
                                if(pressedSlot < 3)
                                {
                                    hostageRescued = true;
                                    clearRow((byte)0);
                                } else
                                if(pressedSlot >= 3)
                                {
                                    goonRescued = true;
                                    clearRow((byte)1);
                                    if(goonWalking && pressedSlot >= 3 && carStage == 0)
                                    {
                                        carImage = null;
                                        // If the resource cannot be loaded, the exception reaches
                                        // the outer catch and the rest of the tick is skipped.
                                        // carStage then stays 0, so the next bottom-row walk tries
                                        // again.
                                        carStripImage = Image.createImage("/car_strip1.png");
                                        carStage = 1;
                                    }
                                }
                            }
                        } else
                        {
                            goonWalking = false;
                            fireReady = true;
                            walkStep = 0;
                        }
                        Thread.sleep(250L);
                    } else
                    {
                        // Normal tick. Stages 1, 2 and 3 last 400, 500 and 600 ticks, with
                        // spawning stopped for the last 20. Example: stage 1 at 200 ms spawns for
                        // 380 ticks, about 76 s. Stage 4 ends the whole game after 700 ticks
                        // instead.
                        Thread.sleep(tickDelay);
                        levelTicks++;
                        if(!finished)
                        {
                            if(stage == 1)
                            {
                                if(levelTicks > 400)
                                    levelEnding = true;
                                else
                                if(levelTicks > 380)
                                    levelActive = false;
                            } else
                            if(stage == 2)
                            {
                                if(levelTicks > 500)
                                    levelEnding = true;
                                else
                                if(levelTicks > 480)
                                    levelActive = false;
                            } else
                            if(stage == 3)
                            {
                                if(levelTicks > 600)
                                    levelEnding = true;
                                else
                                if(levelTicks > 580)
                                    levelActive = false;
                            } else
                            if(stage == 4)
                            {
                                if(levelTicks > 700)
                                {
                                    finished = true;
                                    needsRedraw = true;
                                    finalLevel = true;
                                } else
                                if(levelTicks > 680)
                                    levelActive = false;
                            }
                        }
                    }
                    // Spawning runs only after tick 25 and before the stage's last 20 ticks.
                    if(levelActive && !finished && levelTicks > 25)
                    {
                        spawnEnemy();
                    }
                    // Enemies age on every tick until the game is over, freeze and walk ticks
                    // included.
                    if(!finished)
                    {
                        updateEnemies();
                    }
                    if(stage == 1)
                    {
                        idleTicks++;
                    }
                    // At most one pickup arms per tick, the shield first. Example: with
                    // shieldBonusLevel 1, the 16th goon arms a shield if fewer than 3 remain, and
                    // the next shield needs more than 30. Ammo arms only from stage 2, past 7
                    // goons and then 14. A life arms past 20 and then 40, when fewer than 4 lives
                    // remain.
                    if(!shieldArmed && goonsShot > shieldBonusLevel * 15 && shieldLives < 3)
                    {
                        shieldArmed = true;
                        shieldBonusLevel++;
                    } else
                    if(stage > 1 && !ammoArmed && goonsShot > ammoBonusLevel * 7)
                    {
                        ammoArmed = true;
                        ammoBonusLevel++;
                    } else
                    if(!lifeArmed && goonsShot > lifeBonusLevel * 20 && hostageLives < 4)
                    {
                        lifeArmed = true;
                        lifeBonusLevel++;
                    }
                }
            }
            catch(Exception e) { }
            // Reached even when the tick above threw, since the catch is silent. The game-over and
            // reload checks below still run.
            if(running)
            {
                inGameFlag = true;
                // Out of hostage lives. This stops the game and steps deathPhase through 0, 1 and
                // 2, one phase and one-second sleep per tick, so a frame shows each phase. drawGame
                // shows the tile cover at phase 0 and the result text from phase 2. hitDone marks
                // the first tick; dead keeps the sequence from running twice.
                if(hostageLives <= 0 && !dead)
                {
                    if(!hitDone)
                    {
                        finished = true;
                        fireReady = false;
                        showReload = false;
                        reloadPhase = 0;
                        hitDone = true;
                        deathPhase = 0;
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch(Exception e) { }
                    } else
                    if(deathPhase == 0)
                    {
                        deathPhase = 1;
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch(Exception e) { }
                    } else
                    {
                        deathPhase = 2;
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch(Exception e) { }
                        fireReady = true;
                        needsRedraw = true;
                        dead = true;
                    }
                }
                // An empty current weapon falls back to the default weapon and raises
                // showReload, which drives the reload graphic in drawGame.
                if(weaponAmmo[currentWeapon] <= 0)
                {
                    currentWeapon = 0;
                    showReload = true;
                } else
                {
                    showReload = false;
                    reloadPhase = 0;
                }
                gameText.tick();
                if(!finished && !needsRedraw)
                    needsRedraw = true;
            }
        }
    }

    public void spawnEnemy()
    {
        // Spawns at most one enemy per call, and only once spawnTimer has reached spawnInterval
        // ticks. That is 10 on stage 1, then 9, 8 and 5 as startStage sets them. The timer
        // restarts at 0 after each spawn.
        if(spawnTimer >= spawnInterval)
        {
            // Columns are drawn until one has both its top slot (slotX) and bottom slot (slotX +
            // 3) free, so this method keeps at most one enemy per column and at most three on the
            // field.
            slotX = randomInt(3);
            while(enemies[slotX].active || enemies[slotX + 3].active)
                slotX = randomInt(3);
            // Example: column 2 in row 1 gives slot 1 * 3 + 2 = 5.
            slotY = randomInt(2);
            nextSlot = slotY * 3 + slotX;
            enemies[nextSlot].active = true;
            enemies[nextSlot].age = 0;
            // randomInt(9) is 0 once in nine draws, which makes a hostage. Otherwise the enemy is
            // a goon.
            if(randomInt(9) == 0)
                enemies[nextSlot].type = 0;
            else
                enemies[nextSlot].type = 1;
            if(enemies[nextSlot].type == 1)
            {
                enemies[nextSlot].health = 1;
                // Goon frames are 0 to 2 on stages 1 to 3 and 0 to 3 on stage 4, drawn again while
                // taken. At most two other enemies are on the field, so a free frame exists.
                if(stage < 3)
                    enemies[nextSlot].goonFrame = randomInt(3);
                else
                if(stage == 3)
                    enemies[nextSlot].goonFrame = randomInt(3);
                else
                if(stage == 4)
                    enemies[nextSlot].goonFrame = randomInt(4);
                while(goonSlots[enemies[nextSlot].goonFrame] != 0)
                {
                    if(stage < 3)
                    {
                        enemies[nextSlot].goonFrame = randomInt(3);
                        continue;
                    }
                    if(stage == 3)
                    {
                        enemies[nextSlot].goonFrame = randomInt(3);
                        continue;
                    }
                    if(stage == 4)
                        enemies[nextSlot].goonFrame = randomInt(4);
                }
                // Health follows the frame: 1 for frames 0 and 1, 2 for frame 2 and 3 for frame 3.
                // Frame 3 therefore needs three default shots, two from weapon 1, or one from
                // weapon 2.
                if(enemies[nextSlot].goonFrame < 2)
                    enemies[nextSlot].health = 1;
                else
                if(enemies[nextSlot].goonFrame == 2)
                    enemies[nextSlot].health = 2;
                if(enemies[nextSlot].goonFrame == 3)
                    enemies[nextSlot].health = 3;
                goonSlots[enemies[nextSlot].goonFrame] = 1;
            } else
            {
                // Hostages take one of three frames, chosen the same way.
                enemies[nextSlot].health = 1;
                enemies[nextSlot].hostageFrame = randomInt(3);
                while(hostageSlots[enemies[nextSlot].hostageFrame] != 0)
                    enemies[nextSlot].hostageFrame = randomInt(3);
                hostageSlots[enemies[nextSlot].hostageFrame] = 1;
            }
            activeEnemies++;
            lastSpawn = nextSlot;
            spawnX = enemyX[nextSlot];
            spawnY = enemyY[nextSlot];
            spawnTimer = 0;
            hasCountdown = true;
            countdown = 5;
            // Each new enemy may shoot, and its leaving state is cleared.
            enemies[nextSlot].canShoot = true;
            enemies[nextSlot].escaped = false;
            enemies[nextSlot].exitState = 0;
            // On stage 1, once about 81 ticks have passed, the new enemy starts hidden and the
            // count restarts.
            if(idleTicks > 80)
            {
                enemies[nextSlot].visible = false;
                idleTicks = 0;
            }
            // A pending pickup goes to the new enemy, which starts hidden. The shield is checked
            // first, then the life, and the return limits each spawn to one pickup. The drawLevel
            // methods show the shield and life icons while pending, and a shot at the slot
            // collects them.
            if(shieldArmed && !shieldPending)
            {
                enemies[nextSlot].visible = false;
                enemies[nextSlot].hasShield = true;
                shieldArmed = false;
                shieldPending = true;
                return;
            }
            if(lifeArmed && !lifePending)
            {
                enemies[nextSlot].visible = false;
                enemies[nextSlot].hasLife = true;
                lifeArmed = false;
                lifePending = true;
                return;
            }
            // Extra-ammo pickups exist only from stage 2. ammoBonusWeapon names the weapon it
            // refills. On stage 2 that is always weapon 1. On stages 3 and 4 it is weapon 1 when
            // randomInt(9) gives 0, 1 or 2 (three chances in nine), otherwise weapon 2.
            if(stage > 1 && ammoArmed && !ammoPending)
            {
                enemies[nextSlot].visible = false;
                enemies[nextSlot].hasAmmo = true;
                ammoArmed = false;
                if(stage == 2)
                {
                    ammoBonusWeapon = 1;
                } else
                if(stage == 3)
                {
                    if(randomInt(9) < 3)
                        ammoBonusWeapon = 1;
                    else
                        ammoBonusWeapon = 2;
                } else
                if(stage == 4)
                {
                    if(randomInt(9) < 3)
                        ammoBonusWeapon = 1;
                    else
                        ammoBonusWeapon = 2;
                }
                ammoPending = true;
            }
        }
    }

    /**
     * Only play state 4 advances the game. Other states only draw.
     */
    void updateState()
    {
        switch(GameState.state)
        {
            case 4:
                updateGame();
                break;
            default:
                break;
        }
    }

    /**
     * Computes nine sprite spots for the current stage: two rows scaled from a 569 px reference
     * height, plus fixed spots near the bottom corners. Example: on a 320 px screen, stage 1's top
     * row is at 320 * 226 / 569 = 127.
     */
    public void layoutPositions()
    {
        int leftTopX;
        int rightBottomX;
        int rightTopX;
        int leftBottomX;
        int midBottomX;
        int midTopX;
        int topY;
        int bottomY;
        if(stage == 1)
        {
            topY = GameState.height * 226 / 569;
            bottomY = GameState.height * 350 / 569;
            leftTopX = 50;
            rightBottomX = 284;
            rightTopX = 285;
            leftBottomX = 45;
            midBottomX = 182;
            midTopX = 182;
        }
        else if(stage == 2)
        {
            topY = GameState.height * 243 / 569;
            bottomY = GameState.height * 380 / 569;
            leftTopX = 53;
            rightBottomX = 270;
            rightTopX = 270;
            leftBottomX = 53;
            midBottomX = 171;
            midTopX = 171;
        }
        else if(stage == 3)
        {
            topY = GameState.height * 295 / 569;
            bottomY = GameState.height * 370 / 569;
            leftTopX = 30;
            rightBottomX = 262;
            rightTopX = 262;
            leftBottomX = 30;
            midBottomX = 160;
            midTopX = 160;
        }
        else if(stage == 4)
        {
            topY = GameState.height * 289 / 569;
            bottomY = GameState.height * 370 / 569;
            leftTopX = 5;
            rightBottomX = 258;
            rightTopX = 258;
            leftBottomX = 10;
            midBottomX = 140;
            midTopX = 130;
        }
        else
        {
            topY = 0;
            rightBottomX = 0;
            leftTopX = 0;
            leftBottomX = 0;
            rightTopX = 0;
            midTopX = 0;
            midBottomX = 0;
            bottomY = 0;
        }
        slotXs[2] = rightTopX;
        slotYs[2] = topY;
        slotXs[1] = midTopX;
        slotYs[1] = topY;
        slotXs[0] = leftTopX;
        slotYs[0] = topY;
        slotXs[3] = rightBottomX;
        slotYs[3] = bottomY;
        slotXs[6] = leftBottomX;
        slotYs[6] = bottomY;
        slotXs[7] = midBottomX;
        slotYs[7] = bottomY;
        // Spots 4 and 8 share the bottom-right corner, and spot 5 sits just past the left edge.
        // drawSprites reads spots 4 and 5.
        slotXs[4] = GameState.width - 40;
        slotYs[4] = GameState.height - 35;
        slotXs[8] = GameState.width - 40;
        slotYs[8] = GameState.height - 35;
        slotXs[5] = -10;
        slotYs[5] = GameState.height - 40;
    }

    /**
     * Places the six slots for a stage. x values are fixed pixels. y values add the gap above the
     * vertically centred backdrop to fixed row heights, so the slots follow the backdrop on any
     * screen height. Example: a 320 px screen and a 300 px backdrop give a gap of 10, so stage 1's
     * slot 0 sits at 10 + 226 + 2 = 238. Any other layout value leaves the positions unchanged.
     */
    public void setFormation(byte layout)
    {
        loadImageSet0();
        if(layout == 1)
        {
            int[] xs = {
                50, 182, 284, 45, 182, 284
            };
            int[] ys = {
                (GameState.height - stageImages[0].getHeight() >> 1) + 226 + 2, (GameState.height - stageImages[0].getHeight() >> 1) + 226 - 2,
                226 + (GameState.height - stageImages[0].getHeight() >> 1) + 2, (GameState.height - stageImages[0].getHeight() >> 1) + 370,
                (GameState.height - stageImages[0].getHeight() >> 1) + 370 + 3, 370 + (GameState.height - stageImages[0].getHeight() >> 1)
            };
            for(byte i = 0; i < enemyCount; i++)
            {
                enemyX[i] = xs[i];
                enemyY[i] = ys[i];
            }
            return;
        }
        if(layout == 2)
        {
            int[] xs = {
                53, 171, 270, 53, 171, 270
            };
            int[] ys = {
                (GameState.height - stageImages[0].getHeight() >> 1) + 243, (GameState.height - stageImages[0].getHeight() >> 1) + 243 - 2,
                243 + (GameState.height - stageImages[0].getHeight() >> 1), (GameState.height - stageImages[0].getHeight() >> 1) + 380 - 8,
                (GameState.height - stageImages[0].getHeight() >> 1) + 380 - 24, 380 + (GameState.height - stageImages[0].getHeight() >> 1) + 5
            };
            for(byte i = 0; i < enemyCount; i++)
            {
                enemyX[i] = xs[i];
                enemyY[i] = ys[i];
            }
        } else if(layout == 3)
        {
            int[] xs = {
                30, 165, 252, 30, 160, 262
            };
            int[] ys = {
                (GameState.height - stageImages[0].getHeight() >> 1) + 295 + 8, (GameState.height - stageImages[0].getHeight() >> 1) + 295 + 12 + 10,
                295 + (GameState.height - stageImages[0].getHeight() >> 1) + 10, (GameState.height - stageImages[0].getHeight() >> 1) + 352,
                (GameState.height - stageImages[0].getHeight() >> 1) + 352, 352 + (GameState.height - stageImages[0].getHeight() >> 1) + 2
            };
            for(byte i = 0; i < enemyCount; i++)
            {
                enemyX[i] = xs[i];
                enemyY[i] = ys[i];
            }
        }
        else if(layout == 4)
        {
            int[] xs = {
                5, 130, 258, 10, 140, 258
            };
            int[] ys = {
                (GameState.height - stageImages[0].getHeight() >> 1) + 289, (GameState.height - stageImages[0].getHeight() >> 1) + 289,
                289 + (GameState.height - stageImages[0].getHeight() >> 1), (GameState.height - stageImages[0].getHeight() >> 1) + 370 + 4,
                (GameState.height - stageImages[0].getHeight() >> 1) + 370, 370 + (GameState.height - stageImages[0].getHeight() >> 1)
            };
            for(byte i = 0; i < enemyCount; i++)
            {
                enemyX[i] = xs[i];
                enemyY[i] = ys[i];
            }
        }
    }

    /**
     * Switches the menu to a page and builds its contents. Index -1 means page 0 with a reset.
     * Each call sets row height 8, scroll 0 and font size 5, and resets the page's own state only
     * when reset is true.
     */
    public void setMenuIndex(int index, boolean reset)
    {
        GameText.font.setStyle(GameText.normalStyle);
        if(index == -1)
        {
            prevMenuIndex = 0;
            menuIndex = 0;
            index = 0;
            reset = true;
        }
        prevMenuIndex = menuIndex;
        menuIndex = index;
        menu.setRowHeight(8);
        menu.setScroll(0);
        if(reset)
            menu.pages[index].reset();
        menu.setFontSize(5);
        switch(index)
        {
            case 0:
            {
                // Page 0 lists items 21, the current sound option, 16 and 22, each paired with the
                // target page that activateMenuItem opens.
                int[] items = {
                    21, GameState.soundOptionId, 16, 22
                };
                int[] targets = {
                    -1, 0, 2, 3
                };
                int count = items.length;
                menu.configure(index, items, targets, -1, -1, count, -1, -1, -1, -1);
                menu.setItems(index, items, count);
                break;
            }
            case 2:
            {
                // Page 2 loads string 51 into the scroller, starting 120 px above the bottom of
                // the screen.
                int textY = GameState.height - 120;
                String text = GameText.strings.get(51);
                gameText.scroller.setText(text, textY, false);
                menu.configure(index, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3:
            {
                // Page 3 lays out string 45 with the same box geometry as drawMessageBox, but the
                // text width is four margins less than the screen width.
                GameText.textBox.setText(GameText.font, GameText.strings.get(45), GameState.width - (GameMenu.margin << 2));
                GameText.font.setStyle(GameText.normalStyle);
                GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                menu.configure(index, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            default:
                break;
        }
    }

    // Resolves every enemy in the top (0) or bottom (1) row at once.
    protected void clearRow(byte row)
    {
        // A visible hostage costs a life and up to 500 points. Both hostages and goons are hidden
        // and marked dead, so the next updateEnemies pass finishes them, and goons are counted as
        // shot and score there. Hidden carriers in the row hand over their pickups.
        if(row == 0)
        {
            for(byte i = 0; i < 3; i++)
            {
                if(enemies[i].active && enemies[i].visible)
                {
                    if(enemies[i].type == 0)
                    {
                        hostagesShot++;
                        hostageSlots[enemies[i].hostageFrame] = 0;
                        hostageLives--;
                        if(score >= 500)
                            score -= 500;
                    } else
                    if(enemies[i].type == 1)
                    {
                        goonSlots[enemies[i].goonFrame] = 0;
                    }
                    enemies[i].visible = false;
                    enemies[i].dead = true;
                } else
                if(enemies[i].active && !enemies[i].visible)
                {
                    // A hidden enemy in the row is not killed. Only its pending pickup, if any, is
                    // collected.
                    collectPickup(i);
                }
            }
            return;
        }
        // Bottom row: slots 3 to 5, handled the same way.
        if(row == 1)
        {
            for(byte i = 3; i < 6; i++)
            {
                if(enemies[i].active && enemies[i].visible)
                {
                    if(enemies[i].type == 0)
                    {
                        hostagesShot++;
                        hostageSlots[enemies[i].hostageFrame] = 0;
                        hostageLives--;
                        if(score >= 500)
                            score -= 500;
                    } else
                    if(enemies[i].type == 1)
                    {
                        goonSlots[enemies[i].goonFrame] = 0;
                    }
                    enemies[i].visible = false;
                    enemies[i].dead = true;
                } else
                if(enemies[i].active && !enemies[i].visible)
                {
                    collectPickup(i);
                }
            }
        }
    }

    /**
     * Keys are ignored while loading. In menu state 2 they go to handleMenuKey, and in every other
     * state to handleGameKey.
     */
    @Override
    public void keyPressed(int keyCode)
    {
        if(!GameState.loading)
        {
            switch(GameState.state)
            {
                case 2:
                    handleMenuKey(keyCode);
                    break;
                default:
                    handleGameKey(keyCode);
                    break;
            }
        }
    }

    /**
     * Each pickup needs both its flag on the enemy and its pending flag, so a leftover flag alone
     * yields nothing. Example: 3 shields plus 2 make 5, which is capped to 4.
     */
    public void collectPickup(byte slot)
    {
        if(enemies[slot].hasShield && shieldPending)
        {
            shieldLives += 2;
            if(shieldLives > maxShieldLives)
            {
                shieldLives = maxShieldLives;
            }
            shieldPending = false;
            enemies[slot].hasShield = false;
        }
        if(enemies[slot].hasLife && lifePending)
        {
            // Adds one life, capped at maxHostageLives (5).
            hostageLives++;
            if(hostageLives > maxHostageLives)
            {
                hostageLives = maxHostageLives;
            }
            lifePending = false;
            enemies[slot].hasLife = false;
        }
        if(enemies[slot].hasAmmo && ammoPending)
        {
            // Adds one full load of the chosen weapon with no cap: 5 rounds for weapon 1 or 1
            // round for weapon 2.
            weaponAmmo[ammoBonusWeapon] += ammoCapacity[ammoBonusWeapon];
            ammoPending = false;
            enemies[slot].hasAmmo = false;
        }
    }

    /**
     * Starts stage newStage (2 to 4) after the previous one is cleared. Unlike resetLevel it keeps
     * the score; only the default weapon refills to 6. Each call shortens tickDelay by 15 ms.
     */
    public void startStage(byte newStage)
    {
        levelTicks = 0;
        tickDelay -= 15;
        // setFormation loads backdrop 0 for its heights, and the release calls below drop it again
        // for stages 2 to 4.
        setFormation(newStage);
        levelActive = true;
        flashScreen = false;
        for(byte i = 0; i < enemyCount; i++)
        {
            enemies[i].init();
            enemies[i].x = enemyX[i];
            enemies[i].y = enemyY[i];
        }
        for(byte i = 0; i < hostageSlots.length; i++)
            hostageSlots[i] = 0;
        for(byte i = 0; i < goonSlots.length; i++)
            goonSlots[i] = 0;
        weaponAmmo[0] = ammoCapacity[0];
        // Before the new backdrop loads, every image is dropped and System.gc is called so memory
        // can be reclaimed first. The spawn interval becomes 9, 8 or 5 ticks for stages 2, 3 or 4.
        if(newStage == 2)
        {
            releaseImages();
            releaseImageSet1();
            releaseImageSet2();
            releaseImageSet0();
            releaseImageSet3();
            System.gc();
            loadImageSet1();
            spawnInterval = 9;
        }
        if(newStage == 3)
        {
            releaseImages();
            releaseImageSet2();
            releaseImageSet1();
            releaseImageSet0();
            releaseImageSet3();
            System.gc();
            loadImageSet2();
            spawnInterval = 8;
        } else
        if(newStage == 4)
        {
            releaseImages();
            releaseImageSet3();
            releaseImageSet1();
            releaseImageSet0();
            releaseImageSet2();
            System.gc();
            loadImageSet3();
            spawnInterval = 5;
        }
        currentWeapon = 0;
        nextSlot = randomInt(3);
        slotX = 0;
        slotY = 0;
        if(newStage != 2 && newStage != 3)
        {
            if(newStage == 4)
                topWeapon = 2;
        } else
        {
            topWeapon = 1;
        }
        goonsShot = 0;
        hostagesShot = 0;
        lastSpawn = 0;
        spawnTimer = 0;
        levelActive = true;
        finished = false;
        hitDone = false;
        // Lives and shields are full again at each new stage.
        hostageLives = maxHostageLives;
        shieldLives = maxShieldLives;
        freezeFlag = false;
        goonWalking = false;
        fireReady = true;
        ammoBonusLevel = 1;
        shieldBonusLevel = 1;
        lifeBonusLevel = 1;
        shieldArmed = false;
        lifeArmed = false;
        ammoArmed = false;
        shieldPending = false;
        lifePending = false;
        ammoPending = false;
        hasCountdown = false;
    }

    /**
     * Goes back to the current page's parent, if it has one, and keeps that page's state.
     */
    void showParentPage()
    {
        if(menu.hasParent(menuIndex))
        {
            setMenuIndex(menu.getParent(menuIndex), false);
        }
    }

    /**
     * Draws stage 1: backdrop, fire buttons, then each slot's figure, pickup icon and aim mark.
     * Each figure is drawn through a one-frame clip with the strip shifted left by frameWidth *
     * frame, so only that frame shows. For frame 2 the strip starts 2 * frameWidth, plus the
     * offset, left of the slot. The full-screen clip is restored after each figure.
     */
    void drawLevel1(Graphics g)
    {
        loadImageSet0();
        // Among the drawLevel methods, only this one checks for a missing backdrop.
        if(stageImages[stage - 1] != null)
            g.drawImage(stageImages[stage - 1], GameState.width / 2, GameState.height / 2, 3);
        drawOverlays(g);
        for(byte i = 0; i < enemyCount; i++)
        {
            if(enemies[i].active && enemies[i].visible)
            {
                if(enemies[i].type == 1)
                {
                    // First-half slots show the top half of a frame. The remaining slots are drawn
                    // 16 px higher with a clip of the same height.
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(goonImage, enemies[i].x - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y, 20);
                    } else
                    if(i == Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight / 2 - 10);
                        g.drawImage(goonImage, enemies[i].x - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y, 20);
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y - 16, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(goonImage, enemies[i].x - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y - 16, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                } else
                if(enemies[i].type == 0)
                {
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y, 20);
                    } else
                    if(i == Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight / 2 - 10);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset - Enemy.smallFrameWidth, enemies[i].y, 20);
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y - 13 - 3, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y - 13 - 3, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                }
                // drawOverlays already ran in this frame, so the pressed button has been shown
                // once. hitShown is cleared here while a visible enemy exists.
                if(drawHitBanner)
                {
                    if(showHitFlash && hitFlag)
                    {
                        hitFlag = false;
                    }
                    hitShown = false;
                }
            }
            // blinkTick parity shows the flash under the icon on every other draw, while the icon
            // itself is drawn each time.
            if(enemies[i].hasShield && shieldPending)
            {
                if(blinkTick % 2 == 0)
                {
                    g.drawImage(flashImage, enemies[i].x + 18, enemies[i].y + 12, 3);
                    blinkTick++;
                } else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                g.drawImage(shieldIcon, enemies[i].x + 17, enemies[i].y + 12, 3);
            }
            if(enemies[i].hasLife && lifePending)
            {
                if(blinkTick % 2 == 0)
                {
                    g.drawImage(flashImage, enemies[i].x + 18, enemies[i].y + 6, 3);
                    blinkTick++;
                } else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                g.drawImage(lifeIcon, enemies[i].x + 17, enemies[i].y + 6, 3);
            }
            // The aim mark appears once aimTicks reaches aimDelay - 1, one pass before
            // updateEnemies lets the goon fire.
            if(enemies[i].canShoot && enemies[i].aimTicks >= enemies[i].aimDelay - 1 && enemies[i].type == 1 && enemies[i].shots <= 0 && enemies[i].visible)
            {
                System.out.println("level : " + stage);
                if(i <= Enemy.slotCount / 2 - 1)
                {
                    g.drawImage(aimImage, enemies[i].x + Enemy.frameWidth - 8, enemies[i].y + 11, 3);
                } else if(i != Enemy.slotCount - 1)
                {
                    g.drawImage(aimImage, enemies[i].x + Enemy.frameWidth - 10, enemies[i].y + 15, 3);
                } else
                {
                    g.drawImage(aimImage, enemies[i].x - 2, enemies[i].y + 15 - 20, 3);
                }
            }
        }
    }

    /**
     * Stage 2 uses the same scheme with its own offsets. First-half figures sit 12 px lower,
     * second-half figures other than the last are drawn 30 px to the left, and pickup icons on the
     * last slot move left.
     */
    void drawLevel2(Graphics g)
    {
        loadImageSet1();
        g.drawImage(stageImages[stage - 1], GameState.width / 2, GameState.height / 2, 3);
        drawOverlays(g);
        for(byte i = 0; i < enemyCount; i++)
        {
            if(enemies[i].active && enemies[i].visible)
            {
                if(enemies[i].type == 1)
                {
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y + 12, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(goonImage, enemies[i].x - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y + 12, 20);
                    } else if(i != Enemy.slotCount - 1)
                    {
                        g.setClip(enemies[i].x - 30, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight);
                        g.drawImage(goonImage, enemies[i].x - 30 - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y, 20);
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight);
                        g.drawImage(goonImage, enemies[i].x - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                } else
                if(enemies[i].type == 0)
                {
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y + 12, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y + 12, 20);
                    } else if(i != Enemy.slotCount - 1)
                    {
                        g.setClip(enemies[i].x - 30, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight + 10);
                        g.drawImage(hostageImage, enemies[i].x - 30 - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y, 20);
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight + 10);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                }
                if(drawHitBanner)
                {
                    if(hitFlag)
                    {
                        hitFlag = false;
                    }
                    hitShown = false;
                }
            }
            if(enemies[i].hasShield && shieldPending)
            {
                if(blinkTick % 2 == 0)
                {
                    if(i != Enemy.slotCount - 1)
                        g.drawImage(flashImage, enemies[i].x + 18, enemies[i].y + 14, 3);
                    else
                        g.drawImage(flashImage, enemies[i].x + 8, enemies[i].y + 14, 3);
                    blinkTick++;
                }
                else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                if(i != Enemy.slotCount - 1)
                    g.drawImage(shieldIcon, enemies[i].x + 17, enemies[i].y + 14, 3);
                else
                    g.drawImage(shieldIcon, enemies[i].x + 8, enemies[i].y + 14, 3);
            }
            if(enemies[i].hasLife && lifePending)
            {
                if(blinkTick % 2 == 0)
                {
                    if(i != Enemy.slotCount - 1)
                        g.drawImage(flashImage, enemies[i].x + 18, enemies[i].y + 14, 3);
                    else
                        g.drawImage(flashImage, enemies[i].x + 8, enemies[i].y + 14, 3);
                    blinkTick++;
                }
                else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                if(i != Enemy.slotCount - 1)
                    g.drawImage(lifeIcon, enemies[i].x + 17, enemies[i].y + 14, 3);
                else
                    g.drawImage(lifeIcon, enemies[i].x + 8, enemies[i].y + 14, 3);
            }
            if(enemies[i].canShoot && enemies[i].aimTicks >= enemies[i].aimDelay - 1 && enemies[i].type == 1 && enemies[i].shots <= 0)
            {
                System.out.println("level : " + stage);
                if(enemies[i].visible)
                {
                    System.out.println("level : " + stage);
                    if(i <= Enemy.slotCount / 2 - 1)
                        g.drawImage(aimImage, enemies[i].x + Enemy.frameWidth - 8, enemies[i].y + 11 + 10, 3);
                    else if(i != Enemy.slotCount - 1)
                        g.drawImage(aimImage, enemies[i].x - 30 + Enemy.frameWidth / 2 - 10, enemies[i].y + 15, 3);
                    else
                        g.drawImage(aimImage, enemies[i].x - 2, enemies[i].y + 15, 3);
                }
            }
        }
    }

    /**
     * Stage 3. First-half figures, except slot slotCount / 2 - 1, are drawn 33 px left and 7 px
     * up. Second-half figures use the smaller frames at half height, 20 px lower.
     */
    void drawLevel3(Graphics g)
    {
        loadImageSet2();
        g.drawImage(stageImages[stage - 1], GameState.width / 2, GameState.height / 2, 3);
        drawOverlays(g);
        for(byte i = 0; i < enemyCount; i++)
        {
            if(enemies[i].active && enemies[i].visible)
            {
                if(enemies[i].type == 1)
                {
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        if(i != Enemy.slotCount / 2 - 1)
                        {
                            g.setClip(enemies[i].x - 3 - 30, enemies[i].y - 7, Enemy.frameWidth, Enemy.frameHeight);
                            g.drawImage(goonImage, enemies[i].x - 33 - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y - 7, 20);
                        } else
                        {
                            g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight);
                            g.drawImage(goonImage, enemies[i].x - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y, 20);
                        }
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y + 20, Enemy.smallFrameWidth, Enemy.smallFrameHeight / 2);
                        g.drawImage(goonImage, enemies[i].x - Enemy.smallFrameWidth * enemies[i].goonFrame, enemies[i].y + 20, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                } else
                if(enemies[i].type == 0)
                {
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        if(i != Enemy.slotCount / 2 - 1)
                        {
                            g.setClip(enemies[i].x - 3 - 30, enemies[i].y - 7, Enemy.frameWidth, Enemy.frameHeight);
                            g.drawImage(hostageImage, enemies[i].x - 30 - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y - 7, 20);
                        } else
                        {
                            g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth / 2, Enemy.frameHeight);
                            g.drawImage(hostageImage, enemies[i].x - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y, 20);
                        }
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y + 20, Enemy.smallFrameWidth, Enemy.smallFrameHeight / 2);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.smallFrameWidth * enemies[i].hostageFrame, enemies[i].y + 20, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                }
                if(drawHitBanner)
                {
                    if(showHitFlash && hitFlag)
                    {
                        hitFlag = false;
                    }
                    hitShown = false;
                }
            }
            if(enemies[i].hasShield && shieldPending)
            {
                if(blinkTick % 2 == 0)
                {
                    g.drawImage(flashImage, enemies[i].x + 18, enemies[i].y + 14, 3);
                    blinkTick++;
                }
                else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                g.drawImage(shieldIcon, enemies[i].x, enemies[i].y + 14, 3);
            }
            if(enemies[i].hasLife && lifePending)
            {
                if(blinkTick % 2 == 0)
                {
                    g.drawImage(flashImage, enemies[i].x, enemies[i].y + 16, 3);
                    blinkTick++;
                }
                else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                g.drawImage(lifeIcon, enemies[i].x, enemies[i].y + 16, 3);
            }
            if(enemies[i].canShoot && enemies[i].aimTicks >= enemies[i].aimDelay - 1 && enemies[i].type == 1 && enemies[i].shots <= 0 && enemies[i].visible)
            {
                if(i <= Enemy.slotCount / 2 - 1)
                {
                    if(i == Enemy.slotCount / 2 - 1)
                        g.drawImage(aimImage, enemies[i].x + 2, enemies[i].y + 12, 3);
                    else
                        g.drawImage(aimImage, enemies[i].x + Enemy.frameWidth / 2 - 2 - 20, enemies[i].y + 12, 3);
                }
                else
                if(i != Enemy.slotCount - 1)
                    g.drawImage(aimImage, enemies[i].x + Enemy.smallFrameWidth - 2, enemies[i].y + 17, 3);
                else
                    g.drawImage(aimImage, enemies[i].x + 3, enemies[i].y + 15 + 20, 3);
            }
        }
    }

    /**
     * Stage 4. First-half figures use full frames at half height. Second-half figures use the
     * smaller frames, and slot slotCount / 2 is clipped 10 px shorter.
     */
    void drawLevel4(Graphics g)
    {
        loadImageSet3();
        g.drawImage(stageImages[stage - 1], GameState.width / 2, GameState.height / 2, 3);
        drawOverlays(g);
        for(byte i = 0; i < enemyCount; i++)
        {
            if(enemies[i].active && enemies[i].visible)
            {
                if(enemies[i].type == 1)
                {
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(goonImage, enemies[i].x - Enemy.frameWidth * enemies[i].goonFrame - Enemy.goonOffset, enemies[i].y, 20);
                    } else if(i == Enemy.slotCount / 2)
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.smallFrameWidth, Enemy.smallFrameHeight / 2 - 10);
                        g.drawImage(goonImage, enemies[i].x - Enemy.smallFrameWidth * enemies[i].goonFrame, enemies[i].y, 20);
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y + 2, Enemy.smallFrameWidth, Enemy.smallFrameHeight / 2);
                        g.drawImage(goonImage, enemies[i].x - Enemy.smallFrameWidth * enemies[i].goonFrame, enemies[i].y + 2, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                } else
                if(enemies[i].type == 0)
                {
                    if(i <= Enemy.slotCount / 2 - 1)
                    {
                        g.setClip(enemies[i].x, enemies[i].y - 2, Enemy.frameWidth, Enemy.frameHeight / 2);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.frameWidth * enemies[i].hostageFrame - Enemy.hostageOffset, enemies[i].y - 2, 20);
                    }
                    else if(i == Enemy.slotCount / 2)
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.smallFrameWidth, Enemy.smallFrameHeight / 2 - 10);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.smallFrameWidth * enemies[i].hostageFrame - Enemy.smallFrameWidth, enemies[i].y, 20);
                    } else
                    {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.smallFrameWidth, Enemy.smallFrameHeight / 2);
                        g.drawImage(hostageImage, enemies[i].x - Enemy.smallFrameWidth * enemies[i].hostageFrame, enemies[i].y - 8 + 3, 20);
                    }
                    g.setClip(0, 0, clipWidth, clipHeight);
                }
                if(drawHitBanner)
                {
                    if(showHitFlash && hitFlag)
                    {
                        hitFlag = false;
                    }
                    hitShown = false;
                }
            }
            if(enemies[i].hasShield && shieldPending)
            {
                if(blinkTick % 2 == 0)
                {
                    g.drawImage(flashImage, enemies[i].x + 18, enemies[i].y + 14, 3);
                    blinkTick++;
                }
                else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                g.drawImage(shieldIcon, enemies[i].x + 17, enemies[i].y + 14, 3);
            }
            if(enemies[i].hasLife && lifePending)
            {
                if(blinkTick % 2 == 0)
                {
                    g.drawImage(flashImage, enemies[i].x + 18, enemies[i].y + 16, 3);
                    blinkTick++;
                }
                else
                if(blinkTick % 2 != 0)
                {
                    System.out.println("ss");
                    blinkTick--;
                }
                g.drawImage(lifeIcon, enemies[i].x + 17, enemies[i].y + 16, 3);
            }
            if(enemies[i].canShoot && enemies[i].aimTicks >= enemies[i].aimDelay - 1 && enemies[i].type == 1 && enemies[i].shots <= 0 && enemies[i].visible)
            {
                if(i <= Enemy.slotCount / 2 - 1)
                    g.drawImage(aimImage, enemies[i].x + Enemy.frameWidth, enemies[i].y + 12, 3);
                else if(i != Enemy.slotCount - 1)
                    g.drawImage(aimImage, enemies[i].x + Enemy.smallFrameWidth - 2, enemies[i].y + 17, 3);
                else
                    g.drawImage(aimImage, enemies[i].x + 3, enemies[i].y + 20, 3);
            }
        }
    }

    /**
     * Draws the fire buttons at the bottom centre. The right-hand images are made once from the
     * left-hand ones, mirrored, and kept. This needs sideButton, sidePressed and sideFlash,
     * which loadImages provides earlier in the frame. player.selected shows the centre button;
     * leftHeld and rightHeld show the side ones. hitShown switches to the pressed image plus flash
     * until the key is released.
     */
    public void drawOverlays(Graphics g)
    {
        if(sideButtonFlipped == null)
        {
            sideButtonFlipped = Image.createImage(sideButton, 0, 0, sideButton.getWidth(), sideButton.getHeight(), Sprite.TRANS_MIRROR);
        }
        if(sidePressedFlipped == null)
        {
            sidePressedFlipped = Image.createImage(sidePressed, 0, 0, sidePressed.getWidth(), sideButton.getHeight(), Sprite.TRANS_MIRROR);
        }
        if(sideFlashFlipped == null)
        {
            sideFlashFlipped = Image.createImage(sideFlash, 0, 0, sideFlash.getWidth(), sideFlash.getHeight(), Sprite.TRANS_MIRROR);
        }
        // Example for the centre button: if it is 50 px tall on a 320 px screen, its top is at 320
        // - 50 + 10 = 280, so its bottom fifth is off-screen.
        if(player.selected)
        {
            if(hitShown)
            {
                g.drawImage(centerPressed, clipWidth / 2 - centerPressed.getWidth() / 2, clipHeight - centerPressed.getHeight() + centerPressed.getHeight() / 5, Graphics.TOP | Graphics.LEFT);
                g.drawImage(centerFlash, clipWidth / 2 - centerFlash.getWidth() / 2, clipHeight - centerButton.getHeight() - 1 + centerButton.getHeight() / 3, Graphics.BOTTOM | Graphics.LEFT);
            } else
            {
                g.drawImage(centerButton, clipWidth / 2 - centerButton.getWidth() / 2, clipHeight - centerButton.getHeight() + centerButton.getHeight() / 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        if(leftHeld)
        {
            if(hitShown)
            {
                g.drawImage(sidePressed, clipWidth / 2 - sidePressed.getWidth() / 2, clipHeight - sideButton.getHeight() + sidePressed.getHeight() / 5, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sideFlash, clipWidth / 2 - centerButton.getWidth() - sideFlash.getWidth() / 2, clipHeight - sideButton.getWidth() - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else
            {
                g.drawImage(sideButton, clipWidth / 2 - sideButton.getWidth() / 2, clipHeight - sideButton.getHeight() + sideButton.getHeight() / 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Anchored by its right edge at the centre plus half its width, each mirrored image covers
        // the same box as the matching left image.
        if(rightHeld)
        {
            if(hitShown)
            {
                g.drawImage(sidePressedFlipped, clipWidth / 2 + sidePressed.getWidth() / 2, clipHeight - sideButton.getHeight() + sidePressed.getHeight() / 5, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(sideFlashFlipped, clipWidth / 2 + centerButton.getWidth() - sideFlash.getWidth() / 2, clipHeight - sideButton.getWidth() - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else
            {
                g.drawImage(sideButtonFlipped, clipWidth / 2 + sideButton.getWidth() / 2, clipHeight - sideButton.getHeight() + sideButton.getHeight() / 5, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Stage-clear frame: frees backdrops 0 to 2 and the game images, then draws levelImage
     * centred.
     */
    public void drawFade(Graphics g)
    {
        releaseImageSet0();
        releaseImageSet1();
        releaseImageSet2();
        releaseImages();
        g.setClip(0, 0, clipWidth, clipHeight);
        g.setColor(0);
        g.drawImage(levelImage, clipWidth >> 1, clipHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws one play frame, or the clear image while levelCleared holds. Layers go in this order:
     * backdrop with figures, HUD sprites, the shot-flash cover, the hit marker, the reload prompt,
     * the end texts, the stage-clear box, the HUD, the two bars and the intro text.
     */
    public void drawGame(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, clipWidth, clipHeight);
        if(levelCleared)
        {
            releaseImages();
            // The clear image is fetched on each frame while the stage is clear.
            levelImage = ImageLoader.getImage(20480);
            drawFade(g);
        } else
        {
            if(levelImage != null)
                levelImage = null;
            if(stage == 1)
            {
                drawLevel1(g);
                introDrawn = true;
            } else if(stage == 2)
            {
                drawLevel2(g);
            } else if(stage == 3)
            {
                drawLevel3(g);
            } else if(stage == 4)
            {
                drawLevel4(g);
            }
            drawSprites(g);
            int y;
            // After a visible goon fires, one frame is covered by an 8 by 8 grid of tiles. y keeps
            // the bottom of that grid, and the game-over cover below starts there; otherwise it
            // starts at 0.
            if(flashScreen)
            {
                y = 0;
                for(byte row = 0; row < 8; row++)
                {
                    int x = 0;
                    for(byte col = 0; col < 8; col++)
                    {
                        g.drawImage(tileImage, x, y, 20);
                        x += tileImage.getWidth();
                    }
                    y += tileImage.getHeight();
                }
                flashScreen = false;
            } else
            {
                y = 0;
            }
            if(drawHitBanner)
            {
                g.setClip(0, 0, clipWidth, clipHeight);
                // The marker is held back while the special weapon's freeze runs.
                if(showHitFlash && !freezeFlag)
                {
                    g.drawImage(hitMarkerImage, hitX + 15, hitY + 15, 3);
                    showHitFlash = false;
                    hitShown = false;
                } else if(hitFlag)
                {
                    hitFlag = false;
                }
                drawHitBanner = false;
            }
            // While a reload is due, blinkCounter alternates between the blink image and the plain
            // reload image on each frame.
            if(showReload)
            {
                if(reloadPhase % 2 == 0)
                    g.setColor(255, 0, 0);
                else
                    g.setColor(253, 252, 122);
                g.drawImage(reloadImage, clipWidth / 2 - reloadImage.getWidth() / 2, clipHeight / 2 - reloadImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                if(blinkCounter % 2 == 0)
                {
                    g.drawImage(reloadBlinkImage, clipWidth / 2 - 1, clipHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    blinkCounter++;
                } else
                if(blinkCounter % 2 != 0)
                {
                    g.drawImage(reloadImage, clipWidth / 2 - reloadImage.getWidth() / 2, clipHeight / 2 - reloadImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    blinkCounter--;
                }
                g.setClip(0, 0, clipWidth, clipHeight);
                reloadPhase++;
            }
            g.setClip(0, 0, clipWidth, clipHeight);
            if(finished)
            {
                GameState.resumeAvailable = false;
                g.setClip(0, 0, clipWidth, clipHeight);
                // At deathPhase 0 a 5 by 5 tile grid covers the field, except after stage 4's end.
                if(deathPhase == 0 && !finalLevel)
                {
                    for(byte row = 0; row < 5; row++)
                    {
                        int x = 0;
                        for(byte col = 0; col < 5; col++)
                        {
                            g.drawImage(tileImage, x, y, 20);
                            x += tileImage.getWidth();
                        }
                        y += tileImage.getHeight();
                    }
                }
                g.setColor(0, 0, 0);
                g.setColor(253, 252, 122);
                // With points, a result text appears from deathPhase 2 on or at stage 4's end:
                // string 79 with lives left, otherwise string 69. String 70 is then drawn on every
                // finished frame, over whatever came before.
                if(score > 0 && deathPhase > 1 || score > 0 && finalLevel)
                {
                    if(hostageLives > 0)
                    {
                        GameText.textBox.setText(GameText.font, GameText.strings.get(79), GameState.width - (GameMenu.margin << 2));
                        GameText.font.setStyle(GameText.normalStyle);
                        GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                        GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                        gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
                        GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                    }
                    else
                    {
                        showBlink = true;
                        GameText.textBox.setText(GameText.font, GameText.strings.get(69), GameState.width - (GameMenu.margin << 2));
                        GameText.font.setStyle(GameText.normalStyle);
                        GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                        GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                        gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
                        GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                    }
                } else
                if(deathPhase > 1)
                {
                    showBlink = true;
                }
                GameText.textBox.setText(GameText.font, GameText.strings.get(70), GameState.width - (GameMenu.margin << 2));
                GameText.font.setStyle(GameText.normalStyle);
                GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
                GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
            }
            // Stage-clear box, 32 px taller than its text so the two counts fit 14 and 28 px below
            // the text top. Each branch also drops the backdrop set numbered like the current
            // stage, which is the next stage's backdrop.
            if(!stageComplete && levelEnding)
            {
                if(stage == 1)
                {
                    releaseImageSet1();
                    GameText.textBox.setText(GameText.font, GameText.strings.get(71), GameState.width - (GameMenu.margin << 2));
                    GameText.font.setStyle(GameText.normalStyle);
                    GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                    GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                    gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight + 32, 0);
                    GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                    GameText.font.drawString(g, "GOONS SHOT : " + goonsShot, GameState.width >> 1, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2) + 14, 17);
                    GameText.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, GameState.width >> 1, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2) + 28, 17);
                } else
                if(stage == 2)
                {
                    releaseImageSet2();
                    GameText.textBox.setText(GameText.font, GameText.strings.get(73), GameState.width - (GameMenu.margin << 2));
                    GameText.font.setStyle(GameText.normalStyle);
                    GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                    GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                    gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight + 32, 0);
                    GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                    GameText.font.drawString(g, "GOONS SHOT : " + goonsShot, GameState.width >> 1, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2) + 14, 17);
                    GameText.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, GameState.width >> 1, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2) + 28, 17);
                } else
                if(stage == 3)
                {
                    releaseImageSet3();
                    GameText.textBox.setText(GameText.font, GameText.strings.get(74), GameState.width - (GameMenu.margin << 2));
                    GameText.font.setStyle(GameText.normalStyle);
                    GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                    GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                    gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight + 32, 0);
                    GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                    GameText.font.drawString(g, "GOONS SHOT : " + goonsShot, GameState.width >> 1, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2) + 14, 17);
                    GameText.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, GameState.width >> 1, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2) + 28, 17);
                }
            }
            // The HUD is drawn over everything above it.
            drawHud(g);
            // hostage lives bar
            g.setColor(255, 255, 255);
            // Outer bar width is 18 % of the screen. The red fill covers hostageLives in
            // maxHostageLives (5) of the inner width. On a 240 px screen the outer bar is 43, the
            // inner 41, and three lives fill 3 * 41 / 5 = 24 px.
            g.fillRect(13, 1, clipWidth * 18 / 100, 8);
            g.setColor(0);
            g.fillRect(14, 2, clipWidth * 18 / 100 - 2, 6);
            g.setColor(255, 0, 0);
            g.fillRect(14, 2, hostageLives * (clipWidth * 18 / 100 - 2) / maxHostageLives, 6);
            // shield bar
            g.setColor(255, 255, 255);
            // Shield bar: the same frame 11 px lower, with a green fill over maxShieldLives (4).
            // On a 240 px screen, two shields fill 2 * 41 / 4 = 20 px.
            g.fillRect(13, 12, clipWidth * 18 / 100, 8);
            g.setColor(0);
            g.fillRect(14, 13, clipWidth * 18 / 100 - 2, 6);
            g.setColor(0, 255, 0);
            g.fillRect(14, 13, shieldLives * (clipWidth * 18 / 100 - 2) / maxShieldLives, 6);
            g.clipRect(85, 2, 13, 13);
            g.setClip(85, 2, 13, 13);
            // During the first 15 ticks the stage's intro text shows and the button stays
            // unpressed. handleGameKey ignores play keys for the same time.
            if(levelTicks < 15 && running)
            {
                hitShown = false;
                if(stage == 1)
                {
                    g.setClip(0, 0, clipWidth, clipHeight);
                    GameText.textBox.setText(GameText.font, GameText.strings.get(67), GameState.width - (GameMenu.margin << 2));
                    GameText.font.setStyle(GameText.normalStyle);
                    GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                    GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                    gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
                    GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                } else if(stage == 2)
                {
                    g.setClip(0, 0, clipWidth, clipHeight);
                    GameText.textBox.setText(GameText.font, GameText.strings.get(72), GameState.width - (GameMenu.margin << 2));
                    GameText.font.setStyle(GameText.normalStyle);
                    GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                    GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                    gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
                    GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                } else if(stage == 3)
                {
                    g.setClip(0, 0, clipWidth, clipHeight);
                    GameText.textBox.setText(GameText.font, GameText.strings.get(75), GameState.width - (GameMenu.margin << 2));
                    GameText.font.setStyle(GameText.normalStyle);
                    GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                    GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                    gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
                    GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                } else if(stage == 4)
                {
                    g.setClip(0, 0, clipWidth, clipHeight);
                    GameText.textBox.setText(GameText.font, GameText.strings.get(76), GameState.width - (GameMenu.margin << 2));
                    GameText.font.setStyle(GameText.normalStyle);
                    GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
                    GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
                    gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
                    GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
                }
            }
        }
        g.setColor(0);
    }

    /**
     * Releasing any key during play returns the fire button to its plain image.
     */
    @Override
    public void keyReleased(int keyCode)
    {
        switch(GameState.state)
        {
            case 4:
                hitShown = false;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the HUD images, the score under the title and the current weapon's rounds at the
     * right. Example on a 240 px screen: the title sprite starts at 120 - 29 = 91, and the score
     * is centred at 120 - 31 + 30 = 119.
     */
    public void drawHud(Graphics g)
    {
        g.drawImage(hudBaseImage, 1, 10, 20);
        g.drawImage(hudIconImage, 2, 0, 20);
        g.drawImage(coinImage, clipWidth - coinImage.getWidth() - 1, 2, 20);
        g.drawImage(titleSprite, clipWidth / 2 - (62 - 4) / 2, 1, 20);
        g.setClip(0, 0, clipWidth, clipHeight);
        GameText.font.setStyle(GameText.normalStyle);
        GameText.font.drawString(g, "" + score, clipWidth / 2 - 62 / 2 + 30, GameText.font.stringHeight("0") >> 1, 17);
        GameText.font.drawString(g, "" + weaponAmmo[currentWeapon], clipWidth - (coinImage.getWidth() - 1) / 6 - 2, 4, 17);
    }

    /**
     * Mode 2 shows the menu. Mode 4 is the loading screen: at step 5 it loads the glow frames once
     * and builds glowSpritesAlt from them, and other steps do nothing.
     */
    public void prepareScreen(int step, int mode)
    {
        switch(mode)
        {
            case 2:
                menu.show();
                break;
            case 4:
                switch(step)
                {
                    case 5:
                        if(glowSprites == null)
                        {
                            glowSprites = ImageLoader.getFrames(28672);
                            glowSpritesAlt = new AnimFrame[glowSprites.length];
                            for(int i = 0; i < glowSprites.length; i++)
                            {
                                glowSpritesAlt[i] = glowSprites[i].derive(255);
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws the loading bar and advances loadProgress by one per call. Twenty calls reach 100 %,
     * after which state 5 begins and loading ends.
     */
    public void drawLoading(Graphics g)
    {
        g.setColor(3674204);
        g.fillRect(0, 0, GameState.width, GameState.height);
        progressPercent = GameState.loadProgress * 100 / 20;
        if(progressPercent >= 100)
        {
            progressPercent = 100;
        }
        g.setColor(16777215);
        // Example: a width of 240 gives 240 / 100 * 100 + 4 = 204. At loadProgress 7 (35 %) the
        // fill is 204 / 100 * 35 = 70 px, because the division happens first.
        int barWidth = GameState.width / 100 * 100 + 4;
        int barY = GameState.height - 15 * 2 - 10;
        int barX = GameState.width - barWidth >> 1;
        g.setColor(4276545);
        g.fillRoundRect(barX, barY, barWidth, 15, 15, 15);
        g.setColor(16369472);
        g.fillRoundRect(barX + 1, barY + 1, barWidth - 2, 15 - 2, 15 - 2, 15 - 2);
        g.setColor(3674204);
        g.fillRoundRect(barX + 2, barY + 2, barWidth / 100 * progressPercent, 15 - 4, 15 - 4, 15 - 4);
        if(progressPercent < 100)
        {
            GameState.loadProgress++;
        } else
        {
            GameState.state = 5;
            GameState.loading = false;
            GameState.loadProgress = 0;
        }
    }

    /**
     * Draws string 77 in the centred message box for state 21.
     */
    void drawMessage(Graphics g)
    {
        GameText.textBox.setText(GameText.font, GameText.strings.get(77), GameState.width - (GameMenu.margin << 2));
        GameText.font.setStyle(GameText.normalStyle);
        GameMenu.boxHeight = (GameText.font.stringHeight("A") * GameText.textBox.getLineCount() << 1) + (GameMenu.margin << 1);
        GameMenu.boxY = GameState.height - GameMenu.boxHeight >> 1;
        gameState.drawPanel(g, 0, GameMenu.boxY - GameMenu.margin, GameState.width, GameMenu.boxHeight, 0);
        GameText.textBox.paint(g, GameMenu.margin, GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
    }

    /**
     * State 11 screen: string 6 centred 10 px above the middle, with soft keys.
     */
    void drawPause(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameState.width, GameState.height);
        GameText.font.drawString(g, gameText.get(6), GameState.width >> 1, (GameState.height >> 1) - 10 * 1, 17);
        g.setClip(0, 0, GameState.width, GameState.height);
        gameState.drawSoftKeys(2, 3, g, false);
    }

    /**
     * Help screen for state 3: title string 16 with the scroller below it.
     */
    public void drawHelp(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameState.width, GameState.height);
        String title = GameText.strings.get(16);
        GameText.font.setStyle(GameText.titleStyle);
        GameText.font.drawString(g, title, GameState.width >> 1, 8, 17);
        gameText.scroller.paint(g, GameState.topMargin + 15 + 8, true);
        g.setClip(0, 0, GameState.width, GameState.height);
        gameState.drawSoftKeys(57, -1, g, false);
    }

    /**
     * Loads the game images and, with cheats on, the backdrop for cheatLevel, then draws the
     * screen for GameState.state. States 1, 4, 17 and 18 show the playfield, 2 the menu, 3 help, 5
     * the background, 7 and 9 score boards, 11 the pause text, 12 the online board, 15, 16 and 21
     * messages, and 20 the splash.
     */
    void drawScreen(Graphics g)
    {
        loadImages();
        if(GameState.cheatsEnabled)
        {
            switch(cheatLevel)
            {
                case 1:
                    loadImageSet0();
                    break;
                case 2:
                    loadImageSet1();
                    break;
                case 3:
                    loadImageSet2();
                    break;
                case 4:
                    loadImageSet3();
                    break;
                default:
                    break;
            }
        }
        switch(GameState.state)
        {
            case 1:
                drawPlayfield(g);
                break;
            case 2:
                // Menu pages 1 and 3 are drawn over the playfield. Other pages are drawn alone.
                if(menuIndex == 1 || menuIndex == 3)
                {
                    drawPlayfield(g);
                }
                menu.paint(g, menuIndex);
                break;
            case 3:
                drawHelp(g);
                break;
            case 4:
                // The background is freed during play and loaded again in state 5, which in turn
                // frees backdrop 0.
                releaseBackground();
                drawPlayfield(g);
                break;
            case 5:
                loadBackground();
                releaseImageSet0();
                drawBackground(g);
                break;
            case 7:
                gameState.drawPanel(g, 0, 0, GameState.width, GameState.height, 0);
                GameState.scoreBoard.update();
                GameState.scoreBoard.paint(g);
                break;
            case 9:
                g.setColor(0);
                g.fillRect(0, 0, GameState.width, GameState.height);
                GameState.scoreBoard.paint(g, GameState.state, menuModel.pages[MenuState.selectedIndex].data);
                break;
            case 11:
                g.setColor(0);
                g.fillRect(0, 0, GameState.width, GameState.height);
                drawPause(g);
                break;
            case 12:
                g.setColor(0);
                g.fillRect(0, 0, GameState.width, GameState.height);
                onlineBoard.paint(g);
                break;
            case 15:
                g.setColor(0);
                g.fillRect(0, 0, GameState.width, GameState.height);
                drawMessageBox(g, GameText.strings.get(12));
                break;
            case 16:
            {
                g.setColor(0);
                g.fillRect(0, 0, GameState.width, GameState.height);
                GameText.font.setStyle(GameText.normalStyle);
                GameText.textBox.setText(GameText.font, GameText.strings.get(62), GameState.width);
                // The popup panel is two text lines high and centred vertically.
                int boxHeight = GameText.font.stringHeight("A") << 1;
                int boxY = (GameState.height >> 1) - (boxHeight >> 1);
                gameState.drawPanel(g, 0, boxY, GameState.width, boxHeight, 3674204);
                GameText.textBox.paint(g, GameState.width - GameText.textBox.getWidth() >> 1, boxY + (GameText.font.charHeight('R') >> 1), 17);
                gameState.drawSoftKeys(64, -1, g, false);
                break;
            }
            case 17:
                drawPlayfield(g);
                drawMessageBox(g, GameText.strings.get(58));
                break;
            case 18:
                drawPlayfield(g);
                drawOverlayScreen(g);
                gameState.drawSoftKeys(39, -1, g, false);
                break;
            case 20:
                // The splash loads on the first frame after splashPending is set, and later frames
                // reuse it.
                if(splashPending)
                {
                    loadSplash();
                    releaseImages();
                    releaseImageSet3();
                }
                g.setColor(0);
                g.fillRect(0, 0, GameState.width, GameState.height);
                g.drawImage(splashImage, GameState.width >> 1, GameState.height >> 1, 3);
                gameState.drawSoftKeys(39, -1, g, false);
                splashPending = false;
                break;
            case 21:
                drawMessage(g);
                break;
            default:
                break;
        }
    }

    public void drawOverlayScreen(Graphics g)
    {
    }

    /**
     * Fills with the current colour, then draws the background centred, with soft keys.
     */
    void drawBackground(Graphics g)
    {
        g.fillRect(0, 0, GameState.width, GameState.height);
        g.setColor(255, 255, 0);
        g.drawImage(bgImage, GameState.width >> 1, GameState.height >> 1, 3);
        g.setClip(0, 0, GameState.width, GameState.height);
        gameState.drawSoftKeys(39, -1, g, false);
    }

    void drawPlayfield(Graphics g)
    {
        drawGame(g);
    }

    /**
     * Draws the corner sprites from glowSpritesAlt at spots 5 and 4, using frame 0 at spot 4 once
     * showBlink is set and frame 1 before. While highlighting, it also draws the glow frame 5 px
     * up and left of spot 4. The glow frames from loading step 5 must already exist.
     */
    public void drawSprites(Graphics g)
    {
        layoutPositions();
        glowSpritesAlt[3].paint(g, slotXs[5], slotYs[5], 0);
        if(showBlink)
        {
            glowSpritesAlt[0].paint(g, slotXs[4], slotYs[4], 0);
        } else
        {
            glowSpritesAlt[1].paint(g, slotXs[4], slotYs[4], 0);
        }
        if(GameText.highlightOn && glowX == 4)
        {
            glowSprites[glowIndex].paint(g, slotXs[4] - 5, slotYs[4] - 5, 0);
        } else
        if(GameText.highlightOn && glowX == 8)
        {
            glowSprites[glowIndex].paint(g, slotXs[4] - 5, slotYs[4] - 5, 0);
        }
    }
}
