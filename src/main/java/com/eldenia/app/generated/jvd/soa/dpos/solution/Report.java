/*
 * Top-level container of a processing result: a title, the ProcessingMode, and three arrays of
 * MeasuredPoint, BaseStation and StatisticsPoint. The arrays are independent, and nothing here
 * checks their lengths or order against one another.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class Report {

	/**
	 * Arrays are kept by reference, not copied, so edits to an array that was passed in or
	 * returned show up in this Report.
	 */
	private MeasuredPoint[] processedPoints;

	private ProcessingMode processingMode;

	private BaseStation[] referenceStations;

	private StatisticsPoint[] statistics;

	private String title;

	public MeasuredPoint[] getProcessedPoints() {
		return processedPoints;
	}

	public ProcessingMode getProcessingMode() {
		return processingMode;
	}

	public BaseStation[] getReferenceStations() {
		return referenceStations;
	}

	public StatisticsPoint[] getStatistics() {
		return statistics;
	}

	public String getTitle() {
		return title;
	}

	public void setProcessedPoints(final MeasuredPoint[] processedPoints) {
		this.processedPoints = processedPoints;
	}

	public void setProcessingMode(final ProcessingMode processingMode) {
		this.processingMode = processingMode;
	}

	public void setReferenceStations(final BaseStation[] referenceStations) {
		this.referenceStations = referenceStations;
	}

	public void setStatistics(final StatisticsPoint[] statistics) {
		this.statistics = statistics;
	}

	public void setTitle(final String title) {
		this.title = title;
	}	
	
}
