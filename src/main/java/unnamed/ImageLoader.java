package unnamed;

/**
 * Loads the game's images by id from the resources: image id is the file /id.png.
 */
public class ImageLoader
{
    public static Sprite getImage(int id)
    {
        return Sprite.createImage("/" + id + ".png");
    }

    /**
     * An animation strip /id.png of square frames side by side, one frame per height.
     */
    public static AnimFrame[] getFrames(int id)
    {
        Sprite strip = getImage(id);
        int size = strip.getHeight();
        AnimFrame[] frames = new AnimFrame[strip.getWidth() / size];
        for(int i = 0; i < frames.length; i++)
            frames[i] = new AnimFrame(Sprite.createImage(strip, i * size, 0, size, size, 0));
        return frames;
    }
}
