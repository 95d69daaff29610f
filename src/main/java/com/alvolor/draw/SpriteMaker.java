package com.alvolor.draw;

import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.util.ZenFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 *
 * A class used to generate default sprite map icon files.   There
 * is both a sprite file containing all the "in-use" icons for context menus, etc.  And hover icons for menus. Hover
 * icons
 * are named "iconname-hover.png".
 *
 */
public class SpriteMaker {

    /**
     * Gets the list of extensions the icon maker uses.
     *
     * @return A list of file extensions
     */
    public static List<String> getIconExtensions() {
        // The list is fixed-size and holds lowercase extensions. makeSprite lowercases each
        // filename's extension before checking it against this list.
        return iconExtensions;
    }

    /**
     * Used to clear cache
     */
    public static void resetCache() {
        // Dropping the whole map means every brand's sprite is rebuilt and rewritten to disk on
        // its next position lookup.
        brandIconMap = null;
    }

    /**
     * Saves the resulting image to the file.
     *
     * @param image The image to save
     * @param file  The location to save the image
     */
    protected static void save(BufferedImage image, File file) {
        try {
            // The image is always encoded as PNG, whatever the file is named.
            ImageIO.write(image, "png", file);
        } catch (IOException ex) {
            // Write failures are only logged. makeSprite still returns its positions, so the
            // position map and the file on disk can disagree.
            Zen.logError("Fail to write sprite-ified image file: " + file.getPath(), ex);
        }
    }

    /**
     * Gets the sprite directory of a brand.  Will create it if it doesn't exist.
     *
     * @param brandName The name of the brand
     * @return The directory containing all the sprite files
     * @throws IOException
     */
    public static File spriteDirectory(String brandName) throws IOException {
        File directory = BrandPlugin.getBrandFile(brandName, "sprite");
        // Creating the directory here lets spriteFileLocation be written to directly.
        ZenFile.ensurePathExists(directory);
        return directory;
    }

    /**
     * Gets the file containing a brand's sprites
     *
     * @param brandName The name of the brand
     * @return The file containing the sprite image
     * @throws IOException
     */
    public static File spriteFileLocation(String brandName) throws IOException {
        return new File(spriteDirectory(brandName), SPRITE_FILENAME);
    }

    /**
     * The starting RGB color (hex).
     */
    protected String startRGBColor = "000000";
    /**
     * The ending RGB color (hex).
     */
    protected String endRGBColor = "FFFFFF";

    /**
     * The width setting.
     */
    protected int width = 1;
    /**
     * The height setting.
     */
    protected int height = 30;

    /**
     * The number of pixels of the top offset.
     */
    protected int topOffset = 0;

    /**
     * The color of the top offset.
     */
    protected String topOffsetColor = "FFFFFF";

    /**
     * The delay setting.
     */
    protected int delay = 0;

    /**
     * The transparency of the image (255 is opaque).
     */
    protected int transparency = 255;


    /**
     * The maximum size of an icon.
     */
    protected static int ICON_MAX_SIZE = 25;
    /**
     * The buffer space between the icons in the sprite.
     */
    protected static int ICON_BUFFER = 5;

    /**
     * Cache of icon positions per brand.
     */
    protected static Map<String, Map> brandIconMap;

    /**
     * The list of extensions for the icons
     */
    protected static final List<String> iconExtensions = Arrays.asList("png", "gif", "jpg");
    /**
     * Filename of the sprite image.
     */
    public static final String SPRITE_FILENAME = "icons.png";
    /**
     * Indicates that this is a hover icon.
     */
    public static final String HOVER_EXTENSION = "-hover";


    /**
     * Adds the word "-hover" to the icon filename
     *
     * @param iconFilename The filename to modify
     * @return The hover filename
     */
    public static String addHoverToIcon(String iconFilename) {
        String ext = ZenFile.fileExtension(iconFilename);
        // "save.png" becomes "save-hover.png". A name without an extension, such as "save",
        // becomes "save-hover" with no trailing dot.
        return ZenFile.nameWithoutExtension(iconFilename) + HOVER_EXTENSION + (Zen.isSet(ext) ? "." + ext : "");
    }

    /**
     * Gets the x,y position within the sprite file of an icon.
     *
     * @param brandName    The name of the brand containing the icon
     * @param iconFilename The name of the icon file
     * @return The x,y coordinates within the sprite document of the requested icon
     * @throws IOException
     */
    public static Point brandPosition(String brandName, String iconFilename) throws IOException {
        // Keys are names without extension, so "add.png" and "add.gif" resolve to the same entry.
        // Returns null when the icon is not in the sprite.
        return getBrandPositions(brandName).get(ZenFile.nameWithoutExtension(iconFilename));
    }

    /**
     * Draws an image onto the graphics context.  If the image is larger than expected, it is cropped around its center.
     *
     * @param image    The image to read from
     * @param g        The graphics context to draw in
     * @param x        The x-position of the destination drawing on the graphics context
     * @param y        The y-position of the destination drawing on the graphics context
     * @param width    The width of the image to copy
     * @param height   The height of the image to copy
     * @param observer An object to notify on image updates
     */
    protected static void drawCropped(BufferedImage image, Graphics2D g, int x, int y, int width, int height, ImageObserver observer) {
        // In a 25x25 slot, a 16-pixel image gets offset (25-16)/2 = 4 and is drawn whole. A
        // 40-pixel image gets a negative quotient, clamped to 0.
        int widthOffset = Math.max(0, (width - image.getWidth()) / 2);
        int heightOffset = Math.max(0, (height - image.getHeight()) / 2);

        int dx1 = x + widthOffset;
        int dy1 = y + heightOffset;
        int dWidth = Math.min(width, image.getWidth());
        int dHeight = Math.min(height, image.getHeight());
        int dx2 = dx1 + dWidth;
        int dy2 = dy1 + dHeight;

        // For a 40-pixel image the source starts at (40-25)/2 = 7 and spans 25 pixels, trimming 7
        // from one side and 8 from the other. Smaller images start at 0.
        int sx1 = Math.max(0, (image.getWidth() - width) / 2);
        int sy1 = Math.max(0, (image.getHeight() - height) / 2);
        int sx2 = sx1 + dWidth;
        int sy2 = sy1 + dHeight;

        g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    /**
     * Gets the map of icon files paired with their positions within the sprite files.
     *
     * @return The map of icon names to their position in the sprites
     */
    protected static Map<String, Map> getBrandIconMap() {
        // Created lazily so resetCache can simply null it.
        if (brandIconMap == null) {
            brandIconMap = new HashMap<String, Map>();
        }

        return brandIconMap;
    }

    /**
     * Gets/creates a map of icon files paired with their positions within the sprite file.
     *
     * @param brandName The name of the brand
     * @return The map of icon names to their position in the sprite
     * @throws IOException
     */
    public static Map<String, Point> getBrandPositions(String brandName) throws IOException {
        Map brandPositions = getBrandIconMap().get(brandName);

        if (brandPositions == null) {
            // A cache miss regenerates and rewrites the sprite file. makeSprite returns null when
            // the brand has no icon directory. The null is stored, but get reads it as missing, so
            // the next call tries again.
            brandPositions = makeSprite(brandName, false);

            getBrandIconMap().put(brandName, brandPositions);
        }

        return brandPositions;
    }

    /**
     * Retrieves the icon file given the constraints.
     *
     * @param iconName The filename of the icon
     * @param iconDir  The default icon directory
     * @param scratch  Whether this is in "scratch" mode (preview-only)
     * @return The file containing the image.
     */
    protected static File getIconFile(String brandName, String iconName, File iconDir, boolean scratch) throws IOException {
        String iconNamePng = ZenFile.fileWithExtension(iconName, "png");

        // Only scratch mode checks the preview location, and only for a png. Otherwise, or when
        // that file is absent, the file in the brand's icon directory is used under its own name.
        File iconFile = scratch ? BrandPlugin.getIconLocation(brandName, scratch, iconNamePng) : null;

        return iconFile != null && iconFile.exists() ? iconFile : new File(iconDir, iconName);
    }

    /**
     * Lists all the icon filenames for a brand.
     *
     * @param brandName The name of the brand
     * @return The list of icon filenames
     */
    public static List<String> iconNames(String brandName) throws IOException {
        List<String> icons = new ArrayList<String>();

        File iconDir = BrandPlugin.getBrandFile(brandName, "icons");
        // Checked first because getBrandPositions yields null for a brand without an icon
        // directory.
        if (!iconDir.exists()) return icons;

        for (String name : getBrandPositions(brandName).keySet()) {

            // Ignore hover icons
            if (!isHoverIcon(name)) {
                icons.add(name);
            }
        }

        Collections.sort(icons, String.CASE_INSENSITIVE_ORDER);

        return icons;
    }

    /**
     * Calculates the x-position of the menu icon
     *
     * @param brandName    The name of the brand containing the icon
     * @param iconFilename The name of the icon file
     * @param iconSize     The actual size of the icon to display
     * @return The horizontal position
     */
    public static int iconX(String brandName, String iconFilename, int iconSize) {
        try {
            // Centers a smaller icon in its 25-pixel slot: a 16-pixel icon in the column at x 60
            // gives 60 + 4 = 64. Any failure, including a null position for an unknown icon, lands
            // in the catch.
            return brandPosition(brandName, iconFilename).x + (ICON_MAX_SIZE - iconSize) / 2;
        }
        catch (Exception ex) {
            // return a far offset to hide it
            return 10000;
        }
    }

    /**
     * Calculates the y-position of the menu icon
     *
     * @param brandName    The name of the brand containing the icon
     * @param iconFilename The name of the icon file
     * @param iconSize     The actual size of the icon to display
     * @return The vertical position
     */
    public static int iconY(String brandName, String iconFilename, int iconSize) {
        try {
            // The same centering applies vertically. A 16-pixel hover icon, whose row starts at
            // 30, gives 34.
            return brandPosition(brandName, iconFilename).y + (ICON_MAX_SIZE - iconSize) / 2;
        }
        catch (Exception ex) {
            // return a far offset to hide it
            return 10000;
        }
    }

    /**
     * Indicates whether the icon is a hover icon.
     *
     * @param iconFilename The icon filename to test
     * @return True if it is a hover icon
     */
    public static boolean isHoverIcon(String iconFilename) {
        // The check is case sensitive, so "save-HOVER.png" is not a hover icon. makeSprite's
        // filter lowercases the name before calling this.
        return ZenFile.nameWithoutExtension(iconFilename).endsWith(HOVER_EXTENSION);
    }

    /**
     * Creates a sprite image given the icons located in the brand's directory.
     *
     * @param brandName The name of the brand to use.
     * @param scratch   Whether to create a scratch-only image to preview in the settings form.
     * @return The map of icon names to their position in the sprite
     * @throws IOException
     */
    public static Map makeSprite(final String brandName, boolean scratch) throws IOException {
        // Load all filenames in the icon directory
        File iconDir = BrandPlugin.getBrandFile(brandName, "icons");
        // Returns null rather than an empty map, so callers must check.
        if (!iconDir.exists()) return null;

        // Hover files are excluded here and found by name from their base icon. A hover file
        // without a matching base icon never enters the sprite.
        String[] filenames = iconDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                filename = filename.toLowerCase();
                return !isHoverIcon(filename) && getIconExtensions().contains(ZenFile.fileExtension(filename).toLowerCase());
            }
        });

        // Each icon gets a 30-pixel column (25 plus a 5-pixel gap), so 4 icons give 120 pixels;
        // with no icons one empty column keeps the image valid. The height holds two rows: normal
        // icons at y 0 and hover icons at y 30.
        final int width = (ICON_MAX_SIZE + ICON_BUFFER) * Math.max(1, filenames.length);
        final BufferedImage outputImage = new BufferedImage(width, (ICON_MAX_SIZE + ICON_BUFFER) * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = outputImage.createGraphics();

        Map<String, Point> locations = new HashMap<String, Point>();

        int offset = 0;
        // File.list returns names in no guaranteed order, so column positions must be read from
        // the returned map, not assumed.
        for (String filename : filenames) {
            try {
                // Load the default icon and hover icon
                File iconFile = getIconFile(brandName, filename, iconDir, scratch);

                // A missing or unreadable base icon throws IOException here, skipping both its
                // entries.
                BufferedImage image = ImageIO.read(iconFile);
                if (image == null) throw new IOException("Unknown image format: " + iconFile);
                drawCropped(image, graphics, offset, 0, ICON_MAX_SIZE, ICON_MAX_SIZE, null);
                // A position is recorded only after its image was drawn.
                locations.put(ZenFile.nameWithoutExtension(filename), new Point(offset, 0));

                // Draw the hover image if it exists
                filename = addHoverToIcon(filename);
                iconFile = getIconFile(brandName, filename, iconDir, scratch);
                if (iconFile.exists()) {
                    image = ImageIO.read(iconFile);
                    if (image == null) throw new IOException("Unknown image format: " + iconFile);
                    drawCropped(image, graphics, offset, ICON_MAX_SIZE + ICON_BUFFER, ICON_MAX_SIZE, ICON_MAX_SIZE, null);
                    locations.put(ZenFile.nameWithoutExtension(filename), new Point(offset, ICON_MAX_SIZE + ICON_BUFFER));
                }
            }
            catch (IOException ex) {
                Zen.logWarning("Couldn't find image named: " + filename);
            }

            // This stays outside the try so a failed icon leaves an empty column instead of
            // shifting every later icon.
            offset += ICON_MAX_SIZE + ICON_BUFFER;
        }
        graphics.dispose();

        File outputFile = spriteFileLocation(brandName);

        // Delete any existing sprite file before saving the new one
        if (outputFile.exists()) {
            // The old file is deleted before saving, so if the save fails no sprite file remains.
            outputFile.delete();
        }

        save(outputImage, outputFile);

        return locations;
    }

    /**
     * Converts a hex value to a color (handles the leading pound symbol).
     *
     * @param hexRGB The hex red-green-blue value
     * @param alpha  The alpha/transparency (0-255)
     * @return The color
     */
    protected Color color(String hexRGB, int alpha) {
        // Only a leading '#' is stripped. At least six hex digits must follow, or substring or
        // parseInt throws. "#1A2B3C" gives 26, 43, 60. An alpha outside 0-255 makes Color throw.
        if (hexRGB.indexOf("#") == 0) {
            hexRGB = hexRGB.substring(1);
        }

        int r = Integer.parseInt(hexRGB.substring(0, 2), 16);
        int g = Integer.parseInt(hexRGB.substring(2, 4), 16);
        int b = Integer.parseInt(hexRGB.substring(4, 6), 16);

        return new Color(r, g, b, alpha);
    }

    public int getDelay() {
        return delay;
    }

    public String getEndRGBColor() {
        return endRGBColor;
    }

    public int getHeight() {
        return height;
    }

    public String getStartRGBColor() {
        return startRGBColor;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public String getTopOffsetColor() {
        return topOffsetColor;
    }

    public int getTransparency() {
        return transparency;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Blends two colors, weighting the second color at three fifths.
     *
     * @param color1 The starting color
     * @param color2 The ending color
     * @return Color
     */
    protected Color midColor(Color color1, Color color2) {
        // 0 and 255 give (0 + 765) / 5 = 153. Integer division rounds down.
        return new Color(
                (color1.getRed() * 2 + color2.getRed() * 3) / 5,
                (color1.getGreen() * 2 + color2.getGreen() * 3) / 5,
                (color1.getBlue() * 2 + color2.getBlue() * 3) / 5
        );
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setEndRGBColor(String endRGBColor) {
        this.endRGBColor = endRGBColor;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartRGBColor(String startRGBColor) {
        this.startRGBColor = startRGBColor;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setTopOffsetColor(String topOffsetColor) {
        this.topOffsetColor = topOffsetColor;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
