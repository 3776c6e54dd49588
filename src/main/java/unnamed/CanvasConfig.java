package unnamed;

/**
 * Canvas settings. GameView's constructor raises active once the game screen exists.
 */
public class CanvasConfig
{
    public static boolean active;
}
