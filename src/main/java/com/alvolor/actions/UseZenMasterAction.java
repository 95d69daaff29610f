package com.alvolor.actions;

import com.alvolor.model.ZenSection;

/**
 * Record the Master on a section.
 */
public class UseZenMasterAction extends AbstractEditPageAction {
	protected ZenSection zenSection;

	public String beOwnMaster() throws Exception {
		getZenSection().setOwnMaster();
		getZenSection().saveZenMasterSettingsToDraft();

		return "success";
	}

	public String execute() throws Exception {
		getZenSection().setMaster(null);
		getZenSection().saveZenMasterSettingsToDraft();

		return "success";
	}

	protected ZenSection getZenSection() {
		if (zenSection == null) {
			zenSection = ZenSection.forPage(getPage());
		}

		return zenSection;
	}
}
