/*
 * Orders Confluence entity objects by creation date, oldest first by default or newest first when
 * descending is set; compare casts both arguments, so any other type raises ClassCastException.
 */
package com.alvolor.model;

import com.atlassian.confluence.core.ConfluenceEntityObject;

import java.util.Comparator;

public class CreateDateSortOrder implements Comparator {

	protected boolean descending;

	public CreateDateSortOrder() {

		this(false);

	}

	public CreateDateSortOrder(boolean descending) {

		setDescending(descending);

	}

	public int compare(Object o1, Object o2) {

		ConfluenceEntityObject ceo1 = (ConfluenceEntityObject) o1;
		ConfluenceEntityObject ceo2 = (ConfluenceEntityObject) o2;

		// Descending order swaps the operands instead of negating the result, so the ordering is
		// reversed.
		return isDescending() ? ceo2.getCreationDate().compareTo(
				ceo1.getCreationDate()) : ceo1.getCreationDate().compareTo(
				ceo2.getCreationDate());

	}

	public boolean isDescending() {
		return descending;
	}

	public void setDescending(boolean descending) {
		this.descending = descending;
	}

}
