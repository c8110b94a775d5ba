/*
 * Stand-in for io.rong.imageloader.cache.disc.impl.UnlimitedDiskCache (the image loader bundled
 * with RongCloud IM 2.x), which no registry serves: keeps downloaded images as files in one
 * directory, with no limit on their size or number.
 */
package io.rong.imageloader.cache.disc.impl;

import io.rong.imageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UnlimitedDiskCache {
    private final File cacheDir;
    private HashCodeFileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();

    public UnlimitedDiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setFileNameGenerator(HashCodeFileNameGenerator fileNameGenerator) {
        this.fileNameGenerator = fileNameGenerator;
    }

    /** The cached file of this image, or null when it is not cached. */
    public File get(String imageUri) {
        File file = new File(cacheDir, fileNameGenerator.generate(imageUri));
        return file.isFile() ? file : null;
    }

    /** Stores the image's bytes; false when the directory can't be written. */
    public boolean save(String imageUri, byte[] data) {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            return false;
        }
        File file = new File(cacheDir, fileNameGenerator.generate(imageUri));
        File temp = new File(cacheDir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }
}
