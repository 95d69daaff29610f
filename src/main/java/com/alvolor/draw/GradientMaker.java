/*
 * Renders a vertical color band to a PNG file by painting horizontal stripes from the top down. A
 * running row counter marks where each stripe starts: an optional block in the offset color, one
 * transition row, an optional block of solid start color, then a start-to-end gradient over the
 * rest. Every color is parsed from a hex string and shares the transparency alpha, and the
 * properties must be set before makeGradient runs.
 */
package com.alvolor.draw;

import com.alvolor.core.Zen;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GradientMaker {
    
    public void makeGradient(File filename) {
        // The image is exactly width by height. If the stripes above use up height rows or more,
        // the gradient rectangle gets a zero or negative height and nothing more is painted.
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        
        Color offsetColor = color(this.getTopOffsetColor(), getTransparency());
        Color topColor = color(this.getStartRGBColor(), getTransparency());
        Color bottomColor = color(this.getEndRGBColor(), getTransparency());
        // The transition row gets about three quarters of the configured alpha through integer
        // division: transparency 255 gives 192, and 100 gives 75.
        Color transitionColor = color(this.getStartRGBColor(), getTransparency() * 192 / 255);
        
        // Index of the first row not yet painted; each stripe starts here and advances it by its
        // own height.
        int done = 0;
        
        // paint transparent logo offset
        Rectangle2D rect = new Rectangle2D.Double(0, done, getWidth(), this.getTopOffset());
        graphics.setPaint(offsetColor);
        graphics.fill(rect);
        done += this.getTopOffset();
        
        // color bottom of offset shadow transition
        rect = new Rectangle2D.Double(0, done, getWidth(), 1);
        // With no offset the transition row takes the top color.
        graphics.setPaint((this.getTopOffset() > 0)? transitionColor : topColor);
        graphics.fill(rect);
        done++;

        // paint full color delay
        if (this.getDelay() > 0) {
            rect = new Rectangle2D.Double(0, done, getWidth(), this.getDelay());
            graphics.setPaint(topColor);
            graphics.fill(rect);
            done += this.getDelay();
        }
        
        // paint gradient
        rect = new Rectangle2D.Double(0, done, getWidth(), getHeight() - done);

        // The gradient starts at the first unpainted row, so it is not stretched over the stripes
        // above. With the defaults (offset 0, delay 0) that is row 1, right after the transition
        // row painted in the top color.
        Point2D point1 = new Point2D.Double(0, done);
        // The end point is the bottom-right corner, so the colors vary along the diagonal; with
        // the default width of 1 this amounts to a vertical blend.
        Point2D point2 = new Point2D.Double(getWidth(), getHeight());

        GradientPaint gradient = new GradientPaint(point1, topColor, point2, bottomColor);
        graphics.setPaint(gradient);
        graphics.fill(rect);
        
        save(image, filename);
        
    }
    
    /**
     * A write failure is logged and swallowed, so callers of makeGradient get no signal that the
     * file was not written.
     */
    protected void save(BufferedImage image, File file) {
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException ex) {
            Zen.logError("Fail to create gradient: " + file.getPath(), ex);
        }
    }
    
    /**
     * Accepts six hex digits with or without a leading '#', and ignores characters past the sixth.
     * Input shorter than six characters or with non-hex digits throws, and the Color constructor
     * throws for an alpha outside 0 to 255.
     */
    protected Color color(String hexRGB, int alpha) {
        if (hexRGB.indexOf("#") == 0)
            hexRGB = hexRGB.substring(1);
        
        int r = Integer.parseInt(hexRGB.substring(0, 2), 16);
        int g = Integer.parseInt(hexRGB.substring(2, 4), 16);
        int b = Integer.parseInt(hexRGB.substring(4, 6), 16);
        
        return new Color(r, g, b, alpha);
    }
    
    /**
     * Blends two parts color1 with three parts color2 per channel, using integer division and full
     * opacity: red 0 and red 255 give 153.
     */
    protected Color midColor(Color color1, Color color2) {
        return new Color(
                ((color1.getRed() *2) + (color2.getRed() *3)) /5,
                ((color1.getGreen() *2) + (color2.getGreen() *3)) /5,
                ((color1.getBlue() *2) + (color2.getBlue() *3)) /5);
    }
    
    public String getStartRGBColor() {
        return startRGBColor;
    }

    public void setStartRGBColor(String startRGBColor) {
        this.startRGBColor = startRGBColor;
    }

    public String getEndRGBColor() {
        return endRGBColor;
    }

    public void setEndRGBColor(String endRGBColor) {
        this.endRGBColor = endRGBColor;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public String getTopOffsetColor() {
        return topOffsetColor;
    }

    public void setTopOffsetColor(String topOffsetColor) {
        this.topOffsetColor = topOffsetColor;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
    
    protected String startRGBColor = "000000";
    
    protected String endRGBColor = "FFFFFF"; 
    
    protected int width = 1;
    protected int height = 30;
    
    protected int topOffset = 0;
    
    protected String topOffsetColor = "FFFFFF";
    
    protected int delay = 0;
            
    /**
     * Alpha shared by every color drawn, from 0 (transparent) to 255 (opaque).
     */
    protected int transparency = 255;
}
