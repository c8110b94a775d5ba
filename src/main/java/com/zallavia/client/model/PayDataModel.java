/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.zallavia.client.model;

public class PayDataModel {
}
