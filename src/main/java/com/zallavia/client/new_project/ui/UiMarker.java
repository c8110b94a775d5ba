/*
 * Empty class in the ui package; it declares no fields or methods.
 */
package com.zallavia.client.new_project.ui;

public class UiMarker {
}
