package unnamed;

/**
 * The game's drawing layer over the runtime's Graphics: colours, rectangles, clips and Sprites.
 */
public class Graphics
{
    javax.microedition.lcdui.Graphics lcdui;

    public Graphics(javax.microedition.lcdui.Graphics lcdui)
    {
        this.lcdui = lcdui;
    }

    public void setColor(int rgb)
    {
        lcdui.setColor(rgb);
    }

    public void setColor(int red, int green, int blue)
    {
        lcdui.setColor(red, green, blue);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        lcdui.fillRect(x, y, width, height);
    }

    public void drawImage(Sprite sprite, int x, int y, int anchor)
    {
        lcdui.drawImage(sprite.image, x, y, anchor);
    }

    public void setClip(int x, int y, int width, int height)
    {
        lcdui.setClip(x, y, width, height);
    }

    public void clipRect(int x, int y, int width, int height)
    {
        lcdui.clipRect(x, y, width, height);
    }
}
