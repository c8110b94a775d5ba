/*
 * Stand-in for the LinkedME SDK's com.microquation.linkedme.android.core.LinkCallback, which is
 * not in the tree and no registry serves. The error part of a deep-link result, passed through the
 * app's callback.Listener; the app reads nothing from it.
 */
package com.microquation.linkedme.android.core;

public class LinkCallback {
}
