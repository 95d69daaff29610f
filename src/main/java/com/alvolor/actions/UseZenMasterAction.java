package com.alvolor.actions;

import com.alvolor.core.Zen;
import com.alvolor.model.ZenSection;

/**
 * Record the Master on a section.
 */
public class UseZenMasterAction extends AbstractEditPageAction {
	protected ZenSection zenSection;

	/**
	 * The change is saved to the draft, not to the published page.
	 */
	public String beOwnMaster() throws Exception {
		getZenSection().setOwnMaster();
		getZenSection().saveZenMasterSettingsToDraft();

		return "success";
	}

	public String execute() throws Exception {
		// The master is cleared before the check below, so only the section's own settings count.
		getZenSection().setMaster(null);
		// A zen-master left with no settings is taken out, so the page follows its master's design
		if (getZenSection().getZenPageSettings().getParameters().isEmpty()) {
			Zen.removeMacro(getPage(), Zen.firstMacro(getPage(), ZenSection.ZEN_MASTER_MACRO));
			getZenSection().cleanUpZenSections();
		} else {
			getZenSection().saveZenMasterSettingsToDraft();
		}

		return "success";
	}

	/**
	 * Resolved from the page once and reused for the rest of the action.
	 */
	protected ZenSection getZenSection() {
		if (zenSection == null) {
			zenSection = ZenSection.forPage(getPage());
		}

		return zenSection;
	}
}
