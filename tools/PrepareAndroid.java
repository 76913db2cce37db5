// Run by exec-maven-plugin in generate-sources:  java tools/PrepareAndroid.java <basedir> <buildDir>
// Needs: <buildDir>/android/classpath.txt (dependency:build-classpath, unfiltered: resolution order)
//        <buildDir>/android/test-aars.txt (dependency:build-classpath, AARs of test scope only)
// Does, for every AAR Maven resolved (transitive ones included):
//  (a) unpacks classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes),
//  (b) copies res/ with the few rewrites aapt 1 needs, merges the AndroidManifest.xml files,
//      runs Debian's aapt once against framework-res.apk -> resources.ap_ + R.txt,
//      writes one compact R.java per package (the app's, and each AAR's own symbols),
//  (c) writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The fields below are static state shared by the helpers. main fills publicAttrs from
 * framework-res.apk before any res file is rewritten or the manifest is cleaned, and rewrite,
 * dropUnknown and clean all read it.
 */
public class PrepareAndroid {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Null until main sets it, so calling dropUnknown or clean earlier throws NullPointerException.
   */
  static Set<String> publicAttrs;
  /**
   * Names removed by dropUnknown. A TreeSet keeps the final report sorted, with each name once.
   */
  static final Set<String> droppedAttrs = new TreeSet<>();

  public static void main(String[] args) throws Exception {
    // Made absolute, so the paths handed to aapt and written to test_config.properties don't
    // depend on the working directory.
    Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
    String aapt = System.getenv().getOrDefault("AAPT", "aapt");
    Path framework = Paths.get(System.getenv().getOrDefault("ANDROID_FRAMEWORK_RES",
        "/usr/share/android-framework-res/framework-res.apk"));
    Path work = target.resolve("android");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Path rDir = target.resolve("generated-sources/r");

    List<Path> cp = split(work.resolve("classpath.txt"));
    // split gives an empty list when the file is missing, so then every AAR counts as main.
    // Membership compares Path values, so entries must be spelled as in classpath.txt.
    Set<Path> testOnly = new HashSet<>(split(work.resolve("test-aars.txt")));
    List<Path> aars = cp.stream().filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList());

    // unpack every AAR (order = Maven's resolution order = resource priority)
    Path aarDir = work.resolve("aar");
    deleteTree(aarDir);
    List<Path> mainAars = new ArrayList<>();
    int n = 0;
    for (Path aar : aars) {
      // The prefix keeps resolution order and makes names unique even when two AARs share a file
      // name; for example the third AAR, foo-1.0.aar, unpacks to 03-foo-1.0. resOut reuses these
      // names.
      Path dir = aarDir.resolve(String.format("%02d-%s", ++n, aar.getFileName().toString().replace(".aar", "")));
      unzip(aar, dir, e -> true);
      boolean test = testOnly.contains(aar);
      Path dest = test ? testClasses : classes;
      List<Path> jars = new ArrayList<>();
      // Order matters. unzip replaces files whose size or time differ, so a class found in several
      // jars ends up as the copy from the last jar unpacked.
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      for (Path jar : jars)
        unzip(jar, dest, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class")
            && !e.startsWith("META-INF/versions/"));
      // Only main AARs feed resources, assets, the manifest and the R classes below.
      if (!test) mainAars.add(dir);
    }

    // framework attributes that aapt can link against (public ones of framework-res.apk)
    publicAttrs = new HashSet<>();
    // Each matching line of the dump adds one attribute name.
    Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000")
        .matcher(run(List.of(aapt, "dump", "resources", framework.toString()), null));
    while (m.find()) publicAttrs.add(m.group(1));
    Matcher v = Pattern.compile("versionCode\\(0x0101021b\\)=\\(type 0x10\\)0x(\\p{XDigit}+)").matcher(
        run(List.of(aapt, "dump", "xmltree", framework.toString(), "AndroidManifest.xml"), null));
    // The manifest prints the value in hex; for example 0x1d parses to 29.
    int frameworkApi = v.find() ? Integer.parseInt(v.group(1), 16) : 29; // Debian's framework-res.apk: 29

    // res/: rewrite the aapt2-only forms into what aapt 1 reads
    Path resOut = work.resolve("res");
    deleteTree(resOut);
    // Macro name to value, filled from all files before any file is written, since a reference can
    // come before its definition. A later definition of the same name overwrites an earlier one.
    Map<String, String> macros = new HashMap<>();
    Map<Path, String> xml = new LinkedHashMap<>();
    List<Path> resDirs = new ArrayList<>();
    // The app's res is passed to aapt in place: it is neither copied nor run through rewrite.
    Path appRes = base.resolve("src/main/res");
    if (Files.isDirectory(appRes)) resDirs.add(appRes);
    int dropped = 0;
    for (Path dir : mainAars) {
      Path res = dir.resolve("res");
      if (!Files.isDirectory(res)) continue;
      Path out = resOut.resolve(dir.getFileName());
      try (Stream<Path> s = Files.walk(res)) {
        for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
          String folder = f.getParent().getFileName().toString();
          // For example values-night-v31 gives 31, which exceeds 29, so every file in it is
          // skipped and counted.
          if (apiQualifier(folder) > frameworkApi) { dropped++; continue; } // needs a newer framework-res.apk
          Path o = out.resolve(res.relativize(f).toString());
          Files.createDirectories(o.getParent());
          if (f.toString().endsWith(".xml")) {
            String t = Files.readString(f, StandardCharsets.UTF_8);
            Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(t);
            while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
            // The values flag keeps the @id to @+id rewrite out of values folders.
            xml.put(o, rewrite(t, folder.startsWith("values")));
          } else {
            Files.copy(f, o);
          }
        }
      }
      resDirs.add(out);
    }
    Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    for (Map.Entry<Path, String> e : xml.entrySet()) {
      String t = e.getValue();
      // Up to five rounds resolve chains, for example @macro/a whose value is @macro/b. Unknown
      // names stay as they are, so unresolved text ends the loop after five rounds.
      // quoteReplacement keeps $ and \ in values literal.
      for (int i = 0; i < 5 && t.contains("@macro/"); i++)
        t = macroRef.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      Files.writeString(e.getKey(), t, StandardCharsets.UTF_8);
    }

    // assets: aapt 1 takes one -A
    Path assets = work.resolve("assets");
    deleteTree(assets);
    boolean anyAssets = false;
    // copyTree replaces existing files. Later AARs therefore win over earlier ones, and the app's
    // assets, copied last, win over all of them. anyAssets is true even if a folder exists but is
    // empty.
    for (Path dir : mainAars) anyAssets |= copyTree(dir.resolve("assets"), assets);
    anyAssets |= copyTree(base.resolve("src/main/assets"), assets);

    // merged manifest
    Path manifest = work.resolve("AndroidManifest.xml");
    // The app's package attribute, reused for R.java and the Robolectric config.
    String pkg = mergeManifests(base.resolve("src/main/AndroidManifest.xml"), mainAars, manifest);

    // aapt: one resource table for app + libraries
    Path apk = work.resolve("resources.ap_");
    Path aaptGen = work.resolve("aapt-gen");
    deleteTree(aaptGen);
    Files.createDirectories(aaptGen);
    // --output-text-symbols makes aapt write R.txt into work, which is read below.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework.toString(), "-J", aaptGen.toString(),
        "--output-text-symbols", work.toString(), "-F", apk.toString()));
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    if (anyAssets) { cmd.add("-A"); cmd.add(assets.toString()); }
    // aapt.log is written before the exit code is checked, so it holds the output of a failing run
    // too.
    run(cmd, work.resolve("aapt.log"));

    // R classes: the app's with every symbol, each AAR's with the symbols of its own R.txt
    Map<String, String> table = new LinkedHashMap<>(); // "type name" -> "int|int[] value"
    // A line such as "int string app_name 0x7f0e0001" becomes key "string app_name" and value "int
    // 0x7f0e0001". The limit of 4 keeps a styleable array "{ ..., ... }" whole in p[3].
    for (String line : Files.readAllLines(work.resolve("R.txt"))) {
      String[] p = line.split(" ", 4);
      if (p.length == 4) table.put(p[1] + " " + p[2], p[0] + " " + p[3]);
    }
    deleteTree(rDir);
    // The app's R gets every symbol of the merged table.
    writeR(rDir, pkg, table.keySet(), table);
    int missing = 0, libs = 0;
    // Seeded with the app package, so an AAR sharing it gets no second R.java, and of AARs sharing
    // a package only the first is written.
    Set<String> done = new HashSet<>(Set.of(pkg));
    for (Path dir : mainAars) {
      Path rtxt = dir.resolve("R.txt");
      String libPkg = packageOf(dir.resolve("AndroidManifest.xml"));
      // Because of short-circuiting, done.add runs only for an AAR whose R.txt exists and is not
      // empty, so only such an AAR claims its package.
      if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !done.add(libPkg)) continue;
      Set<String> keys = new LinkedHashSet<>();
      for (String line : Files.readAllLines(rtxt)) {
        String[] p = line.split(" ", 4);
        if (p.length < 3) continue;
        String k = p[1] + " " + p[2];
        // A symbol missing from the merged table, for example one whose file or attribute was
        // dropped above, is added to table itself. A later library naming it then finds it and
        // does not count it again.
        if (!table.containsKey(k)) {
          missing++;
          // ColorStateListItem_android_lStar (android:lStar is API 31): point it at app:lStar, never at another slot
          String alias = p[1] + " " + p[2].replace("_android_", "_");
          // Other missing symbols get int 0 or an empty int[].
          table.put(k, table.containsKey(alias) && p[1].equals("styleable") ? table.get(alias)
              : p[0] + (p[0].equals("int[]") ? " { }" : " 0"));
        }
        keys.add(k);
      }
      // Only this library's own keys are written, but with values from the merged table, so they
      // match the app's R.
      writeR(rDir, libPkg, keys, table);
      libs++;
    }

    // Robolectric (binary resource mode) finds the apk and manifest here
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // The paths are absolute because base and target were made absolute.
    Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + pkg + "\n");
    System.out.printf("PrepareAndroid: framework-res API %d, %d AARs (%d test-only), %d res dirs (%d files of -v%d+ dropped), "
        + "%d macros inlined, R for %s + %d libraries (%d symbols absent from the table)%n",
        frameworkApi, aars.size(), aars.size() - mainAars.size(), resDirs.size(), dropped, frameworkApi + 1, macros.size(),
        pkg, libs, missing);
    if (!droppedAttrs.isEmpty())
      System.out.println("PrepareAndroid: android: attributes unknown to framework-res removed: " + droppedAttrs);
  }

  /**
   * Returns the largest -vN of a folder name: "drawable-night-v23" gives 23 and "values" gives 0.
   * The lookahead rejects a digit run followed by anything other than - or the end.
   */
  static int apiQualifier(String folder) {
    Matcher m = Pattern.compile("-v(\\d+)(?=-|$)").matcher(folder);
    int v = 0;
    while (m.find()) v = Math.max(v, Integer.parseInt(m.group(1)));
    return v;
  }

  /**
   * Works on raw text, so each pattern matches only the exact quoting and layout it spells out.
   * Macro definitions are removed here; main inlines their uses afterwards. A unitless dimen such
   * as 0.3 or 50%p becomes a fraction item.
   */
  static String rewrite(String t, boolean values) {
    // aapt2 forms
    t = t.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
    t = t.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>",
        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // re-declared formats of android: attributes
    t = t.replaceAll("<attr\\b([^>]*?)\\s+format=\"[^\"]*\"([^>]*?\\bname=\"android:[^\"]+\"[^>]*)>", "<attr$1$2>");
    t = t.replaceAll("<attr\\b([^>]*?\\bname=\"android:[^\"]+\")\\s+format=\"[^\"]*\"([^>]*)>", "<attr$1$2>");
    // framework attributes newer than framework-res.apk (Debian's: API 29): drop them
    t = dropUnknown(t, "\\s*<attr name=\"android:(\\w+)\"\\s*/>");
    t = dropUnknown(t, "\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>");
    t = dropUnknown(t, "\\s+android:(\\w+)=\"[^\"]*\"");
    // aapt 1 wants ids defined before use; @+id defines them wherever they appear first
    if (!values) t = t.replace("\"@id/", "\"@+id/");
    return t;
  }

  /**
   * group(1) must be the attribute name. Kept matches are quoted so that $ or \ in them survive
   * replaceAll.
   */
  static String dropUnknown(String t, String regex) {
    return Pattern.compile(regex).matcher(t)
        .replaceAll(r -> {
          if (publicAttrs.contains(r.group(1))) return Matcher.quoteReplacement(r.group());
          droppedAttrs.add(r.group(1));
          return "";
        });
  }

  /**
   * Namespace awareness is needed for getAttributeNS. Library manifests are parsed after
   * ${applicationId} becomes the app package; other placeholders stay. Only permissions, features
   * and application children are merged, matched by tag plus android:name.
   */
  static String mergeManifests(Path appManifest, List<Path> aars, Path out) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(appManifest.toFile());
    Element root = doc.getDocumentElement();
    String pkg = root.getAttribute("package");
    Element app = child(root, "application");
    // An application element is created if the app manifest has none, so library components have a
    // parent.
    if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
    for (Path dir : aars) {
      Path mf = dir.resolve("AndroidManifest.xml");
      if (!Files.exists(mf)) continue;
      String text = Files.readString(mf).replace("${applicationId}", pkg);
      Element lib = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))
          .getDocumentElement();
      for (Element e : children(lib)) {
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) continue;
        switch (e.getTagName()) {
          case "uses-permission": case "uses-permission-sdk-23": case "uses-feature": case "permission":
            // Inserted ahead of application, where these elements belong.
            if (find(root, e) == null) root.insertBefore(doc.importNode(e, true), app);
            break;
          case "application":
            for (Element c : children(e)) {
              if ("remove".equals(c.getAttributeNS(TOOLS_NS, "node"))) continue;
              Element have = find(app, c);
              if (have == null) app.appendChild(doc.importNode(c, true));
              else for (Element cc : children(c)) if (find(have, cc) == null) have.appendChild(doc.importNode(cc, true));
            }
            break;
          default: // uses-sdk, queries, ...: not merged
        }
      }
    }
    // Runs after merging, so attributes that come from libraries are filtered too.
    clean(root);
    Files.createDirectories(out.getParent());
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    return pkg;
  }

  // drop tools:* attributes and android: attributes aapt cannot link
  static void clean(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // Runs backwards because removing a node shifts later indices of the NamedNodeMap.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())
          || (ANDROID_NS.equals(a.getNamespaceURI()) && !publicAttrs.contains(a.getLocalName())))
        e.removeAttributeNode(a);
    }
    // next is read before removal, since removeChild unlinks c. Blank text is dropped so the
    // indenting transformer doesn't stack up blank lines.
    for (Node c = e.getFirstChild(), next; c != null; c = next) {
      next = c.getNextSibling();
      if (c instanceof Text && c.getTextContent().isBlank()) e.removeChild(c);
    }
    for (Element c : children(e)) clean(c);
  }

  /**
   * An empty android:name never matches, so elements without a name are never treated as
   * duplicates.
   */
  static Element find(Element parent, Element like) {
    String name = like.getAttributeNS(ANDROID_NS, "name");
    for (Element c : children(parent))
      if (c.getTagName().equals(like.getTagName()) && c.getAttributeNS(ANDROID_NS, "name").equals(name)
          && !name.isEmpty()) return c;
    return null;
  }

  static Element child(Element parent, String tag) {
    for (Element c : children(parent)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  /**
   * Returns a copied list rather than a live NodeList.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
    return l;
  }

  static String packageOf(Path manifest) throws IOException {
    // Takes the first package="..." in the file; returns null when there is none.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  /**
   * The TreeMap orders the inner classes by type; fields follow key order. For example "styleable
   * Foo" with value "int[] { 0x1, 0x2 }" becomes "public static final int[] Foo = { 0x1, 0x2 };",
   * since R.txt braces are valid array initializers.
   */
  static void writeR(Path rDir, String pkg, Collection<String> keys, Map<String, String> table) throws IOException {
    Map<String, StringBuilder> types = new TreeMap<>();
    for (String k : keys) {
      String[] tn = k.split(" ", 2), v = table.get(k).split(" ", 2);
      String decl = v[0].equals("int[]")
          ? "public static final int[] " + tn[1] + " = " + v[1] + ";"
          : "public static final int " + tn[1] + " = " + v[1] + ";";
      types.computeIfAbsent(tn[0], x -> new StringBuilder()).append("    ").append(decl).append('\n');
    }
    StringBuilder sb = new StringBuilder("/* Generated by tools/PrepareAndroid.java from aapt's R.txt. */\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    types.forEach((type, body) -> sb.append("  public static final class ").append(type).append(" {\n    private ")
        .append(type).append("() {}\n").append(body).append("  }\n"));
    sb.append("}\n");
    Path f = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb);
  }

  static List<Path> split(Path file) throws IOException {
    if (!Files.exists(file)) return List.of();
    // trim drops the trailing newline. Blank pieces, for example from an empty file, are skipped.
    return Arrays.stream(Files.readString(file).trim().split(File.pathSeparator))
        .filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
  }

  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !keep.test(e.getName())) continue;
        Path o = dest.resolve(e.getName()).normalize();
        // Skips entries whose normalized path leaves dest, such as names containing "..".
        if (!o.startsWith(dest)) continue;
        // Unchanged files are not rewritten, so their timestamps stay put between runs. A stream
        // entry of unknown size reports -1 and is always copied.
        if (Files.exists(o) && Files.size(o) == e.getSize()
            && Files.getLastModifiedTime(o).toMillis() == e.getTime()) continue;
        Files.createDirectories(o.getParent());
        Files.copy(in, o, StandardCopyOption.REPLACE_EXISTING);
        // Setting the entry's time is what lets the check above match on the next run.
        if (e.getTime() > 0) Files.setLastModifiedTime(o, FileTime.fromMillis(e.getTime()));
      }
    }
  }

  static boolean copyTree(Path from, Path to) throws IOException {
    // Returns false only when from is not a directory; an empty folder still gives true.
    if (!Files.isDirectory(from)) return false;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path o = to.resolve(from.relativize(p).toString());
        Files.createDirectories(o.getParent());
        Files.copy(p, o, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return true;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order deletes children before their folders.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static String run(List<String> cmd, Path log) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child can't block on a full pipe; stderr is merged
    // in.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (log != null) Files.writeString(log, out);
    if (rc != 0) {
      System.err.println(out);
      // The message names only the first two words, for example "aapt package failed with exit
      // code 1"; the full output goes to stderr.
      throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed with exit code " + rc);
    }
    return out;
  }
}
