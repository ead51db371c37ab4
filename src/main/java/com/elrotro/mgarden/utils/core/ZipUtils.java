/*
 * Unpacks zip archives with progress callbacks and deletes folder trees. unzip reports each entry
 * as a fraction of all entries, then ends with one call to onError or onSuccess.
 */
package com.elrotro.mgarden.utils.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    public interface ZipCallback {
        void onSuccess();

        void onProgress(float progress);

        void onError(String err);
    }

    /**
     * Unpacks the zip into the folder on the calling thread, telling the share of entries done;
     * overwrite replaces files already there.
     */
    public static void unzip(File zip, File dir, boolean overwrite, ZipCallback callback) {
        try (ZipFile file = new ZipFile(zip)) {
            int done = 0;
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are taken as paths under dir, so nested entries recreate their
                // folders.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (overwrite || !target.exists()) {
                    // Parent folders are made here because an archive need not list a folder entry
                    // before its files.
                    target.getParentFile().mkdirs();
                    try (InputStream in = file.getInputStream(entry)) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Progress is entries handled over all entries: a 4-entry zip reports 0.25, 0.5,
                // 0.75 and 1.0.
                callback.onProgress(++done / (float) file.size());
            }
        } catch (IOException e) {
            // Any IOException, from opening or from any entry, ends the run with a fixed message;
            // files already written stay in place and onSuccess is not called.
            callback.onError("解压失败");
            return;
        }
        callback.onSuccess();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        // listFiles returns null for a plain file, so recursion stops there and only the delete
        // runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
