/*
 * Declares an empty class with no fields or methods.
 */
package com.zallavia.client.utils;

public class PlaceholderHelper
{
}
