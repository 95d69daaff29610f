/*
 * One undo step for a brand, holding the settings JSON as it was before a change and as it is
 * after.
 */
package com.alvolor.theme.settings;

public class BrandChangeset {
	protected String oldValues;
	protected String newValues;

	public BrandChangeset(String oldValuesJSON, String newValuesJSON) {
		oldValues = oldValuesJSON;
		newValues = newValuesJSON;
	}

	public String getNewValues() {
		return newValues;
	}

	public String getOldValues() {
		return oldValues;
	}
}
