/*
 * Runs as a one-shot command: main reads key=value arguments into the static fields that every
 * helper then reads, and calls the helpers in a fixed order. unpack has to come first, because the
 * library directories it returns drive the aapt -S list, the extra packages and the later class
 * extraction. autoPinTypes runs a separate aapt pass and writes a pins directory that the main
 * aapt run adds as its last -S, and aaptCommand builds the part the two command lines share. A
 * non-zero exit from aapt or keytool, or a javac failure, stops the build with an exception.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The project's Android build step (run by Maven in generate-sources with the JDK's single-file launcher).
 * 1. unzips the AARs that Maven copied to target/aar-files/{main,test};
 * 2. copies each library's res/ to target/aar-res, rewriting aapt2-only syntax that Debian's aapt 10 rejects;
 * 3. pins one entry of every type that the app's public.xml leaves unpinned (aapt's "First type is not attr!" rule);
 * 4. runs aapt: R.java for the app and every library package, and the resource APK that Robolectric reads;
 * 5. puts the AARs' classes into target/classes (main) or target/test-classes (test AARs);
 * 6. writes com/android/tools/test_config.properties for Robolectric;
 * 7. makes the TLS files (key store, trust store, hosts file) that point the app's hosts at the stand-in backend;
 * 8. compiles the stand-ins for newer JDK classes (src/test/jdk) into target/jdk-patch, which the JVMs that run the
 *    app add to java.base (--patch-module in appJvmArgs).
 */
public class AndroidBuild {
    /**
     * Project root and build output directory; every later path is resolved against one of these.
     */
    static Path base, target;
    /**
     * The aapt executable (plain "aapt" on the PATH unless given) and the framework jar passed to
     * aapt -I.
     */
    static String aapt, framework;
    /**
     * Unpacked library directory names (AAR file name without .aar) whose resources are ignored;
     * their classes are still extracted.
     */
    static Set<String> classesOnly = new HashSet<>();
    /**
     * Output directory for the key stores and hosts files.
     */
    static Path tls;

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Each argument is split at its first '=', so a value may contain further '=' signs; an
        // argument without '=' throws StringIndexOutOfBoundsException.
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        base = Paths.get(a.get("basedir"));
        target = Paths.get(a.get("target"));
        aapt = a.getOrDefault("aapt", "aapt");
        framework = a.get("framework");
        if (a.containsKey("classesOnly")) classesOnly.addAll(Arrays.asList(a.get("classesOnly").split(",")));
        tls = Paths.get(a.get("tls"));

        // Test AARs only contribute classes; their resources never reach aapt.
        List<Path> mainLibs = unpack(target.resolve("aar-files/main"), target.resolve("aar"));
        List<Path> testLibs = unpack(target.resolve("aar-files/test"), target.resolve("aar-test"));

        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path lib : mainLibs) {
            String name = lib.getFileName().toString();
            if (classesOnly.contains(name)) continue;
            Path res = lib.resolve("res");
            Path rtxt = lib.resolve("R.txt");
            boolean hasRes = Files.isDirectory(res);
            // An empty R.txt counts as no resources.
            boolean hasR = Files.exists(rtxt) && Files.size(rtxt) > 0;
            if (hasRes) {
                Path out = target.resolve("aar-res").resolve(name).resolve("res");
                copyRewritten(res, out);
                resDirs.add(out);
            }
            if (hasRes || hasR) {
                // A library's package is added once, in sorted AAR order, and only when the
                // library has resources or symbols.
                String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        Path appRes = base.resolve("src/main/res");
        // Created so that the first -S always names an existing directory, even for an app without
        // resources.
        Files.createDirectories(appRes);
        Path pins = target.resolve("aapt-pins");
        // Removed on every run, so pins from an earlier build are not picked up when public.xml is
        // gone.
        deleteTree(pins);
        Path publicXml = appRes.resolve("values/public.xml");
        if (Files.exists(publicXml)) autoPinTypes(appRes, publicXml, resDirs, pins);

        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<String> cmd = aaptCommand(appRes, resDirs, Files.isDirectory(pins) ? pins : null);
        // -J receives R.java, -F the resource APK, and --output-text-symbols writes R.txt into
        // target.
        cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString()));
        // aapt takes the packages colon-separated and writes an R.java under each of them as well.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        // Written before the run, so the exact command is on disk even when aapt fails.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd));
        run(cmd);

        // Jars are unpacked in sequence, so a later jar overwrites a class file with the same path
        // from an earlier one.
        for (Path lib : mainLibs) extractClasses(lib, target.resolve("classes"));
        for (Path lib : testLibs) extractClasses(lib, target.resolve("test-classes"));

        Path cfg = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=jp.co.melneren.rent.app.android\n");
        makeTls();
        compileJdkPatch();
    }

    /**
     * Compiles in-process with the JDK's compiler; --patch-module makes javac treat the sources as
     * members of java.base, so they may declare classes in java.* packages. Without src/test/jdk
     * the step is skipped and no jdk-patch directory is made.
     */
    static void compileJdkPatch() throws Exception {
        Path src = base.resolve("src/test/jdk");
        if (!Files.isDirectory(src)) return;
        List<String> args = new ArrayList<>(List.of("--patch-module", "java.base=" + src, "-nowarn",
                "-d", target.resolve("jdk-patch").toString()));
        try (Stream<Path> s = Files.walk(src)) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed on " + src);
        }
    }

    /**
     * Shared start of both aapt runs. The app's res comes first, and aapt lets the leftmost -S win
     * on a duplicate resource, so app resources override library ones; --auto-add-overlay allows
     * the later directories to add new resources. -m creates package directories under -J and -f
     * overwrites existing output.
     */
    static List<String> aaptCommand(Path appRes, List<Path> resDirs, Path pins) {
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework));
        cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (pins != null) cmd.addAll(List.of("-S", pins.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        return cmd;
    }

    /** First pass without the app's public.xml, only to learn the types present; then pins one entry of each unpinned type. */
    static void autoPinTypes(Path appRes, Path publicXml, List<Path> resDirs, Path pins) throws Exception {
        String pub = Files.readString(publicXml);
        Set<String> pinnedTypes = new TreeSet<>();
        Set<Integer> usedBytes = new TreeSet<>();
        // Captures the type and the type byte of each 0x7f id; an entry matches only when type=
        // comes before id= within the tag.
        Matcher m = Pattern.compile("<public\\s+[^>]*type=\"([^\"]+)\"[^>]*id=\"0x7f([0-9a-fA-F]{2})").matcher(pub);
        while (m.find()) { pinnedTypes.add(m.group(1)); usedBytes.add(Integer.parseInt(m.group(2), 16)); }
        Path tmpRes = target.resolve("aapt-pass1/res");
        // The first pass works on a copy of the app's res without public.xml, so the pins already
        // there do not constrain it and the real src/main/res is left alone.
        deleteTree(target.resolve("aapt-pass1"));
        copyTree(appRes, tmpRes);
        Files.delete(tmpRes.resolve("values/public.xml"));
        Path j = target.resolve("aapt-pass1/r");
        Files.createDirectories(j);
        // No pins and no -F here: this pass only needs R.txt.
        List<String> cmd = aaptCommand(tmpRes, resDirs, null);
        cmd.addAll(List.of("-J", j.toString(), "--output-text-symbols", target.resolve("aapt-pass1").toString()));
        run(cmd);
        Map<String, String> firstOfType = new TreeMap<>();
        // R.txt lines read "int <type> <name> <value>"; styleable lines name arrays rather than a
        // resource type, so they are skipped, and putIfAbsent keeps the first name listed for each
        // type.
        for (String line : Files.readAllLines(target.resolve("aapt-pass1/R.txt"))) {
            String[] p = line.split(" ");
            if (p.length >= 3 && !p[1].equals("styleable")) firstOfType.putIfAbsent(p[1], p[2]);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> types = new ArrayList<>(firstOfType.keySet());
        // attr gets type byte 1 only when public.xml does not already place it; the TreeMap keeps
        // the remaining types in alphabetical order.
        if (!pinnedTypes.contains("attr") && types.remove("attr")) {
            sb.append("  <public type=\"attr\" name=\"").append(firstOfType.get("attr")).append("\" id=\"0x7f010000\"/>\n");
            usedBytes.add(1);
        }
        // Free bytes are handed out from 2 upwards, skipping those in public.xml. Example:
        // public.xml uses 02 for drawable and 05 for string, the types are color, dimen, drawable,
        // id and layout; attr gets 01, color 03, dimen 04, drawable is skipped, id 06, layout 07.
        int next = 2;
        for (String t : types) {
            if (pinnedTypes.contains(t)) continue;
            while (usedBytes.contains(next)) next++;
            usedBytes.add(next);
            // Entry index 0000 pins the type's first name at the start of its type block.
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", t, firstOfType.get(t), next));
        }
        sb.append("</resources>\n");
        Files.createDirectories(pins.resolve("values"));
        Files.writeString(pins.resolve("values/public.xml"), sb.toString());
    }

    static List<Path> unpack(Path from, Path to) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(from)) return out;
        List<Path> aars;
        // Sorted so that library order, and with it the -S and package order, is the same on every
        // run.
        try (Stream<Path> s = Files.list(from)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = to.resolve(name);
            // Each library directory is emptied first, so files dropped from a newer AAR do not
            // linger.
            deleteTree(dir);
            unzip(aar, dir);
            out.add(dir);
        }
        return out;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, such as "../x", are skipped.
                if (!p.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                // Parents are created per file because an archive need not contain directory
                // entries.
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractClasses(Path lib, Path out) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(lib.resolve("classes.jar"))) jars.add(lib.resolve("classes.jar"));
        if (Files.isDirectory(lib.resolve("libs"))) {
            try (Stream<Path> s = Files.list(lib.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // META-INF is skipped so the manifests and signature files of several jars do
                    // not overwrite each other in the class output.
                    if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                    Path p = out.resolve(e.getName()).normalize();
                    // Same rule as unzip: entries resolving outside out are skipped.
                    if (!p.startsWith(out)) continue;
                    Files.createDirectories(p.getParent());
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." anywhere in the manifest text; null when none is found.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Copies a library's res/, rewriting the aapt2-only syntax that aapt 10 rejects. */
    static void copyRewritten(Path res, Path out) throws IOException {
        deleteTree(out);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.collect(Collectors.toList())) {
                // Relativized through a string so the path is rebuilt under out component by
                // component.
                Path q = out.resolve(res.relativize(p).toString());
                if (Files.isDirectory(p)) { Files.createDirectories(q); continue; }
                if (!p.toString().endsWith(".xml")) { Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING); continue; }
                String x = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                // Any directory whose name starts with "values" is treated as a values directory,
                // including qualified ones such as values-ja.
                boolean values = p.getParent().getFileName().toString().startsWith("values");
                if (values) {
                    // Two forms of a bare id declaration become an item of type id.
                    x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // A format on an attr that refers to an android: attribute is dropped, in
                    // either attribute order.
                    x = x.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    x = x.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                    // A percentage dimen such as 50% becomes a fraction item.
                    x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\">(-?[0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                } else {
                    // Outside values, each "@id/ reference becomes "@+id/, so aapt creates the id
                    // even when no values file declares it.
                    x = x.replace("\"@id/", "\"@+id/");
                }
                Files.write(q, x.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static void makeTls() throws Exception {
        Files.createDirectories(tls);
        List<String> hosts = new ArrayList<>(List.of("service.example"));
        Path list = base.resolve("stubs/standin/hosts.txt");
        if (Files.exists(list)) {
            for (String h : Files.readAllLines(list)) {
                h = h.trim();
                // Blank lines, lines starting with # and duplicates are ignored; the list keeps
                // file order after the built-in name.
                if (!h.isEmpty() && !h.startsWith("#") && !hosts.contains(h)) hosts.add(h);
            }
        }
        // hosts points the names at 127.0.0.1; hosts-N at 127.0.0.N, for the N-th parallel test JVM's own stand-in.
        for (int n = 1; n <= 4; n++) {
            StringBuilder forked = new StringBuilder();
            for (String h : hosts) forked.append("127.0.0.").append(n).append(' ').append(h).append('\n');
            forked.append("127.0.0.1 localhost\n::1 localhost\n");
            Files.writeString(tls.resolve("hosts-" + n), forked);
        }
        StringBuilder hostsFile = new StringBuilder();
        for (String h : hosts) hostsFile.append("127.0.0.1 ").append(h).append('\n');
        hostsFile.append("127.0.0.1 localhost\n::1 localhost\n");
        Path hostsPath = tls.resolve("hosts");
        // Example: hosts service.example and a.test give
        // san=dns:service.example,dns:a.test,dns:localhost,ip:127.0.0.1.
        String san = "san=" + hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")) + ",dns:localhost,ip:127.0.0.1";
        Path stamp = tls.resolve("san.txt");
        // When the SAN list is unchanged and the trust store exists, the key material is kept and
        // only the hosts file is rewritten.
        if (Files.exists(stamp) && Files.readString(stamp).equals(san) && Files.exists(tls.resolve("truststore.p12"))) {
            Files.writeString(hostsPath, hostsFile);
            return;
        }
        // Old files go first because keytool -genkeypair fails when the alias already exists in
        // the key store.
        for (String f : List.of("server.p12", "server.crt", "truststore.p12")) Files.deleteIfExists(tls.resolve(f));
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        // Uses the keytool of the JDK that runs this build; the three calls generate the key pair,
        // export its certificate as PEM, then import that certificate into a separate trust store.
        run(List.of(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=service.example", "-ext", san, "-keystore", tls.resolve("server.p12").toString(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit"));
        run(List.of(keytool, "-exportcert", "-alias", "server", "-keystore", tls.resolve("server.p12").toString(),
                "-storepass", "changeit", "-rfc", "-file", tls.resolve("server.crt").toString()));
        run(List.of(keytool, "-importcert", "-noprompt", "-alias", "server", "-file", tls.resolve("server.crt").toString(),
                "-keystore", tls.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
        Files.writeString(hostsPath, hostsFile);
        // The stamp is written last, so an interrupted run regenerates everything on the next
        // build.
        Files.writeString(stamp, san);
    }

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so a talkative tool
        // cannot block on a full pipe; the output is shown only on failure.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(out);
            throw new IllegalStateException(cmd.get(0) + " failed with exit code " + rc);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (Path p : s.collect(Collectors.toList())) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // In reverse order a child path sorts before its parent, so directories are empty by
            // the time they are deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
