/*
 * Wraps a list of City entries, held in the provinces field.
 */
package com.zallavia.client.model;

import java.util.List;

public class CityResult {
	public List<City> provinces;
}
