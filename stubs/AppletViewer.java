/*
 * Runs the first applet of an HTML page in a Frame, acting as both its AppletStub and its
 * AppletContext. isActive always answers true here, while a real stub reports false before start
 * and after stop.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the browser's applet plug-in, which no machine here has: reads an HTML page,
 * starts the first &lt;applet&gt; of it with its &lt;param&gt;s in a Frame of the tag's size, and
 * prints what the applet asks of the browser (showDocument, showStatus) on standard output.
 * Run against the built classes: java -cp target/classes stubs/AppletViewer.java examples/bar.html
 */
@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
  private static final Pattern APPLET = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet\\s*>");
  private static final Pattern PARAM = Pattern.compile("(?i)<param\\b([^>]*)>");
  private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

  private final Map<String, String> params = new HashMap<String, String>();
  private URL documentBase, codeBase;
  private Applet applet;
  private Frame frame;

  public static void main(String[] args) throws Exception {
    new AppletViewer().run(new File(args[0]));
  }

  /** Lower-cased attribute names mapped to their values. */
  static Map<String, String> attributes(String tag) {
    Map<String, String> map = new HashMap<String, String>();
    for (Matcher m = ATTR.matcher(tag); m.find(); ) {
      map.put(m.group(1).toLowerCase(), m.group(2));
    }
    return map;
  }

  void run(File page) throws Exception {
    documentBase = page.getAbsoluteFile().toURI().toURL();
    codeBase = new URL(documentBase, ".");
    Matcher m = APPLET.matcher(new String(Files.readAllBytes(page.toPath()), "UTF-8"));
    m.find();
    Map<String, String> tag = attributes(m.group(1));
    for (Matcher p = PARAM.matcher(m.group(2)); p.find(); ) {
      Map<String, String> param = attributes(p.group(1));
      params.put(param.get("name").toLowerCase(), param.get("value"));
    }
    applet = (Applet)Class.forName(tag.get("code")).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    frame = new Frame(page.getName());
    frame.add(applet);
    appletResize(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height")));
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    applet.init();
    frame.setVisible(true);
    applet.start();
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return documentBase; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    frame.pack();
  }

  // AppletContext
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  /**
   * This returns null even for the page's own applet, and getApplets gives null where a browser
   * gives an enumeration.
   */
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  /**
   * The URL is printed rather than opened.
   */
  public void showDocument(URL url) { System.out.println("showDocument: " + url); }
  public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " " + target); }
  public void showStatus(String status) { System.out.println("showStatus: " + status); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
