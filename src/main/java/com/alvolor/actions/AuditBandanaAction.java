/*
 * Space-level admin page that lists and deletes the space's Bandana entries through
 * ZenBandanaManager, caching the fetched contents per action and offering helpers for nested maps
 * and sorted keys.
 */
package com.alvolor.actions;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AuditBandanaAction extends AbstractSpaceAction {
	protected String entry;
	protected Map valueMap;
	public String delete() throws Exception {
		ZenBandanaManager.deleteEntry(getSpace(), getEntry());
		return "success";
	}
	
	public String getEntry() {
		return entry;
	}
	public Map getValueMap() {
		if ( valueMap == null ) valueMap = ZenBandanaManager.getBandanaContents(getSpace());
		return valueMap;
	}
	
	public boolean isMap(Object anObject) {
		return anObject instanceof Map;
	}
	
	public void setEntry(String aEntry) {
		entry = aEntry;
	}

	/**
	 * A null map gives an empty list. Keys are sorted in natural order, so they must be mutually
	 * Comparable, e.g. all strings, or Collections.sort throws ClassCastException.
	 */
	public List sortKeys(Map aMap) {
		if ( aMap == null ) return new ArrayList();
		List keys = new ArrayList(aMap.keySet());
		Collections.sort(keys);
		return keys;
	}

	public void validate() {
		super.validate();
		if ( !Zen.isConfluenceAdministrator() && !Zen.canAdministerSpace(getSpace()) ) 
			addActionError(getText("config.insufficient.permissions"));
	}
}
