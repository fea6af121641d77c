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
import java.util.Collections;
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
  private static final String TAG = "((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>";
  private static final Pattern APPLET = Pattern.compile("(?is)<applet\\b" + TAG + "(.*?)(?:</applet\\s*>|$)");
  private static final Pattern PARAM = Pattern.compile("(?is)<param\\b" + TAG);
  private static final Pattern ATTR = Pattern.compile("(?s)([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  private final Map<String, String> params = new HashMap<String, String>();
  private URL documentBase, codeBase;
  private Applet applet;
  private Frame frame;

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: java -cp target/classes stubs/AppletViewer.java page.html");
      System.exit(2);
    }
    new AppletViewer().run(new File(args[0]));
  }

  /** Lower-cased attribute names mapped to their values, entities decoded. */
  static Map<String, String> attributes(String tag) {
    Map<String, String> map = new HashMap<String, String>();
    for (Matcher m = ATTR.matcher(tag); m.find(); ) {
      String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
      v = v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
      map.put(m.group(1).toLowerCase(), v);
    }
    return map;
  }

  void run(File page) throws Exception {
    documentBase = page.getAbsoluteFile().toURI().toURL();
    String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
    Matcher m = APPLET.matcher(html);
    if (!m.find()) {
      throw new IllegalArgumentException("no <applet> tag in " + page);
    }
    Map<String, String> tag = attributes(m.group(1));
    for (Matcher p = PARAM.matcher(m.group(2)); p.find(); ) {
      Map<String, String> param = attributes(p.group(1));
      if (param.get("name") != null) {
        params.put(param.get("name").toLowerCase(), param.containsKey("value") ? param.get("value") : "");
      }
    }
    codeBase = new URL(documentBase, tag.containsKey("codebase") ? tag.get("codebase") : ".");
    String code = tag.get("code").replaceFirst("\\.class$", "").replace('/', '.');
    int width = Integer.parseInt(tag.get("width").trim()), height = Integer.parseInt(tag.get("height").trim());

    applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    frame = new Frame(page.getName() + " - " + code);
    frame.add(applet);
    appletResize(width, height);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
      }
    });
    applet.init();
    applet.validate();
    frame.setVisible(true);
    applet.start();
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return documentBase; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return name == null ? null : params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    applet.setSize(width, height);
    frame.pack();
  }

  // AppletContext
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
  public void showDocument(URL url) { System.out.println("showDocument: " + url); }
  public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " " + target); }
  public void showStatus(String status) { System.out.println("showStatus: " + status); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
}
