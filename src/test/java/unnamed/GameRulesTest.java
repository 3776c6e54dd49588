package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of play in GameView: scoring, goon fire, damage, ammo, pickups, spawns, the stage 4
 * freeze, stage progression and the end of the game.
 */
public class GameRulesTest
{
    private static Enemy put(int slot, int type)
    {
        Enemy e = Emulator.view.enemies[slot];
        e.init();
        e.active = true;
        e.type = (byte)type;
        e.health = 1;
        if(type == 1)
            e.goonFrame = slot % 3;
        else
            e.hostageFrame = slot % 3;
        return e;
    }

    private static Enemy spawnGoon(GameView v, int frame)
    {
        Enemy g;
        do
        {
            for(Enemy e : v.enemies)
                e.init();
            for(int f = 0; f < v.goonSlots.length; f++)
                v.goonSlots[f] = (byte)(f == frame ? 0 : 1);
            java.util.Arrays.fill(v.hostageSlots, (byte)0);
            v.spawnTimer = 99;
            v.spawnEnemy();
            g = v.enemies[v.lastSpawn];
        }
        while(g.type != 1);
        return g;
    }

    /** Goons score 1000 when shot before aimDelay and 500 after; a shot hostage costs 500 and a life. */
    @Test
    public void scoresGoonsByTimingAndChargesHostages() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        GameView.score = 700;
        put(0, 0);
        Emulator.press('1');
        assertEquals(200, GameView.score);
        assertEquals(4, v.hostageLives);
        GameView.score = 0;
        put(1, 0);
        Emulator.press('2');
        assertEquals(0, GameView.score);
        assertEquals(3, v.hostageLives);
        Enemy late = put(2, 1);
        late.age = late.aimDelay;
        Emulator.press('3');
        assertEquals(0, GameView.score);
        Emulator.frame();
        assertEquals(500, GameView.score);
        put(3, 1);
        Emulator.press('4');
        Emulator.frame();
        assertEquals(1500, GameView.score);
    }

    /** A visible goon fires once per aim cycle, taking shields first and then lives. */
    @Test
    public void goonFireTakesShieldsBeforeLives() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        Enemy g = put(0, 1);
        g.canShoot = true;
        g.aimTicks = g.aimDelay - 1;
        v.shieldLives = 1;
        v.updateEnemies();
        assertEquals(0, v.shieldLives);
        assertEquals(5, v.hostageLives);
        for(int i = 0; i < g.aimDelay; i++)
            v.updateEnemies();
        assertEquals(5, v.hostageLives);
        v.updateEnemies();
        assertEquals(4, v.hostageLives);
        assertEquals(0, v.shieldLives);
    }

    /** Weapons do 1, 2 and 9 damage; goon frames 0 to 3 spawn with health 1, 1, 2 and 3. */
    @Test
    public void weaponDamageMeetsHealthByFrame() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        v.stage = 4;
        v.topWeapon = 2;
        int[] health = {1, 1, 2, 3};
        int[] damage = {1, 2, 9};
        int[][] cases = {{0, 2}, {1, 0}, {2, 1}, {3, 1}, {3, 2}, {2, 0}};
        for(int[] c : cases)
        {
            Enemy g = spawnGoon(v, c[0]);
            assertEquals(c[0], g.goonFrame);
            assertEquals(health[c[0]], g.health);
            v.currentWeapon = c[1];
            v.weaponAmmo[c[1]] = 1;
            Emulator.press((char)('1' + v.lastSpawn));
            assertEquals(health[c[0]] - damage[c[1]], g.health);
            assertEquals(damage[c[1]] >= health[c[0]], g.dead);
        }
    }

    /** Each shot spends a round, an empty weapon falls back to the default one, and '8' reloads it. */
    @Test
    public void shotsSpendAmmoAndEightReloads() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        v.currentWeapon = 1;
        v.weaponAmmo[1] = 1;
        v.weaponAmmo[0] = 2;
        Emulator.press('1');
        assertEquals(0, v.weaponAmmo[1]);
        assertEquals(2, v.weaponAmmo[0]);
        Emulator.press('2');
        assertEquals(0, v.currentWeapon);
        assertEquals(2, v.weaponAmmo[0]);
        Emulator.press('3');
        Emulator.press('4');
        assertEquals(0, v.weaponAmmo[0]);
        Emulator.press('8');
        assertEquals(6, v.weaponAmmo[0]);
    }

    /** Pending pickups add 2 shields up to 4, a life up to 5, and a full uncapped clip; a carrier that leaves ends its pending. */
    @Test
    public void pickupsAddWithinCapsOnlyWhilePending() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        Enemy e = v.enemies[0];
        int[][] shields = {{1, 3}, {3, 4}, {1, 1}};
        int[][] lives = {{3, 4}, {5, 5}, {3, 3}};
        for(int i = 0; i < 3; i++)
        {
            v.shieldLives = (byte)shields[i][0];
            v.hostageLives = (byte)lives[i][0];
            e.hasShield = e.hasLife = true;
            v.shieldPending = v.lifePending = i < 2;
            v.collectPickup((byte)0);
            assertEquals(shields[i][1], v.shieldLives);
            assertEquals(lives[i][1], v.hostageLives);
        }
        int[] capacity = {6, 5, 1};
        for(int w = 0; w < 3; w++)
        {
            v.ammoBonusWeapon = (short)w;
            v.weaponAmmo[w] = 5;
            e.hasAmmo = true;
            v.ammoPending = true;
            v.collectPickup((byte)0);
            assertEquals(5 + capacity[w], v.weaponAmmo[w]);
            e.hasAmmo = true;
            v.collectPickup((byte)0);
            assertEquals(5 + capacity[w], v.weaponAmmo[w]);
        }
        // A clip carrier that leaves unshot lets the next clip spawn.
        Enemy carrier = put(1, 0);
        carrier.hasAmmo = true;
        carrier.age = carrier.lifetime;
        v.ammoPending = true;
        v.updateEnemies();
        assertFalse(v.ammoPending);
    }

    /** Spawns never share a column and live goons never share a frame. */
    @Test
    public void spawnsKeepColumnsAndGoonFramesApart() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        Enemy[] e = v.enemies;
        for(int n = 0; n < 400; n++)
        {
            v.stage = (byte)(1 + n % 4);
            v.spawnTimer = 99;
            v.spawnEnemy();
            boolean[] used = new boolean[4];
            int live = 0;
            for(int i = 0; i < 6; i++)
            {
                assertFalse(i < 3 && e[i].active && e[i + 3].active);
                if(e[i].active)
                    live++;
                if(e[i].active && e[i].type == 1)
                {
                    assertFalse(used[e[i].goonFrame]);
                    used[e[i].goonFrame] = true;
                }
            }
            if(live == 3)
            {
                Enemy x = e[n % 3].active ? e[n % 3] : e[n % 3 + 3];
                if(x.goonFrame >= 0)
                    v.goonSlots[x.goonFrame] = 0;
                if(x.hostageFrame >= 0)
                    v.hostageSlots[x.hostageFrame] = 0;
                x.init();
            }
        }
    }

    /** On stage 4 a weapon 2 shot freezes play, then clears the pressed row after the walk. */
    @Test
    public void stageFourFreezeClearsPressedRow() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        v.stage = 4;
        v.topWeapon = 2;
        v.currentWeapon = 2;
        v.weaponAmmo[2] = 1;
        GameView.score = 600;
        Enemy hostage = put(0, 0);
        Enemy goon = put(1, 1);
        Enemy below = put(4, 1);
        // After the game has ended a bottom-row key starts no freeze.
        v.finished = true;
        Emulator.press('4');
        assertFalse(v.freezeFlag);
        v.finished = false;
        Emulator.press('3');
        assertTrue(v.freezeFlag);
        v.freezeTicks = 2;
        Emulator.frame();
        assertTrue(v.goonWalking);
        assertTrue(goon.visible);
        v.walkStep = 2;
        Emulator.frame();
        assertFalse(hostage.visible || goon.visible);
        assertTrue(below.visible);
        assertEquals(4, v.hostageLives);
        assertEquals(1100, GameView.score);
        assertEquals(1, v.goonsShot);
    }

    /** A stage moves on at the third end-of-level pass, each new stage 15 ms faster, keeping the score. */
    @Test
    public void stagesAdvanceFasterWithTheirWeaponCap() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        v.topWeapon = 2;
        v.resetLevel();
        assertEquals(1, v.stage);
        assertEquals(0, v.topWeapon);
        v.levelTicks = 16;
        v.tickDelay = 200;
        GameView.score = 1234;
        v.levelEnding = true;
        v.levelIndex = 1;
        Emulator.frame();
        assertEquals(1, v.stage);
        assertTrue(v.levelEnding);
        Emulator.frame();
        assertEquals(2, v.stage);
        assertFalse(v.levelEnding);
        assertEquals(185, v.tickDelay);
        assertEquals(1, v.topWeapon);
        v.startStage((byte)3);
        assertEquals(170, v.tickDelay);
        assertEquals(1, v.topWeapon);
        v.startStage((byte)4);
        assertEquals(155, v.tickDelay);
        assertEquals(2, v.topWeapon);
        assertEquals(1234, GameView.score);
    }

    /** Losing the last hostage life finishes the game on the next tick. */
    @Test
    public void gameEndsWithoutLives() throws Exception
    {
        Emulator.newGame();
        GameView v = Emulator.view;
        v.hostageLives = 1;
        put(0, 0);
        Emulator.press('1');
        assertEquals(0, v.hostageLives);
        assertFalse(v.finished);
        Emulator.frame();
        assertTrue(v.finished);
    }
}
