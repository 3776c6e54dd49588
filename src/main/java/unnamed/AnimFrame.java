package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of an animation, cut from a strip by ImageLoader.getFrames.
 */
public class AnimFrame
{
    Image image;

    AnimFrame(Image image)
    {
        this.image = image;
    }

    /**
     * A copy whose visible pixels all take the given alpha (0 to 255); clear pixels stay clear.
     */
    public AnimFrame derive(int alpha)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for(int i = 0; i < rgb.length; i++)
        {
            if((rgb[i] >>> 24) != 0)
                rgb[i] = alpha << 24 | rgb[i] & 0xffffff;
        }
        return new AnimFrame(Image.createRGBImage(rgb, width, height, true));
    }

    public void paint(Graphics g, int x, int y, int anchor)
    {
        g.drawImage(image, x, y, anchor);
    }
}
