// Build step (run by exec-maven-plugin): unzips the AARs that Maven copied, puts their classes.jar and libs/*.jar
// on the class path folder, and (for the main build) runs aapt to make R and the resource package.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidPrep {
    /**
     * args[4] means the folder of AARs to skip in test mode and the base directory in main mode,
     * so main mode never skips any AAR.
     */
    public static void main(String[] args) throws Exception {
        // args: mode(main|test) aarDir classesDir workDir [skipAarDir] | main: basedir targetDir
        String mode = args[0];
        Path aarDir = Paths.get(args[1]), classes = Paths.get(args[2]), work = Paths.get(args[3]);
        Set<String> skip = new HashSet<>();
        // Matching is by file name only; if the skip folder does not exist, the set stays empty
        // and every AAR is unpacked.
        if (mode.equals("test") && args.length > 4 && Files.isDirectory(Paths.get(args[4]))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(args[4]), "*.aar")) {
                for (Path p : ds) skip.add(p.getFileName().toString());
            }
        }
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<Path> aars = new ArrayList<>();
        // Without an AAR folder, no AAR classes or resources are added, and main mode still runs
        // aapt on the app's own resources.
        if (Files.isDirectory(aarDir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
                for (Path p : ds) if (!skip.contains(p.getFileName().toString())) aars.add(p);
            }
        }
        // All jars unpack into the same class folder and replace files that are already there, so
        // when a.aar and b.aar hold the same class, the copy from b.aar, later in the sorted
        // order, is the one kept.
        Collections.sort(aars);
        for (Path aar : aars) {
            // Only a trailing ".aar" is removed, so "lib-1.0.aar" unpacks into work/lib-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = work.resolve(name);
            // Everything is extracted, including res and AndroidManifest.xml, which are read
            // below.
            unzip(Files.newInputStream(aar), out, n -> true);
            Path jar = out.resolve("classes.jar");
            // META-INF entries are left out, so no jar's manifest or signature files land in the
            // shared class folder.
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes, n -> !n.startsWith("META-INF/"));
            Path libs = out.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path j : ds) unzip(Files.newInputStream(j), classes, n -> !n.startsWith("META-INF/"));
                }
            }
            Path res = out.resolve("res");
            // Only an AAR with a non-empty res folder adds an -S folder and a package; its
            // manifest's first package="..." value is later passed to --extra-packages.
            if (Files.isDirectory(res) && hasEntries(res)) {
                resDirs.add(res);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")), "UTF-8"));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // In test mode, and in any mode other than main, the work ends after unpacking.
        if (!mode.equals("main")) return;
        Path base = Paths.get(args[4]), target = Paths.get(args[5]);
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // The app's own module packages follow the AAR packages in the list.
        packages.addAll(Arrays.asList("com.talretix.lexueexercises", "com.talretix.lexueui", "com.talretix.lexuelibrary", "com.talretix.livechatting"));
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-A", base.resolve("src/main/assets").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The value after "-A" is removed first and "-A" itself second; in the other order the
        // index of the value would already have shifted.
        if (!Files.isDirectory(base.resolve("src/main/assets"))) { cmd.remove(cmd.indexOf("-A") + 1); cmd.remove("-A"); }
        // The AAR res folders follow the app's own src/main/res, in sorted AAR order.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("--extra-packages");
        // The packages are joined by colons, so ["a.b", "c.d"] becomes "a.b:c.d".
        cmd.add(String.join(":", packages));
        // aapt's output goes to the build's own console, and a nonzero exit code fails the step
        // with an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * True when the folder holds at least one entry of any kind.
     */
    private static boolean hasEntries(Path dir) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            return ds.iterator().hasNext();
        }
    }

    /**
     * Extracts every file entry that the filter accepts, by entry name, under dest, creating
     * parent folders and replacing existing files; directory entries are skipped, and the given
     * stream is closed when done.
     */
    static void unzip(InputStream in, Path dest, Predicate<String> filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.test(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // A name such as "../x" normalizes to a path outside dest and is skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads zin only up to the end of the current entry.
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
