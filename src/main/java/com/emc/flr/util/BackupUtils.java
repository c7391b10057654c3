package com.emc.flr.util;

import com.emc.flr.common.SessionObject;
import com.emc.flr.nw.adapter.NwBackupAdapter;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.BackupIntance;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.Link;
import com.emc.nw.model.nwrestapi.Recover;
import com.emc.nw.model.nwrestapi.Volume;

import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers that choose a backup instance, its volume and a device that can serve it, and that find
 * the job id of a started recover.
 */
public class BackupUtils {
	
	private static final Log log = LogFactory.getLog(BackupUtils.class);
	
   /**
    * Prefers the first volume whose type is listed in FlrConstants.DeviceTypes, otherwise falls
    * back to the first volume. Returns null only when no volume was found at all.
    */
   public static Volume getBackupInstanceVolume(SessionObject sessionObj, String backupId, String instanceId, GlobalApi globalAdapter,
			NwBackupAdapter backupAdapter) throws Exception {
	   Volume volume = null;
	   
	   List<Volume> volumeList = getBackupInstanceVolumes(sessionObj, backupId, instanceId, globalAdapter, backupAdapter);
	   //See if we can find a DD or Smartscale
	   for(Volume thisVolume : volumeList) {
		   // Exact, case-sensitive comparison against the supported type names.
		   if(Arrays.stream(FlrConstants.DeviceTypes).anyMatch(thisVolume.getType()::equals)) {
			   volume = thisVolume;
			   break;
		   }
	   }
		if (volume == null && volumeList.size() >= 1) {
			//return the first one.
			log.info("Unable to find a {'Data Domain' or 'Smart Scale'} volume. Return the first volume: " +
					volumeList.get(0).getId());
			volume =  volumeList.get(0);
		}
		return volume;
	}
   
   /**
    * Queries the instance's volume ids in order and returns the result of the first query that
    * finds anything. Later ids are not queried. The list is empty when the instance has no volume
    * ids or none of them match. Any failure is rethrown with both ids in the message.
    */
   private static List<Volume> getBackupInstanceVolumes(SessionObject sessionObj,
					String backupId, String instanceId, GlobalApi globalAdapter, NwBackupAdapter backupAdapter) throws Exception {
		List<Volume> volumes = new ArrayList<Volume>();
		try{
			BackupIntance instance = backupAdapter.getBackupInstance(sessionObj.getConnInfo(), backupId, instanceId);
			List<String> volumeIds = instance.getVolumeIds();
			for(String volumeId : volumeIds) {
				// The filter is built from the id, so volume id v1 gives the query "?q=id:'v1'".
				List<Volume> vols = globalAdapter.getVolumes(sessionObj.getConnInfo(), "?q=id:'" + volumeId + "'");
				if(!vols.isEmpty()) {
					volumes = vols;
					break;
				}
			}
		} catch (Exception e) {
			log.error("Unable to find the volume for backupId='" + backupId + "' & " +
						"instanceId='" + instanceId + "'", e);
			throw new Exception("Unable to find the volume for backupId='" + backupId + "' & " +
					"instanceId='" + instanceId + "'", e);
		}
		return volumes;
	}
   
   /**
    * Returns the id of the instance chosen by getBackupInstance. A failure to find one surfaces as
    * the exception thrown there.
    */
   public static String getBackupInstanceId(SessionObject sessionObj, Backup backup,
			String selectedCloneId, Volume selectedBackupVolume, HashMap<String,Device>devicesByVolumeId, GlobalApi globalAdapter)
			throws Exception {
		String instanceId = null;
		
		BackupIntance instance = getBackupInstance(sessionObj, backup, selectedCloneId, selectedBackupVolume, devicesByVolumeId, globalAdapter);
		if(instance != null) {
			return instance.getId();
		}
		
		return instanceId;
	}
   
   /**
	 * First check if the instance with the cloneId is mounted. If it's not,
	 * try to find an alternate backup instance. If the
	 * selectedBackupVolume is not null, then search for a device
	 * that can mount this particular backup volume. If that is not possible
	 * search for an instance that uses a supported storage
	 * device
	 * 
	 * 
	 * @param sessionObj
	 * @param backup
	 * @param selectedCloneId
	 * @param selectedBackupVolume
	 * @param devicesByVolumeId
	 * @param globalAdapter
	 * 
	 * @return
	 * @throws Exception
	 */
   public static BackupIntance getBackupInstance(SessionObject sessionObj, Backup backup,
			String selectedCloneId, Volume selectedBackupVolume, HashMap<String,Device>devicesByVolumeId, GlobalApi globalAdapter)
			throws Exception {
		BackupIntance instance = null; 
		List<BackupIntance> instances = backup.getInstances();
		//First see if the selectedCloneId is an acceptable instance.
		log.info("Find available instance for the backup " + backup.getId() + ". Try selected instance '" +
					selectedCloneId + "' first.");
		// First pass looks only at the selected clone id, compared case-insensitively. A null
		// selectedCloneId matches nothing, so the search moves on to the second pass.
		for(BackupIntance thisInstance : instances) {
			//If we're looking at the same instance as selectedCloneId
			if(thisInstance.getId().equalsIgnoreCase(selectedCloneId)) {
				//If the status isn't one we like and the storage device isn't mounted, don't use this instance
				if(!isInstanceDeviceAvailable(sessionObj, thisInstance, selectedBackupVolume, devicesByVolumeId, globalAdapter)) {
					log.info("Selected instance " + thisInstance.getId() + " device is unavailable. Continue checking the backup's other instances.");
				} else {
					//We found one that looks like it'll work.
					log.info("Selected instance " + thisInstance.getId() + " device is available");
					instance = thisInstance;
					break;
				}
			}
		}
		
		//If the selected instance can't be used
		//then look for any other instance in the list that is available.
		if(instance == null) {
			// The selected clone was already checked, so it is skipped here. The first available
			// instance in list order wins.
			for(BackupIntance thisInstance : instances) {
				if(!thisInstance.getId().equalsIgnoreCase(selectedCloneId)) {
					//instance's status is fine but is it mounted?
					if(isInstanceDeviceAvailable(sessionObj, thisInstance, selectedBackupVolume, devicesByVolumeId, globalAdapter)) {
						log.info("Instance " + thisInstance.getId() + " device is available");
						instance = thisInstance;
						break;
					}
				}
			}
		}
		//Uh oh. We didn't find one
		if(instance == null) {
			// The message depends on whether a specific volume was requested. This method never
			// returns null.
			if (selectedBackupVolume != null) {
				throw new Exception("Unable to find a recoverable instance for backup " + backup.getId() + ". " +
						"There is no instance on a device that matches the selected backup's device " +
						" (" + selectedBackupVolume.getType() + ").");
			}
			throw new Exception("Unable to find a recoverable instance for backup " + backup.getId() + ". " +
		           "There is no instance on a 'Data Domain' device.");
		}
		log.info("Selected instance = " + instance.getId());
		return instance;
	}
   
	public static Backup getNwBackupByServerBackupTime(SessionObject sessionObj, String clientId, String serverBackupTime,
			NwClientAdapter clientAdapter) throws Exception {
		List<Backup> versionBackups = clientAdapter.getNwBackupByServerBackupTime(
				sessionObj.getConnInfo(), sessionObj.getConnInfo().getvCenter(),
				clientId, serverBackupTime);
		// When several savesets match the time, only the first one in the returned order is used.
		if(versionBackups == null || versionBackups.size() <= 0) {
			log.error("Unable to find a version's saveset.");
			throw new Exception("Unable to find a version's saveset.");
		} else {
			log.info("Found " + versionBackups.size() + " saveset(s) for the version " + serverBackupTime);
			return versionBackups.get(0);
		}
	} 
   
	/**
	 * Devices without a volume id are left out. Keys are trimmed, and a later device with the same
	 * volume id replaces an earlier one. Lookups elsewhere use the instance's volume ids unchanged
	 * and with case kept.
	 */
	public static HashMap<String,Device> getDeviceByVolumeId(SessionObject sessionObj, GlobalApi globalAdapter)
			throws Exception {
		
		HashMap<String,Device> devicesByVolumeId = new HashMap<String,Device>();
		List<Device> devices = globalAdapter.getDevices(sessionObj.getConnInfo());
		//Create a hashmap of the devices keyed by the volume id
		for(Device device : devices) {
			log.info("Device name = " + device.getName() + ".  Device vol id = '" + device.getVolumeId() + "'");
			if(device.getVolumeId() != null && device.getVolumeId().length() > 0) {
				devicesByVolumeId.put(device.getVolumeId().trim(), device);
			}
		}
		return devicesByVolumeId;
	}
	
   public static String getRecoverJobId(SessionObject sessionObj, GlobalApi globalAdapter,
		   Response restoreState) throws Exception {
	   
	   //If we were able to start the recover job, we should have an href somewhere in the response.
	   URI recoverURI = restoreState.getLocation();
	   // "jobs" is matched anywhere in the URI string, not only in the path.
	   if(recoverURI.toString().contains("jobs")) {
		   //The location already points at the job.
		   //Parse the URI to get the job id. We don't need to use the jobs API anymore.
		   String basePaths[] = recoverURI.getPath().split("/");
		   // The job id is the last path segment: "/nwrestapi/v3/global/jobs/123" gives "123".
		   // String.split drops trailing empty strings, so a trailing "/" still gives "123".
		   String jobId = basePaths[basePaths.length - 1];
		   log.info("Recover job started.  Job Id = " + jobId);
		   return jobId;
	   }
	   //If we get here, the location points at the recover. That means we have to
	   //do some more REST APIs to retrieve our own recover job.
	   
	   //Wait until the recover object links to its job
	   String jobHref = waitForJobCreation(sessionObj, globalAdapter, recoverURI.toString());
	   
	   //Extract the job id from the link's 'href' value.
	   log.info("Link href = " + jobHref);
	   // An empty string, not null, tells callers that no job id could be extracted.
	   if(jobHref == null || jobHref.length() == 0 ) {
		   log.error("Error getting 'href' value from URI: " + recoverURI);
		   return "";
	   }
	   String basePaths[] = jobHref.split("/");
	   String jobId = basePaths[basePaths.length - 1];
	   log.info("Recover Job Id = " + jobId);
	   return jobId;
   }
   
	/**
	 * Polls the recover every 5 seconds, up to 60 times, while it is not found or its link list is
	 * empty, then returns the first link's href, which is taken to be the job, or null if none came.
	 */
	private static String waitForJobCreation(SessionObject sessionObj, GlobalApi globalAdapter,
			String recoverURI) throws Exception {
		
		Integer retries = 0;
		Recover recover = null;
		//Poll with a 5 second sleep until the recover has a link
		do {
			recover = globalAdapter.getRecover(sessionObj.getConnInfo(), recoverURI);
			if(recover == null || recover.getLinks().size() == 0) {
				log.info("Job not available yet.");
				// An interrupt during the sleep propagates as InterruptedException.
				Thread.sleep(5000); //5 second sleep
				retries++;
			}
		} while((recover == null || recover.getLinks().size() == 0) && retries < 60); // 60 tries - 5 mins
		if(recover == null || recover.getLinks().size() == 0) {
			return null;
		}
		//Return the first link in the array inovlving the job
		Link link = recover.getLinks().get(0);
		return link.getHref();
	}

   /**
	 * Given a backupInstance, loop through all the volumes looking for one that
	 * has a mounted device.
	 * 
	 * @param thisInstance
	 * @param devicesByVolumeId
	 * @return
	 */
   private static boolean isInstanceDeviceAvailable(SessionObject sessionObj, BackupIntance thisInstance,
		   Volume selectedBackupVolume, HashMap<String,Device>devicesByVolumeId, GlobalApi globalAdapter)  throws Exception {
	   
	   //Is this instance even ready?
		log.info("Check device for instanceId '" + thisInstance.getId());

	   // The status is compared by its string form, ignoring case. Any other status returns false
	   // without looking at devices.
	   if(thisInstance.getStatus().toString().equalsIgnoreCase("RECOVERABLE")) {
		   List<String> instanceVolumeIds = thisInstance.getVolumeIds();
		   //Is a specific volume provided.
		   if(selectedBackupVolume != null) {
			   //yes, so loop through the instance volumes till the correct one is found
			   for(String volumeId : instanceVolumeIds) {
				   if(volumeId.equalsIgnoreCase(selectedBackupVolume.getId())) {
					   //We found the correct volume, make sure the device is mounted.
					   Device device = devicesByVolumeId.get(volumeId);
					   
					   // The device must have a supported media type and any non-empty mounted
					   // volume. It is not checked that the mounted volume is this one.
					   if(device != null && Arrays.stream(FlrConstants.DeviceTypes).anyMatch(device.getMediaType()::equals) && device.getMountedVolume() != null && device.getMountedVolume().length() >0){
						   log.info("Device is available = " + device.getName());
						   return true;
					   } else {
						   log.info("Device is NOT available = " + (device != null ? device.getName() : null));
						   // An unusable selected volume does not end the check; the loop below
						   // may still accept another volume.
						   break;
					   }					   
				   }
			   }
		   } 

		   
		   //Loop though all volumes on the instance looking for one that is a DD or SS.
		   //Return the first one that is mounted
		   log.info("Loop though all volumes on the instance looking for one that is a DD or SS and is mounted.");		   
		   // Any other volume of the instance on a supported, mounted device also counts, so a
		   // selected volume is a preference rather than a requirement.
		   for(String volumeId : instanceVolumeIds) {
			   //If they gave us a backup volume, and this is it, skip it
			   if(selectedBackupVolume != null && volumeId.equalsIgnoreCase(selectedBackupVolume.getId())) {
				   //already checked this one
				   continue;
			   }
			   //check to see if this volume is mounted.
			   Device device = devicesByVolumeId.get(volumeId);
			   if(device != null && Arrays.stream(FlrConstants.DeviceTypes).anyMatch(device.getMediaType()::equals) && device.getMountedVolume() != null && device.getMountedVolume().length() >0){
				   log.info("Instance's device is available on device " + device.getName());
				   return true;
			   }
		   }
		   log.info("Device is unavailable for instanceId '" + (thisInstance != null ? thisInstance.getId() : "null"));
		   return false;		   
	   } else {
		   log.info("Instance's status is not 'RECOVERABLE'. Status='" + (thisInstance != null ? thisInstance.getStatus() : "null") + "'"); 
		   return false;
	   }
   }
   
}
