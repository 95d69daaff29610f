/*
 * Ids here come from an in-memory counter when the object is built, 10001 first; in Confluence the
 * store assigns the id when the entity is saved.
 */
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.ConfluenceUser;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Confluence's base entity: an id, who made and last changed it, and when.
 */
public abstract class ConfluenceEntityObject implements Serializable
{
	private static final AtomicLong NEXT_ID = new AtomicLong(10000);

	private long id = NEXT_ID.incrementAndGet();
	private Date creationDate = new Date();
	private Date lastModificationDate = creationDate;
	private ConfluenceUser creator;
	private ConfluenceUser lastModifier;

	public long getId()
	{
		return id;
	}

	public void setId(long anId)
	{
		id = anId;
	}

	/** Gives the copy a fresh id, as a new stored entity has. */
	protected void newId()
	{
		id = NEXT_ID.incrementAndGet();
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date aDate)
	{
		creationDate = aDate;
	}

	public Date getLastModificationDate()
	{
		return lastModificationDate;
	}

	public void setLastModificationDate(Date aDate)
	{
		lastModificationDate = aDate;
	}

	public ConfluenceUser getCreator()
	{
		return creator;
	}

	public void setCreator(ConfluenceUser aUser)
	{
		creator = aUser;
	}

	public String getCreatorName()
	{
		return creator == null ? null : creator.getName();
	}

	public ConfluenceUser getLastModifier()
	{
		return lastModifier;
	}

	public void setLastModifier(ConfluenceUser aUser)
	{
		lastModifier = aUser;
	}

	public String getLastModifierName()
	{
		return lastModifier == null ? null : lastModifier.getName();
	}
}
