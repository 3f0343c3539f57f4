/*
 * Groups the data of one measured point in a Report: its igS08 Coordinate, a CovarianceMatrix,
 * Sigmas, rms and geometryFactor, the collect mode, timing text, equipment strings and an array of
 * Solution entries. Every field is an independent mutable reference with a plain getter and
 * setter, and all are null until set. No method checks one field or derives it from another, so
 * the values agree only as far as whoever fills the object keeps them in agreement.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class MeasuredPoint {
	
	private String antenna;
	private CollectMode collect;
	private CovarianceMatrix covMatrix;
	private String fileName;
	private Number geometryFactor;
	private Coordinate igS08;
	private String name;
	private Overlapping overlapping;
	private String pointTime;
	private String receiver;
	/**
	 * A plain String; nothing here links it to an object or checks that it matches one.
	 */
	private String referenceId;
	private String reportText;
	private Number rms;
	private Sigmas sigmas;
	private SolutionType solutionType;
	/**
	 * The array is stored and returned as the same reference, so changing an element through
	 * getSolutions() changes this point; both null and empty arrays are accepted.
	 */
	private Solution[] solutions;
	/**
	 * Boxed so that a missing value can be null; unboxing a null value to int throws
	 * NullPointerException.
	 */
	private Integer timeSpanMin;

	public String getAntenna() {
		return antenna;
	}

	public CollectMode getCollect() {
		return collect;
	}

	public CovarianceMatrix getCovMatrix() {
		return covMatrix;
	}

	public String getFileName() {
		return fileName;
	}

	public Number getGeometryFactor() {
		return geometryFactor;
	}

	public Coordinate getIgS08() {
		return igS08;
	}

	public String getName() {
		return name;
	}

	public Overlapping getOverlapping() {
		return overlapping;
	}

	public String getPointTime() {
		return pointTime;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public String getReportText() {
		return reportText;
	}

	public Number getRms() {
		return rms;
	}

	public Sigmas getSigmas() {
		return sigmas;
	}

	public SolutionType getSolutionType() {
		return solutionType;
	}

	public Solution[] getSolutions() {
		return solutions;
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

	public void setCovMatrix(final CovarianceMatrix covMatrix) {
		this.covMatrix = covMatrix;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public void setGeometryFactor(final Number geometryFactor) {
		this.geometryFactor = geometryFactor;
	}

	public void setIgS08(final Coordinate igS08) {
		this.igS08 = igS08;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setOverlapping(final Overlapping overlapping) {
		this.overlapping = overlapping;
	}

	public void setPointTime(final String pointTime) {
		this.pointTime = pointTime;
	}

	public void setReceiver(final String receiver) {
		this.receiver = receiver;
	}

	public void setReferenceId(final String referenceId) {
		this.referenceId = referenceId;
	}

	public void setReportText(final String reportText) {
		this.reportText = reportText;
	}

	public void setRms(final Number rms) {
		this.rms = rms;
	}

	public void setSigmas(final Sigmas sigmas) {
		this.sigmas = sigmas;
	}

	public void setSolutionType(final SolutionType solutionType) {
		this.solutionType = solutionType;
	}

	public void setSolutions(final Solution[] solutions) {
		this.solutions = solutions;
	}

	public void setTimeSpanMin(final Integer timeSpanMin) {
		this.timeSpanMin = timeSpanMin;
	}	

}
