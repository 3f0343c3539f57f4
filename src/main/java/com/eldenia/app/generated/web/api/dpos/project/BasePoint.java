/*
 * A named base point with an Integer id and lat and lon Numbers. All four are independent mutable
 * fields that stay null until set, and unboxing a null id throws NullPointerException.
 */
package com.eldenia.app.generated.web.api.dpos.project;

public class BasePoint {
	
	private Integer id;
	private Number lat;
	private Number lon;
	private String name;

	public Integer getId() {
		return id;
	}

	public Number getLat() {
		return lat;
	}

	public Number getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public void setLat(final Number lat) {
		this.lat = lat;
	}

	public void setLon(final Number lon) {
		this.lon = lon;
	}

	public void setName(final String name) {
		this.name = name;
	}

}
