package com.emc.flr.util;

import com.emc.flr.model.Client;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.BackupIntance;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.Pool;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.nwrestapi.Volume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NwRestFlrConverter {
	private static final Log log = LogFactory.getLog(NwRestFlrConverter.class);

	private static final String MOUNTED = "mounted";
	private static final String UNMOUNTED = "unmounted";

	/**
	 * 
	 * @param nwVm VM object returned from the REST API
	 * @return Client object 
	 */
	public Client convertRestClientToFlrClient(VmwareVm nwVm) {
		Client client = new Client();
		boolean isWindows = false;
		
		if (nwVm.getOsId() != null) {
			// A case-sensitive "win" substring marks Windows. A null OS id is treated as Linux.
			isWindows = nwVm.getOsId().contains("win");
		}
		client.setName(nwVm.getName());

		// uuid
		client.setId(nwVm.getUuid());

		// moref-id
		client.setFqn(nwVm.getMorefId());

		// x-tables-supported
		client.setRestoreSupported(true);

		// linux
		client.setLinux(!isWindows);

		// windows
		client.setWindows(isWindows);

		// vcenter-fqdn
		client.setvCenterFQDN(nwVm.getvCenterName());

		// Set the client's powered on state.
		client.setPoweredOn(true);

		// appConsistencyBackup
		client.setAppConsistencyBackup(nwVm.hasAppConsistencyBackup());

		
		// Null annotation and type become "" so callers never see null for these fields.
		if(nwVm.getAnnotation() != null) {
			client.setAnnotation(nwVm.getAnnotation());
		} else {
			client.setAnnotation("");
		}
		
		if(nwVm.getType() != null) {
			client.setType(nwVm.getType());
		} else {
			client.setType("");
		}
		
		return client;
	}

	/**
	 * Converts a REST client to an FLR client.
	 * 
	 * @param restClient Client object returned from the REST API
	 * @return Client object 
	 */	
	public Client convertRestClientToClient(com.emc.nw.model.nwrestapi.Client restClient) {
		Client flrClient = new Client();
		// The name is the string form of the aliases value, not a single alias.
		flrClient.setName(restClient.getAliases().toString());
		flrClient.setId(restClient.getClientId());
		flrClient.setFqn(restClient.getHostname());
	    return flrClient;
	}
	
	/**
	 * Convert from the REST object to the service layer one. This parses out
	 * some of the REST specific formatting (like for dates) so the API to the
	 * UI is cleaner.
	 * 
	 * @param restBackup
	 *            backup returned from the REST API
	 * @return one Backup object per included instance
	 */
	public List<com.emc.flr.model.Backup> convertRestBackupToBackups(Backup restBackup, List<Device> devices, 
			List<Volume> volumes, HashMap<String,Pool> pools) {
		
		boolean includeBackup = true;
		List<com.emc.flr.model.Backup> backups = new ArrayList<com.emc.flr.model.Backup>();
		// Produces one Backup per instance. The id joins both ids, so backup "abc" with instance
		// "1" gives "abc-1".
		for(BackupIntance curInstance : restBackup.getInstances()) {
			// Reset for every instance so an excluded instance does not affect the next one.
			includeBackup = true;
			com.emc.flr.model.Backup backup = new com.emc.flr.model.Backup();
			// client-fqn
			backup.setClientFqn(restBackup.getClientHostname());

			// Date
			backup.setDate(restBackup.getSaveTime().toGregorianCalendar()
					.getTime());

			// restore-tables
			backup.setName(restBackup.getName());

			//labelnum
			backup.setLabelNum(restBackup.getLevel());
			
			//id
			backup.setId(restBackup.getId() + "-" + curInstance.getId());
			
			//latest
			backup.setIsLatest(true);
			
			//cloneId
			backup.setCloneId(curInstance.getId());
			
			//primaryId
			backup.setPrimaryId(restBackup.getId());
			
			//status
			backup.setStatus(curInstance.getStatus().toString());
			
			//Get the volume associated with the instance. (checkpnts have 
			//multiple volumes.)
			boolean foundVolume = false;
			// Only the instance's first volume id is matched. An instance whose volume is not in
			// the list is still returned, without volume fields and unmounted.
			for(Volume currVolume : volumes) {
				//If there was a volumeIds list in the instance and we were able to get a
				//Volume with from it.
				if(curInstance.getVolumeIds().size() > 0 && currVolume.getId() != null &&
				  curInstance.getVolumeIds().get(0).equalsIgnoreCase(currVolume.getId())) {
					//Only Data Domain and Smart Scale storage types are supported
					if(!Arrays.stream(FlrConstants.DeviceTypes).anyMatch(currVolume.getType()::equals)) {
						//The volume is an unsupported type
						includeBackup = false;
						log.info("Client (" + restBackup.getClientHostname() + ") backup (primaryId=" + restBackup.getId() + ",cloneId=" + curInstance.getId() + ") not returned because it is on volume type " + currVolume.getType() +  " instead of {'Data Domain', 'Smart Scale'}.");
					} else {
						//The volume is a supported type
						backup.setVolumeName(currVolume.getName());
						backup.setVolumeLocation(currVolume.getLocation());
						backup.setVolumeId(currVolume.getId());
						backup.setPoolName(currVolume.getPool());
						backup.setPoolType(getPoolType(currVolume.getPool(), pools));
						foundVolume = true;
					}
					
					break;
				}
			}

			// Stays unmounted unless a device below has this volume mounted.
			backup.setMountState(UNMOUNTED);
			
			//Only try to set the device name and mount state if we have a
			//volume.
			if(foundVolume == true) {
				//Get the device name and mounted state
				for(Device currDevice : devices) {
					// The loop does not stop here, so a later device with the same volume id
					// overwrites the name.
					if(currDevice.getVolumeId() != null && currDevice.getVolumeId().equals(backup.getVolumeId())) {
						backup.setDeviceName(currDevice.getName());
					}
					
					if(currDevice.getMountedVolume() != null) {
						// Matched by volume name, ignoring case. The break stops the scan, so
						// devices after the mounted one are not used for the device name.
						if(currDevice.getMountedVolume().equalsIgnoreCase(backup.getVolumeName())) {
							backup.setMountState(MOUNTED);
							break;
						}
					}
				}
			}
			//If we want to return this backup, then add it to the list
			if(includeBackup == true) backups.add(backup);
		}

		return backups;
	}

	/**
	 * Returns "" for an unknown or null pool name. Any exception is swallowed, so a null pools map
	 * also gives "".
	 */
	private String getPoolType(String poolName, HashMap<String,Pool> pools) {
		String poolType = "";
		try {
			Pool pool = pools.get(poolName);
			if(pool != null) {
				poolType = pool.getPoolType();
			}
		} catch (Exception e) {
			//ignore, fall back to an empty pool type.
		}
		return poolType;
	}
}
