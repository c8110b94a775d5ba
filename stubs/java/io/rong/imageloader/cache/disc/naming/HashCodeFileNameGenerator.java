/*
 * Stand-in for io.rong.imageloader.cache.disc.naming.HashCodeFileNameGenerator (the image loader
 * bundled with RongCloud IM 2.x), which no registry serves: names a cached image's file after the
 * hash code of its URI.
 */
package io.rong.imageloader.cache.disc.naming;

public class HashCodeFileNameGenerator {

    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
