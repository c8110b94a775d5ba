/*
 * Empty class in the package root; it declares no fields or methods.
 */
package com.zallavia.client.new_project;

public class NewProjectMarker {
}
