import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/// Wraps an Image with an optional clip size; mutable images also get a
/// Graphics for drawing.
public final class OffscreenImage {

    Image image;          // backing Image
    Graphics graphics;    // drawing context (only if image.isMutable())
    int[] pixelBuffer;
    int[][] pixelRows;
    int clipX;            // clip rect X
    int clipY;            // clip rect Y
    int clipWidth;        // clip width (0 = full)
    int clipHeight;       // clip height (0 = full)

    public OffscreenImage(Image src) {
        image = src;
        // graphics stays null for immutable images, so drawing calls must check isMutable().
        if (src.isMutable()) {
            graphics = src.getGraphics();
        }
    }

    public OffscreenImage(int w, int h) {
        image = Image.createImage(w, h);
        graphics = image.getGraphics();
    }

    public OffscreenImage(int resId) {
        this(Platform.loadImage(resId));
    }

    public final void setClipRegion(int x, int width, int height) {
        // The clip origin is always 0,0.
        clipX = 0;
        clipY = 0;
        clipWidth = width;
        clipHeight = height;
        if (image.isMutable()) {
            // A clip applies only when both width and height are nonzero. Otherwise the whole
            // image is drawable.
            if (hasClip()) {
                graphics.setClip(0, 0, width, height);
            } else {
                graphics.setClip(0, 0, image.getWidth(), image.getHeight());
            }
        }
    }

    public final boolean hasClip() {
        return clipWidth != 0 && clipHeight != 0;
    }

    public final int getHeight() {
        // getWidth and getHeight each fall back on their own, so a clip with only a width set
        // still changes getWidth even though hasClip() is false.
        return clipHeight != 0 ? clipHeight : image.getHeight();
    }

    public final void getPixels(int[] buf, int offset, int stride, int x, int y, int w, int h) {
        // Pixels are read from the full backing image at the given coordinates, whatever the clip.
        image.getRGB(buf, offset, stride, x, y, w, h);
    }

    /// Draws the clip size centred on x, y.
    public final void draw(Graphics g, int x, int y) {
        g.drawRegion(image, clipX, clipY, getWidth(), getHeight(), 0, x, y,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    public final int getWidth() {
        return clipWidth != 0 ? clipWidth : image.getWidth();
    }
}
