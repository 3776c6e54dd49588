package unnamed;

/**
 * One of the six enemy slots (a goon or a hostage), or, made with the view, the player, whose
 * selected flag shows the centre fire button.
 */
public class Enemy
{
    public static int slotCount = 6;
    /** One frame of the goon and hostage strips; the top half of a frame is drawn. */
    public static int frameWidth = 50;
    public static int frameHeight = 120;
    /** One frame of the smaller figures in the far rows of stages 3 and 4. */
    public static int smallFrameWidth = 40;
    public static int smallFrameHeight = 100;
    public static int goonOffset = 0;
    public static int hostageOffset = 0;
    /** Ticks from a spawn until a goon fires. */
    static final int AIM_DELAY = 6;
    /**
     * Ticks from a spawn until an enemy leaves its slot. Under three stage 4 spawn intervals (15
     * ticks), so spawnEnemy always finds a free column.
     */
    static final int LIFETIME = 12;

    public boolean selected;
    public int x;
    public int y;
    public boolean active;
    public boolean visible;
    /** 0 hostage, 1 goon. */
    public byte type;
    public int health;
    public int age;
    public int aimTicks;
    public int aimDelay;
    public int lifetime;
    public boolean canShoot;
    public int shots;
    public boolean fired;
    public boolean dying;
    public boolean dead;
    public boolean escaped;
    public int exitState;
    public boolean hit;
    public boolean hostageHit;
    public boolean hitFlash;
    public int hitFlashTicks;
    public int goonFrame;
    public int hostageFrame;
    public boolean hasShield;
    public boolean hasLife;
    public boolean hasAmmo;

    public Enemy(GameView view)
    {
        selected = true;
    }

    public Enemy(byte slot)
    {
        init();
    }

    /**
     * Returns the slot to empty: inactive, no frame, no pickup, timers at 0. The next spawn shows
     * it unless it is made a hidden carrier.
     */
    public void init()
    {
        active = false;
        visible = true;
        type = 1;
        health = 0;
        age = 0;
        aimTicks = 0;
        aimDelay = AIM_DELAY;
        lifetime = LIFETIME;
        canShoot = false;
        shots = 0;
        fired = false;
        dying = false;
        dead = false;
        hit = false;
        hostageHit = false;
        hitFlash = false;
        hitFlashTicks = 0;
        goonFrame = -1;
        hostageFrame = -1;
        hasShield = false;
        hasLife = false;
        hasAmmo = false;
    }
}
