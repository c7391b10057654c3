/*
 * Answers the backup endpoints with generated data instead of querying a server. The three list
 * calls build ten backups each, and getBackup returns one fixed record. The restore calls only
 * check that the needed request parts are present, and the catalog call returns a fixed MSSQL tree
 * of one instance, two databases and their versions. No state is kept between calls, and the
 * client, vCenter, date-filter and clone arguments are ignored.
 */
package com.emc.flr.services.mock;

import com.emc.flr.model.Backup;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.Disk;
import com.emc.flr.model.FSObjBase;
import com.emc.flr.model.File;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.Folder;
import com.emc.flr.model.RestoreAppRequest;
import com.emc.flr.model.RestoreRequest;
import com.emc.flr.services.BackupService;
import com.emc.nw.model.vproxyapi.ApplicationInstance;
import com.emc.nw.model.vproxyapi.Catalog;
import com.emc.nw.model.vproxyapi.Database;
import com.emc.nw.model.vproxyapi.DatabaseBackupVersion;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends the base mock for its shared constants and helpers.
 */
public class BackupServiceImplMock extends BaseServiceImplMock implements BackupService {

	@Override
	public FlrResponse<List<Backup>> getBackups(HttpServletRequest req, String clientId) throws WebApplicationException {

		List<Backup> backupList = new ArrayList<Backup>();
		getDiskList();
		
		// Create 10 backups
		for (int i = 123; i < 133; i++) {
			Backup backup = new Backup();
			// Ids run 123 to 132, and only 123 and 124 are marked latest. Even ids get
			// Windows-style FQNs and odd ids Linux-style ones, so i = 124 gives
			// windowspc124.corp.example, without the hyphen the activity mock uses.
			backup.setId(String.valueOf(i));
			// Every backup gets the current time, so all ten share nearly the same date and it
			// changes on each call.
			backup.setDate(new Date());
			backup.setClientFqn(i%2 == 0 ? ("windowspc"+i+".corp.example") : ("linuxbox"+i+".corp.example"));
			backup.setIsLatest(i < 125 ? true : false);
			backup.setLabelNum("label-"+i);
			backup.setMountState("mounted");
			backup.setName("weekly-"+i);
			backupList.add(backup);
		}
		
		return new FlrResponse<List<Backup>>("Success", backupList);
	}

	@Override
	public FlrResponse<List<Backup>> getAppBackups(HttpServletRequest req, String vcenterFQDN, String clientId, DateFilter dateFilter) throws WebApplicationException {

		// Same ten records as getBackups, with each one also marked app-consistent. The date
		// filter is not applied.
		List<Backup> backupList = new ArrayList<Backup>();
		getDiskList();
		
		// Create 10 backups
		for (int i = 123; i < 133; i++) {
			Backup backup = new Backup();
			backup.setId(String.valueOf(i));
			backup.setDate(new Date());
			backup.setClientFqn(i%2 == 0 ? ("windowspc"+i+".corp.example") : ("linuxbox"+i+".corp.example"));
			backup.setIsLatest(i < 125 ? true : false);
			backup.setLabelNum("label-"+i);
			backup.setMountState("mounted");
			backup.setName("weekly-"+i);
			backup.setAppConsistent(true);
			backupList.add(backup);
		}
		
		return new FlrResponse<List<Backup>>("Success", backupList);
	}

	@Override
	public FlrResponse<List<Backup>> getFullBackups(HttpServletRequest req, String vcenterFQDN, String clientId, DateFilter dateFilter) throws WebApplicationException {

		// Output is identical to getAppBackups, and nothing marks these backups as full.
		List<Backup> backupList = new ArrayList<Backup>();
		getDiskList();
		
		// Create 10 backups
		for (int i = 123; i < 133; i++) {
			Backup backup = new Backup();
			backup.setId(String.valueOf(i));
			backup.setDate(new Date());
			backup.setClientFqn(i%2 == 0 ? ("windowspc"+i+".corp.example") : ("linuxbox"+i+".corp.example"));
			backup.setIsLatest(i < 125 ? true : false);
			backup.setLabelNum("label-"+i);
			backup.setMountState("mounted");
			backup.setName("weekly-"+i);
			backup.setAppConsistent(true);
			backupList.add(backup);
		}
		
		return new FlrResponse<List<Backup>>("Success", backupList);
	}
	
	@Override
	public FlrResponse<Backup> getBackup(HttpServletRequest req, String backupId) throws WebApplicationException {
		
		// Returns this fixed record, id 123 and marked latest, whatever backupId is asked for.
		Backup backup = new Backup();
		backup.setId("123");
		backup.setDate(new Date());
		backup.setClientFqn("linux123.corp.example");
		backup.setIsLatest(true);
		backup.setLabelNum("label-123");
		backup.setMountState("mounted");
		backup.setName("full-123");
		
		return new FlrResponse<Backup>("Success", backup);
	}

	@Override
	public FlrResponse<Boolean> doAppRestore(HttpServletRequest req, String backupId, RestoreAppRequest requestObj) throws WebApplicationException {

		// The payload, not the status, reports the outcome. The status is "Success" even when rc
		// stays false, so a request with a null target path yields ("Success", false).
		boolean rc = Boolean.FALSE;
		if (backupId != null && requestObj != null && requestObj.getTargetPath() != null) {
			rc = Boolean.TRUE;
		}

		return new FlrResponse<Boolean>("Success", Boolean.valueOf(rc));
	}
	
	@Override
	public FlrResponse<Boolean> doRestore(HttpServletRequest req, String backupId, RestoreRequest requestObj) throws WebApplicationException {

		boolean rc = Boolean.FALSE;
		// Also requires at least one selected item, so a request with a target path but an empty
		// selection gives false.
		if (backupId != null && requestObj != null && requestObj.getTargetPath() != null && !requestObj.getSelectedItems().isEmpty()) {
			rc = Boolean.TRUE;
		}

		return new FlrResponse<Boolean>("Success", Boolean.valueOf(rc));
	}
	
	@Override
	public FlrResponse<Catalog> getBackupCatalog(HttpServletRequest req, String vcenterFQDN, String clientId, String backupId, String cloneId) throws WebApplicationException {
		
		// Builds one MSSQL instance holding two databases. Within each version list, the first
		// numeric argument falls by 10 per entry, and the full version comes last, after the
		// logs_only ones.
		Catalog catalog = new Catalog();
		catalog.setAppType("MSSQL");
		List<ApplicationInstance> instances = new ArrayList<ApplicationInstance>();
		
			List<Database> databases = new ArrayList<Database>();

				List<DatabaseBackupVersion> versions1 = new ArrayList<DatabaseBackupVersion>();
				List<DatabaseBackupVersion> versions2 = new ArrayList<DatabaseBackupVersion>();
				ApplicationInstance a1 = new ApplicationInstance("SQL Instance 2017");
				
					Database d1 = new Database("Database 1");
					
						// Database 1 gets three versions: two logs_only, then one full. The second
						// numeric argument is the same for all ten versions in this catalog.
						DatabaseBackupVersion v1 = new DatabaseBackupVersion("logs_only", 1493662090, 1493657103);
						DatabaseBackupVersion v2 = new DatabaseBackupVersion("logs_only", 1493662080, 1493657103);
						DatabaseBackupVersion v3 = new DatabaseBackupVersion("full", 1493662070, 1493657103);
						versions1.add(v1); versions1.add(v2); versions1.add(v3);
					
					d1.setBackupVersions(versions1);
					databases.add(d1);
					
					Database d2 = new Database("Database 2");

						// Database 2 gets seven versions: six logs_only and a final full one, with
						// the first argument stepping from 1493662090 down to 1493662030.
						DatabaseBackupVersion v4 = new DatabaseBackupVersion("logs_only", 1493662090, 1493657103);
						DatabaseBackupVersion v5 = new DatabaseBackupVersion("logs_only", 1493662080, 1493657103);
						DatabaseBackupVersion v6 = new DatabaseBackupVersion("logs_only", 1493662070, 1493657103);
						DatabaseBackupVersion v7 = new DatabaseBackupVersion("logs_only", 1493662060, 1493657103);
						DatabaseBackupVersion v8 = new DatabaseBackupVersion("logs_only", 1493662050, 1493657103);
						DatabaseBackupVersion v9 = new DatabaseBackupVersion("logs_only", 1493662040, 1493657103);
						DatabaseBackupVersion v10 = new DatabaseBackupVersion("full", 1493662030, 1493657103);
						versions2.add(v4); versions2.add(v5); versions2.add(v6); versions2.add(v7); versions2.add(v8); versions2.add(v9); versions2.add(v10);
					
					d2.setBackupVersions(versions2);
					databases.add(d2);
				
				a1.setDatabases(databases);
		
			instances.add(a1);
			
		catalog.setApplicationInstances(instances);
		
		return new FlrResponse<Catalog>("Success", catalog);
	}
	
	@Override
	public FlrResponse<Boolean> doValidateAppBackup(HttpServletRequest req, String backupId, RestoreAppRequest restoreRequest) throws WebApplicationException {
		// Always reports the backup as valid, whatever the request holds.
		return new FlrResponse<Boolean>("Success", Boolean.valueOf(true));
	}
	
	/**
	 * Returns two disks, both named disk1, each with size 50 and 5 links.
	 */
	private ArrayList<Disk> getDiskList(){
		List<FSObjBase> children = new ArrayList<FSObjBase>();
		File file = new File();
		file.setName("plain.txt");
		file.setUser("root");
		children.add(file);
		
		file = new File();
		file.setName("word.doc");
		file.setUser("root");
		children.add(file);

		file = new File();
		file.setName("system.fil");
		file.setUser("root");
		children.add(file);
		
		Folder folder = new Folder();
		folder.setDate(new Date());
		folder.setGroup("wheel");
		folder.setName("Program Files");
		folder.setPath("/");
		folder.setProtection("drwxrwxrwx");
		folder.setSize(35L);
		folder.setUser("root");
		children.add(folder);
		
		folder = new Folder();
		folder.setDate(new Date());
		folder.setGroup("wheel");
		folder.setName("downloads");
		folder.setPath("/");
		folder.setProtection("drwxrwxrwx");
		folder.setSize(35L);
		folder.setUser("root");
		children.add(folder);
		
		ArrayList<Disk> disklist = new ArrayList<Disk>();
		Disk disk = new Disk();
		disk.setName("disk1");
		disk.setLinks(5);
		disk.setSize(50L);
		
		disklist.add(disk);
		disk = new Disk();
		disk.setName("disk1");
		disk.setLinks(5);
		disk.setSize(50L);
		disklist.add(disk);
		
		return disklist;
	}


}
