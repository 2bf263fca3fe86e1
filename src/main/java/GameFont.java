/*
 * Pairs a phone font with its colour so that each drawString sets both on the Graphics first;
 * width and height come from the font alone, for layout such as Panel's word wrap.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/// A phone font with the colour it draws in.
public final class GameFont {

    private final Font font;
    private final int color;

    GameFont(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public int stringWidth(String s) { return font.stringWidth(s); }

    public int getHeight() { return font.getHeight(); }
}
