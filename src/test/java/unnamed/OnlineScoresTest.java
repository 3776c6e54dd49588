/*
 * Checks score submission against the leaderboard server from stubs/LeaderboardServer.java,
 * started as a separate Java process on Emulator.PORT. The test waits until the port accepts
 * connections, then ends a game and answers the prompts until OnlineBoard finishes. It submits
 * once, reads /board to see a single entry, and then stops the server and repeats the flow to see
 * the failure flag. A last game with the leaderboard switched off must go straight back to
 * screens[1].
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

import main.GameMIDlet;

/**
 * Online scores against the stand-in leaderboard server (stubs/LeaderboardServer.java).
 */
public class OnlineScoresTest
{
    /**
     * Reads the whole GET /board reply as UTF-8, so assertions compare the server's raw "NAME
     * SCORE" lines.
     */
    static String board() throws Exception
    {
        InputStream in = new URL("http://localhost:" + Emulator.PORT + "/board").openStream();
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }

    /** Ends a game with a score and confirms its entry and the question, which starts OnlineBoard. */
    static void askForTheBoard() throws Exception
    {
        Emulator.endGame(4200);
        GameMIDlet.leaderboardEnabled = "true";
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertEquals(11, GameState.state);
        Emulator.frame();
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertEquals(12, GameState.state);
        // Waits in 20 ms steps for the background OnlineBoard request to clear active, with no
        // time limit, then renders a frame so the result is drawn.
        while(Emulator.view.onlineBoard.active)
            Thread.sleep(20);
        Emulator.frame();
    }

    @Test
    public void sendsTheScoreOnceAndShowsFailureWithTheServerDown() throws Exception
    {
        Process server = new ProcessBuilder("java", "stubs/LeaderboardServer.java", "" + Emulator.PORT).inheritIO().start();
        try
        {
            // Tries to connect every 100 ms, and the assertion fails the test after 300 refused
            // attempts, about 30 seconds.
            for(int i = 0; ; i++)
            {
                try
                {
                    new Socket("localhost", Emulator.PORT).close();
                    break;
                }
                catch(Exception notYet)
                {
                    assertTrue(i < 300);
                    Thread.sleep(100);
                }
            }
            askForTheBoard();
            assertEquals(9, GameState.state);
            Emulator.frame();
            Emulator.press(InputHandler.LEFT_SOFT_KEY);
            assertEquals("YES", AppConfig.scoreSubmitted);
            assertEquals("TESTER 4200\n", board());
            // A second confirm must not send again: the board still holds the single line.
            Emulator.press(InputHandler.LEFT_SOFT_KEY);
            assertEquals("TESTER 4200\n", board());
            Emulator.press(InputHandler.RIGHT_SOFT_KEY);
            assertSame(Emulator.game.screens[1], Emulator.game.current);
        }
        finally
        {
            server.destroy();
            server.waitFor();
        }
        // The server process has exited here, so the same flow now ends with OnlineBoard's failed
        // flag set.
        askForTheBoard();
        assertTrue(Emulator.view.onlineBoard.failed);
        Emulator.press(InputHandler.RIGHT_SOFT_KEY);
        assertSame(Emulator.game.screens[1], Emulator.game.current);
        // The flag is a string, and with "false" confirming the end of the game leads directly to
        // screens[1], skipping the board question.
        GameMIDlet.leaderboardEnabled = "false";
        Emulator.endGame(100);
        Emulator.press(InputHandler.LEFT_SOFT_KEY);
        assertSame(Emulator.game.screens[1], Emulator.game.current);
    }
}
