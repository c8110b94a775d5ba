/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallavia.client.improve.adapter;

public class EmptyPlaceholder {
}
