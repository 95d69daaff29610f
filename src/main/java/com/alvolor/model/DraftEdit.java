/*
 * Keeps a history for each draft of who saved it and when, stored through Zen as a JSON array
 * string under one raw-data key on the draft. Each entry is a JSONObject holding a username and a
 * timestamp, both as strings. addDraftToEditHistory reads the stored array, appends one entry and
 * writes the whole array back. getDraftEdits and getLatestDraftEdit rebuild DraftEdit objects from
 * that same array and treat the last element as the latest.
 */
package com.alvolor.model;

import com.atlassian.confluence.pages.Draft;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.user.User;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftEdit {

	/*
	 * fields
	 */
	protected static final String USERNAME_KEY = "username"; 
	protected static final String TIMESTAMP_KEY = "timestamp"; 
	protected static final String DRAFT_EDIT_HISTORY_KEY = "com.alvolor.draft.edit.history";
	
	/*
	 * static methods
	 */
	public static void addDraftToEditHistory(Draft aDraft, String username) {

		DraftEdit draftEdit = new DraftEdit(aDraft, username);

		// With no history stored yet this is an empty array, so the first save writes a
		// one-element array.
		JSONArray jsonDraftEdits = getDraftEditJSONArray(aDraft);

		jsonDraftEdits.put(draftEdit.getDraftEditData());

		Zen.saveRawData(DRAFT_EDIT_HISTORY_KEY, jsonDraftEdits.toString(),
				aDraft);

	}

	public static List<DraftEdit> getDraftEdits(Draft aDraft) {

		List<DraftEdit> draftEdits = new ArrayList<DraftEdit>();

		JSONArray jsonDraftEdits = getDraftEditJSONArray(aDraft);

		for (int i = 0; i < jsonDraftEdits.length(); i++) {

			draftEdits.add(new DraftEdit(jsonDraftEdits.getJSONObject(i)));

		}

		return draftEdits;

	}

	public static JSONArray getDraftEditJSONArray(Draft aDraft) {

		String rawData = Zen.getRawData(DRAFT_EDIT_HISTORY_KEY, aDraft);

		// When Zen.isSet rejects the stored data, a fresh empty array is returned without parsing
		// anything.
		return Zen.isSet(rawData) ? new JSONArray(rawData)
				: new JSONArray();

	}

	public static DraftEdit getLatestDraftEdit(Draft aDraft) {

		DraftEdit result = null;

		List<DraftEdit> draftEdits = getDraftEdits(aDraft);

		if (!draftEdits.isEmpty()) {

			// Entries are appended in save order, so the last index holds the most recent edit.
			result = draftEdits.get(draftEdits.size() - 1);

		}

		return result;

	}
	
	/*
	 * constructors
	 */

	public DraftEdit() {
		
		// The cast selects the String constructor, which builds an empty JSONObject when Zen.isSet
		// rejects the string, so the setters have an object to write into.
		this((String) null);
		
	}

	protected DraftEdit(Draft aDraft, String username) {
		
		this();

		setUsername(username);

		// Records the draft's last-modification time in milliseconds, not the time this entry is
		// created.
		setTimestamp(aDraft.getLastModificationDate().getTime());

	}

	// construct from JSON properties
	public DraftEdit(JSONObject jsonObject) {

		// A null argument leaves draftEditData null.
		if (jsonObject != null)
			setDraftEditData(jsonObject);

	}

	public DraftEdit(String jsonString) {

		this(Zen.isSet(jsonString) ? new JSONObject(jsonString)
				: new JSONObject());

	}

	// instance methods

	public String toString() {
		return getDraftEditData().toString();
	}

	public Date getDate() {

		return new Date(getTimestamp());

	}

	public String getEmail() {

		return getUser().getEmail();

	}

	public String getName() {

		return getUser().getFullName();

	}

	public long getTimestamp() {

		// The timestamp is stored as text, for example "1700000000000", and parsed back to that
		// long; if the key is absent, Long.parseLong(null) throws NumberFormatException.
		return Long.parseLong((String) getDraftEditData().opt(TIMESTAMP_KEY));

	}

	public User getUser() {

		return Zen.getUser(getUsername());

	}

	public String getUsername() {

		return (String) getDraftEditData().opt(USERNAME_KEY);

	}

	public void setUser(User aUser) {

		setUsername(aUser.getName());

	}

	public void setUsername(String username) {

		getDraftEditData().put(USERNAME_KEY, username);

	}

	public void setTimestamp(long timestamp) {

		getDraftEditData().put(TIMESTAMP_KEY, Long.toString(timestamp));

	}

	// accessing properties
	protected JSONObject getDraftEditData() {

		return draftEditData;

	}

	protected void setDraftEditData(JSONObject draftEditData) {

		this.draftEditData = draftEditData;

	}
	
	private JSONObject draftEditData;

}
