/*
 * Describes one service choice: backend, network and service identifiers, environment and system
 * names, a config URL string, an engine type, a staging flag and an Integer distance. All fields
 * are independent mutable values, null until set, and none is validated. For example, configUrl is
 * never parsed here, so a malformed value passes through unchanged.
 */
package com.eldenia.app.generated.web.api.dpos.project;

public class Service {
	
	private String backendId;
	private String configUrl;
	/**
	 * An Integer, so null is possible; sorting services by distance needs a rule for null entries,
	 * such as Comparator.nullsLast.
	 */
	private Integer distance;
	private String engineType;
	private String environment;
	private String environmentName;
	/**
	 * network, networkId and networkName are three separate fields, and nothing keeps them
	 * describing the same network.
	 */
	private String network;
	private String networkId;
	private String networkName;
	private String serviceId;
	/**
	 * A Boolean has three states. if (getStaging()) throws NullPointerException when the flag is
	 * unset, while Boolean.TRUE.equals(getStaging()) treats null as false.
	 */
	private Boolean staging;
	private String systemName;

	public String getBackendId() {
		return backendId;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public Integer getDistance() {
		return distance;
	}

	public String getEngineType() {
		return engineType;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public String getNetwork() {
		return network;
	}

	public String getNetworkId() {
		return networkId;
	}

	public String getNetworkName() {
		return networkName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public Boolean getStaging() {
		return staging;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setBackendId(final String backendId) {
		this.backendId = backendId;
	}

	public void setConfigUrl(final String configUrl) {
		this.configUrl = configUrl;
	}

	public void setDistance(final Integer distance) {
		this.distance = distance;
	}

	public void setEngineType(final String engineType) {
		this.engineType = engineType;
	}

	public void setEnvironment(final String environment) {
		this.environment = environment;
	}

	public void setEnvironmentName(final String environmentName) {
		this.environmentName = environmentName;
	}

	public void setNetwork(final String network) {
		this.network = network;
	}

	public void setNetworkId(final String networkId) {
		this.networkId = networkId;
	}

	public void setNetworkName(final String networkName) {
		this.networkName = networkName;
	}

	public void setServiceId(final String serviceId) {
		this.serviceId = serviceId;
	}

	public void setStaging(final Boolean staging) {
		this.staging = staging;
	}

	public void setSystemName(final String systemName) {
		this.systemName = systemName;
	}	

}
