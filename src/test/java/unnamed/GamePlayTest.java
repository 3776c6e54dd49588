/*
 * Plays one game through the emulator. It waits out the loading frames, starts stage 1 with the
 * left soft key and forces a spawn. It then rigs a one-health goon, shoots it by its slot's digit
 * key and reloads with '8'. A goon's fire takes a shield and then a life. After that it skips to
 * stage 2 with the cheat key, switches weapon with '7', and ends the game into state 7.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The game from loading to game over, through the MIDlet, the runtime's keys and the frame loop.
 */
public class GamePlayTest
{
    @Test
    public void playsFromLoadingToGameOver() throws Exception
    {
        Emulator.start();
        GameView view = Emulator.view;
        int steps = 0;
        while(GameState.loading)
        {
            Emulator.frame();
            steps++;
        }
        assertEquals(20, steps);
        assertEquals(5, GameState.state);
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertEquals(4, GameState.state);
        assertEquals(1, view.stage);
        view.tickDelay = 0;
        // Zero tickDelay and a spawnTimer of 10 make the next frame spawn an enemy, whose slot
        // lastSpawn records.
        view.levelTicks = 26;
        view.spawnTimer = 10;
        Emulator.frame();
        int slot = view.lastSpawn;
        assertTrue(view.enemies[slot].active);
        view.enemies[slot].type = 1;
        view.enemies[slot].goonFrame = 0;
        view.enemies[slot].health = 1;
        // Digit keys map to slots from '1' up: slot 0 is shot with '1'.
        Emulator.press((char)('1' + slot));
        Emulator.frames(2);
        assertEquals(1000, GameView.score);
        assertEquals(5, view.weaponAmmo[0]);
        Emulator.press('8');
        assertEquals(6, view.weaponAmmo[0]);
        assertEquals(4, view.shieldLives);
        view.spawnTimer = 10;
        Emulator.frame();
        Enemy goon = view.enemies[view.lastSpawn];
        goon.type = 1;
        goon.goonFrame = 1;
        while(goon.shots == 0)
            Emulator.frame();
        assertEquals(3, view.shieldLives);
        view.shieldLives = 0;
        // With no shields left, a full aim count makes the next frame's shot take a hostage life,
        // 5 down to 4.
        goon.aimTicks = goon.aimDelay;
        goon.shots = 0;
        Emulator.frame();
        assertEquals(4, view.hostageLives);
        // '*' with cheats on ends the stage; the next one starts after the stage-clear passes.
        Emulator.press('*');
        while(view.stage == 1)
            Emulator.frame();
        assertEquals(2, view.stage);
        view.levelTicks = 16;
        Emulator.press('7');
        assertEquals(1, view.currentWeapon);
        view.hostageLives = 0;
        Emulator.frame();
        assertTrue(view.finished);
        Emulator.press('5');
        assertEquals(7, GameState.state);
    }
}
