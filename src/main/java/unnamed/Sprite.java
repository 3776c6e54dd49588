package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image of the game, loaded from the resources or cut from another one.
 */
public class Sprite
{
    Image image;

    Sprite(Image image)
    {
        this.image = image;
    }

    public static Sprite createImage(String path)
    {
        try
        {
            return new Sprite(Image.createImage(path));
        }
        catch(IOException exception)
        {
            throw new RuntimeException("missing image " + path);
        }
    }

    /**
     * The region x, y, width, height of source, turned by a MIDP Sprite transform (2 mirrors it).
     */
    public static Sprite createImage(Sprite source, int x, int y, int width, int height, int transform)
    {
        return new Sprite(Image.createImage(source.image, x, y, width, height, transform));
    }

    public int getWidth()
    {
        return image.getWidth();
    }

    public int getHeight()
    {
        return image.getHeight();
    }
}
