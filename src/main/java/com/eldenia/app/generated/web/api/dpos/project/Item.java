/*
 * Describes one project item by name, with ProjectItemOptions and two String identifiers,
 * originalId and referenceId. The identifiers are plain text, and nothing checks that they refer
 * to anything. options is stored as the reference passed in, not as a copy.
 */
package com.eldenia.app.generated.web.api.dpos.project;

import com.eldenia.app.generated.jvd.soa.dpos.ProjectItemOptions;

public class Item {
	
	private String name;
	private ProjectItemOptions options;
	private String originalId;
	private String referenceId;

	public String getName() {
		return name;
	}

	public ProjectItemOptions getOptions() {
		return options;
	}

	public String getOriginalId() {
		return originalId;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setOptions(final ProjectItemOptions options) {
		this.options = options;
	}

	public void setOriginalId(final String originalId) {
		this.originalId = originalId;
	}

	public void setReferenceId(final String referenceId) {
		this.referenceId = referenceId;
	}	

}
