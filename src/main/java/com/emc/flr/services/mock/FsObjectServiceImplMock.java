/*
 * Returns fixed listings of backed-up files and folders in place of a real browse. getFSObjects
 * and getAppFSObjects build the same four entries, and getParentBackup supplies the backup that
 * every entry points to. The other calls return fixed answers: an empty list, true, or a data or
 * log path string.
 */
package com.emc.flr.services.mock;

import com.emc.flr.model.Backup;
import com.emc.flr.model.FSObjBase;
import com.emc.flr.model.File;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.Folder;
import com.emc.flr.services.FsObjectService;
import com.emc.nw.model.vproxyapi.BrowseRequest;
import com.emc.nw.model.vproxyapi.Search;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsObjectServiceImplMock extends BaseServiceImplMock implements FsObjectService
{
	//
	// REST API calls
	//

	@Override
	public FlrResponse<List<FSObjBase>> getFSObjects(HttpServletRequest req, String backupId, String cloneId,
					String clientId, String path, String user, String password, boolean isTarget,
					int pageNumber, int pageSize, String flrAgentUser, String flrAgentPassword,
					boolean flrKeepAgent, Search search, boolean isAppSpecificMount)
		    throws WebApplicationException {
	    // Paging, credential, search and target arguments do not affect the result, so every call
	    // returns the same four entries whatever pageNumber and pageSize are.
	    List<FSObjBase> fsObjList = new ArrayList<FSObjBase>();

	    // One Backup object is made per call, and the same reference is set as the parent of the
	    // folder and all three files.
	    Backup parentBackup = getParentBackup();
	    Folder folder = new Folder();
	    folder.setName("Folder1");
	    // All four entries share the path "[DISK#1]", so they appear side by side in one location.
	    folder.setPath("[DISK#1]");
	    // The folder is the one container, and its protection string starts with "d". The three
	    // files use isContainer false and a "-" prefix, so the two fields agree with each other.
	    folder.setIsContainer(true);
	    folder.setProtection("drwx------");
	    // Folder and files all report the same size of 107075.
	    folder.setSize(Long.valueOf(107075));
	    // Dates are taken at build time, so they differ slightly between entries and between
	    // calls.
	    folder.setDate(new Date());
	    folder.setUser("unknown");
	    folder.setGroup("unknown");
	    folder.setIsInternal(false);
	    folder.setParentBackup(parentBackup);
	    fsObjList.add(folder);
	    File file = new File();
	    file.setName("File1.txt");
	    file.setPath("[DISK#1]");
	    file.setIsContainer(false);
	    file.setProtection("-rwx------");
	    file.setSize(Long.valueOf(107075));
	    file.setDate(new Date());
	    file.setUser("unknown");
	    file.setGroup("unknown");
	    file.setIsInternal(false);
	    file.setParentBackup(parentBackup);
	    fsObjList.add(file);
	    file = new File();
	    file.setName("File2.doc");
	    file.setPath("[DISK#1]");
	    file.setIsContainer(false);
	    file.setProtection("-rwx------");
	    file.setSize(Long.valueOf(107075));
	    file.setDate(new Date());
	    file.setUser("unknown");
	    file.setGroup("unknown");
	    file.setIsInternal(false);
	    file.setParentBackup(parentBackup);
	    fsObjList.add(file);
	    file = new File();
	    file.setName("File3.fil");
	    file.setPath("[DISK#1]");
	    file.setIsContainer(false);
	    file.setProtection("-rwx------");
	    file.setSize(Long.valueOf(107075));
	    file.setDate(new Date());
	    file.setUser("unknown");
	    file.setGroup("unknown");
	    file.setIsInternal(false);
	    file.setParentBackup(parentBackup);
	    fsObjList.add(file);

	    return new FlrResponse<List<FSObjBase>>("Success", fsObjList);
	}

	@Override
	public FlrResponse<List<FSObjBase>> getAppFSObjects(HttpServletRequest req, BrowseRequest browseRequest)
		throws WebApplicationException
	{
		// Builds exactly the same folder and three files as getFSObjects, whatever the
		// BrowseRequest contains.
		List<FSObjBase> fsObjList = new ArrayList<FSObjBase>();
		
		Backup parentBackup = getParentBackup();
		Folder folder = new Folder();
		folder.setName("Folder1");
		folder.setPath("[DISK#1]");
		folder.setIsContainer(true);
		folder.setProtection("drwx------");
		folder.setSize(Long.valueOf(107075));
		folder.setDate(new Date());
		folder.setUser("unknown");
		folder.setGroup("unknown");
		folder.setIsInternal(false);
		folder.setParentBackup(parentBackup);
		fsObjList.add(folder);
		File file = new File();
		file.setName("File1.txt");
		file.setPath("[DISK#1]");
		file.setIsContainer(false);
		file.setProtection("-rwx------");
		file.setSize(Long.valueOf(107075));
		file.setDate(new Date());
		file.setUser("unknown");
		file.setGroup("unknown");
		file.setIsInternal(false);
		file.setParentBackup(parentBackup);
		fsObjList.add(file);
		file = new File();
		file.setName("File2.doc");
		file.setPath("[DISK#1]");
		file.setIsContainer(false);
		file.setProtection("-rwx------");
		file.setSize(Long.valueOf(107075));
		file.setDate(new Date());
		file.setUser("unknown");
		file.setGroup("unknown");
		file.setIsInternal(false);
		file.setParentBackup(parentBackup);
		fsObjList.add(file);
		file = new File();
		file.setName("File3.fil");
		file.setPath("[DISK#1]");
		file.setIsContainer(false);
		file.setProtection("-rwx------");
		file.setSize(Long.valueOf(107075));
		file.setDate(new Date());
		file.setUser("unknown");
		file.setGroup("unknown");
		file.setIsInternal(false);
		file.setParentBackup(parentBackup);
		fsObjList.add(file);
		
		return new FlrResponse<List<FSObjBase>>("Success", fsObjList);
	}
	
	@Override
	public FlrResponse<List<FSObjBase>> getFSObjectsWithExistingMount(
						HttpServletRequest req, BrowseRequest browseRequest)
						throws WebApplicationException 
	{
		// Always an empty listing, yet still reported as "Success".
		List<FSObjBase> fsObjList = new ArrayList<FSObjBase>();
		return new FlrResponse<List<FSObjBase>>("Success", fsObjList);
	}

	@Override
	public FlrResponse<Boolean> isExistingDatabase(HttpServletRequest req, BrowseRequest browseRequest)
		       				throws WebApplicationException 
	{
		// Every database check returns true, whatever the request names.
		return new FlrResponse<Boolean>("Success", Boolean.valueOf(true));
	}

	@Override
	public FlrResponse<String> getDataDefaultPath(
			String sqlInstance){
		// sqlInstance does not change the result, and the data and log path methods return
		// identical strings.
		return new FlrResponse<String>("Success",
				"C:%5CProgram Files%5CMicrosoft SQL Server%5CMSSQL11.MSSQLSERVER%5CMSSQL%5CDATA%5C");
	}
	
	@Override
	public FlrResponse<String> getLogDefaultPath(
			String sqlInstance){
		return new FlrResponse<String>("Success",
				"C:%5CProgram Files%5CMicrosoft SQL Server%5CMSSQL11.MSSQLSERVER%5CMSSQL%5CDATA%5C");
	}
	//
	// private methods
	//

	
	private Backup getParentBackup() {
		// The values match the label 5 backup that ClientServiceImplMock puts first in its backup
		// list, and as there, the date is the time of the call and isLatest is null.
		Backup backup = new Backup();
		backup.setName("/10.7.84.111/VirtualMachines/lava12111-Win_Uja5x1UpTkYESOn2VEpnIA/Gold-1396494004976");
		backup.setClientFqn("/10.7.84.111/VirtualMachines/lava12111-Win");
		backup.setId("a1c09cad49892bd3e2f7cbbbaca244e0dc629d4d:5");
		backup.setLabelNum("5");
		backup.setMountState("mountStateNotMounted");
		backup.setIsLatest(null);
		backup.setDate(new Date());
		return backup;
	}
}
