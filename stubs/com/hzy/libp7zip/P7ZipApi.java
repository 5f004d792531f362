// Stand-in for libp7zip (a native 7-Zip binding, not served here). It runs the one command the app
// builds, ZipExtractor.getExtractCommand: 7z x "<archive>" "-o<folder>" [-aoa], unpacking a zip
// archive with java.util.zip. Returns 0 on success, 1 for an unknown command or a missing archive,
// 2 for a broken one.
package com.hzy.libp7zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class P7ZipApi {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private P7ZipApi() {
    }

    public static int executeCommand(String command) {
        List<String> args = new ArrayList<>();
        Matcher m = TOKEN.matcher(command);
        while (m.find()) {
            args.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // Only the first four tokens are read, so a trailing -aoa is ignored; every extracted file
        // is written over any existing one, which is what 7-Zip's -aoa asks for.
        if (args.size() < 4 || !args.get(0).equals("7z") || !args.get(1).equals("x") || !args.get(3).startsWith("-o")) {
            return 1;
        }
        File archive = new File(args.get(2));
        File outDir = new File(args.get(3).substring(2));
        if (!archive.isFile()) {
            return 1;
        }
        try {
            return unzip(archive, outDir) ? 0 : 2;
        } catch (IOException e) {
            return 2;
        }
    }

    private static boolean unzip(File archive, File outDir) throws IOException {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                entries++;
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out, buffer);
                }
            }
        }
        return entries > 0;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
