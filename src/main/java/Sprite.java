import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A sprite loaded from one resource entry (big-endian):
 *   u16 moduleCount, moduleCount x {u16 x, u16 y, u16 w, u16 h}  (rectangles in the PNG)
 *   u16 frameCount, frameCount x u8, then 4 bytes per frame module {module, dx, dy, flags}
 *   u16 animCount, animCount x u8, then 5 bytes per anim frame {frame, delay, dx, dy, flags}
 *   u8 paletteCount, (paletteCount - 1) x u32 0xRRGGBB, u32 pngLength, the PNG.
 * Palette 0 is the PNG as it is; palette p >= 1 draws every opaque pixel in its colour.
 * Fonts: a glyph is a frame; Sprite.glyphFrames maps a character to its glyph frame.
 */
public final class Sprite {

    // "/g0" entry 0: character code -> glyph frame (255 = no glyph)
    public static byte[] glyphFrames;
    // the decoded PNG of the sprite being built (cacheOwner); null = decode again
    public static Image cache;
    /**
     * Only one decoded PNG is held at a time; building another sprite's modules decodes that
     * sprite's PNG and replaces this one.
     */
    private static Sprite cacheOwner;

    // the resource entry; the callers drop it once the images are built
    public byte[] data;
    // current palette, used by every draw
    public int currentPalette;
    public int moduleCount;
    public byte[] frameModuleCounts;
    public short[] frameModuleOffsets;
    public byte[] frameModules;
    public short[] animFrameOffsets;
    public int[] frameCounts;
    public byte[] animFrames;

    // x, y, w, h of each module in the PNG
    private int[] moduleRects;
    // colour of each palette (palette 0 unused)
    private int[] paletteColours;
    private int pngOffset;
    private int pngLength;
    // [palette][module], null = not built
    private Image[][] images;
    // set by prepare: the tallest glyph, the advance of a character with no glyph
    private int fontHeight;
    private int spaceWidth;

    /**
     * Unsigned big-endian 16 bits, 0..65535.
     */
    private static int readShort(byte[] d, int p) {
        return ((d[p] & 0xff) << 8) | (d[p + 1] & 0xff);
    }

    private static int readInt(byte[] d, int p) {
        return ((d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
    }

    public void load(byte[] d, int offset) {
        int i, n;
        int p = offset;
        data = d;
        moduleCount = readShort(d, p);
        p += 2;
        // Four shorts per module (x, y, w, h); for example 3 modules read 12 values, 24 bytes.
        moduleRects = new int[moduleCount << 2];
        for (i = 0; i < moduleRects.length; i++, p += 2)
            moduleRects[i] = readShort(d, p);
        n = readShort(d, p);
        p += 2;
        frameModuleCounts = new byte[n];
        frameModuleOffsets = new short[n];
        System.arraycopy(d, p, frameModuleCounts, 0, n);
        p += n;
        n = 0;
        // Prefix sums give each frame's first module, counted in modules: counts 2, 3 give offsets
        // 0, 2 and 5 modules, 20 bytes.
        for (i = 0; i < frameModuleCounts.length; i++) {
            frameModuleOffsets[i] = (short) n;
            n += frameModuleCounts[i] & 0xff;
        }
        frameModules = new byte[n << 2];
        System.arraycopy(d, p, frameModules, 0, frameModules.length);
        p += frameModules.length;
        n = readShort(d, p);
        p += 2;
        frameCounts = new int[n];
        animFrameOffsets = new short[n];
        n = 0;
        // All animCount frame counts come first, one byte each; the 5-byte anim frames follow
        // them.
        for (i = 0; i < frameCounts.length; i++) {
            frameCounts[i] = d[p++] & 0xff;
            animFrameOffsets[i] = (short) n;
            n += frameCounts[i];
        }
        animFrames = new byte[n * 5];
        System.arraycopy(d, p, animFrames, 0, animFrames.length);
        p += animFrames.length;
        n = d[p++] & 0xff;
        // Entry 0 stays 0: palette 0 is the PNG itself, so only n - 1 colours are stored.
        paletteColours = new int[n];
        for (i = 1; i < n; i++, p += 4)
            paletteColours[i] = readInt(d, p);
        pngLength = readInt(d, p);
        pngOffset = p + 4;
        // load always starts with no images built, for every palette.
        images = new Image[n][moduleCount];
        // New data moves the PNG, so this sprite's cached decode no longer matches it.
        if (cacheOwner == this)
            cache = null;
    }

    // Readies a font: line height and the advance of a character with no glyph
    public void prepare() {
        int i;
        // The height of the tallest module, not of the tallest frame.
        fontHeight = 0;
        for (i = 0; i < moduleCount; i++)
            if (moduleRects[(i << 2) + 3] > fontHeight)
                fontHeight = moduleRects[(i << 2) + 3];
        // Zeroed first, so a space with no glyph advances by 0 rather than by a value left from an
        // earlier font.
        spaceWidth = 0;
        spaceWidth = advance(' ');
    }

    // All modules of a palette
    public void buildFrames(int palette, int copy) {
        buildFrames(palette, 0, -1, copy);
    }

    // Makes the images of modules firstModule..lastModule (-1 = the last) for a palette;
    // copy is not used (always -1)
    public void buildFrames(int palette, int firstModule, int lastModule, int copy) {
        int m, i, x, y, w, h;
        // A palette this sprite lacks falls back to the PNG's own colours.
        if (palette >= images.length)
            palette = 0;
        if (lastModule < 0 || lastModule >= moduleCount)
            lastModule = moduleCount - 1;
        for (m = firstModule; m <= lastModule; m++) {
            x = moduleRects[m << 2];
            y = moduleRects[(m << 2) + 1];
            w = moduleRects[(m << 2) + 2];
            h = moduleRects[(m << 2) + 3];
            // An empty module gets no image; drawFrame skips null images.
            if (w == 0 || h == 0)
                continue;
            // Decodes the PNG once per sprite and reuses it for the rest of the loop and for later
            // calls.
            if (cache == null || cacheOwner != this) {
                cache = Image.createImage(data, pngOffset, pngLength);
                cacheOwner = this;
            }
            if (palette == 0) {
                images[0][m] = Image.createImage(cache, x, y, w, h, 0);
            } else {
                int[] rgb = new int[w * h];
                cache.getRGB(rgb, 0, w, x, y, w, h);
                // Only the colour changes; alpha is kept, so 0x80FF0000 with colour 0x00FF00
                // becomes 0x8000FF00.
                for (i = 0; i < rgb.length; i++)
                    if ((rgb[i] & 0xff000000) != 0)
                        rgb[i] = (rgb[i] & 0xff000000) | paletteColours[palette];
                images[palette][m] = Image.createRGBImage(rgb, w, h, true);
            }
        }
    }

    // Draws frame's modules at their offsets from (x, y); a, b, c are not used
    public void drawFrame(Graphics g, int frame, int x, int y, int a, int b, int c) {
        int j, k, m, n;
        if (frame < 0 || frame >= frameModuleCounts.length)
            return;
        // A palette index past the table draws palette 0.
        Image[] palette = images[currentPalette < images.length ? currentPalette : 0];
        n = frameModuleCounts[frame] & 0xff;
        k = frameModuleOffsets[frame] << 2;
        for (j = 0; j < n; j++, k += 4) {
            m = frameModules[k] & 0xff;
            // Modules not built for this palette are skipped, not drawn.
            if (m < palette.length && palette[m] != null)
                g.drawImage(palette[m], x + frameModules[k + 1], y + frameModules[k + 2], Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws frame animFrame of anim, shifted by that anim frame's offset
    public void drawAnimFrame(Graphics g, int anim, int animFrame, int x, int y, int a, int b, int c) {
        int k;
        // Out-of-range anims or frames draw nothing.
        if (anim < 0 || anim >= frameCounts.length || animFrame < 0 || animFrame >= frameCounts[anim])
            return;
        k = (animFrameOffsets[anim] + animFrame) * 5;
        drawFrame(g, animFrames[k] & 0xff, x + animFrames[k + 2], y + animFrames[k + 3], a, b, c);
    }

    /**
     * No bounds check; a bad anim index throws.
     */
    public int getFrameCount(int anim) {
        return frameCounts[anim];
    }

    // Ticks to hold frame animFrame of anim
    public int getFrameDelay(int anim, int animFrame) {
        return animFrames[(animFrameOffsets[anim] + animFrame) * 5 + 1] & 0xff;
    }

    // Glyph frame of a character, -1 = none
    private int glyph(char ch) {
        int f;
        // Characters beyond the table have no glyph.
        if (glyphFrames == null || ch >= glyphFrames.length)
            return -1;
        f = glyphFrames[ch] & 0xff;
        // 255, a frame past the table or a frame with no modules all count as no glyph.
        if (f == 255 || f >= frameModuleCounts.length || frameModuleCounts[f] == 0)
            return -1;
        return f;
    }

    // Advance of a character: the width of its glyph's module, or of the space glyph
    private int advance(char ch) {
        int f = glyph(ch);
        if (f < 0)
            return spaceWidth;
        // Only the first module of the glyph frame sets the advance.
        return moduleRects[((frameModules[frameModuleOffsets[f] << 2] & 0xff) << 2) + 2];
    }

    public int stringWidth(String text) {
        int i, w = 0;
        for (i = 0; i < text.length(); i++)
            w += advance(text.charAt(i));
        return w;
    }

    public int lineHeight() {
        return fontHeight;
    }

    // Draws one line of text with this font, anchored like Graphics.drawString (0 = TOP|LEFT)
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        int i, f;
        char ch;
        // Integer halving: a 25-pixel line moves left by 12.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(text) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(text);
        if ((anchor & Graphics.VCENTER) != 0)
            y -= fontHeight / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= fontHeight;
        for (i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            f = glyph(ch);
            if (f >= 0)
                drawFrame(g, f, x, y, 0, 0, 0);
            // A character with no glyph still advances, by spaceWidth.
            x += advance(ch);
        }
    }
}
