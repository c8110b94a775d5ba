/*
 * Stand-in for io.rong.imageloader.core.assist.QueueProcessingType (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: the order in which queued loads run. FIFO: in the
 * order asked.
 */
package io.rong.imageloader.core.assist;

public enum QueueProcessingType {
    FIFO
}
