import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/// Drawing shared by the screens: fonts, the level select arrows, background and loading bar.
public final class Ui {

    static GameFont mainFont;
    static GameFont accentFont;
    static GameFont textFont;
    static OffscreenImage leftArrow;
    static OffscreenImage rightArrow;

    /// Set up by Platform.loadResources().
    static void init() {
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // The main and text fonts share one font and differ only in colour.
        mainFont = new GameFont(plain, 0xFFFFFF);
        accentFont = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFCC00);
        textFont = new GameFont(plain, 0xC0D0FF);
        // Made directly, not through ResourceLoader, so ResourceLoader.clear leaves the arrows in
        // place.
        leftArrow = new OffscreenImage(0);
        rightArrow = new OffscreenImage(1);
    }

    static void drawBackground(Graphics g) {
        g.setColor(0x102040);
        g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
    }

    /// The background and a bar filled to percent (0–100).
    static void drawLoading(Graphics g, int percent) {
        drawBackground(g);
        int w = Platform.getScreenWidth() - 40;
        int y = Platform.getScreenHeight() / 2;
        g.setColor(0xFFFFFF);
        // 20 px margin on each side.
        g.drawRect(20, y - 5, w, 10);
        // On a 240 px screen, 50 percent fills 200 × 50 / 100 = 100 px.
        g.fillRect(20, y - 5, w * percent / 100, 10);
    }
}
