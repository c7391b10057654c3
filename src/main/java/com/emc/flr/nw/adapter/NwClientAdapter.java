/*
 * Fetches virtual-machine clients and their backups from a NetWorker-style REST service and turns
 * them into FLR Client and Backup objects. Most public methods follow the same path: build a
 * URL-encoded query string, optionally extend it with a date range through parseDateFilter, fetch
 * raw backups for one VM through BackupApi.getBackupsByVm, then pass them to
 * convertAndFilterBackups. convertAndFilterBackups loads devices, volumes and pools once per call
 * and hands them to getFilteredBackupsForClient. That method groups backups by VM UUID and keeps
 * only recoverable backups whose client FQN matches the vCenter host. The connInfo passed in is
 * shared with every REST call, and the grouping step overwrites its vCenter field.
 */
package com.emc.flr.nw.adapter;

import com.emc.flr.exceptions.LoginException;
import com.emc.flr.exceptions.NwRuntimeException;
import com.emc.flr.model.Backup;
import com.emc.flr.model.Client;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.VMClientInfo;
import com.emc.flr.security.LoginError;
import com.emc.flr.util.NwRestFlrConverter;
import com.emc.nw.common.nwrestapi.impl.BackupApi;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.model.nwrestapi.Attr;
import com.emc.nw.model.nwrestapi.BackupStatus;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.Pool;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.nwrestapi.VmwareVmList;
import com.emc.nw.model.nwrestapi.Volume;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NwClientAdapter extends NwCommonAdapter {

	private final static Log log = LogFactory.getLog(NwClientAdapter.class);

	/**
	 * One GlobalApi, one BackupApi and one converter are created per adapter instance and reused
	 * by every method, so all REST calls from an instance go through these objects.
	 */
	private final GlobalApi globalAdapter = new GlobalApi();
	private final BackupApi backupAdapter = new BackupApi();

	private final NwRestFlrConverter converter = new NwRestFlrConverter();
	/**
	 * Fills the caller's Client with recoverable Data Domain backups and returns a one-element
	 * list holding that same, now changed, object rather than a copy.
	 */
	public List<Client> getClientWithBackups(NwRestApiInfo connInfo, Client client)
			throws NwRuntimeException {
		List<Client> clientList = new ArrayList<Client>();
		try {

			List<Backup> backups = getClientBackups(connInfo, client);
			client.setBackups(backups);
			clientList.add(client);

			return clientList;

		} catch (Exception ex) {
			log.error("Unable to fetch client list", ex);
			throw ex;
		}		
	}
	
	/**
	 * Same as getClientWithBackups, but only Full-level backups are kept; a null dateFilter, or
	 * one with a null condition, adds no date clause.
	 */
	public List<Client> getClientWithFullBackups(NwRestApiInfo connInfo, Client client, DateFilter dateFilter)
			throws NwRuntimeException {
		List<Client> clientList = new ArrayList<Client>();
		try {

			List<Backup> backups = getClientFullBackups(connInfo, client, dateFilter);
			client.setBackups(backups);
			clientList.add(client);

			return clientList;

		} catch (Exception ex) {
			log.error("Unable to fetch client list", ex);
			throw ex;
		}		
	}
	
	/**
	 * Limits the backups to app-consistent Data Domain backups within the optional date range, and
	 * puts that same Client object in the one-element result.
	 */
	public List<Client> getClientWithAppBackups(NwRestApiInfo connInfo, Client client, DateFilter dateFilter)
			throws NwRuntimeException {
		List<Client> clientList = new ArrayList<Client>();
		try {

			List<Backup> backups = getClientAllAppBackups(connInfo, client, dateFilter);
			client.setBackups(backups);
			clientList.add(client);

			return clientList;

		} catch (Exception ex) {
			log.error("Unable to fetch client list with application backups", ex);
			throw ex;
		}		
	}

	/**
	 * Builds one Client per VM known to the service, whether or not it has backups. The catch sits
	 * outside the loop, so any exception is logged and ends the loop. The clients built before it
	 * are returned rather than an error being thrown.
	 */
	public List<Client> getClientList(NwRestApiInfo connInfo, String compatibleWithClientFqn)
			throws NwRuntimeException {
		List<Client> clientList = new ArrayList<Client>();
		try {

			VmwareVmList vmList = globalAdapter.getNwVms(connInfo);

			//Convert VM list to client list
			for (VmwareVm vm : vmList.getVms()) {
				@SuppressWarnings("deprecation")
				Client vCenterAndVmClient = new Client();
				// The vCenter name goes through a DNS lookup for its canonical host name, so the
				// client name becomes "<canonical vCenter host>:<vm name>". A failed lookup stops
				// the whole loop through the catch below.
				vCenterAndVmClient.setName(InetAddress.getByName(vm.getvCenterName()).getCanonicalHostName() + ":" + vm.getName());
				vCenterAndVmClient.setId(vm.getUuid());
				vCenterAndVmClient.setBackups(new ArrayList<Backup>());
				vCenterAndVmClient.setFqn(vm.getMorefId());
				vCenterAndVmClient.setRestoreSupported(true);
				vCenterAndVmClient.setAnnotation(vm.getAnnotation());
				vCenterAndVmClient.setType(vm.getType());
				String osFamilyType = vm.getOsId();
				// OS flags are set only for a non-empty OS id. contains is case-sensitive, so only
				// a lowercase "win" marks Windows. Any other non-empty id, for example
				// "rhel7_64Guest", marks Linux. With a null or empty id, both flags keep their
				// Client defaults.
				if (osFamilyType!=null && !osFamilyType.equals("")) {
					vCenterAndVmClient.setWindows(osFamilyType.contains("win"));
					vCenterAndVmClient.setLinux(!osFamilyType.contains("win"));
				}
				
				clientList.add(vCenterAndVmClient);

			}
			
		} catch (Exception e) {
			// Logged and not rethrown, so callers get a partial or empty list on failure.
			log.error(e);
		}

		return clientList;
	}
	
	/**
	 * Get list of clients with full backups
	 */
	public List<Client> getClientListWithFullBackups(NwRestApiInfo connInfo)
			throws NwRuntimeException {		
		return getClientListWithBackups(connInfo, true);
	}
	
	/**
	 * Get list of clients with recoverable full/incr backups
	 */
	public List<Client> getClientListWithBackups(NwRestApiInfo connInfo)
			throws NwRuntimeException {
		return getClientListWithBackups(connInfo, false);
	}
	
	/**
	 * Runs one backup query per backed-up VM. For each VM, convertAndFilterBackups fetches
	 * devices, volumes and pools again, so the cost grows with the number of VMs. fullOnly selects
	 * Full-level backups with no date filter. Any failure is wrapped in NwRuntimeException, so no
	 * partial list is returned.
	 */
	public List<Client> getClientListWithBackups(NwRestApiInfo connInfo, boolean fullOnly)
			throws NwRuntimeException {
		List<Client> clientList = new ArrayList<Client>();
		try {			

			//Query NW for a list of all VMs with backups
			VmwareVmList allBackedUpVms = globalAdapter.getAllBackedUpVms(connInfo);

			//Convert NWVmList to FLR.ClientList with a list of Backups.
			for (VmwareVm nwVm : allBackedUpVms.getVms()) {			
				Client client = converter.convertRestClientToFlrClient(nwVm);
				if(fullOnly){
					client.setBackups(getClientFullBackups(connInfo, client, null));
				}else{
					client.setBackups(getClientBackups(connInfo, client));
				}
				clientList.add(client);
			}
			
		} catch (Exception e) {
			log.error("Error while attempting to get backups for vCenter clients: " + e.getMessage());
			throw new NwRuntimeException("Error while attempting to get backups for vCenter clients", e);
		}

		return clientList;
	}

	/**
	 * Get recoverable backups for the clients of a vCenter
	 */
	public List<Client> getClientListWithBackups(NwRestApiInfo connInfo, String vCenterName)
			throws NwRuntimeException {
		// Same conversion as the all-vCenter variant, but it lists only the backed-up VMs of the
		// named vCenter and always loads all recoverable Data Domain backups.
		List<Client> clientList = new ArrayList<Client>();
		try {
			//Query NW for a list of specified VMs with backups
			VmwareVmList allBackedUpVms = globalAdapter.getBackedUpVms(connInfo, vCenterName, "");

			//Convert NWVmList to FLR.ClientList with a list of Backups.
			for (VmwareVm nwVm : allBackedUpVms.getVms()) {			
				Client client = converter.convertRestClientToFlrClient(nwVm);

				//Get recoverable backups by non-filtered (all) and non-sorted
				client.setBackups(getClientBackups(connInfo, client));
				clientList.add(client);
			}

		} catch (Exception e) {
			log.error("Error while attempting to get backups for vCenter clients: " + e.getMessage());
			throw new NwRuntimeException("Error while attempting to get backups for vCenter clients", e);
		}

		return clientList;
	}

	/**
	 * Populate client list with full backups
	 * @param returnBackups == True: Populate with full backups
	 */
	public List<Client> getClientListWithFullBackups(NwRestApiInfo connInfo, String vCenterName, boolean returnBackups)
			throws NwRuntimeException {
		// Only UnsupportedEncodingException is caught here, so it ends the loop with a partial
		// list. Other exceptions propagate to the caller.
		List<Client> clientList = new ArrayList<Client>();
		try {
			//Query NW for a list of specified VMs with backups
			VmwareVmList vmList = globalAdapter.getBackedUpVms(connInfo, vCenterName, "");

			//Convert NWVmList to FLR.ClientList with a list of Backups.
			for (VmwareVm nwVm : vmList.getVms()) {			
				Client client = converter.convertRestClientToFlrClient(nwVm);

				// When returnBackups is false, each client keeps the backups the converter gave
				// it. When it is true, it uses the Full-level Data Domain query, the same one as
				// getClientFullBackups but with no date clause.
				if(returnBackups){
					//Get full backups for a VM
					String query = "?q=attributes:'(key:%22*backup_device%22+AND+values:%22Data+Domain%22)'+AND+level:'Full'";
					
					List<com.emc.nw.model.nwrestapi.Backup> nwBackups = backupAdapter.getBackupsByVm(connInfo, client.getvCenterFQDN(), client.getId(), query);
					client.setBackups(convertAndFilterBackups(connInfo, nwBackups));
				}

				clientList.add(client);
			}



		} catch (UnsupportedEncodingException e) {
			log.error("Error while attempting to get vCenter (" + vCenterName + ") clients with application backups: " + e.getMessage());
		}

		return clientList;
	}

	/**
	 * Get list of clients of a vCenter that have application consistent backups
	 */
	public List<Client> getClientListWithAppBackups(NwRestApiInfo connInfo, String vCenterName)
			throws NwRuntimeException {
		// The query asks only for VMs flagged with an application-consistent backup. The clients
		// are returned without fetching their backups.
		List<Client> clientList = new ArrayList<Client>();
		try {
			//Query NW for a list of specified VMs with application backups
			String query = "?q=hasAppConsistencyBackup:'true'";			
			VmwareVmList vmList = globalAdapter.getBackedUpVms(connInfo, vCenterName, query);

			//Convert NWVmList to FLR.ClientList.
			for (VmwareVm nwVm : vmList.getVms()) {			
				Client client = converter.convertRestClientToFlrClient(nwVm);
				clientList.add(client);
			}


		} catch (UnsupportedEncodingException e) {
			log.error("Error while attempting to get vCenter (" + vCenterName + ") clients with application backups: " + e.getMessage());
		}

		return clientList;
	}

	/**
	 * Get backups filter for backup client vm info data
	 */
	private HashMap<String, VMClientInfo> getFilteredBackupsForClient(NwRestApiInfo connInfo, List<com.emc.nw.model.nwrestapi.Backup> backups, List<Device> devices, List<Volume> volumes, HashMap<String, Pool> pools)
			throws UnsupportedEncodingException {
		// Groups raw backups by the "*vm_uuid" attribute into VMClientInfo entries. Backups with
		// no UUID attribute, or an empty one, are dropped. The first backup seen for a UUID
		// creates the entry and triggers one VM lookup. Later backups for the same UUID only
		// append to it. For example, three backups for UUID A and one for UUID B give two entries,
		// and getVmByUuid is called twice.
		HashMap<String, VMClientInfo> vmClientList = new HashMap<String, VMClientInfo>();
		if(backups != null && backups.size() > 0){
			for (com.emc.nw.model.nwrestapi.Backup curBackup : backups) {
				List<Attr> attr = curBackup.getAttributes();															
				String vmName = "", vmUUID = "", vmMoref = "", vCenterHostName = "";
				boolean vmAppConsistent = false;
				String backupStartTime = "";

				// Each attribute's first value is used, so every matched attribute needs a
				// non-empty value list. A key that repeats overwrites the earlier value. The key
				// itself must be non-null, because a Java switch on a null String throws
				// NullPointerException.
				for (Attr curAttr : attr) {
					switch (curAttr.getKey()) {
					case "*vm_uuid" : vmUUID = (String) curAttr.getValues().get(0); break;
					case "*vcenter_hostname": vCenterHostName = (String) curAttr.getValues().get(0);break;
					case "*vm_name": vmName = (String) curAttr.getValues().get(0);break;
					case "*vm_moref" : vmMoref = (String) curAttr.getValues().get(0); break;
					// Only the value "Yes", in any letter case, marks the backup as
					// app-consistent; any other value leaves it false.
					case "*vm_app_consistent" : vmAppConsistent = ((String) curAttr.getValues().get(0)).equalsIgnoreCase("Yes"); break;
					case "**backup start time" : backupStartTime = (String) curAttr.getValues().get(0); break;
					default: break;
					}
				}

				//Add info to VMClientInfo data.
				if(!vmUUID.equals("")){
					// A backup passes only if its converted status equals RECOVERABLE ignoring
					// case and its client FQN equals this backup's vCenter host name ignoring
					// case. Rejected backups are logged at info level.
					VMClientInfo vmCliInfo;
					if(vmClientList.containsKey(vmUUID)){
						vmCliInfo  = vmClientList.get(vmUUID);					
						//Convert nw backup to flr backup;
						List<Backup> instBackups = converter.convertRestBackupToBackups(curBackup, devices, volumes, pools);
						for (Backup currBackup : instBackups) {
							currBackup.setAppConsistent(vmAppConsistent);
							currBackup.setBackupStartTime(backupStartTime);
							if(currBackup.getStatus().equalsIgnoreCase(BackupStatus.RECOVERABLE.name()) && currBackup.getClientFqn().equalsIgnoreCase(vCenterHostName)){
								vmCliInfo.getBackupList().add(currBackup);
							}else{
								log.info("Client (" + vmCliInfo.getVmName() + ") backup (" + currBackup.getId() + ") not returned. Either backup not recoverable (status=" + currBackup.getStatus() + ") or backup clientHostName ("+ currBackup.getClientFqn() + ") not VC (" + vCenterHostName + ")");
							}
						}
						
						vmClientList.put(vmUUID, vmCliInfo);
					} else {
						// The entry's id, name, moref and vCenter come from the first backup seen
						// for this UUID.
						vmCliInfo  = new VMClientInfo();
						vmCliInfo.setvCenterHostName(vCenterHostName);
						vmCliInfo.setVmMoref(vmMoref);
						vmCliInfo.setVmName(vmName);
						vmCliInfo.setVmUUID(vmUUID);
						vmCliInfo.setId(curBackup.getId());
						
						// This overwrites the vCenter on the caller's connInfo so that getVmByUuid
						// looks in the right vCenter. The change stays on connInfo after this
						// method returns.
						connInfo.setvCenter(vCenterHostName);
						VmwareVm nwvm = globalAdapter.getVmByUuid(connInfo, vmUUID);
						
						// The OS, annotation and type come from the live VM record, not from
						// backup attributes.
						vmCliInfo.setOS(nwvm.getOsId());
						vmCliInfo.setAnnotation(nwvm.getAnnotation());
						vmCliInfo.setType(nwvm.getType());
						
						ArrayList<Backup> backupList = new ArrayList<Backup>();
						
						//Convert nw backup to flr backup;
						List<Backup> instBackups = converter.convertRestBackupToBackups(curBackup, devices, volumes, pools);
						for (Backup currBackup : instBackups) {
							currBackup.setAppConsistent(vmAppConsistent);
							currBackup.setBackupStartTime(backupStartTime);
							if(currBackup.getStatus().equalsIgnoreCase(BackupStatus.RECOVERABLE.name()) && currBackup.getClientFqn().equalsIgnoreCase(vCenterHostName)){
								backupList.add(currBackup);
							} else {
								log.info("Client (" + vmCliInfo.getVmName() + ") backup (" + currBackup.getId() + ") not returned. Either backup not recoverable (status=" + currBackup.getStatus() + ") or backup clientHostName ("+ currBackup.getClientFqn() + ") not VC (" + vCenterHostName + ")");
							}
						}
						
						vmCliInfo.setBackupList(backupList);
						vmClientList.put(vmUUID, vmCliInfo);
					}

				}
			}
		}
		return vmClientList;
	}

	/**
	 * Utility method to return the backup start time for a backup.
	 */
	public String getBackupStartTime(com.emc.nw.model.nwrestapi.Backup nwBackup) {
		String backupStartTime = null;
		List<Attr> attr = nwBackup.getAttributes();
		for (Attr curAttr : attr) {
			switch (curAttr.getKey()) {
			case "**backup start time" : 
				backupStartTime = (String) curAttr.getValues().get(0); 
				break;
			default: break;
			}
			if(backupStartTime != null){
				break;
			}
		}
		return backupStartTime;
	}
	
	/**
	 * Get list of recoverable backups
	 */
	public List<Backup> getClientBackups(NwRestApiInfo connInfo, Client client) throws NwRuntimeException {
		// The query keeps backups whose "*backup_device" attribute has the value "Data Domain".
		// Here %22 is a URL-encoded double quote and + stands for a space. On an encoding error,
		// the empty list is returned.
		List<Backup> backups = new ArrayList<Backup>();
		
		try {
			log.debug("Getting client backups...");
			String query = "?q=attributes:'(key:%22*backup_device%22+AND+values:%22Data+Domain%22)'";
			List<com.emc.nw.model.nwrestapi.Backup> nwBackups = backupAdapter.getBackupsByVm(connInfo, client.getvCenterFQDN(), client.getId(), query);
			// -1 in the log means the REST call returned null instead of a list.
			log.info("Got client backups" + (nwBackups!=null? nwBackups.size() : -1) + ".");
			backups = convertAndFilterBackups(connInfo, nwBackups);
			log.debug("Filtered backups.");
			
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		
		log.debug("Exiting.");
		
		return backups;
		
	}
	
	/**
	 * Convert date filter to a Query string for NW API
	 */
	private String parseDateFilter(String origQuery, DateFilter dateFilter){
		// Adds a saveTime range to origQuery based on the filter's condition. "on" covers start to
		// start plus one day. "after" covers start to tomorrow, counted from the current clock.
		// "in" covers start to end at 23:59:59. "before" and any unknown condition leave the query
		// unchanged. So does a null filter or a null condition.
		String query="";
		log.info("Date Filter: " + (dateFilter != null ? dateFilter.getStart() : null));
		try {
			
			if(dateFilter != null && dateFilter.getCondition() != null){
				// query is set before the date is parsed. A bad or null start date therefore
				// throws into the catch below, and the unfiltered origQuery is returned.
				query = origQuery;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cStartDate = Calendar.getInstance();
				// The start date must be in yyyy-MM-dd form. It is parsed here only to compute the
				// next day for "on". The raw start string itself goes into the query.
				cStartDate.setTime(sdf.parse(dateFilter.getStart()));
				Calendar cCurrDate = Calendar.getInstance();
				
				
				switch(dateFilter.getCondition()){
				case "on" :					
					//range from the given day to the day after it
					cStartDate.add(Calendar.DATE, 1);
					String dayPlus1 = sdf.format(cStartDate.getTime());
					query += "+AND+saveTime:['" + dateFilter.getStart() + "'%20to%20'"+ dayPlus1 +"']";
					break;
				case "before" :
					//Do nothing
					break;
				case "after" :
					//range from the given day to tomorrow
					cCurrDate.add(Calendar.DATE, 1);
					String tommorowDate = sdf.format(cCurrDate.getTime());
					query += "+AND+saveTime:['" + dateFilter.getStart() + "'%20to%20'"+ tommorowDate +"']";
					break;
				case "in" :
					//range from the start date to the end of the end date
					query += "+AND+saveTime:['" + dateFilter.getStart() + "'%20to%20'" + dateFilter.getEnd() + "T23:59:59']";
					break;
				default:
					//Do nothing
				}
			}else{
				query = origQuery;
			}

		} catch (Exception e) {
			log.error("Couldn't parse date information." , e);
		}
		return query;
	}
	
	/**
	 * Get list of recoverable full backups for a client
	 */
	public List<Backup> getClientFullBackups(NwRestApiInfo connInfo, Client client, DateFilter dateFilter) 
			throws NwRuntimeException {
		List<Backup> backups = new ArrayList<Backup>();
		
		try {
			log.debug("Getting client full backups...");
			// Adds level 'Full' to the Data Domain filter; the date clause, if any, comes after
			// it.
			String origQuery = "?q=attributes:'(key:%22*backup_device%22+AND+values:%22Data+Domain%22)'+AND+level:'Full'";
			String query = parseDateFilter(origQuery, dateFilter);
			List<com.emc.nw.model.nwrestapi.Backup> nwBackups = backupAdapter.getBackupsByVm(connInfo, client.getvCenterFQDN(), client.getId(), query);
			log.info("Got client full backups...");
			backups = convertAndFilterBackups(connInfo, nwBackups);
			log.debug("Converted client full backups...");
			
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		
		log.debug("Exiting");
		
		return backups;
	}
	
	/**
	 * Get all recoverable application backups for a client
	 */
	public List<Backup> getClientAllAppBackups(NwRestApiInfo connInfo, Client client, DateFilter dateFilter)
			throws NwRuntimeException {
		List<Backup> backups = new ArrayList<Backup>();
		
		try {
			log.debug("Getting client app backups...");
			// Both attribute conditions must hold: app-consistent "Yes" and device "Data Domain".
			String origQuery = "?q=attributes:'(key:%22*vm_app_consistent%22+AND+values:%22Yes%22)+AND+(key:%22*backup_device%22+AND+values:%22Data+Domain%22)'";
			String query = parseDateFilter(origQuery, dateFilter);
			List<com.emc.nw.model.nwrestapi.Backup> nwBackups = backupAdapter.getBackupsByVm(connInfo, client.getvCenterFQDN(), client.getId(), query);
			log.info("Got client app backups.");
			backups = convertAndFilterBackups(connInfo, nwBackups);
			
			log.debug("Converted client app backups...");
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		
		log.debug("Exiting");
		
		return backups;
	}
	
	/**
	 * Get all application backups of a client as NW backups
	 */
	public List<com.emc.nw.model.nwrestapi.Backup> getClientAllAppBackups(NwRestApiInfo connInfo, String backupClientId, 
			String backupVcenter, DateFilter dateFilter) throws NwRuntimeException {
		// Uses the same app-backup query but returns the raw REST backups. There is no conversion
		// and no check for recoverable status or vCenter match. On an encoding error, the list is
		// empty.
		List<com.emc.nw.model.nwrestapi.Backup> nwBackups = new ArrayList<com.emc.nw.model.nwrestapi.Backup>();
		
		try {
			log.debug("Getting client all app backups...");
			String origQuery = "?q=attributes:'(key:%22*vm_app_consistent%22+AND+values:%22Yes%22)+AND+(key:%22*backup_device%22+AND+values:%22Data+Domain%22)'";
			String query = parseDateFilter(origQuery, dateFilter);
			nwBackups = backupAdapter.getBackupsByVm(connInfo, backupVcenter, backupClientId, query);
			log.info("Got client all app backups.");
			
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		
		log.debug("Exiting");
		
		return nwBackups;
	}
	
	/**
	 * Get the NW backups of a client with the given server backup start time
	 */
	public List<com.emc.nw.model.nwrestapi.Backup> getNwBackupByServerBackupTime(NwRestApiInfo connInfo, String vCenterFQDN, 
			String clientId, String serverBackupTime) throws NwRuntimeException {
		List<com.emc.nw.model.nwrestapi.Backup> nwBackups = new ArrayList<com.emc.nw.model.nwrestapi.Backup>();
		
		try {
			log.debug("Getting NW backup by server backup time...");
			// serverBackupTime is added to the query exactly as given, with no encoding here. The
			// attribute key uses + where the stored key has spaces.
			String query = "?q=attributes:'(key:%22**backup+start+time%22+AND+values:%22" + serverBackupTime + "%22)'";
			nwBackups = backupAdapter.getBackupsByVm(connInfo, vCenterFQDN, clientId, query);
			log.info("Got NW backups by server backup time.");
			
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		
		log.debug("Exiting");
		
		return nwBackups;
	}
	
	/**
	 * Get the filtered backups of a client with the given server backup start time
	 */
	public List<Backup> getBackupByServerBackupTime(NwRestApiInfo connInfo, String vCenterFQDN, 
			String clientId, String serverBackupTime) throws NwRuntimeException {
		// Same lookup as getNwBackupByServerBackupTime, but the results go through
		// convertAndFilterBackups, so only recoverable backups that match the vCenter remain.
		List<Backup> backups = new ArrayList<Backup>();
		
		try {
			log.debug("Getting backup by server backup time...");
			String query = "?q=attributes:'(key:%22**backup+start+time%22+AND+values:%22" + serverBackupTime + "%22)'";
			List<com.emc.nw.model.nwrestapi.Backup> nwBackups = backupAdapter.getBackupsByVm(connInfo, vCenterFQDN, clientId, query);
			log.info("Got backups by server backup time.");
			backups = convertAndFilterBackups(connInfo, nwBackups);
			log.debug("Filtered backups.");
			
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		
		log.debug("Exiting");
		
		return backups;
	}
	
	/**
	 * Convert and filter a single NW backup; null unless exactly one backup results
	 */
	public Backup convertAndFilterBackup(NwRestApiInfo connInfo, com.emc.nw.model.nwrestapi.Backup nwBackup) throws NwRuntimeException {
		// Wraps the single backup in a list and reuses the batch filter. Because one REST backup
		// may convert to several FLR backups, a result of two or more returns null, just as zero
		// does.
		Backup backup = null;
		
		log.debug("Entering...");
		List<com.emc.nw.model.nwrestapi.Backup> nwBackups = new ArrayList<com.emc.nw.model.nwrestapi.Backup>();
		nwBackups.add(nwBackup);
		List<Backup> backups = convertAndFilterBackups(connInfo, nwBackups);
		log.info("Backups size: " + (backups!=null?backups.size():-1));
		if(backups != null && backups.size() == 1){
			log.debug("Exiting-1.");
			return backups.get(0);
		} else {
			log.debug("Exiting-2.");
			return backup;
		}
	}
	
	/**
	 * Convert NW backups to FLR backups, keeping only recoverable ones
	 */
	public List<Backup> convertAndFilterBackups(NwRestApiInfo connInfo, List<com.emc.nw.model.nwrestapi.Backup> nwBackups) throws NwRuntimeException {
		// An empty input returns an empty list before any REST call. Otherwise devices, volumes
		// and pools are fetched fresh on each call. Pools are mapped by name, so a later pool with
		// the same name replaces an earlier one.
		log.debug("Entering...");
		List<Backup> clientBackups = new ArrayList<Backup>();
		List<Client> clientList = new ArrayList<Client>();
		if(nwBackups.size() == 0){
			log.debug("Exiting-1.");
			return clientBackups;
		}
			
		
		try {
		
			List<Device> devices = globalAdapter.getDevices(connInfo);
			log.info("Got devices " + (devices!=null?devices.size():-1));
			List<Volume> volumes = globalAdapter.getVolumes(connInfo);
			log.info("Got volumes " + (volumes!=null?volumes.size():-1));
			List<Pool> poolList = globalAdapter.getPools(connInfo);
			log.info("Got poolList " + (poolList!=null?poolList.size():-1));
			
			HashMap<String, Pool> pools = new HashMap<String, Pool>();
			// poolList must be non-null here; the null check in the log above does not protect
			// this loop.
			for (Pool pool : poolList) {
				pools.put(pool.getName(), pool);
			}
			
				
			HashMap<String, VMClientInfo> vmClientList = getFilteredBackupsForClient(connInfo, nwBackups, devices, volumes, pools);
			log.debug("Filtered backups.");
			// Only VM groups with at least one surviving backup become wrapper clients; groups
			// with nothing left are dropped.
			for (VMClientInfo curItem : vmClientList.values()) {
				if(curItem.getBackupList().size() > 0){
					Client vmClient = new Client();
					vmClient.setBackups(curItem.getBackupList());
					clientList.add(vmClient);
				}
			}
		
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		
		// Only the first wrapper client's backups are returned. If the input spans several VMs,
		// the group chosen depends on HashMap iteration order. If no backup survives, the empty
		// list created above is returned.
		if(clientList.size() > 0){
			clientBackups = clientList.get(0).getBackups();
		}
		
		log.debug("Returning backups: " + (clientBackups!=null?clientBackups.size():-1));
		return clientBackups;
	}
	
	/**
	 * Get list of backups for client
	 */
	public List<Backup> getClientBackups(String clientId) throws Exception{

		log.debug("Entering...");
		List<Backup> clientBackups = new ArrayList<Backup>();
		try {
			// In this class, getClientById always throws, so this method logs and rethrows that
			// exception.
			Client client = getClientById(clientId);
			clientBackups = client.getBackups();
		} catch (Exception ex) {
			log.error("Unable to fetch backup list for given clientid: ", ex);
			throw ex;
		}

		log.debug("Exiting.");

		return clientBackups;

	}

	/**
	 * Get clientDetails based on the client id.
	 */
	public Client getClientById(String clientId) throws Exception {
		// Throws a LoginException carrying CANNOT_LOCATE_VM_IN_VCENTER on every call in this
		// class.
		throw new LoginException(LoginError.CANNOT_LOCATE_VM_IN_VCENTER);
	}	

}
