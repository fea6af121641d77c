/*
 * Runs an applet in tests without a browser by acting as both its AppletStub and its
 * AppletContext. Parameters are given as name/value pairs and looked up without regard to case,
 * and every showDocument call is recorded in shown so tests can check which links opened. start
 * must run before paint or click, since it sets the stub, sizes the applet and calls init. The
 * static paint and click helpers render into an image and dispatch synthetic mouse events.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Starts an applet the way the viewer in stubs/ does (stub with case-insensitive params, a
 * context that records showDocument), paints it into an image and clicks on it.
 */
public class AppletHarness implements AppletStub, AppletContext {
  /**
   * Keys are stored lowercased and getParameter lowercases its argument, so "sampleValues" and
   * "samplevalues" find the same value.
   */
  private final Hashtable params = new Hashtable();
  /**
   * Each entry is the URL text, followed by a space and the target when one is given, which is why
   * tests check endsWith("page _self").
   */
  public final List shown = new ArrayList();
  public URL documentBase;
  public Applet applet;

  public AppletHarness(String... nameValues) throws Exception {
    // Tests that load files replace this with a temporary directory before start, so relative
    // names resolve against it.
    documentBase = new URL("file:/tmp/chart-test/page.html");
    // A trailing name without a value is ignored.
    for (int i = 0; i + 1 < nameValues.length; i += 2) {
      params.put(nameValues[i].toLowerCase(), nameValues[i + 1]);
    }
  }

  /** Sizes and inits the applet, as the viewer does. */
  public Applet start(Applet applet, int width, int height) {
    this.applet = applet;
    // The stub must be in place before init, because init reads its parameters through it.
    applet.setStub(this);
    applet.setSize(width, height);
    applet.init();
    // Lays out the children so that they have bounds before the first paint.
    applet.doLayout();
    return applet;
  }

  public void stop() {
    applet.stop();
    applet.destroy();
  }

  /** Paints the component (and its children) into a new image. */
  public static BufferedImage paint(Component c) {
    // BufferedImage rejects a zero width or height, so the component must already be sized.
    BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = image.getGraphics();
    // Calls paint directly instead of repaint, so the image is complete when this returns.
    c.paint(g);
    g.dispose();
    return image;
  }

  /** Sends a press, release and click at x, y of the component. */
  public static void click(Component c, int x, int y) {
    // All four events share one timestamp, and the move comes first so any hover state is set
    // before the press.
    long t = System.currentTimeMillis();
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false));
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return documentBase; }
  public URL getCodeBase() { return documentBase; }
  public String getParameter(String name) { return name == null ? null : (String)params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { }

  // AppletContext
  public AudioClip getAudioClip(URL url) { return null; }
  /**
   * Toolkit images load asynchronously, so the first paints may not show them yet.
   */
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration getApplets() { return new Vector().elements(); }
  /**
   * Appending "" produces the URL's string form.
   */
  public void showDocument(URL url) { shown.add(url + ""); }
  public void showDocument(URL url, String target) { shown.add(url + " " + target); }
  public void showStatus(String status) { }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return new ArrayList().iterator(); }
}
