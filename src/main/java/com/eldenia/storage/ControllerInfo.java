/*
 * Plain holder of eleven public string fields describing a controller device; it has no logic, and
 * every field stays null until set.
 */
package com.eldenia.storage;

public class ControllerInfo {
	public String controllerSN;
	public String controllerManufacturer;
	public String controllerProduct;
	public String controllerBrand;
	public String controllerModel;
	public String controllerDevice;
	public String controllerDeviceId;
	public String controllerDeviceSn;
	public String controllerDeviceReadableId;
	public String controllerVersion;
	public String controllerVersionInt;
}
