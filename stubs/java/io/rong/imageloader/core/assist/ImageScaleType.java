/*
 * Stand-in for io.rong.imageloader.core.assist.ImageScaleType (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: how BaseImageDecoder shrinks an image while
 * decoding. NONE keeps the full size; IN_SAMPLE_POWER_OF_2 halves it while it stays at least the
 * target size.
 */
package io.rong.imageloader.core.assist;

public enum ImageScaleType {
    NONE,
    IN_SAMPLE_POWER_OF_2
}
