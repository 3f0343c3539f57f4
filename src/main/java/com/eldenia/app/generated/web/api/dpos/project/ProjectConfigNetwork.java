/*
 * Pairs a network String with an array of NameValue backends. The array is kept and returned as
 * the same reference, so edits to it alter this object.
 */
package com.eldenia.app.generated.web.api.dpos.project;

import com.eldenia.app.generated.web.api.common.NameValue;

public class ProjectConfigNetwork {

	private NameValue[] backends;
	private String network;

	public NameValue[] getBackends() {
		return backends;
	}

	public String getNetwork() {
		return network;
	}

	public void setBackends(final NameValue[] backends) {
		this.backends = backends;
	}

	public void setNetwork(final String network) {
		this.network = network;
	}

}
