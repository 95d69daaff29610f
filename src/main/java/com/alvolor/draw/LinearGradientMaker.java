/*
 * Writes a vertical two-color gradient PNG whose blend is confined to a band given in percent of
 * the height. Above startPercent the image is solid start color, between startPercent and
 * stopPercent it blends linearly, and below stopPercent it is solid end color. The static
 * makeGradient builds an instance from its arguments and renders it at once. The static color
 * parser, which IconMaker also uses, falls back to gray instead of throwing. Transparency is not a
 * constructor argument, so the static path always draws with alpha 255.
 */
package com.alvolor.draw;

import com.alvolor.core.Zen;
import com.alvolor.util.ZenFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class LinearGradientMaker {

    /**
     * Reads six hex digits after an optional '#'; for example, "#3366CC" gives 51, 102, 204. Any
     * failure, including null, short or non-hex input, or an alpha outside 0 to 255, is logged and
     * answered with opaque Color.GRAY, which ignores the requested alpha.
     */
    public static Color color(String hexRGB, int alpha) {
        try {
            if (hexRGB.indexOf("#") == 0)
                hexRGB = hexRGB.substring(1);

            int r = Integer.parseInt(hexRGB.substring(0, 2), 16);
            int g = Integer.parseInt(hexRGB.substring(2, 4), 16);
            int b = Integer.parseInt(hexRGB.substring(4, 6), 16);

            return new Color(r, g, b, alpha);

        } catch (Exception ex) {
            Zen.logWarning("Failed to parse color: " + hexRGB);
            return Color.GRAY;
        }
    }

    /**
     * In this argument order, height comes before width.
     */
    public static void makeGradient(File targetFile, int height, int width, int startPercent, int stopPercent, String startRGB, String stopRGB) {
        new LinearGradientMaker(height, width, startPercent, stopPercent, startRGB, stopRGB).makeGradient(targetFile);
    }
    
    public LinearGradientMaker(int height, int width, int startPercent, int stopPercent, String startRGB, String stopRGB) {
        setHeight(height);
        setWidth(width);
        setStartGradient(startPercent);
        setStopGradient(stopPercent);
        setStartRGBColor(startRGB);
        setEndRGBColor(stopRGB);
    }

    public String getEndRGBColor() {
        return endRGBColor;
    }

    public int getHeight() {
        return height;
    }

    public int getStartGradient() {
        return startGradient;
    }

    public String getStartRGBColor() {
        return startRGBColor;
    }

    public int getStopGradient() {
        return stopGradient;
    }

    public int getTransparency() {
        return transparency;
    }

    public int getWidth() {
        return width;
    }

    public void makeGradient(File filename) {
        // The target becomes the name that ZenFile.fileWithExtension builds with "png", in the
        // same directory as the file passed in.
        filename = new File(filename.getParentFile(), ZenFile.fileWithExtension(filename, "png"));
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();

        Color topColor = color(getStartRGBColor(), getTransparency());
        Color bottomColor = color(getEndRGBColor(), getTransparency());

        Rectangle2D rect = new Rectangle2D.Double(0, 0, getWidth(), getHeight());

        Point2D point1 = new Point2D.Double(0, 0);
        // The gradient axis runs straight down, so each row is a single color and the width only
        // repeats it.
        Point2D point2 = new Point2D.Double(0, getHeight());

        float start = getStartGradient() / 100f;
        float stop = getStopGradient() / 100f;
        // LinearGradientPaint requires strictly increasing fractions, so start is held above 0 and
        // stop below 1 to keep them off the end stops. startPercent must still be below
        // stopPercent, or construction throws. Example: 20 and 80 on a 30-row image keep rows 0 to
        // 6 in the start color, blend down to row 24, then hold the end color.
        float[] dist = { 0.0f, Math.max(0.0001f, start), Math.min(0.9999f, stop), 1.0f };

        // Each color appears twice, which makes the segments before start and after stop solid.
        Color[] colors = { topColor, topColor, bottomColor, bottomColor };

        LinearGradientPaint gradient = new LinearGradientPaint(point1, point2, dist, colors);
        graphics.setPaint(gradient);
        graphics.fill(rect);

        save(image, filename);

    }

    protected Color midColor(Color color1, Color color2) {
        return new Color(
                ((color1.getRed() *2) + (color2.getRed() *3)) /5,
                ((color1.getGreen() *2) + (color2.getGreen() *3)) /5,
                ((color1.getBlue() *2) + (color2.getBlue() *3)) /5);
    }

    /**
     * A write failure is logged but not rethrown.
     */
    protected void save(BufferedImage image, File file) {
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException ex) {
            Zen.logError("Fail to create gradient: " + file.getPath(), ex);
        }
    }
    public void setEndRGBColor(String endRGBColor) {
        this.endRGBColor = endRGBColor;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setStartGradient(int startGradient) {
        this.startGradient = startGradient;
    }
    public void setStartRGBColor(String startRGBColor) {
        this.startRGBColor = startRGBColor;
    }
    public void setStopGradient(int stopGradient) {
        this.stopGradient = stopGradient;
    }
    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    
    protected String startRGBColor = "000000";

    protected String endRGBColor = "FFFFFF";
    protected int width = 1;

    protected int height = 30;
    protected int startGradient = 0;
    protected int stopGradient = 100;
            
    /**
     * Default alpha; only setTransparency changes it.
     */
    protected int transparency = 255;
}
