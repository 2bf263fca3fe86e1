import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/// A framed box of text, word-wrapped to its width by layout().
/// UP and DOWN scroll the lines that do not fit: one line a press, more while held.
public final class Panel {

    private GameFont titleFont;
    private GameFont textFont;
    private GameFont markFont;      // the marks that tell of lines above or below
    private boolean framed;
    private boolean filled;
    private boolean marked;
    private int top;                // first line shown
    private int lineGap;
    private String text;
    private String title;           // drawn above the text when not null
    private int indent;
    private int x, y, width, height;
    private final Vector lines = new Vector();
    private int visible;            // lines that fit
    private int held;               // -1 UP held, 1 DOWN held, 0 none
    private int holdTime;

    public void setFonts(GameFont title, GameFont text, GameFont mark) {
        titleFont = title;
        textFont = text;
        markFont = mark;
    }

    /// Each nonzero: draw the frame, fill the box, draw the scroll marks.
    public void setStyle(int frame, int fill, int marks) {
        framed = frame != 0;
        filled = fill != 0;
        marked = marks != 0;
    }

    public void setContent(int top, int lineGap, String text, String title, int indent) {
        this.top = top;
        this.lineGap = lineGap;
        this.text = text;
        this.title = title;
        this.indent = indent;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /// Wraps the text into lines that fit the width.
    public void layout() {
        lines.removeAllElements();
        // 4 px padding on each side, plus the indent.
        int room = width - 8 - indent;
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length();) {
            // Splits on single spaces only, so two spaces in a row give an empty word.
            int end = text.indexOf(' ', i);
            if (end < 0) end = text.length();
            String word = text.substring(i, end);
            // A word alone on a line is never moved, so a word wider than the box still gets a
            // line of its own.
            if (line.length() > 0 && textFont.stringWidth(line + " " + word) > room) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
            // Skips the space. At the last word it passes the end and the loop stops.
            i = end + 1;
        }
        // Empty text gives no lines.
        if (line.length() > 0) lines.addElement(line.toString());
        int titleHeight = title == null ? 0 : titleFont.getHeight();
        // Height 100, a title 20 high, a 16 px font and a gap of 1 give (100 − 8 − 20) / 17 = 4
        // lines.
        visible = (height - 8 - titleHeight) / (textFont.getHeight() + lineGap);
        // Pulls top back into range after the line count changes.
        scroll(0);
    }

    public void update(int dt) {
        if (held == 0) return;
        holdTime += dt;
        // While a key is held, it scrolls one line every 200 ms after the first.
        if (holdTime >= 200) {
            holdTime = 0;
            scroll(held);
        }
    }

    public void paint(Graphics g) {
        if (filled) {
            g.setColor(0x000000);
            g.fillRect(x, y, width, height);
        }
        if (framed) {
            g.setColor(0xFFFFFF);
            // drawRect covers width + 1 pixels, hence the − 1.
            g.drawRect(x, y, width - 1, height - 1);
        }
        int ty = y + 4;
        if (title != null) {
            titleFont.drawString(g, title, x + width / 2, ty, Graphics.TOP | Graphics.HCENTER);
            ty += titleFont.getHeight();
        }
        for (int i = top; i < lines.size() && i < top + visible; i++) {
            textFont.drawString(g, (String) lines.elementAt(i), x + 4 + indent, ty, Graphics.TOP | Graphics.LEFT);
            ty += textFont.getHeight() + lineGap;
        }
        if (marked && top > 0) {
            markFont.drawString(g, "^", x + width - 4, y + 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (marked && top + visible < lines.size()) {
            markFont.drawString(g, "v", x + width - 4, y + height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /// eventType 0 press, 1 release.
    public void handleKey(int key, int eventType) {
        // A release stops the hold and returns below. Soft key events (type 3) also leave here.
        if (eventType == 1) held = 0;
        if (eventType != 0) return;
        int k = Platform.toKeyCode(key);
        // 50 is UP and 56 is DOWN after toKeyCode. Any other key ends the hold.
        held = k == 50 ? -1 : k == 56 ? 1 : 0;
        holdTime = 0;
        // The first line scrolls as soon as the key is pressed.
        scroll(held);
    }

    private void scroll(int step) {
        // With 10 lines and 4 visible, top stays in 0–6. With fewer lines than fit, the negative
        // bound clamps to 0.
        top = Math.max(0, Math.min(top + step, lines.size() - visible));
    }
}
