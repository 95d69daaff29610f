/*
 * Keeps undo and redo history per brand in a static map keyed by brand name, creating each stack
 * on first request. Each stack holds a ZenList of BrandChangesets and a current pointer, where
 * null means before the first change. undo writes the current entry's old values back through
 * BrandPlugin.apply and moves the pointer back one entry; redo writes the next entry's new values
 * and moves the pointer forward. Adding a change after an undo discards the entries that could
 * have been redone.
 */
package com.alvolor.theme.settings;

import com.alvolor.util.ZenList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BrandUndoStack {
	protected static Map brands;

	protected static Map<String, BrandUndoStack> getBrands() {
		if (brands == null) brands = new HashMap();
		return brands;
	}

	public static BrandUndoStack getUndoStack(String brandName) {
		BrandUndoStack undoStack = getBrands().get(brandName);
		if (undoStack == null) {
			undoStack = new BrandUndoStack(brandName);
			getBrands().put(brandName, undoStack);
		}
		return undoStack;
	}

	protected String brandName;
	protected ZenList changeset;
	protected BrandChangeset current;

	protected BrandUndoStack(String brandName) {
		this.brandName = brandName;
	}

	public void addChange(String oldValuesJSON, String newValuesJSON) {
		// trim off the changeset if we're back in history and make changes
		if (getChangeset() != null) getChangeset().removeAll(getChangeset().objectsAfter(getCurrent()));
		getChangeset().add(new BrandChangeset(oldValuesJSON, newValuesJSON));
		// The new change becomes current, so undo reverts it first and no redo is left.
		setCurrent((BrandChangeset)getChangeset().last());
	}

	public String getBrandName() {
		return brandName;
	}

	protected ZenList getChangeset() {
		if (changeset == null) {
			changeset = new ZenList();
		}
		return changeset;
	}

	protected BrandChangeset getCurrent() {
		return current;
	}

	public boolean hasRedo() {
		return nextRedo() != null;
	}

	public boolean hasUndo() {
		return getCurrent() != null;
	}

	public BrandChangeset nextRedo() {
		// With no current entry, the first recorded change is the one to redo.
		return getCurrent() == null ? (BrandChangeset)getChangeset().first() : (BrandChangeset)getChangeset().after(getCurrent());
	}

	protected void setCurrent(BrandChangeset current) {
		this.current = current;
	}

	public void redo() throws IOException {
		if (!hasRedo()) return;

		BrandChangeset next = nextRedo();

		// apply to properties file
		BrandPlugin.apply(getBrandName(), next.getNewValues());

		setCurrent(next);
	}

	public void undo() throws IOException {
		if (!hasUndo()) return;

		// apply to properties file
		BrandPlugin.apply(getBrandName(), getCurrent().getOldValues());

		// The pointer moves back one entry after the old values have been applied.
		setCurrent((BrandChangeset)getChangeset().before(getCurrent()));
 	}
}
