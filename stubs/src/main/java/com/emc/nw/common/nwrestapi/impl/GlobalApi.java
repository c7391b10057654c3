// Stand-in for the NW client library: the NW server's global API (logins, VMs, vCenters, storage, jobs, mounts).
package com.emc.nw.common.nwrestapi.impl;

import static com.emc.nw.common.standin.NwStandIn.*;

import com.emc.nw.common.standin.NwStandIn;
import com.emc.nw.common.standin.NwStandIn.Mount;
import com.emc.nw.model.nwrestapi.BackupOpVmMount;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.JobIndication;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.Pool;
import com.emc.nw.model.nwrestapi.Recover;
import com.emc.nw.model.nwrestapi.VCenterList;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.nwrestapi.VcenterInfo;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.nwrestapi.VmwareVmList;
import com.emc.nw.model.nwrestapi.Volume;
import com.emc.nw.model.vproxyapi.MountJob;

import jakarta.ws.rs.core.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GlobalApi {

	public boolean validateNwLogin(NwRestApiInfo connInfo) {
		return isUser(connInfo, false);
	}

	public String getVersion(String host, long port) {
		return VERSION;
	}

	public VmwareVm getVmByUuid(NwRestApiInfo connInfo, String uuid) throws UnsupportedEncodingException {
		return vm(uuid);
	}

	public VmwareVm getVmByIPAddress(NwRestApiInfo connInfo, String ipAddress) throws Exception {
		return VMS.stream().filter(vm -> ipAddress.equals(vm.getIpAddress())).findFirst()
				.orElseThrow(() -> new Exception("No VM with IP address " + ipAddress));
	}

	/** The vCenter narrows the lookup only when one is given. */
	public VmwareVm getVmByMoref(NwRestApiInfo connInfo, String moref, String vCenter) throws Exception {
		return VMS.stream().filter(vm -> vm.getMorefId().equals(moref) && (vCenter == null || vCenter.equals(vm.getvCenterName())))
				.findFirst().orElseThrow(() -> new Exception("No VM with moref " + moref));
	}

	public VmwareVmList getNwVms(NwRestApiInfo connInfo) {
		return vms(vm -> true);
	}

	public VmwareVmList getNwVmsForVCenter(NwRestApiInfo connInfo, String vCenter) {
		return vms(vm -> vm.getvCenterName().equals(vCenter));
	}

	public VmwareVmList getAllBackedUpVms(NwRestApiInfo connInfo) {
		return vms(NwStandIn::hasBackups);
	}

	/** The query may ask for VMs that have app-consistent backups: ?q=hasAppConsistencyBackup:'true'. */
	public VmwareVmList getBackedUpVms(NwRestApiInfo connInfo, String vCenter, String query) throws UnsupportedEncodingException {
		boolean app = query != null && query.contains("hasAppConsistencyBackup:'true'");
		return vms(vm -> vm.getvCenterName().equals(vCenter) && hasBackups(vm) && (!app || vm.hasAppConsistencyBackup()));
	}

	private VmwareVmList vms(Predicate<VmwareVm> filter) {
		VmwareVmList list = new VmwareVmList();
		list.setVms(VMS.stream().filter(filter).collect(Collectors.toList()));
		return list;
	}

	public VCenterList getVCenters(NwRestApiInfo connInfo) {
		VCenterList list = new VCenterList();
		List<VcenterInfo> vCenters = new ArrayList<>();
		DATA.get("vCenters").forEach(name -> {
			VcenterInfo vCenter = new VcenterInfo();
			vCenter.setName(name.asText());
			vCenters.add(vCenter);
		});
		list.setVCenters(vCenters);
		return list;
	}

	/** The VMs are read from the vCenters; here every known vCenter answers. */
	public Boolean refreshAllVCenters(NwRestApiInfo connInfo) {
		return getVCenters(connInfo).getVCenters().size() > 0;
	}

	public List<Device> getDevices(NwRestApiInfo connInfo) {
		return DEVICES;
	}

	public List<Volume> getVolumes(NwRestApiInfo connInfo) {
		return VOLUMES;
	}

	/** Takes the query ?q=id:'X'. */
	public List<Volume> getVolumes(NwRestApiInfo connInfo, String query) {
		return VOLUMES.stream().filter(v -> query.contains("id:'" + v.getId() + "'")).collect(Collectors.toList());
	}

	public List<Pool> getPools(NwRestApiInfo connInfo) {
		return POOLS;
	}

	public VProxy getvProxyInfo(NwRestApiInfo connInfo, String hostname) {
		return vProxy(hostname);
	}

	public List<VProxy> getAllVProxies(NwRestApiInfo connInfo) {
		return List.of(vProxy(DATA.get("vProxy").get("hostname").asText()));
	}

	/**
	 * Starts a mount of the backup on the target VM. The guest login is checked against the VM's: a
	 * wrong one gives a completed job flagged vProxyInvalidUserAuth. On a VM without the FLR agent, a
	 * mount that asks for no install is flagged vProxyFlrAgentInstallRequired, and one whose admin
	 * login is wrong vProxyInvalidAdminAuth. Any other is mounted at once; an installed agent stays
	 * unless the mount asks to uninstall it.
	 */
	public Response generateMount(NwRestApiInfo connInfo, BackupOpVmMount mountInfo, String backupId, String cloneId,
			String flrAgentUser, String flrAgentPassword, boolean flrKeepAgent, String clientId) {
		synchronized (NwStandIn.class) {
			VmwareVm vm = vm(clientId);
			if (vm == null || backup(backupId) == null) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			Job job = newJob("vProxy mount of " + backupId + " on " + vm.getName(), "SessionActive");
			job.setVProxyMountTargetVmMoref(vm.getMorefId());
			job.setVProxyMountVCenterHostname(vm.getvCenterName());
			job.setVProxyMountTargetVmName(vm.getName());
			boolean noAgent = NO_AGENT.contains(vm.getUuid());
			String refusal = !loginValid(vm, "guestLogin", mountInfo.getTargetVmUserId(), mountInfo.getTargetVmUserPassword()) ? "user"
					: noAgent && !mountInfo.isInstallFlrAgent() ? "agent"
					: noAgent && !loginValid(vm, "adminLogin", mountInfo.getTargetVmAdminUserId(), mountInfo.getTargetVmAdminUserPassword()) ? "admin"
					: null;
			if (refusal != null) {
				job.setState("Completed");
				job.setCompletionStatus("Failed");
				job.setEndTime(now());
				job.setvProxyMountState("Unmounted");
				job.setMessage(refusal.equals("user") ? "Guest OS login failed for user '" + mountInfo.getTargetVmUserId() + "' on " + vm.getName()
						: refusal.equals("admin") ? "Admin login failed for user '" + mountInfo.getTargetVmAdminUserId() + "' on " + vm.getName()
						: "The FLR agent is not installed on " + vm.getName());
			} else {
				if (noAgent && !mountInfo.isUninstallFlrAgent()) {
					NO_AGENT.remove(vm.getUuid());
				}
				String sessionId = nextId("ms-");
				String mountPoint = vm.getOsId().contains("win") ? "C:\\vProxyMount\\" + sessionId : "/tmp/vProxyMount/" + sessionId;
				job.setvProxyMountSessionId(sessionId);
				job.setvProxyMountState("Mounted");
				job.setMessage("Backup " + backupId + " mounted on " + vm.getName() + ", mountpoint is \"" + mountPoint + "\" (no error)");
			}
			MOUNTS.add(new Mount(job, backupId, vm, refusal, new ArrayList<>()));
			return created(job);
		}
	}

	public MountJob getMountJob(NwRestApiInfo connInfo, String jobId) throws UnsupportedEncodingException {
		synchronized (NwStandIn.class) {
			Mount mount = mountByJob(jobId);
			if (mount == null) {
				return null;
			}
			Job job = mount.job();
			MountJob mountJob = new MountJob();
			mountJob.setId(job.getId());
			mountJob.setState(job.getState());
			mountJob.setMessage(job.getMessage());
			mountJob.setvProxyHostname(job.getvProxyHostname());
			mountJob.setvProxyMountSessionId(job.getvProxyMountSessionId());
			mountJob.setvProxyMountState(job.getvProxyMountState());
			mountJob.setvProxyMountTargetVmName(job.getVProxyMountTargetVmName());
			mountJob.setvProxyErrorMessages(job.getvProxyErrorMessages());
			mountJob.setvProxyInvalidUserAuth("user".equals(mount.refusal()));
			mountJob.setvProxyFlrAgentInstallRequired("agent".equals(mount.refusal()));
			mountJob.setvProxyInvalidAdminAuth("admin".equals(mount.refusal()));
			return mountJob;
		}
	}

	public Job getJob(NwRestApiInfo connInfo, String jobId) throws Exception {
		synchronized (NwStandIn.class) {
			Job job = JOBS.get(jobId);
			if (job == null) {
				throw new Exception("Job " + jobId + " not found");
			}
			return job;
		}
	}

	public JobIndication getJobIndication(NwRestApiInfo connInfo, String jobId) throws Exception {
		JobIndication indication = new JobIndication();
		indication.setMessage(getJob(connInfo, jobId).getMessage());
		return indication;
	}

	/** Mount jobs of the backup whose mount is still active. */
	public List<Job> getJobsByBackup(NwRestApiInfo connInfo, String backupId) throws UnsupportedEncodingException {
		return mountJobs(m -> m.backupId().equals(backupId) && m.active());
	}

	public List<Job> getActiveMountJobs(NwRestApiInfo connInfo) {
		return mountJobs(Mount::active);
	}

	private List<Job> mountJobs(Predicate<Mount> filter) {
		synchronized (NwStandIn.class) {
			return MOUNTS.stream().filter(filter).map(Mount::job).collect(Collectors.toList());
		}
	}

	public Job getMountJobFromSessionId(NwRestApiInfo connInfo, String sessionId) {
		synchronized (NwStandIn.class) {
			Mount mount = mountBySession(sessionId);
			return mount == null ? null : mount.job();
		}
	}

	/** Application recover jobs, as RestoreApi records them. */
	public List<Job> getFlrRecoverJobs(NwRestApiInfo connInfo) {
		synchronized (NwStandIn.class) {
			return JOBS.values().stream().filter(j -> j.getvProxyRecoverSessionId() != null).collect(Collectors.toList());
		}
	}

	/** Ends a known job, unmounting its mount if it has one; false for an unknown job. */
	public boolean cancelJob(NwRestApiInfo connInfo, String jobId, String reason) {
		synchronized (NwStandIn.class) {
			Job job = JOBS.get(jobId);
			if (job == null) {
				return false;
			}
			if (!"Completed".equals(job.getState())) {
				job.setState("Completed");
				job.setCompletionStatus("Canceled");
				job.setMessage(reason);
				job.setEndTime(now());
				if (job.getvProxyMountState() != null) {
					job.setvProxyMountState("Unmounted");
				}
			}
			return true;
		}
	}

	public boolean unmountForSession(NwRestApiInfo connInfo, String sessionId) {
		synchronized (NwStandIn.class) {
			Mount mount = mountBySession(sessionId);
			return mount != null && cancelJob(connInfo, String.valueOf(mount.job().getId()), "Unmounted for session " + sessionId);
		}
	}

	/** This server keeps no recover resources: a recover answers with its job's location. */
	public Recover getRecover(NwRestApiInfo connInfo, String recoverUri) {
		return null;
	}

	public Recover getRecoverByName(NwRestApiInfo connInfo, String name) {
		return null;
	}
}
