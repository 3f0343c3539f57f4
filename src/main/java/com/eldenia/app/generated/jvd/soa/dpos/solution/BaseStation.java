/*
 * Holds a station's name and its igS08 Coordinate as a mutable pair; both fields stay null until
 * their setters run.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class BaseStation {

	private Coordinate igS08;

	private String name;

	public Coordinate getIgS08() {
		return igS08;
	}

	public String getName() {
		return name;
	}

	public void setIgS08(final Coordinate igS08) {
		this.igS08 = igS08;
	}

	public void setName(final String name) {
		this.name = name;
	}

}
