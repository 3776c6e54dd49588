/*
 * Plays through the main menu reached from a running game. The test opens the in-game menu with
 * the left soft key and confirms item 3. It checks that resuming returns to the same view with the
 * state and the 2500 score kept, and that a new game puts the stage back to 1 and the score back
 * to 0. Choosing index 1 sets the loop to null, and the emulator then replaces the current MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import org.microemu.MIDletBridge;

import main.GameMIDlet;

/**
 * The main menu after leaving a game: resume it, start a new one, or exit.
 */
public class MainMenuTest
{
    @Test
    public void resumesTheLeftGameStartsANewOneAndExits() throws Exception
    {
        Emulator.newGame();
        GameState game = Emulator.game;
        GameView.score = 2500;
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        // Selecting index 3 and confirming leads to screens[1], which the next assertion shows has
        // three items.
        Emulator.view.setMenuIndex(3, true);
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertSame(game.screens[1], game.current);
        assertEquals(3, ((MenuState)game.current).items().length);
        // Key -2 moves the selection, and confirming then returns to the same view with state 4
        // and the score untouched.
        Emulator.press(-2);
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertSame(Emulator.view, game.current);
        assertEquals(4, GameState.state);
        assertEquals(2500, GameView.score);
        Emulator.frame();
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        Emulator.view.setMenuIndex(3, true);
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        // Two confirms from the menu reach state 5, and one more after a frame starts a new game
        // on stage 1.
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertEquals(5, GameState.state);
        Emulator.frame();
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertEquals(4, GameState.state);
        assertEquals(1, Emulator.view.stage);
        assertEquals(0, GameView.score);
        GameMIDlet midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
        game.setScreen(1, true);
        MenuState.selectedIndex = 1;
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertNull(game.loop);
        // Exiting completes asynchronously, so this polls up to 200 times at 50 ms (about 10
        // seconds) for the current MIDlet to change.
        for(int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(50);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
