/*
 * Drives the emulated game and the text classes to check how text is wrapped to a pixel width and
 * scrolled one line at a time. The first test starts a game, zeroes the view's level ticks and
 * renders one frame. It then compares the panel's wrapped lines with string 67, checks that the
 * block fits inside the menu margins, and checks that pixels are really drawn. The other two tests
 * build a TextBlock and a TextScroller directly after Emulator.start and check line content,
 * widths and the top line.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The game's texts: the stage intro drawn wrapped in its panel, and the wrapping and scrolling
 * rules behind every text.
 */
public class GameTextTest
{
    @Test
    public void stageIntroShowsWrappedInsideItsPanel() throws Exception
    {
        Emulator.newGame();
        Emulator.view.levelTicks = 0;
        Emulator.frame();
        TextBlock box = GameText.textBox;
        // Joining with spaces equals the source with newlines turned into spaces only if every
        // break falls at a space or a newline and no word is lost or split.
        assertEquals(GameText.strings.get(67).replace('\n', ' '), join(box, " "));
        assertTrue(box.getLineCount() > 2);
        // margin << 2 is four margins, so with width 240 and margin 8 the text may use at most 208
        // pixels.
        assertTrue(box.getWidth() <= GameState.width - (GameMenu.margin << 2));
        // Subtraction binds tighter than the shift, so the offset is a quarter of the spare
        // height: boxHeight 100, line height 12 and 3 lines give (100 - 36) >> 2 = 16 below boxY.
        int top = GameMenu.boxY + (GameMenu.boxHeight - GameText.font.stringHeight("A") * box.getLineCount() >> 2);
        // More than 100 text pixels in the band the lines occupy shows that glyphs were drawn
        // there, not just an empty panel.
        assertTrue(Emulator.textPixels(top, top + GameText.font.stringHeight("A") * box.getLineCount()) > 100);
    }

    /**
     * Reads the wrapped lines in order and puts the separator only between them, so one line comes
     * back unchanged and an empty box gives an empty string.
     */
    static String join(TextBlock box, String separator)
    {
        StringBuffer text = new StringBuffer();
        for(int i = 0; i < box.getLineCount(); i++)
            text.append(i > 0 ? separator : "").append(box.lines.elementAt(i));
        return text.toString();
    }

    @Test
    public void wrapsAtWordsWithinTheWidthAndAtLineBreaks() throws Exception
    {
        Emulator.start();
        GameFont font = GameText.font;
        TextBlock box = new TextBlock();
        String text = "the quick brown fox jumps over the lazy dog and runs far away";
        // The width is exactly that of the first three words, so the first line must be "the quick
        // brown" and no line can hold more.
        int width = font.stringWidth("the quick brown");
        box.setText(font, text, width);
        assertEquals(text, join(box, " "));
        for(int i = 0; i < box.getLineCount(); i++)
            assertTrue(font.stringWidth((String)box.lines.elementAt(i)) <= width);
        assertEquals("the quick brown", box.lines.elementAt(0));
        assertTrue(box.getWidth() <= width);
        // The newline forces a break after "a", and a word wider than the limit stays whole on its
        // own line, so getWidth reports that widest line even though it exceeds the requested
        // width.
        box.setText(font, "a\nextraordinarily b", font.stringWidth("a b"));
        assertEquals("a|extraordinarily|b", join(box, "|"));
        assertEquals(font.stringWidth("extraordinarily"), box.getWidth());
    }

    @Test
    public void scrollsALineAtATimeWithinTheText() throws Exception
    {
        Emulator.start();
        TextScroller scroller = new TextScroller();
        int line = GameText.font.stringHeight("A");
        scroller.setText("1\n2\n3\n4\n5\n6", 3 * line, false);
        assertEquals(3, scroller.visibleLines);
        // scroll(true) at the first line leaves top at 0, and five scroll(false) calls stop at 3,
        // the last top that still fills three visible lines (6 - 3).
        scroller.scroll(true);
        assertEquals(0, scroller.top);
        for(int i = 0; i < 5; i++)
            scroller.scroll(false);
        assertEquals(3, scroller.top);
        // This moves top to 2, and setText with true keeps it, while setText with false puts it
        // back to 0.
        scroller.scroll(true);
        scroller.setText("1\n2\n3\n4\n5\n6", 3 * line, true);
        assertEquals(2, scroller.top);
        scroller.setText("1\n2\n3\n4\n5\n6", 3 * line, false);
        assertEquals(0, scroller.top);
    }
}
