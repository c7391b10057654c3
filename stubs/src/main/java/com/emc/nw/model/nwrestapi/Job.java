// Stand-in for the NW client library: a job on the NW server.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

public class Job {
	private Long id;
	private String name;
	private String command;
	private String state;
	private String completionStatus;
	private String message;
	private Integer progress;
	private Long exitCode;
	private XMLGregorianCalendar startTime;
	private XMLGregorianCalendar endTime;
	private String vProxyHostname;
	private String vProxyMountState;
	private List<String> vProxyErrorMessages = new ArrayList<>();
	private String vProxyRecoverSessionId;
	private String vProxyMountSessionId;
	private String vProxyMountTargetVmMoref;
	private String vProxyMountVCenterHostname;
	private String vProxyMountTargetVmName;
	private InspectDescriptor vProxyInspectDescriptor;

	public Job() {}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCommand() { return command; }
	public void setCommand(String command) { this.command = command; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getCompletionStatus() { return completionStatus; }
	public void setCompletionStatus(String completionStatus) { this.completionStatus = completionStatus; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Integer getProgress() { return progress; }
	public void setProgress(Integer progress) { this.progress = progress; }
	public Long getExitCode() { return exitCode; }
	public void setExitCode(Long exitCode) { this.exitCode = exitCode; }
	public XMLGregorianCalendar getStartTime() { return startTime; }
	public void setStartTime(XMLGregorianCalendar startTime) { this.startTime = startTime; }
	public XMLGregorianCalendar getEndTime() { return endTime; }
	public void setEndTime(XMLGregorianCalendar endTime) { this.endTime = endTime; }
	public String getvProxyHostname() { return vProxyHostname; }
	public void setvProxyHostname(String vProxyHostname) { this.vProxyHostname = vProxyHostname; }
	public String getvProxyMountState() { return vProxyMountState; }
	public void setvProxyMountState(String vProxyMountState) { this.vProxyMountState = vProxyMountState; }
	public List<String> getvProxyErrorMessages() { return vProxyErrorMessages; }
	public void setvProxyErrorMessages(List<String> vProxyErrorMessages) { this.vProxyErrorMessages = vProxyErrorMessages; }
	public String getvProxyRecoverSessionId() { return vProxyRecoverSessionId; }
	public void setvProxyRecoverSessionId(String vProxyRecoverSessionId) { this.vProxyRecoverSessionId = vProxyRecoverSessionId; }
	public String getvProxyMountSessionId() { return vProxyMountSessionId; }
	public void setvProxyMountSessionId(String vProxyMountSessionId) { this.vProxyMountSessionId = vProxyMountSessionId; }
	public String getVProxyMountSessionId() { return vProxyMountSessionId; }
	public String getVProxyMountTargetVmMoref() { return vProxyMountTargetVmMoref; }
	public void setVProxyMountTargetVmMoref(String vProxyMountTargetVmMoref) { this.vProxyMountTargetVmMoref = vProxyMountTargetVmMoref; }
	public String getVProxyMountVCenterHostname() { return vProxyMountVCenterHostname; }
	public void setVProxyMountVCenterHostname(String vProxyMountVCenterHostname) { this.vProxyMountVCenterHostname = vProxyMountVCenterHostname; }
	public String getVProxyMountTargetVmName() { return vProxyMountTargetVmName; }
	public void setVProxyMountTargetVmName(String vProxyMountTargetVmName) { this.vProxyMountTargetVmName = vProxyMountTargetVmName; }
	public InspectDescriptor getVProxyInspectDescriptor() { return vProxyInspectDescriptor; }
	public void setVProxyInspectDescriptor(InspectDescriptor vProxyInspectDescriptor) { this.vProxyInspectDescriptor = vProxyInspectDescriptor; }
}
