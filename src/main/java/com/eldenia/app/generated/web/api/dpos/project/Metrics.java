/*
 * Holds three Integer figures for a project: backendTimeSpent, evaluationProgress and
 * overallTimeSpent. Their units and ranges are not defined here. Nothing stops progress above any
 * limit or a backend time larger than the overall time, and each figure may be null.
 */
package com.eldenia.app.generated.web.api.dpos.project;

public class Metrics {

	private Integer backendTimeSpent;
	private Integer evaluationProgress;
	private Integer overallTimeSpent;

	public Integer getBackendTimeSpent() {
		return backendTimeSpent;
	}

	public Integer getEvaluationProgress() {
		return evaluationProgress;
	}

	public Integer getOverallTimeSpent() {
		return overallTimeSpent;
	}

	public void setBackendTimeSpent(final Integer backendTimeSpent) {
		this.backendTimeSpent = backendTimeSpent;
	}

	public void setEvaluationProgress(final Integer evaluationProgress) {
		this.evaluationProgress = evaluationProgress;
	}

	public void setOverallTimeSpent(final Integer overallTimeSpent) {
		this.overallTimeSpent = overallTimeSpent;
	}

}
