/*
 * Tells gzip from zip by comparing a file's leading bytes, then streams one payload out to a
 * target file. extract checks gzip before zip. For zip it walks the archive twice: first to learn
 * whether the wanted entry exists, then to copy either that entry or the first file entry.
 * Failures are caught and become false rather than exceptions.
 */
package team.anterra.player.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Recognises gzip and zip files by their first bytes and unpacks them.
 */
public class ArchiveUtils {

    /**
     * Reads one byte per expected value and stops at the first mismatch. A file shorter than the
     * signature gives -1 from read and fails the match, and a file that can't be opened returns
     * false.
     */
    private static boolean startsWith(File file, int... magic) {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                for (int b : magic) {
                    if (in.read() != b) return false;
                }
                return true;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isGzip(File file) {
        return startsWith(file, 0x1f, 0x8b);
    }

    public static boolean isZip(File file) {
        return startsWith(file, 'P', 'K', 3, 4);
    }

    /**
     * Unpacks a gzip file, or from a zip the entry named entryName (the first entry when there is
     * none of that name), into out. False when nothing could be unpacked.
     */
    public static boolean extract(Context context, File archive, File out, String entryName) {
        try {
            if (isGzip(archive)) {
                FileInputStream fin = new FileInputStream(archive);
                InputStream in;
                try {
                    in = new GZIPInputStream(fin);
                } catch (Exception e) {
                    fin.close();
                    throw e;
                }
                // copy closes the gzip stream and, through it, the file stream. An empty output
                // file counts as failure.
                copy(in, out);
                return out.length() > 0;
            }
            if (isZip(archive)) {
                boolean found = false;
                ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
                try {
                    // This first pass only sets found. A null or absent entryName never matches,
                    // so found stays false and the second pass takes the first non-directory
                    // entry.
                    for (ZipEntry entry; !found && (entry = zip.getNextEntry()) != null; ) {
                        found = !entry.isDirectory() && entry.getName().equals(entryName);
                    }
                } finally {
                    zip.close();
                }
                zip = new ZipInputStream(new FileInputStream(archive));
                try {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        if (!entry.isDirectory() && (!found || entry.getName().equals(entryName))) {
                            // ZipInputStream.read stops at the end of the current entry, so only
                            // this entry is written to out.
                            copy(zip, out);
                            return out.length() > 0;
                        }
                    }
                } finally {
                    zip.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void copy(InputStream in, File out) throws Exception {
        try (InputStream source = in; OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = source.read(buffer)) > 0; ) os.write(buffer, 0, n);
        }
    }
}
