package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.GameState;

/**
 * The MIDlet the runtime starts. Its app properties (see README.md) turn the online scores and
 * the cheat key on.
 */
public class GameMIDlet extends MIDlet
{
    /** "true" sends scores to the leaderboard server. */
    public static String leaderboardEnabled = "false";
    public static String playerName;
    GameState game;

    protected void startApp()
    {
        if(game == null)
        {
            if(getAppProperty("Leaderboard-Enabled") != null)
                leaderboardEnabled = getAppProperty("Leaderboard-Enabled");
            playerName = getAppProperty("Player-Name");
            AppConfig.userId = getAppProperty("User-Id");
            AppConfig.serverUrl = getAppProperty("Leaderboard-URL");
            GameState.cheatsEnabled = "true".equals(getAppProperty("Cheats"));
            game = new GameState(this);
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp()
    {
        game.stop();
    }

    protected void destroyApp(boolean unconditional)
    {
        game.stop();
    }
}
