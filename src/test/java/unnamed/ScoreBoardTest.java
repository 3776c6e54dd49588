/*
 * Exercises ScoreBoard through the emulated game and directly. The first test types names after
 * three games with keypad presses and cancels two entries. It then reloads the record store into a
 * fresh ScoreBoard and finds only the two confirmed entries, in descending order. The other tests
 * call insert, keyPressed and update on unsaved boards to check ordering, trimming to TABLE_SIZE,
 * letter cycling, deletion and the NAME_LENGTH cap.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import main.GameMIDlet;

/**
 * Name entry after a game and the score table in the record store.
 */
public class ScoreBoardTest
{
    @Test
    public void entryAfterAGameIsSavedInScoreOrder() throws Exception
    {
        GameMIDlet.leaderboardEnabled = "false";
        Emulator.endGame(2000);
        assertEquals(7, GameState.state);
        Emulator.frame();
        // Two presses of 4 give H, # closes that letter so the next three presses start a new one,
        // and they give I.
        for(char key : "44#444".toCharArray())
            Emulator.press(key);
        assertEquals("HI", GameState.scoreBoard.name.toString());
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertSame(Emulator.game.screens[1], Emulator.game.current);
        Emulator.endGame(5000);
        // A single press of 2 gives the name "A", saved with 5000 and later found first in the
        // table.
        Emulator.press('2');
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        Emulator.endGame(1000);
        // The right soft key leaves the entry without saving, so 1000 never reaches the store.
        Emulator.press(InputHandler.RIGHT_SOFT_KEY);
        // Confirm in state 20 with a score goes to the entry and stays there.
        Emulator.newGame();
        GameView.score = 300;
        // Forcing state 20 with a nonzero score and confirming reaches the entry state 7, and the
        // right soft key then drops the 300 as well.
        GameState.state = 20;
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertEquals(7, GameState.state);
        Emulator.press(InputHandler.RIGHT_SOFT_KEY);
        // A fresh board filled by loadData shows what was persisted, not what the game holds in
        // memory.
        ScoreBoard stored = new ScoreBoard();
        stored.loadData();
        assertEquals(2, stored.count);
        assertEquals("A", stored.names[0]);
        assertEquals(5000, stored.scores[0]);
        assertEquals("HI", stored.names[1]);
        assertEquals(2000, stored.scores[1]);
    }

    @Test
    public void tableKeepsTheBestInOrderWithEqualScoresBehind()
    {
        ScoreBoard board = new ScoreBoard();
        for(int i = 0; i < ScoreBoard.TABLE_SIZE; i++)
            board.insert("N" + i, 100 * (i + 1), 0);
        board.insert("SAME", 300, 0);
        assertEquals(ScoreBoard.TABLE_SIZE, board.count);
        assertEquals(500, board.scores[0]);
        assertEquals("N2", board.names[2]);
        assertEquals("SAME", board.names[3]);
        // A score below every entry is dropped, so the last slot keeps 200.
        board.insert("LOW", 50, 0);
        assertEquals(200, board.scores[ScoreBoard.TABLE_SIZE - 1]);
    }

    @Test
    public void keypadCyclesLettersDeletesAndStopsAtTheNameLength()
    {
        ScoreBoard board = new ScoreBoard();
        board.prepareEntry();
        // Six presses of the same key wrap round that key's cycle back to P.
        for(int i = 0; i < 6; i++)
            board.keyPressed('7');
        assertEquals("P", board.name.toString());
        // With hashPressed set, # closes the current letter, so the next 7 starts a new one.
        board.hashPressed = true;
        board.keyPressed('#');
        board.keyPressed('7');
        assertEquals("PP", board.name.toString());
        // Moving lastKeyTime back by CYCLE_TIME and calling update acts like a pause, so the
        // letter is fixed and the next 7 appends.
        board.lastKeyTime -= ScoreBoard.CYCLE_TIME;
        board.update();
        board.keyPressed('7');
        assertEquals("PPP", board.name.toString());
        board.keyPressed('*');
        assertEquals("PP", board.name.toString());
        // Each alternating 2 and 3 starts a new letter because the key changes, and the name stops
        // growing at NAME_LENGTH.
        for(int i = 0; i < 10; i++)
            board.keyPressed(i % 2 == 0 ? '2' : '3');
        assertEquals(ScoreBoard.NAME_LENGTH, board.name.length());
    }
}
