/*
 * Produces recolored icons for a brand. Each icon is rebuilt from a template PNG by filling a
 * gradient, keeping that gradient only where the template is opaque, and drawing an optional
 * outline image on top. createIcons calls makeIcon twice per icon name, once for the normal file
 * and once for the hover file, then has SpriteMaker rebuild the sprite from the new files. The
 * static brandIconMap holds per-brand icon maps; it is created lazily and cleared by resetCache.
 * The class also carries GradientMaker's set of gradient properties with accessors and the same
 * hex parsing.
 */
package com.alvolor.draw;

import com.atlassian.core.util.ClassLoaderUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.ThemeResource;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenFile;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class IconMaker {
    
    /**
     * Outside scratch mode the original icons are backed up before they are overwritten; each icon
     * gets a normal and a hover variant, then the sprite cache is cleared and the sprite rebuilt
     * so it picks up the new files; its positions are cached so serving it keeps this sprite.
     */
    public static void createIcons(String brandName, String iconStartGradient, String iconStopGradient, int iconOpacity, String hoverStartGradient, String hoverStopGradient, int hoverOpacity, boolean scratch) throws IOException {
        
        // In scratch mode no backup is taken, and scratch is passed on to every location lookup
        // and to the sprite build.
        if (!scratch)
            BrandPlugin.backupOriginalIcons(brandName);

        // Names arrive without extensions, so two templates that differ only in extension are
        // processed twice under one name, and the second overwrites the first's output.
        for (String iconName : getIconNames(brandName)) {
            makeIcon(brandName, iconName, iconStartGradient, iconStopGradient, iconOpacity, false, scratch);
            // If the hover colors or opacity are invalid, this call returns without writing and
            // leaves any earlier hover file in place.
            makeIcon(brandName, iconName, hoverStartGradient, hoverStopGradient, hoverOpacity, true, scratch);
        }
        
        SpriteMaker.resetCache();
        SpriteMaker.getBrandIconMap().put(brandName, SpriteMaker.makeSprite(brandName, scratch));
    }
    
    public static List<String> getIconExtensions() {
        return iconExtensions;
    }

    /**
     * Strips the extension from each of BrandPlugin's icon file names, keeping their order and any
     * duplicates.
     */
    public static List<String> getIconNames(String brandName) {
        List<String> iconNames = new ArrayList<>();
        for (String iconName : BrandPlugin.getIconNames(brandName))
            iconNames.add(ZenFile.nameWithoutExtension(iconName));
        return iconNames;
    }
    
    public static File iconFileLocation(String brandName, String iconName, boolean hover, boolean scratch) throws IOException {
        // For example, "home" with hover true becomes "home-hover.png". The output is always PNG,
        // whatever the template's format.
        return iconLocation(brandName, scratch, iconName + (hover? "-hover" : "") + ".png");
    }
    
    public static File iconLocation(String brandName, boolean scratch, String iconName) throws IOException {
        return BrandPlugin.getIconLocation(brandName, scratch, iconName);
    }
    
    /**
     * For each extension in BrandPlugin.IMAGE_EXTENSIONS, this deletes the file in the same
     * directory named by ZenFile.fileWithExtension, if that file exists. makeIcon calls it just
     * before save, so the PNG it writes replaces whatever those names held.
     */
    public static void removeIconsWithRoot(File file) {
        for (String ext : BrandPlugin.IMAGE_EXTENSIONS) {
            File trash = new File(file.getParent(), ZenFile.fileWithExtension(file, ext));
            if (trash.exists())
                ZenFile.removeFile(trash);
        }
    }
    
    /**
     * The next getBrandIconMap call starts over with an empty map.
     */
    public static void resetCache() {
        brandIconMap = null;
    }
    
    /**
     * Unlike the gradient makers' save, a failure is both logged and rethrown, so makeIcon and
     * createIcons stop with the IOException.
     */
    public static void save(BufferedImage image, File file) throws IOException {
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException ex) {
            Zen.logError("Fail to write image file: " + file.getPath(), ex);
            throw ex;
        }
    }
    
    protected String startRGBColor = "000000";
    
    protected String endRGBColor = "FFFFFF"; 
    
    protected int width = 1;
    protected int height = 30;
    
    protected int topOffset = 0;
    
    protected String topOffsetColor = "FFFFFF";
    
    protected int delay = 0;
            
    protected int transparency = 255;
    
    /**
     * Side length of every output icon canvas, and the centering and cropping limit used by the
     * shorter drawCropped overload.
     */
    protected static int ICON_MAX_SIZE = 25;
    protected static int ICON_BUFFER = 5;
    
    protected static Map<String, Map> brandIconMap; // brand name -> map keyed by icon file name

    protected final static List<String> iconExtensions = Arrays.asList("png", "gif", "jpg");
    
    public final static String SPRITE_FILENAME = "auto-icons.png";
            
    public final static String OUTLINE_EXTENSION = "-overlay";
    

    /**
     * Inserts OUTLINE_EXTENSION between the base name and the extension; no dot is appended when
     * the extension is not set.
     */
    public static String addOutlineToIcon(String iconFilename) {
        String ext = ZenFile.fileExtension(iconFilename);
        return ZenFile.nameWithoutExtension(iconFilename) + OUTLINE_EXTENSION + (Zen.isSet(ext)? "." + ext : "");
    }

    protected static void drawCropped(BufferedImage image, BufferedImage outline, Graphics2D graphics,  Color topColor, Color bottomColor, int opacity) {
        drawCropped(image, outline, graphics, ICON_MAX_SIZE, ICON_MAX_SIZE, topColor, bottomColor, opacity);
    }

    /**
     * Centers an image that is smaller than the limit and crops a larger one around its center,
     * separately on each axis. Example with limits of 25 and a 20x30 image: dx1 = 2, dy1 = max(0,
     * -5/2) = 0, the transfer is 20x25, sx1 = 0 and sy1 = 2. So source rows 2 to 27 land on rows 0
     * to 25, and the 20 source columns fill columns 2 to 22.
     */
    public static void drawCropped(BufferedImage image, BufferedImage outline, Graphics2D graphics, int limitX, int limitY,  Color topColor, Color bottomColor, int opacity) {

        int dx1 = Math.max(0, (limitX - image.getWidth()) /2);
        int dy1 = Math.max(0, (limitY - image.getHeight()) /2);
        int transferWidth =  Math.min(limitX, image.getWidth());
        int transferHeight =  Math.min(limitY, image.getHeight());

        int dx2 = dx1 + transferWidth;
        int dy2 = dy1 + transferHeight;

        // The source offsets mirror the destination ones and are positive only on an axis where
        // the image exceeds the limit, so at most one of dx1 and sx1 is nonzero. Integer division
        // drops half a pixel on odd differences.
        int sx1 = Math.max(0, (image.getWidth() - limitX) /2);
        int sy1 = Math.max(0, (image.getHeight() - limitY) /2);
        int sx2 = sx1 + transferWidth;
        int sy2 = sy1 + transferHeight;
        
        // gradient background
        Rectangle2D rect = new Rectangle2D.Double(dx1, dy1, transferWidth, transferHeight);

        // The gradient spans the filled rectangle, so a vertically centered icon gets all of it.
        Point2D point1 = new Point2D.Double(0, dy1);
        Point2D point2 = new Point2D.Double(0, dy2);

        float[] dist = {0f, 1f};

        Color[] colors = { topColor, bottomColor };

        LinearGradientPaint gradient = new LinearGradientPaint(point1, point2, dist, colors);
        graphics.setPaint(gradient);
        graphics.fill(rect);
        
        // icon
        AlphaComposite clipBackgroundComposite = AlphaComposite.getInstance(AlphaComposite.DST_IN, opacity/100f);
        graphics.setComposite(clipBackgroundComposite);
        graphics.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);

        // icon alpha outline
        graphics.setComposite(AlphaComposite.SrcOver);
        if (outline != null)
            graphics.drawImage(outline, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
    }

    /**
     * Creates the map on first use after class loading or after resetCache.
     */
    protected static Map<String, Map> getBrandIconMap() {
        if (brandIconMap == null)
            brandIconMap = new HashMap<>();
        return brandIconMap;
    }
    
    /**
     * Lists a brand's non-hover icon names from the cached map, sorted case-insensitively. A
     * missing icons directory gives an empty list. When the directory exists, brandName must
     * already have an entry in brandIconMap; otherwise get returns null and keySet throws
     * NullPointerException.
     */
    public static List<String> iconNames(String brandName) {
        List<String> icons = new ArrayList<>();
        File iconDir = BrandPlugin.getBrandFile(brandName, "icons");
        if (!iconDir.exists())
            return icons;
        
        for (String name : (Set<String>)getBrandIconMap().get(brandName).keySet()) {
            if (!isHoverIcon(name))
                icons.add(name);
        }
        
        Collections.sort(icons, String.CASE_INSENSITIVE_ORDER);
        return icons;
    }

    /**
     * Only the base name is checked, so the extension plays no part in the test.
     */
    public static boolean isHoverIcon(String iconFilename) {
        return ZenFile.nameWithoutExtension(iconFilename).endsWith(SpriteMaker.HOVER_EXTENSION);
    }

    /**
     * Bounds the opacity percent used by drawCropped. When this check fails, makeIcon returns
     * silently and writes nothing.
     */
    public static boolean isValid(String topColorRGB, String bottomColorRGB, int opacity) {
        return Zen.isSet(topColorRGB) && Zen.isSet(bottomColorRGB) && opacity >=0 && opacity <=100;
    }

    public static void makeIcon(String brandName, String iconName, String topColorRGB, String bottomColorRGB, int opacity, boolean hover, boolean scratch) throws IOException {
        if (!isValid(topColorRGB, bottomColorRGB, opacity))
            return;

        // Every icon is drawn onto a fresh, fully transparent 25 by 25 canvas, so anything outside
        // the template's placement stays transparent.
        BufferedImage outputImage = new BufferedImage(ICON_MAX_SIZE, ICON_MAX_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = outputImage.createGraphics();

        // Colors are parsed fully opaque, and opacity is applied later through the composite. A
        // malformed hex string yields gray and a logged warning instead of an exception.
        Color topColor = LinearGradientMaker.color(topColorRGB, 255);
        Color bottomColor = LinearGradientMaker.color(bottomColorRGB, 255);

        // Both templates are read before the null check. Only the main template is required; the
        // outline may be null.
        BufferedImage image = readIconTemplate(iconName);
        BufferedImage outline = readIconTemplateOutline(iconName);
        
        // A missing template ends the call before any existing icon file is removed.
        if (image == null)
            return;
        
        drawCropped(image, outline, graphics, topColor, bottomColor, opacity);

        File outputFile = iconFileLocation(brandName, iconName, hover, scratch);
        // Old files under the output name are deleted before the new PNG is written.
        removeIconsWithRoot(outputFile);
        save(outputImage, outputFile);      
    }

    public static BufferedImage readIconTemplate(String iconName) {
        // For example, "home" looks up images/icons/templates/home.png.
        String resourcePath = "images/icons/templates/" + iconName + ".png" ;
        String filePath = ThemeResource.getServerFileLocation(resourcePath);
        
        BufferedImage image = null;
        try {
            // Developer mode reads from the file system so edited templates show up; otherwise the
            // path is loaded as a classpath resource, whose stream the reader closes.
            image = Zen.isDeveloperMode()?
                    ImageIO.read(new File(filePath)) :
                    ImageIO.read(ClassLoaderUtils.getResource(filePath, ZenThemeSettings.class));
        } catch (Exception ex) {
            // an unreadable or missing template yields null
        }

        // The result is also null when ImageIO finds no reader for the data.
        return image;
    }

    public static BufferedImage readIconTemplateOutline(String iconName) {
        // The outline template sits beside the main one with "-overlay" before ".png": "home"
        // reads home-overlay.png.
        return readIconTemplate(iconName + OUTLINE_EXTENSION);
    }

    /**
     * Parses the same way as GradientMaker.color and throws on short or non-hex input, unlike the
     * static LinearGradientMaker.color that makeIcon uses.
     */
    protected Color color(String hexRGB, int alpha) {
        if (hexRGB.indexOf("#") == 0)
            hexRGB = hexRGB.substring(1);
        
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
     * Same two-to-three channel blend as GradientMaker.midColor.
     */
    protected Color midColor(Color color1, Color color2) {
        return new Color(
                ((color1.getRed() *2) + (color2.getRed() *3)) /5,
                ((color1.getGreen() *2) + (color2.getGreen() *3)) /5,
                ((color1.getBlue() *2) + (color2.getBlue() *3)) /5);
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
