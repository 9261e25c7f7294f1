/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

/**
 * The referrer commission a category gives; the stand-in keeps one rate and type for every
 * referrer.
 */
public class MenuCategory extends BaseModel {
	private double rfRateOnReport;
	private String rfOnReportType;

	public void setRfRateOnReport(double rfRateOnReport) {
		this.rfRateOnReport = rfRateOnReport;
	}

	public void setRfOnReportType(String rfOnReportType) {
		this.rfOnReportType = rfOnReportType;
	}

	public double getRfRateOnReport(Agent referrer) {
		return rfRateOnReport;
	}

	public String getRfOnReportType(Agent referrer) {
		return rfOnReportType;
	}
}
