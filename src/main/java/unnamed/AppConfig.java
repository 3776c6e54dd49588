package unnamed;

/**
 * Online score settings, read from the app properties by GameMIDlet.
 */
public class AppConfig
{
    /** "YES" once the server has taken the current score; OnlineBoard.start sets it back. */
    public static String scoreSubmitted = "NO";
    public static String userId;
    /** The leaderboard server's address, such as http://localhost:8088. */
    public static String serverUrl;
}
