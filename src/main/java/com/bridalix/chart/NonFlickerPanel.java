package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * Utility class that reduces panel flickering during updates by
 * buffering all updates and rendering them on screen in one update.
 *
 */
public class NonFlickerPanel extends Panel {

    /**
     * Offscreen buffer used for painting.
     */
    private Image offscreen;

    /**
     * Construct a new instance.
     */
    public NonFlickerPanel() {
        super();
    }

    /**
     * Construct a new instance with a set layout.
     */
    public NonFlickerPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Frees any unneeded resources.
     */
    public void release() {
        if (offscreen != null) {
            offscreen.flush();
            offscreen = null;
            System.gc();
        }
    }

    /**
     * Overrides super method to release a potentially unneeded offscreen
     * image.
     */
    public void invalidate() {
        super.invalidate();
        // Dropping the buffer here makes the next paint allocate one that matches the new size,
        // because paint only creates the image when none exists.
        release();
    }

    /**
     * Called to update panel.
     * Here we simple paint the panel (causes no flickering).
     */
    public void update(Graphics g) {
        // Painting directly skips the background clear done by the default update. The buffer
        // covers the whole panel, so no blank frame shows.
        paint(g);
    }

    /**
     * Overrides super method to use an offscreen image for repainting panel.
     */
    public void paint(Graphics g) {
        Dimension d = getSize();
        // createImage can throw or return null, for example before the panel is displayable. In
        // that case painting goes straight to g without a buffer.
        if (offscreen == null && d != null && d.width > 0 && d.height > 0) {
            try {
                offscreen = createImage(d.width, d.height);
            }
            catch (Throwable t) {
            }
        }
        if (d != null && d.width > 0 && d.height > 0) {
            Graphics og = g;
            if (offscreen != null) {
                og = offscreen.getGraphics();
            }
            og.setClip(0, 0, d.width, d.height);
            super.paint(og);
            if (offscreen != null) {
                g.drawImage(offscreen, 0, 0, null);
                // Only the buffer's graphics is disposed here; g belongs to the caller.
                og.dispose();
            }
        }
    }
}
