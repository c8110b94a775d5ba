/*
 * Declares an empty public class with no members.
 */
package com.zallavia.client.adapter;

public class AdapterStub {
}
