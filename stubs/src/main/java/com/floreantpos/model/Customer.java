/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class Customer extends BaseModel {
	private String rfRateOnReport;
	private String agentType;
	private String rfOnReportType;
	private Boolean membershipActive = false;

	public String getRfRateOnReport() {
		return rfRateOnReport;
	}

	public void setRfRateOnReport(String rfRateOnReport) {
		this.rfRateOnReport = rfRateOnReport;
	}

	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public String getRfOnReportType() {
		return rfOnReportType;
	}

	public void setRfOnReportType(String rfOnReportType) {
		this.rfOnReportType = rfOnReportType;
	}

	public Boolean isMembershipActive() {
		return membershipActive;
	}

	public void setMembershipActive(Boolean membershipActive) {
		this.membershipActive = membershipActive;
	}

	public static final String PROP_ID = "id";
}
