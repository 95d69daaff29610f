package com.alvolor.draw;

import com.atlassian.core.util.ClassLoaderUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.ThemeResource;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 *
 * A class used to generate default watermarks included with the theme.
 *
 */
public class WatermarkMaker {

    /**
     * Indicates that this is the overlay for a watermark (ends the overlay's filename).
     */
    public static final String OUTLINE_EXTENSION = "-overlay";

    /**
     * Creates the watermark images and backs up the originals if necessary.
     *
     * @param brandName         The name of the brand
     * @param iconStartGradient The starting color
     * @param iconStopGradient  The ending color
     * @param iconOpacity       The opacity of the images (0-255)
     * @param scratch           Whether to create scratch (preview-only) watermarks
     * @throws IOException
     */
    public static void createWatermarks(String brandName, String iconStartGradient, String iconStopGradient, int iconOpacity, boolean scratch) throws IOException {
        // Originals are backed up before the loop overwrites them. Scratch runs skip the backup.
        if (!scratch) {
            BrandPlugin.backupOriginalWatermarks(brandName);
        }

        for (String watermarkName : getWatermarkNames(brandName)) {
            makeWatermark(brandName, watermarkName, iconStartGradient, iconStopGradient, iconOpacity, scratch);
        }
    }

    /**
     * Gets the list of watermark names in a brand (without any extensions).
     *
     * @param brandName The name of the brand
     * @return The list of watermark names.
     */
    public static List<String> getWatermarkNames(String brandName) {
        List<String> watermarkNames = new ArrayList<String>();

        for (String watermarkName : BrandPlugin.getWatermarkNames(brandName)) {
            // Extensions are dropped because the template lookups and the output path append
            // ".png" themselves.
            watermarkNames.add(ZenFile.nameWithoutExtension(watermarkName));
        }

        return watermarkNames;
    }

    /**
     * Gets the location of the watermark file.
     *
     * @param brandName     The name of the brand
     * @param watermarkName The name of the watermark to create (without any extensions)
     * @param scratch       Whether this is a scratch (preview-only) watermark
     * @return The location of the watermark file
     * @throws IOException
     */
    public static File watermarkFileLocation(String brandName, String watermarkName, boolean scratch) throws IOException {
        return watermarkLocation(brandName, scratch, watermarkName + ".png");
    }

    /**
     * Gets the location of the watermark image.
     *
     * @param brandName    The name of the brand
     * @param scratch      Whether this is a scratch (preview-only) watermark
     * @param watermarkName The name of the watermark file including the extension
     * @return The location of the watermark file
     * @throws IOException
     */
    public static File watermarkLocation(String brandName, boolean scratch, String watermarkName) throws IOException {
        return BrandPlugin.getWatermarkLocation(brandName, scratch, watermarkName);
    }

    /**
     * Creates a watermark from its template and overlay images.
     *
     * @param brandName     The name of the brand
     * @param watermarkName The name of the watermark to create (without any extensions)
     * @param topColorRGB   The top color (6-digit hex)
     * @param bottomColorRGB    The bottom color (6-digit hex)
     * @param opacity       The opacity of the image (0-255)
     * @param scratch       Whether this is a scratch (preview-only) watermark
     * @throws IOException
     */
    public static void makeWatermark(String brandName, String watermarkName, String topColorRGB, String bottomColorRGB, int opacity, boolean scratch) throws IOException {
        // Invalid colors or opacity return silently, leaving any existing watermark file as it
        // was.
        if (!IconMaker.isValid(topColorRGB, bottomColorRGB, opacity)) return;

        BufferedImage outputImage;
        try {
            BufferedImage image = readWatermarkTemplate(watermarkName);
            // The outline is null when no overlay template exists, and it is passed on as is.
            BufferedImage outline = readWatermarkTemplateOutline(watermarkName);

            // The output matches the template's size, so the template fixes the watermark's
            // dimensions.
            outputImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = outputImage.createGraphics();
            // Both colors are fully opaque. The requested opacity is applied separately by
            // drawCropped.
            Color topColor = LinearGradientMaker.color(topColorRGB, 255);
            Color bottomColor = LinearGradientMaker.color(bottomColorRGB, 255);

            IconMaker.drawCropped(image, outline, graphics, image.getWidth(), image.getHeight(), topColor, bottomColor, opacity);
        }
        catch (Exception ex) {
            // Every failure to read or draw the templates is logged as missing templates and not
            // rethrown. createWatermarks therefore goes on with the remaining watermarks.
            Zen.logWarning("Couldn't find watermark templates for: " + watermarkName);
            return;
        }

        // Path and save errors reach the caller.
        File outputFile = watermarkFileLocation(brandName, watermarkName, scratch);

        IconMaker.save(outputImage, outputFile);
    }


    /**
     * Gets the watermark template file.
     *
     * @param watermarkName The name of the watermark the template is for
     * @return The watermark template image
     * @throws IOException
     */
    public static BufferedImage readWatermarkTemplate(String watermarkName) throws IOException {
        // Templates must be PNG files named after the watermark.
        String resourcePath = "images/watermarks/templates/" + watermarkName + ".png";
        String filePath = ThemeResource.getServerFileLocation(resourcePath);

        // Developer mode reads the file at the server path. Otherwise the same path is loaded as a
        // class-loader resource relative to ZenThemeSettings, whose stream the reader closes.
        return (Zen.isDeveloperMode()) ? ImageIO.read(new File(filePath)) : ImageIO.read(ClassLoaderUtils.getResource(filePath, ZenThemeSettings.class));
    }

    /**
     * Gets the watermark overlay template file.
     *
     * @param watermarkName The name of the watermark the template is for
     * @return The watermark overlay image, or null if it can't be read
     */
    public static BufferedImage readWatermarkTemplateOutline(String watermarkName) {
        try {
            // The overlay template is the watermark name plus "-overlay", so "logo" looks for
            // "logo-overlay.png".
            return readWatermarkTemplate(watermarkName + OUTLINE_EXTENSION);
        }
        catch (IOException | IllegalArgumentException e) {
            // A missing overlay is not an error, since watermarks may have none. Outside developer
            // mode the reader refuses a missing resource with an argument error.
            return null;
        }
    }
}
