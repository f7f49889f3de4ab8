/*
 * Turns a Maven target directory into what a Robolectric test of an Android app expects, driving
 * aapt as an outside process and writing every result under target. main keeps a fixed order: it
 * clears the previous android and generated-sources outputs, handles each AAR while gathering its
 * manifest, res directory and R package, merges and writes the manifest, builds the framework
 * shim, then runs one aapt package over everything. The shim must exist before that run because it
 * is passed as a second -I, and BuildConfig comes after it because aapt creates the directory it
 * goes in. Any failure goes through fail, which ends the process.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Does, for a Maven build, the few Android Gradle plugin steps that a Robolectric test needs.
 * Run as a single-file program (java AndroidPrep.java ...) from exec-maven-plugin.
 *
 * <ol>
 *   <li>unpacks every AAR that maven-dependency-plugin copied to target/aars/{main,all} and puts
 *       its classes.jar (and libs/*.jar) into target/classes (compile/runtime AARs) or
 *       target/test-classes (test-only AARs), so Maven's own classpaths see them;
 *   <li>merges the libraries' manifests into the app manifest (activities, providers, receivers,
 *       services, permissions), like the manifest merger does for the common cases;
 *   <li>runs Debian's aapt on the app's and libraries' res/ and the app's assets/: R.java for the
 *       app package and for every library package with an R.txt (--extra-packages), and a binary
 *       resource apk that Robolectric loads;
 *   <li>writes BuildConfig.java and Robolectric's com/android/tools/test_config.properties.
 * </ol>
 *
 * Arguments: basedir targetDir appPackage versionName apiBase androidAllJar
 */
public class AndroidPrep {
  /**
   * Used to read android:name on manifest elements and to declare the shim's manifest namespace.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Attributes in this namespace are merge instructions for the manifest merger and are stripped
   * from copied library elements.
   */
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  /**
   * Expects all six arguments in the order the class comment gives; paths are made absolute so the
   * paths written to test_config.properties stay valid from any working directory.
   */
  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args[0]).toAbsolutePath();
    Path target = Paths.get(args[1]).toAbsolutePath();
    String appPackage = args[2];
    String versionName = args[3];
    String apiBase = args[4];
    Path androidAll = Paths.get(args[5]);
    // Both tools can be overridden by environment variables, and an empty variable counts as
    // unset.
    String aapt = env("AAPT", "aapt");
    Path frameworkRes =
        Paths.get(env("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk"));
    // fail exits here, so nothing is deleted or written when the framework resources are absent.
    if (!Files.exists(frameworkRes)) {
      fail(frameworkRes + " is missing: apt-get install aapt android-framework-res");
    }

    Path out = target.resolve("android");
    Path gen = target.resolve("generated-sources/android");
    // Clears only the android and generated-sources outputs; classes and test-classes are kept,
    // and extracted jar contents simply overwrite files there.
    deleteTree(out);
    deleteTree(gen);
    Files.createDirectories(gen);
    Path classes = Files.createDirectories(target.resolve("classes"));
    Path testClasses = Files.createDirectories(target.resolve("test-classes"));

    // Holds file names, not paths, so an AAR in aars/all is matched by name; any AAR found only in
    // aars/all is treated as test-only.
    Set<String> mainAars = new TreeSet<>();
    for (Path p : list(target.resolve("aars/main"), "*.aar")) {
      mainAars.add(p.getFileName().toString());
    }
    List<Path> libRes = new ArrayList<>();
    Set<String> rPackages = new TreeSet<>();
    List<Document> libManifests = new ArrayList<>();
    for (Path aar : list(target.resolve("aars/all"), "*.aar")) {
      String name = aar.getFileName().toString();
      // Strips the four characters of ".aar", so foo.aar unpacks into libs/foo.
      Path dir = out.resolve("libs").resolve(name.substring(0, name.length() - 4));
      unzip(aar, dir, null);
      Path dest = mainAars.contains(name) ? classes : testClasses;
      if (Files.exists(dir.resolve("classes.jar"))) {
        // Each jar's MANIFEST.MF is left out because all jars share one output directory and would
        // overwrite one another's.
        unzip(dir.resolve("classes.jar"), dest, "META-INF/MANIFEST.MF");
      }
      for (Path jar : list(dir.resolve("libs"), "*.jar")) {
        unzip(jar, dest, "META-INF/MANIFEST.MF");
      }
      Document manifest = parse(dir.resolve("AndroidManifest.xml"));
      libManifests.add(manifest);
      String libPackage = manifest.getDocumentElement().getAttribute("package");
      Path rTxt = dir.resolve("R.txt");
      // The app's own R comes from the -M manifest, so a library sharing the app package is left
      // out; the TreeSet drops duplicate packages and sorts them.
      if (Files.exists(rTxt) && Files.size(rTxt) > 0 && !libPackage.equals(appPackage)) {
        rPackages.add(libPackage);
      }
      Path res = dir.resolve("res");
      // An empty res directory is not passed to aapt.
      if (Files.isDirectory(res) && !list(res, "*").isEmpty()) {
        rewriteForAapt1(res);
        libRes.add(res);
      }
    }

    Document app = parse(base.resolve("src/main/AndroidManifest.xml"));
    mergeManifests(app, libManifests, appPackage);
    Path manifest = out.resolve("AndroidManifest.xml");
    write(app, manifest);

    // Built before the main aapt run, which needs its apk as an include.
    Path shim = frameworkShim(aapt, frameworkRes, androidAll, out.resolve("framework-shim"));

    Path apk = out.resolve("resources.ap_");
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", frameworkRes.toString(), "-I", shim.toString(),
        "-J", gen.toString(), "-F", apk.toString()));
    Path appRes = base.resolve("src/main/res");
    if (Files.isDirectory(appRes)) {
      // aapt gives priority to the first -S, so the library directories are added after the app's
      // in sorted AAR order.
      cmd.addAll(List.of("-S", appRes.toString())); // first -S wins over the libraries'
    }
    for (Path res : libRes) {
      cmd.addAll(List.of("-S", res.toString()));
    }
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) {
      cmd.addAll(List.of("-A", assets.toString()));
    }
    if (!rPackages.isEmpty()) {
      // aapt takes the extra packages as one colon-separated argument, for example a.b:c.d.
      cmd.addAll(List.of("--extra-packages", String.join(":", rPackages)));
    }
    run(cmd);

    // Files.writeString creates no directories, so this relies on aapt -m having already made the
    // package directory under gen for the app's R.java.
    Path buildConfig = gen.resolve(appPackage.replace('.', '/')).resolve("BuildConfig.java");
    Files.writeString(buildConfig, "package " + appPackage + ";\n\n"
        + "/** Generated by tools/AndroidPrep.java, like the Android Gradle plugin's BuildConfig. */\n"
        + "public final class BuildConfig {\n"
        + "  public static final boolean DEBUG = true;\n"
        + "  public static final String APPLICATION_ID = \"" + appPackage + "\";\n"
        + "  public static final String BUILD_TYPE = \"debug\";\n"
        + "  public static final int VERSION_CODE = 1;\n"
        + "  public static final String VERSION_NAME = \"" + versionName + "\";\n"
        + "  public static final String DEFAULT_API_BASE = \"" + apiBase + "\";\n"
        + "  private BuildConfig() {}\n"
        + "}\n");

    // What the Android Gradle plugin writes for unitTests.isIncludeAndroidResources = true.
    Path testConfig = testClasses.resolve("com/android/tools/test_config.properties");
    // The Robolectric config sits in test-classes so that it is on the test classpath as a
    // resource.
    Files.createDirectories(testConfig.getParent());
    Files.writeString(testConfig, ""
        + "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_merged_assets=" + assets + "\n"
        + "android_custom_package=" + appPackage + "\n");
    // The count adds one for the app package itself, whose R is always generated.
    System.out.println("[android-prep] " + list(target.resolve("aars/all"), "*.aar").size()
        + " AARs, R for " + (rPackages.size() + 1) + " packages, " + apk);
  }

  /** aapt 1 predates a few aapt2 forms that current AARs use. */
  static void rewriteForAapt1(Path res) throws IOException {
    // Matches only a self-closing id with a single name attribute, turning <id name="foo"/> into
    // <item type="id" name="foo"/>.
    Pattern id = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    // The glob covers values and every qualified variant such as values-v21.
    for (Path values : list(res, "values*")) {
      for (Path xml : list(values, "*.xml")) {
        String text = Files.readString(xml);
        String fixed = id.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // Files are rewritten only when a replacement happened, so unchanged files keep their
        // timestamps.
        if (!fixed.equals(text)) {
          Files.writeString(xml, fixed);
        }
      }
    }
  }

  /**
   * Debian's framework-res.apk is API 29; libraries refer to newer framework attributes (e.g.
   * android:lStar in androidx.core). Build a tiny extra "android" package that declares every
   * attribute that android-all (API 35) has and framework-res lacks, with its real id, and give
   * it to aapt as a second -I.
   */
  static Path frameworkShim(String aapt, Path frameworkRes, Path androidAll, Path dir)
      throws Exception {
    Set<String> known = new TreeSet<>();
    // The whole dump is read before waitFor, so a large output can't fill the pipe and stall aapt.
    Process dump = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString())
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    // From a dump line such as "spec resource 0x01010000 android:attr/theme" the group keeps
    // theme.
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)")
        .matcher(new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    while (m.find()) {
      known.add(m.group(1));
    }
    dump.waitFor();
    // An empty set is the only failure check, since the dump's exit code is never read.
    if (known.isEmpty()) {
      fail("could not list the attributes of " + frameworkRes);
    }
    // Keyed by id so the generated XML lists the attributes in ascending id order.
    Map<Integer, String> missing = new TreeMap<>();
    // A null parent means only the android-all jar and the platform classes are visible, so no
    // android.R already on this tool's classpath is picked up.
    try (URLClassLoader loader =
        new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
      for (Field f : Class.forName("android.R$attr", false, loader).getFields()) {
        if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class
            && !known.contains(f.getName())) {
          int id = f.getInt(null);
          // Keeps ids whose top 16 bits are 0x0101; for 0x01010123, shifting right by 16 gives
          // 0x0101, so it is kept.
          if ((id >>> 16) == 0x0101) { // aapt 1 can't place attributes of the staged types (0x01b7...)
            missing.put(id, f.getName());
          }
        }
      }
    }
    // Each missing attribute gets an attr with a broad format and a public entry carrying its
    // exact id, so aapt gives it that id instead of choosing one.
    StringBuilder xml = new StringBuilder("<resources>\n");
    for (Map.Entry<Integer, String> e : missing.entrySet()) {
      xml.append("  <attr name=\"").append(e.getValue()).append("\"")
          .append(" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n")
          .append("  <public type=\"attr\" name=\"").append(e.getValue()).append("\" id=\"0x")
          .append(Integer.toHexString(e.getKey())).append("\"/>\n");
    }
    xml.append("</resources>\n");
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("res/values/attrs.xml"), xml);
    // The shim declares the package android so that library references such as android:lStar
    // resolve against it.
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>\n");
    Path apk = dir.resolve("framework-shim.apk");
    // -x asks aapt for non-application resource ids, which the 0x01 ids declared above need.
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }

  /**
   * Libraries are merged in list order, so the app's entries, then the earliest library, win any
   * clash; new permissions go before the application element and new components go at the end of
   * it.
   */
  static void mergeManifests(Document app, List<Document> libs, String appPackage) {
    Element appRoot = app.getDocumentElement();
    Element application = child(appRoot, "application");
    for (Document lib : libs) {
      Element root = lib.getDocumentElement();
      for (String tag : List.of("permission", "uses-permission")) {
        for (Element perm : children(root, tag)) {
          // The placeholder is expanded before the lookup so that a library permission named
          // ${applicationId}.X matches the app's expanded one.
          if (find(appRoot, tag, name(perm).replace("${applicationId}", appPackage)) == null) {
            appRoot.insertBefore(importClean(app, perm, appPackage), application);
          }
        }
      }
      Element libApp = child(root, "application");
      if (libApp == null) {
        continue;
      }
      // A null tag takes every element child, so activities, providers, receivers, services and
      // meta-data are all merged.
      for (Element component : children(libApp, null)) {
        // Component names are compared as written, without expanding the placeholder.
        Element existing = find(application, component.getTagName(), name(component));
        if (existing == null) {
          application.appendChild(importClean(app, component, appPackage));
        } else {
          // For a component both sides declare, only meta-data entries the app lacks are added;
          // the app's own attributes are kept.
          for (Element meta : children(component, "meta-data")) {
            if (find(existing, "meta-data", name(meta)) == null) {
              existing.appendChild(importClean(app, meta, appPackage));
            }
          }
        }
      }
    }
  }

  static Node importClean(Document doc, Element e, String appPackage) {
    // A deep import, so child elements such as intent filters come along and are scrubbed too.
    Element copy = (Element) doc.importNode(e, true);
    scrub(copy, appPackage);
    return copy;
  }

  static void scrub(Element e, String appPackage) {
    NamedNodeMap attrs = e.getAttributes();
    // Walks backwards because removing an attribute shifts the later indexes of the live attribute
    // map.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())) {
        e.removeAttributeNode(a);
      } else {
        // Every remaining attribute value gets ${applicationId} replaced by the app package.
        a.setValue(a.getValue().replace("${applicationId}", appPackage));
      }
    }
    for (Element c : children(e, null)) {
      scrub(c, appPackage);
    }
  }

  static String name(Element e) {
    return e.getAttributeNS(ANDROID_NS, "name");
  }

  static Element find(Element parent, String tag, String name) {
    for (Element c : children(parent, tag)) {
      if (name(c).equals(name)) {
        return c;
      }
    }
    return null;
  }

  static Element child(Element parent, String tag) {
    List<Element> c = children(parent, tag);
    return c.isEmpty() ? null : c.get(0);
  }

  /**
   * Only direct element children, in document order; text and comment nodes are skipped.
   */
  static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  static Document parse(Path file) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getAttributeNS and for recognising tools attributes by
    // namespace.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(file.toFile());
  }

  static void write(Document doc, Path file) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    Files.createDirectories(file.getParent());
    try (OutputStream os = Files.newOutputStream(file)) {
      t.transform(new DOMSource(doc), new StreamResult(os));
    }
  }

  static void unzip(Path zip, Path dest, String skip) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // Any entry whose normalized path falls outside dest stops the whole run through fail.
        Path p = dest.resolve(e.getName()).normalize();
        if (!p.startsWith(dest)) {
          fail("bad entry " + e.getName() + " in " + zip);
        }
        if (e.isDirectory()) {
          Files.createDirectories(p);
        } else if (!e.getName().equals(skip)) {
          Files.createDirectories(p.getParent());
          // Reads only the current entry from the stream, and REPLACE_EXISTING lets a later jar
          // overwrite a class an earlier one wrote.
          Files.copy(in, p, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /**
   * A missing directory gives an empty list, and sorting makes AAR and res order the same on every
   * run.
   */
  static List<Path> list(Path dir, String glob) throws IOException {
    List<Path> result = new ArrayList<>();
    if (Files.isDirectory(dir)) {
      try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, glob)) {
        s.forEach(result::add);
      }
    }
    result.sort(Comparator.naturalOrder());
    return result;
  }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The insertion-ordered set drops repeated warnings while keeping the order they first
    // appeared in.
    Set<String> lines = new LinkedHashSet<>();
    try (InputStream in = p.getInputStream()) {
      for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
        // aapt warns for every look-up of a shim attribute beyond framework-res' own count.
        if (!line.isBlank() && !line.contains("beyond type entryCount")
            && !line.contains("entry count inconsistent")
            && !line.contains("is larger than entry count")
            && !line.contains("Package not found for resource #0101")) {
          lines.add(line);
        }
      }
    }
    int rc = p.waitFor();
    // Output is printed only after aapt exits, then a nonzero exit code ends the program with the
    // full command line.
    lines.forEach(l -> System.out.println("[aapt] " + l));
    if (rc != 0) {
      fail(String.join(" ", cmd) + " exited with " + rc);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (Files.exists(p)) {
      try (Stream<Path> s = Files.walk(p)) {
        // Reverse order visits children before their parents, so each directory is empty when it
        // is deleted.
        for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
          Files.delete(x);
        }
      }
    }
  }

  static String env(String name, String def) {
    String v = System.getenv(name);
    return v == null || v.isEmpty() ? def : v;
  }

  static void fail(String message) {
    System.err.println("[android-prep] ERROR: " + message);
    // Exits with status 1, so callers never resume after a failure.
    System.exit(1);
  }
}
