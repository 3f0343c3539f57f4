/*
 * A flatter summary of a point for a Report's statistics array. It repeats antenna, collect,
 * pointTime, receiver, rms and timeSpanMin from MeasuredPoint, but gives the position as separate
 * lat and lon Numbers instead of a Coordinate and names the point pointName. All fields are
 * mutable, null until set, and never checked against any MeasuredPoint.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class StatisticsPoint {
	
	private String antenna;
	private CollectMode collect;
	/**
	 * Number leaves the numeric type open, so read it with doubleValue() or a similar method
	 * rather than casting to one subclass.
	 */
	private Number lat;
	private Number lon;
	private String pointName;
	private String pointTime;
	private String receiver;
	private Number rms;
	private Integer timeSpanMin;

	public String getAntenna() {
		return antenna;
	}

	public CollectMode getCollect() {
		return collect;
	}

	public Number getLat() {
		return lat;
	}

	public Number getLon() {
		return lon;
	}

	public String getPointName() {
		return pointName;
	}

	public String getPointTime() {
		return pointTime;
	}

	public String getReceiver() {
		return receiver;
	}

	public Number getRms() {
		return rms;
	}

	public Integer getTimeSpanMin() {
		return timeSpanMin;
	}

	public void setAntenna(final String antenna) {
		this.antenna = antenna;
	}

	public void setCollect(final CollectMode collect) {
		this.collect = collect;
	}

	public void setLat(final Number lat) {
		this.lat = lat;
	}

	public void setLon(final Number lon) {
		this.lon = lon;
	}

	public void setPointName(final String pointName) {
		this.pointName = pointName;
	}

	public void setPointTime(final String pointTime) {
		this.pointTime = pointTime;
	}

	public void setReceiver(final String receiver) {
		this.receiver = receiver;
	}

	public void setRms(final Number rms) {
		this.rms = rms;
	}

	public void setTimeSpanMin(final Integer timeSpanMin) {
		this.timeSpanMin = timeSpanMin;
	}	
	
}
