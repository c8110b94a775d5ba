package com.zallavia.client.model;

/**
 * The state of a ticket search. Only the type is referenced (a field of SerchTikcetPager), so it
 * has no members.
 */
public class SerchInfoModel {
}
