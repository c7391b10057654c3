/*
 * Serves fixed client data in place of a live backup server, so each ClientService call returns a
 * "Success" response without reading the request. The three list methods that build client lists
 * run the same loop over ids 123 to 132, and the single-client method applies the same rule to one
 * id: even ids become Windows clients that cannot restore, and odd ids become Linux clients that
 * can. Every client except those from getAllProtectedVms is given two backups from getBackupList.
 * Any call can come first, since nothing is stored between calls.
 */
package com.emc.flr.services.mock;

import com.emc.flr.model.Backup;
import com.emc.flr.model.Client;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.VCenterInfo;
import com.emc.flr.services.ClientService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClientServiceImplMock extends BaseServiceImplMock implements ClientService
{
	//
	// REST api call
	//

	@Override
	public FlrResponse<List<Client>> getClients(HttpServletRequest req, boolean all)
		throws WebApplicationException
	{
		List<Client> clientList = new ArrayList<Client>();
		// The backup list is built once, before the loop, and the same list reference is passed to
		// all ten clients.
		ArrayList<Backup> backuplist = getBackupList();
		// Ten clients, ids 123 to 132. For example, 123 gives linuxbox-123 at
		// linuxbox-123.lab.example with restore supported, and 124 gives windowspc-124 with
		// restore not supported.
		for (int i = 123; i < 133; ++i) {
			Client client = new Client();
			client.setId(String.valueOf(i));
			client.setName((i % 2 == 0) ? "windowspc-" + i : "linuxbox-" + i);
			client.setFqn((i % 2 == 0) ? "windowspc-" + i + ".lab.example" : "linuxbox-" + i + ".lab.example");
			client.setLinux((i % 2 == 0) ? false : true);
			client.setWindows((i % 2 == 0) ? true : false);
			client.setRestoreSupported((i % 2 == 0) ? false : true);
			client.setBackups(backuplist);
			clientList.add(client);
		}
		return new FlrResponse<List<Client>>("Success", clientList);
	}

	@Override
	public FlrResponse<Client> getClient(HttpServletRequest req, String clientId)
	    throws WebApplicationException
	{
		ArrayList<Backup> backuplist = getBackupList();
		// A non-numeric or null clientId makes Integer.valueOf throw NumberFormatException rather
		// than WebApplicationException. Any integer is accepted, not just 123 to 132.
		int i = Integer.valueOf(clientId);
		Client client = new Client();
		// The id keeps the caller's exact text, but the name uses the parsed number: "0125" gives
		// id "0125" and name linuxbox-125.
		client.setId(clientId);
		// Java's % keeps the sign, so -3 % 2 is -1 and a negative odd id still maps to a Linux
		// client, while -4 maps to Windows.
		client.setName((i % 2 == 0) ? "windowspc-" + i : "linuxbox-" + i);
		client.setFqn((i % 2 == 0) ? "windowspc-" + i + ".lab.example" : "linuxbox-" + i + ".lab.example");
		client.setLinux((i % 2 == 0) ? false : true);
		client.setWindows((i % 2 == 0) ? true : false);
		client.setRestoreSupported((i % 2 == 0) ? false : true);
		client.setBackups(backuplist);
		return new FlrResponse<Client>("Success", client);
	}

	@Override
	public FlrResponse<Client> getLoginClient(HttpServletRequest req)
		throws WebApplicationException
	{
		ArrayList<Backup> backuplist = getBackupList();
		Client client = new Client();
		// These fixed values are the same ones getClients builds for id 123.
		client.setId("123");
		client.setName("linuxbox-123");
		client.setFqn("linuxbox-123.lab.example");
		client.setLinux(true);
		client.setWindows(false);
		client.setRestoreSupported(true);
		client.setBackups(backuplist);
		return new FlrResponse<Client>("Success", client);
	}

	//
	// private methods
	//

	private ArrayList<Backup> getBackupList()
	{
		// build the backup list for each client.
		ArrayList<Backup> backuplist = new ArrayList<Backup>();
		// The backup labelled 5 is added first and the one labelled 4 second. A new list and new
		// Backup objects are made on each call.
		Backup backup = new Backup();
		backup.setName("/10.7.84.111/VirtualMachines/lava12111-Win_Uja5x1UpTkYESOn2VEpnIA/Gold-1396494004976");
		backup.setClientFqn("/10.7.84.111/VirtualMachines/lava12111-Win");
		backup.setId("a1c09cad49892bd3e2f7cbbbaca244e0dc629d4d:5");
		backup.setLabelNum("5");
		backup.setMountState("mountStateNotMounted");
		// isLatest is left null, not set to false, so callers get no latest-backup flag from this
		// data.
		backup.setIsLatest(null);
		// Each date is the time of the call, so both backups carry almost the same timestamp, and
		// it changes on every request.
		backup.setDate(new Date());
		backuplist.add(backup);
		backup = new Backup();
		backup.setName("/10.7.84.111/VirtualMachines/lava12111-Win_Uja5x1UpTkYESOn2VEpnIA/Gold-1396407603569");
		backup.setClientFqn("/10.7.84.111/VirtualMachines/lava12111-Win");
		backup.setId("a1c09cad49892bd3e2f7cbbbaca244e0dc629d4d:4");
		backup.setLabelNum("4");
		backup.setMountState("mountStateNotMounted");
		backup.setIsLatest(null);
		backup.setDate(new Date());
		backuplist.add(backup);
		return backuplist;
	}
	
	@Override
	public FlrResponse<List<VCenterInfo>> getAllVCenters(HttpServletRequest req)
		throws WebApplicationException
	{
		// All three vCenter queries return an empty list with a "Success" status, never an error.
		List<VCenterInfo> vCenterList = new ArrayList<VCenterInfo>();
		return new FlrResponse<List<VCenterInfo>>("Success", vCenterList);
	}
	
	@Override
	public FlrResponse<List<VCenterInfo>> getAllVCentersWithFullBackups(HttpServletRequest req)
		throws WebApplicationException
	{
		List<VCenterInfo> vCenterList = new ArrayList<VCenterInfo>();
		return new FlrResponse<List<VCenterInfo>>("Success", vCenterList);
	}

	@Override
	public FlrResponse<List<VCenterInfo>> getAllVCentersWithAppBackups(HttpServletRequest req)
		throws WebApplicationException
	{
		List<VCenterInfo> vCenterList = new ArrayList<VCenterInfo>();
		return new FlrResponse<List<VCenterInfo>>("Success", vCenterList);
	}

	@Override
	public FlrResponse<List<Client>> getClients(HttpServletRequest req,
			String clientId, String vCenter, boolean appBackup,
			DateFilter dateFilter) throws WebApplicationException 
	{
		List<Client> clientList = new ArrayList<Client>();
		ArrayList<Backup> backuplist = getBackupList();
		// The result is the same ten clients no matter what clientId, vCenter, appBackup or
		// dateFilter hold.
		for (int i = 123; i < 133; ++i) {
			Client client = new Client();
			client.setId(String.valueOf(i));
			client.setName((i % 2 == 0) ? "windowspc-" + i : "linuxbox-" + i);
			client.setFqn((i % 2 == 0) ? "windowspc-" + i + ".lab.example" : "linuxbox-" + i + ".lab.example");
			client.setLinux((i % 2 == 0) ? false : true);
			client.setWindows((i % 2 == 0) ? true : false);
			client.setRestoreSupported((i % 2 == 0) ? false : true);
			client.setBackups(backuplist);
			clientList.add(client);
		}
		return new FlrResponse<List<Client>>("Success", clientList);
	}

	@Override
	public FlrResponse<List<Client>> getAllClients(HttpServletRequest req, String compatibleWithClientId)
			throws WebApplicationException {
		List<Client> clientList = new ArrayList<Client>();
		ArrayList<Backup> backuplist = getBackupList();
		// compatibleWithClientId does not narrow the list, so Windows and Linux clients are both
		// returned.
		for (int i = 123; i < 133; ++i) {
			Client client = new Client();
			client.setId(String.valueOf(i));
			client.setName((i % 2 == 0) ? "windowspc-" + i : "linuxbox-" + i);
			client.setFqn((i % 2 == 0) ? "windowspc-" + i + ".lab.example" : "linuxbox-" + i + ".lab.example");
			client.setLinux((i % 2 == 0) ? false : true);
			client.setWindows((i % 2 == 0) ? true : false);
			client.setRestoreSupported((i % 2 == 0) ? false : true);
			client.setBackups(backuplist);
			clientList.add(client);
		}
		return new FlrResponse<List<Client>>("Success", clientList);		
	}

	@Override
	public FlrResponse<Boolean> refreshAllVCenters(HttpServletRequest req) 
						throws WebApplicationException {
		// Reports the refresh as done and true at once, with no other effect.
		return new FlrResponse<Boolean>("Success", Boolean.valueOf(true));
	}

	@Override
	public FlrResponse<List<Client>> getAllProtectedVms(
			HttpServletRequest req, String vCenter)
			throws WebApplicationException {
		List<Client> clientList = new ArrayList<Client>();		
		// Same ten ids and platform rules as getClients, but setBackups is never called, so these
		// clients carry whatever backups value a new Client starts with.
		for (int i = 123; i < 133; ++i) {
			Client client = new Client();
			client.setId(String.valueOf(i));
			client.setName((i % 2 == 0) ? "windowspc-" + i : "linuxbox-" + i);
			client.setFqn((i % 2 == 0) ? "windowspc-" + i + ".lab.example" : "linuxbox-" + i + ".lab.example");
			client.setLinux((i % 2 == 0) ? false : true);
			client.setWindows((i % 2 == 0) ? true : false);
			client.setRestoreSupported((i % 2 == 0) ? false : true);
			clientList.add(client);
		}
		return new FlrResponse<List<Client>>("Success", clientList);
	}

}
