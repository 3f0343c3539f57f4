/*
 * Describes one processing run for a MeasuredPoint: its epoch and measurement totals, a ratio, the
 * reference station's name, a Satellites breakdown, and the interval it covers. The interval is
 * stored in two forms, numeric gpsTimeBeg and gpsTimeEnd and textual timeBeg and timeEnd. The two
 * forms are set independently, so nothing keeps them in agreement.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class Solution {

	private Integer epochs;
	private Number gpsTimeBeg;
	private Number gpsTimeEnd;
	/**
	 * The spelling measurments is part of the getter and setter names, so callers must use it as
	 * written.
	 */
	private Integer measurmentsTotal;
	/**
	 * Nothing enforces that measurmentsUsed does not exceed measurmentsTotal. A used share, such
	 * as 90 of 120 giving 0.75, needs both values non-null and the total non-zero.
	 */
	private Integer measurmentsUsed;
	private Number ratio;
	private String referenceStationName;
	private Satellites satellites;
	private String timeBeg;
	private String timeEnd;

	public Integer getEpochs() {
		return epochs;
	}

	public Number getGpsTimeBeg() {
		return gpsTimeBeg;
	}

	public Number getGpsTimeEnd() {
		return gpsTimeEnd;
	}

	public Integer getMeasurmentsTotal() {
		return measurmentsTotal;
	}

	public Integer getMeasurmentsUsed() {
		return measurmentsUsed;
	}

	public Number getRatio() {
		return ratio;
	}

	public String getReferenceStationName() {
		return referenceStationName;
	}

	public Satellites getSatellites() {
		return satellites;
	}

	public String getTimeBeg() {
		return timeBeg;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setEpochs(final Integer epochs) {
		this.epochs = epochs;
	}

	public void setGpsTimeBeg(final Number gpsTimeBeg) {
		this.gpsTimeBeg = gpsTimeBeg;
	}

	public void setGpsTimeEnd(final Number gpsTimeEnd) {
		this.gpsTimeEnd = gpsTimeEnd;
	}

	public void setMeasurmentsTotal(final Integer measurmentsTotal) {
		this.measurmentsTotal = measurmentsTotal;
	}

	public void setMeasurmentsUsed(final Integer measurmentsUsed) {
		this.measurmentsUsed = measurmentsUsed;
	}

	public void setRatio(final Number ratio) {
		this.ratio = ratio;
	}

	public void setReferenceStationName(final String referenceStationName) {
		this.referenceStationName = referenceStationName;
	}

	public void setSatellites(final Satellites satellites) {
		this.satellites = satellites;
	}

	public void setTimeBeg(final String timeBeg) {
		this.timeBeg = timeBeg;
	}

	public void setTimeEnd(final String timeEnd) {
		this.timeEnd = timeEnd;
	}

}
