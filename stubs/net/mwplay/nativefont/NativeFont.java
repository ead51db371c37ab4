package net.mwplay.nativefont;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the NativeFont renderer (not served): like it, it draws each character with the
 * system's own font (here through Java's AWT, which finds Chinese glyphs in an installed CJK font)
 * when the text first needs it, at 48 px scaled to the size asked for.
 */
public class NativeFont extends BitmapFont {
    private static final int BASE_SIZE = 48;

    public NativeFont() {
        this(new NativeFontData());
    }

    private NativeFont(NativeFontData data) {
        super(data, data.regions, false);
    }

    public void setSize(int size) {
        getData().setScale(size / (float) BASE_SIZE);
    }

    public void setTextColor(Color color) {
        setColor(color);
    }

    @Override
    public void dispose() {
        ((NativeFontData) getData()).packer.dispose();
    }

    private static class NativeFontData extends BitmapFontData {
        final Array<TextureRegion> regions = new Array<>();
        final PixmapPacker packer = new PixmapPacker(512, 512, Pixmap.Format.RGBA8888, 1, false);
        private final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, BASE_SIZE);
        private final FontMetrics metrics;

        NativeFontData() {
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            metrics = probe.createGraphics().getFontMetrics(font);
            lineHeight = metrics.getHeight();
            capHeight = (float) font.createGlyphVector(metrics.getFontRenderContext(), "M").getVisualBounds().getHeight();
            ascent = metrics.getAscent() - capHeight;
            descent = -metrics.getDescent();
            down = -lineHeight;
            spaceXadvance = metrics.charWidth(' ');
            getGlyph(' ');
        }

        @Override
        public Glyph getGlyph(char ch) {
            Glyph glyph = super.getGlyph(ch);
            if (glyph == null && font.canDisplay(ch)) {
                glyph = render(ch);
                setGlyph(ch, glyph);
                packer.updateTextureRegions(regions, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
                setGlyphRegion(glyph, regions.get(glyph.page));
            }
            return glyph;
        }

        private Glyph render(char ch) {
            int width = Math.max(1, metrics.charWidth(ch));
            int height = metrics.getHeight();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setFont(font);
            graphics.setColor(java.awt.Color.WHITE);
            graphics.drawString(String.valueOf(ch), 0, metrics.getAscent());
            graphics.dispose();
            Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = image.getRGB(x, y);
                    pixmap.drawPixel(x, y, (argb << 8) | (argb >>> 24));
                }
            }
            String name = String.valueOf((int) ch);
            Rectangle rect = packer.pack(name, pixmap);
            pixmap.dispose();
            Glyph glyph = new Glyph();
            glyph.id = ch;
            glyph.page = packer.getPageIndex(name);
            glyph.srcX = (int) rect.x;
            glyph.srcY = (int) rect.y;
            glyph.width = width;
            glyph.height = height;
            glyph.yoffset = -height;
            glyph.xadvance = width;
            return glyph;
        }
    }
}
