/*
 * A statistics point carrying a CollectMode, an id, a name, a receiver, lat and lon Numbers, rms,
 * timeSpan and timeStamp. Its fields parallel StatisticsPoint under different names: collectMode
 * for collect, name for pointName, timeSpan for timeSpanMin and timeStamp for pointTime. It adds
 * an id and has no antenna, and nothing here converts between the two classes.
 */
package com.eldenia.app.generated.web.api.dpos.project;

import com.eldenia.app.generated.jvd.soa.dpos.solution.CollectMode;

public class StatPoint {
	
	private CollectMode collectMode;
	private Integer id;
	private Number lat;
	private Number lon;
	private String name;
	private String receiver;
	private Number rms;
	/**
	 * A boxed Integer that is null when unset, so unboxing it must be guarded.
	 */
	private Integer timeSpan;
	private String timeStamp;

	public CollectMode getCollectMode() {
		return collectMode;
	}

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

	public String getReceiver() {
		return receiver;
	}

	public Number getRms() {
		return rms;
	}

	public Integer getTimeSpan() {
		return timeSpan;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setCollectMode(final CollectMode collectMode) {
		this.collectMode = collectMode;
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

	public void setReceiver(final String receiver) {
		this.receiver = receiver;
	}

	public void setRms(final Number rms) {
		this.rms = rms;
	}

	public void setTimeSpan(final Integer timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setTimeStamp(final String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
