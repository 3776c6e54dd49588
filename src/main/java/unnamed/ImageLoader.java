package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images by id from the resources: image id is the file /id.png.
 */
public class ImageLoader
{
    public static Image getImage(int id)
    {
        try
        {
            return Image.createImage("/" + id + ".png");
        }
        catch(IOException exception)
        {
            throw new RuntimeException("missing image " + id);
        }
    }

    /**
     * An animation strip /id.png of square frames side by side, one frame per height.
     */
    public static AnimFrame[] getFrames(int id)
    {
        Image strip = getImage(id);
        int size = strip.getHeight();
        AnimFrame[] frames = new AnimFrame[strip.getWidth() / size];
        for(int i = 0; i < frames.length; i++)
            frames[i] = new AnimFrame(Image.createImage(strip, i * size, 0, size, size, 0));
        return frames;
    }
}
