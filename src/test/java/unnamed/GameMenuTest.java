package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The in-game menu over play: resume, sound, help and leaving the game.
 */
public class GameMenuTest
{
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT_SOFT = InputHandler.LEFT_SOFT_KEY;
    static final int RIGHT_SOFT = InputHandler.RIGHT_SOFT_KEY;

    @Test
    public void menuResumesTogglesSoundShowsHelpAndLeaves() throws Exception
    {
        Emulator.newGame();
        GameView.score = 1500;
        Emulator.press(LEFT_SOFT);
        assertEquals(2, GameState.state);
        Emulator.frame();
        assertEquals(21, GameView.menu.items[0].actionId);
        Emulator.press(LEFT_SOFT);
        assertEquals(4, GameState.state);
        assertEquals(1500, GameView.score);
        Emulator.press(LEFT_SOFT);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        assertFalse(GameText.soundOn);
        assertEquals(11, GameView.menu.items[1].actionId);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        assertEquals(2, GameView.menuIndex);
        Emulator.frame();
        Emulator.press(DOWN);
        assertEquals(1, GameText.strings.scroller.top);
        Emulator.press(RIGHT_SOFT);
        assertEquals(0, GameView.menuIndex);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        assertEquals(3, GameView.menuIndex);
        Emulator.frame();
        assertTrue(Emulator.textPixels(GameMenu.boxY, GameMenu.boxY + GameMenu.boxHeight / 2) > 100);
        Emulator.press(RIGHT_SOFT);
        assertEquals(0, GameView.menuIndex);
        Emulator.press(LEFT_SOFT);
        assertEquals(3, GameView.menuIndex);
        Emulator.press(LEFT_SOFT);
        assertSame(Emulator.game.screens[1], Emulator.game.current);
        assertTrue(GameState.resumeAvailable);
    }

    /** Play time counts in play, but not while the menu is open, the runtime has the MIDlet paused or the main menu is shown, nor from a game left at the score entry. */
    @Test
    public void theClockStandsStillInTheMenuAndWhilePaused() throws Exception
    {
        Emulator.newGame();
        Emulator.frame();
        GameState.playTime = 0;
        Thread.sleep(100);
        Emulator.frame();
        assertTrue(GameState.playTime > 50);
        GameState.playTime = 0;
        Emulator.press(LEFT_SOFT);
        Emulator.frame();
        Thread.sleep(300);
        Emulator.frame();
        Emulator.press(LEFT_SOFT);
        Emulator.frame();
        // The frame loop stands still as after pauseApp; startApp starts it again.
        Thread.sleep(300);
        Emulator.game.start();
        Thread loop = Emulator.game.loop;
        Emulator.game.stop();
        loop.join();
        Emulator.frame();
        assertTrue(GameState.playTime < 200);
        // Time in the main menu after leaving the game stays out of the new game.
        Emulator.press(LEFT_SOFT);
        Emulator.view.setMenuIndex(3, true);
        Emulator.press(LEFT_SOFT);
        Emulator.frame();
        Thread.sleep(300);
        MenuState.selectedIndex = 0;
        Emulator.press(LEFT_SOFT);
        Emulator.frame();
        assertTrue(GameState.playTime < 200);
        // Back from the score entry resets the game, so Resume starts its time afresh.
        Emulator.endGame(100);
        GameState.playTime = 5000;
        Emulator.press(RIGHT_SOFT);
        MenuState.selectedIndex = 1;
        Emulator.press(LEFT_SOFT);
        Emulator.frame();
        assertEquals(4, GameState.state);
        assertTrue(GameState.playTime < 200);
    }

    @Test
    public void hidingTheCanvasDuringPlayOpensTheMenu() throws Exception
    {
        Emulator.newGame();
        Emulator.game.hideNotify();
        Emulator.game.showNotify();
        assertEquals(2, GameState.state);
        assertTrue(GameView.menu.shown);
    }

    @Test
    public void pagesLeadToTheirTargetsAndBackToTheirParents() throws Exception
    {
        Emulator.newGame();
        GameView view = Emulator.view;
        GameMenu menu = GameView.menu;
        view.setMenuIndex(0, true);
        assertEquals(0, GameText.cursor);
        menu.moveUp(0);
        assertEquals(3, GameText.cursor);
        menu.moveDown(0);
        assertEquals(0, GameText.cursor);
        assertFalse(menu.hasSelection(0));
        assertFalse(menu.hasParent(0));
        menu.pages[0].cursor = 2;
        assertEquals(2, menu.getTarget(0));
        view.setMenuIndex(2, true);
        assertFalse(menu.hasSelection(2));
        assertEquals(0, menu.getParent(2));
        view.setMenuIndex(0, false);
        assertEquals(2, GameText.cursor);
        view.setMenuIndex(3, true);
        assertEquals(0, menu.getParent(3));
    }
}
