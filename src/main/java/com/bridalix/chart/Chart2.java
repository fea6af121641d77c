package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * <p>Draws the copyright notice of the plotter chart while copyright is true.</p>
 */
public class Chart2 {
  public String version;
  public boolean copyright;

  public void paint(Graphics g, Dimension size) {
    if (!copyright) {
      return;
    }
    String text = "Bridalix Chart" + (version != null ? " " + version : "");
    FontMetrics fm = g.getFontMetrics();
    int w = fm.stringWidth(text) + 10;
    int h = fm.getHeight() + 6;
    int x = 2;
    // With a 15-pixel font height h is 21, so an area 300 high puts the box at y 277, 2 pixels
    // above the bottom.
    int y = size.height - h - 2;
    g.setColor(Color.white);
    g.fillRect(x, y, w, h);
    g.setColor(Color.black);
    g.drawRect(x, y, w, h);
    g.drawString(text, x + 5, y + 3 + fm.getAscent());
  }
}
