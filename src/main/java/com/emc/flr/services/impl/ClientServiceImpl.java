/*
 * Serves the client and vCenter listings for the session behind each request. Every method first
 * reads a SessionObject from the request through the inherited getSessionObject, then branches on
 * whether the session is an admin, fetching data through the client adapter or the global REST API
 * and wrapping it in an FlrResponse. Admin sessions may list or read any client. Non-admin
 * sessions are limited to the login client stored in the session, and a request for another client
 * id is answered with a 500 error. Client lists are sorted by name ignoring case, and each
 * client's backups newest first, before they are returned.
 */
package com.emc.flr.services.impl;

import com.emc.flr.common.SessionObject;
import com.emc.flr.model.Backup;
import com.emc.flr.model.Client;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.VCenterInfo;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.flr.services.ClientService;
import com.emc.flr.util.ClientComparator;
import com.emc.flr.util.NwRestFlrConverter;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.model.nwrestapi.VCenterList;
import com.emc.nw.model.nwrestapi.VcenterInfo;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.nwrestapi.VmwareVmList;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientServiceImpl extends BaseServiceImpl implements ClientService
{
	private static final Log log = LogFactory.getLog(ClientServiceImpl.class);
	/**
	 * Each service instance builds its own adapter, REST API and converter objects; the connection
	 * info is taken from the session on every call rather than kept in these fields.
	 */
	private final NwClientAdapter clientAdapter = new NwClientAdapter();
	private final GlobalApi globalAdapter = new GlobalApi();
	private final NwRestFlrConverter converter = new NwRestFlrConverter();
	
	/**
	 * Retrieves a list of all clients with backups, optionally just filtered to include ones supported in FLR.
	 */
	@Override
	public FlrResponse<List<Client>> getClients(HttpServletRequest req, boolean all)
			throws WebApplicationException
	{
		List<Client> clients = new ArrayList<Client>();
		
		try
		{
			SessionObject sessionObject = getSessionObject(req);
			// Admins get every client with backups; other users get only the login client held in
			// the session.
			if (sessionObject.getIsAdmin())
			{
				clients = clientAdapter.getClientListWithBackups(sessionObject.getConnInfo());
			}
			else
			{
				clients = clientAdapter.getClientWithBackups(sessionObject.getConnInfo(), sessionObject.getLoginClient());
			}
			
			// Add debug logging to understand if this return is valid or not...
			if(clients==null || clients.isEmpty()) {
				log.debug("WARNING: list of clients is empty");
			}
		}
		catch(Exception e)
		{
			log.warn("Unable to fetch client list:"+e.getMessage());
			// Any failure in the lookup, including one thrown by getSessionObject, becomes a 500
			// with a Fail body and no data; the exception message is only logged, not returned.
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse("Fail", null)).build());
		}
		
		// When all is false, only clients flagged restoreSupported are kept (see
		// filterClientList).
		if(!all)
		{
			clients = filterClientList(clients);
		}
		
		// Add debug logging to understand if this return is valid or not...
		if(clients==null || clients.isEmpty())
		{
			log.debug("WARNING: list of clients (after filtering) is empty");
		}
		
		//Sort the list of clients by name using the comparator
		Collections.sort(clients, new Comparator<Client>() 
        {
            @Override
            public int compare(Client client1, Client client2) 
            {
               String clientName1 = client1.getName();
               String clientName2 = client2.getName();
               
               return clientName1.compareToIgnoreCase(clientName2);
            }
        });
	    
		//Sort the list of backups of each client by date using the comparator.
	    for (Client client : clients)
	    {
	    	List<Backup> backups = client.getBackups();
	    	// The arguments are swapped so backups run newest first: for an older backup1 and a
	    	// newer backup2, backupDate2.compareTo(backupDate1) is positive, so backup1 goes after
	    	// backup2. The list returned by getBackups is sorted in place.
	    	Collections.sort(backups, new Comparator<Backup>() 
	        {
	            @Override
	            public int compare(Backup backup1, Backup backup2) 
	            {
	                Date backupDate2 = backup2.getDate();
	                Date backupDate1 = backup1.getDate();
	                return backupDate2.compareTo(backupDate1);
	            }
	        });
	    	
	    }
	    
		return new FlrResponse("Success", clients);
	}
	
	/**
	 * Lists each vCenter known to the server together with its VM clients, leaving out proxy VMs
	 * and any vCenter that ends up with no clients.
	 */
	@Override
	public FlrResponse<List<VCenterInfo>> getAllVCenters(HttpServletRequest req)
			throws WebApplicationException
	{
		List<VCenterInfo> vCenters = new ArrayList<VCenterInfo>();
		try
		{
			SessionObject sessionObject = getSessionObject(req);
			VCenterList nwVCenters = globalAdapter.getVCenters(sessionObject.getConnInfo());
			for (VcenterInfo currVCenter : nwVCenters.getVCenters())
			{
				VCenterInfo flrVCenter = new VCenterInfo();
				flrVCenter.setvCenterHostName(currVCenter.getName());
				ArrayList<Client> clientList = new ArrayList<Client>();

				VmwareVmList clients = globalAdapter.getNwVmsForVCenter(sessionObject.getConnInfo(), currVCenter.getName());
				
				//Remove proxy clients by checking the VCenter annotation field
				for (VmwareVm curClient : clients.getVms())
				{
					
					Client flrClient = converter.convertRestClientToFlrClient(curClient);
					// A VM whose annotation contains "proxy" in any letter case, such as "Backup
					// Proxy", is left out; every VM is still converted before this check.
					if(!curClient.getAnnotation().toLowerCase().contains("proxy"))
					{
						clientList.add(flrClient);
					}
				}

				Collections.sort(clientList, new ClientComparator());
				flrVCenter.setClientList(clientList);
				// A vCenter is listed only if at least one non-proxy client remains.
				if(clientList.size()>0)
				{
					vCenters.add(flrVCenter);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, whether in the vCenter list or in a single VM, discards the partial
			// result and returns Fail with no data, without logging.
			return new FlrResponse<List<VCenterInfo>>("Fail", null);
		}
		return new FlrResponse<List<VCenterInfo>>("Success", vCenters);
	}
	
	
	/**
	 * Returns only the vCenter host names; each VCenterInfo is added without a client list,
	 * whether or not it has backups.
	 */
	@Override
	public FlrResponse<List<VCenterInfo>> getAllVCentersWithFullBackups(HttpServletRequest req)
			throws WebApplicationException
	{
		List<VCenterInfo> vCenters = new ArrayList<VCenterInfo>();
		// getSessionObject is called outside the try here, so an exception it throws propagates to
		// the caller instead of becoming a Fail response.
		SessionObject sessionObject = getSessionObject(req);
		try
		{
			VCenterList nwVCenters = globalAdapter.getVCenters(sessionObject.getConnInfo());
			for (VcenterInfo nwVCenter : nwVCenters.getVCenters())
			{
				VCenterInfo flrVCenter = new VCenterInfo();
				flrVCenter.setvCenterHostName(nwVCenter.getName());
				vCenters.add(flrVCenter);
			}
		}
		catch (Exception e)
		{
			log.error("Exception while attempting to find list of vCenters and backups: ", e);
			return new FlrResponse<List<VCenterInfo>>("Fail", null);
		}
		return new FlrResponse<List<VCenterInfo>>("Success", vCenters);
	}
	
	/**
	 * Lists the vCenters that have at least one client with application backups, each with its
	 * clients sorted by ClientComparator.
	 */
	@Override
	public FlrResponse<List<VCenterInfo>> getAllVCentersWithAppBackups(HttpServletRequest req)
			throws WebApplicationException
	{
		List<VCenterInfo> vCenters = new ArrayList<VCenterInfo>();
		SessionObject sessionObject = getSessionObject(req);
		try
		{
			VCenterList nwVCenters = globalAdapter.getVCenters(sessionObject.getConnInfo());
			for (VcenterInfo nwVCenter : nwVCenters.getVCenters())
			{
				VCenterInfo flrVCenter = new VCenterInfo();
				flrVCenter.setvCenterHostName(nwVCenter.getName());
				// Copying the adapter's result into a new ArrayList lets it be sorted here and
				// handed to setClientList as an ArrayList.
				ArrayList<Client> clientList = new ArrayList<Client>(clientAdapter.getClientListWithAppBackups(sessionObject.getConnInfo(), nwVCenter.getName()));
				Collections.sort(clientList, new ClientComparator());
				flrVCenter.setClientList(clientList);
				if (clientList.size() > 0) // if there are clients with backups, show that vCenter in the list
				{
					vCenters.add(flrVCenter);
				}
			}
		}
		catch (Exception e)
		{
			log.error("Exception while attempting to find list of vCenters and clients with application backups: ", e);
			return new FlrResponse<List<VCenterInfo>>("Fail", null);
		}
		return new FlrResponse<List<VCenterInfo>>("Success", vCenters);
	}
	
	
	/**
	 * Asks the server to refresh its vCenter data and returns the Boolean it reports.
	 */
	@Override
	public FlrResponse<Boolean> refreshAllVCenters(HttpServletRequest req)
			throws WebApplicationException
	{
		// Starts false, so when the refresh throws, the error is only logged and the response
		// still says Success, with false as its value.
		Boolean retVal = false;
		try
		{
			SessionObject sessionObject = getSessionObject(req);	
			retVal = globalAdapter.refreshAllVCenters(sessionObject.getConnInfo());
		}
		catch (Exception e)
		{
			log.error("Error refreshing vcenters from flr.", e);
		}
		return new FlrResponse<Boolean>("Success", retVal);
	}
	

	/**
	 * Returns the clients of one vCenter that have full backups, sorted with ClientComparator; an
	 * empty result is treated as an error.
	 */
	@Override
	public FlrResponse<List<Client>> getAllProtectedVms(HttpServletRequest req, String vCenter)
			throws WebApplicationException
	{
		List<Client> clientList = new ArrayList<Client>();
		SessionObject sessionObject = getSessionObject(req);
		try
		{
			clientList = clientAdapter.getClientListWithFullBackups(sessionObject.getConnInfo(), vCenter, false);
			Collections.sort(clientList, new ClientComparator());
		}
		catch (Exception e)
		{
			String errorMsg = "Exception retrieving list of clients in vCenter '" + vCenter + "'";
			log.error(errorMsg, e);
			throw new WebApplicationException(Response.status(500)
					.entity(new FlrResponse<Client>("Fail",errorMsg + ": " + e.getMessage(), null)).build());
		}
		// An empty list is reported as a 500 whose message names the backup properties that are
		// required, rather than as a Success with no clients.
		if (clientList.size() == 0)
		{
			String errorMsg = "There are no applicable clients for this selected vCenter '" + vCenter + "'. Make sure the client's backups are 'recoverable', 'full' and on a data domain.";
			log.error(errorMsg);
			throw new WebApplicationException(Response.status(500)
					.entity(new FlrResponse<Client>("Fail",errorMsg, null)).build());
		}
		return new FlrResponse<List<Client>>("Success", clientList);
	}
	
	
	/**
	 * Returns list of all clients, filtered by restore support when a compatible client is given for an admin user.
	 */
	@Override
	public FlrResponse<List<Client>> getAllClients(HttpServletRequest req, String compatibleWithClientId)
			throws WebApplicationException 
	{	
		try
		{
			List<Client> clients = new ArrayList<Client>();
			
			SessionObject sessionObject = getSessionObject(req);
			if (sessionObject.getIsAdmin())
			{
				// Stays null when no compatible client is named, and is passed to getClientList as
				// null.
				String compatibleWithClientFqn = null;
				if (compatibleWithClientId != null)
				{
					// The id is resolved to a client so that its FQN can be passed to the adapter.
					Client client = getClientById(compatibleWithClientId, clientAdapter, sessionObject);
					compatibleWithClientFqn = client.getFqn();
				}
				
				clients = clientAdapter.getClientList(sessionObject.getConnInfo(), compatibleWithClientFqn);
			}
			else
			{
				// A non-admin that names no client defaults to its own login client, so the check
				// below then passes.
				if(compatibleWithClientId==null) {
					compatibleWithClientId = sessionObject.getLoginClient().getId();
				}
				
				// Ids are compared exactly here, while getClient compares them ignoring case.
				if (!sessionObject.getLoginClient().getId().equals(compatibleWithClientId))
				{
					String debugInfo = String.format("Non admin user for client %s requesting client info for %s", 
							sessionObject.getLoginClient().getId(), compatibleWithClientId);
							
					log.error(debugInfo);
					throw new WebApplicationException(Response.status(500).entity(new FlrResponse<List<Client>>("Fail", null, debugInfo)).build());
				}
				
				// The flag is set on the client object held in the session itself, before its
				// backups are fetched.
				sessionObject.getLoginClient().setRestoreSupported(true);
				clients = clientAdapter.getClientWithBackups(sessionObject.getConnInfo(), sessionObject.getLoginClient());
			}
			
			if(clients==null || clients.isEmpty()) {
				log.debug("WARNING: list of clients is empty");
			}
			
			// The list is filtered to restoreSupported clients only when an admin named a
			// compatible client; a non-admin's own client is never filtered.
			if(sessionObject.getIsAdmin() && compatibleWithClientId!=null)
			{
				clients = filterClientList(clients);
			}
			
			// Add debug logging to understand if this return is valid or not...
			if(clients==null || clients.isEmpty()) {
				log.debug("WARNING: list of clients (after filtering) is empty");
			}
			
			//Sort the list of clients by name using the comparator
			Collections.sort(clients, new Comparator<Client>() 
	        {
	            @Override
	            public int compare(Client client1, Client client2) 
	            {
	               String clientName1 = client1.getName();
	               String clientName2 = client2.getName();
	               
	               return clientName1.compareToIgnoreCase(clientName2);
	            }
	        });
		    
			//Sort the list of backups of each client by date using the comparator.
		    for (Client client : clients)
		    {
		    	List<Backup> backups = client.getBackups();
		    	Collections.sort(backups, new Comparator<Backup>() 
		        {
		            @Override
		            public int compare(Backup backup1, Backup backup2) 
		            {
		                Date backupDate2 = backup2.getDate();
		                Date backupDate1 = backup1.getDate();
		                return backupDate2.compareTo(backupDate1);
		            }
		        });
		    }
		
			return new FlrResponse<List<Client>>("Success", clients);
		}
		catch(WebApplicationException waex)
		{
			// Rethrown unchanged, so the catch below does not wrap an error response that was
			// already built.
			throw waex;
		}
		catch (Exception ex)
		{
			log.error("Unable to get client list", ex);
			// The body carries the full stack trace produced by ExceptionUtils.getStackTrace.
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<List<Client>>("Fail", null, ExceptionUtils.getStackTrace(ex))).build());
		}
	}
	
	/**
	 * Returns the requested client with its full or application backups.
	 */
	@Override
	public FlrResponse<List<Client>> getClients(HttpServletRequest req, String clientId, String vCenter, boolean appBackups, DateFilter dateFilter) throws WebApplicationException
	{
		try
		{
			List<Client> clients = new ArrayList<Client>();
			SessionObject sessionObject = getSessionObject(req);
			if (sessionObject.getIsAdmin())
			{
				// An admin request builds a bare Client holding only the id and vCenter FQDN and
				// lets getClientBackups fill in its backups; appBackups and dateFilter are not
				// used on this path.
				Client vmClient = new Client();
				vmClient.setId(clientId);
				vmClient.setvCenterFQDN(vCenter);
				
				List<Backup> clientBackups;
				try
				{
					clientBackups = clientAdapter.getClientBackups(sessionObject.getConnInfo(), vmClient);
				}
				catch(Exception e)
				{
					log.error("Unable to fetch client applications backups:"+e);
					// This is thrown inside the outer try, so the outer WebApplicationException
					// handler logs it a second time before rethrowing it.
					throw new WebApplicationException(Response.status(500).entity(new FlrResponse<List<Client>>("Fail", null, ExceptionUtils.getStackTrace(e))).build());
				}
				vmClient.setBackups(clientBackups);
				clients.add(vmClient);
			}
			else
			{
				// A null clientId defaults to the login client's id, so the ownership check below
				// compares the id with itself.
				if (clientId == null)
				{
					clientId = sessionObject.getLoginClient().getId();
				}

				log.debug("sessionObject.getLoginClient(): " + sessionObject.getLoginClient() + ", sessionObject.getLoginClient().getId(): " + (sessionObject.getLoginClient()!=null?sessionObject.getLoginClient().getId():"null"));
			
				if (sessionObject.getLoginClient() == null || sessionObject.getLoginClient().getId() == null
						|| !sessionObject.getLoginClient().getId().equals(clientId))
				{
					// For login client c1 asking for c2, the text reads "Non admin user for client
					// c1 requesting client info for c2."; with no login id it reads "Non admin
					// user for unknown client requesting client info for c2."
					String debugInfo = "Non admin user for " + ((sessionObject.getLoginClient() == null || sessionObject.getLoginClient().getId() == null) ? "unknown " : "") 
																+ "client " + ((sessionObject.getLoginClient() == null || sessionObject.getLoginClient().getId() == null) ? "" : (sessionObject.getLoginClient().getId() + " "))
																+ "requesting client info" + ((clientId == null) ? "." : (" for " + clientId + "."));
					log.error(debugInfo);
					throw new WebApplicationException(Response.status(500).entity(new FlrResponse<List<Client>>("Fail", debugInfo, debugInfo)).build());
				}

				sessionObject.getLoginClient().setRestoreSupported(true);
				// appBackups chooses application backups over full backups; dateFilter is passed
				// through to whichever adapter call is made.
				if (appBackups)
				{
					clients = clientAdapter.getClientWithAppBackups(sessionObject.getConnInfo(), sessionObject.getLoginClient(), dateFilter);
				}
				else
				{
					clients = clientAdapter.getClientWithFullBackups(sessionObject.getConnInfo(), sessionObject.getLoginClient(), dateFilter);
				}
			}

			if (clients == null || clients.isEmpty())
			{
				log.debug("WARNING: list of clients is empty");
			}

			//Sort the list of clients by name using the comparator
			Collections.sort(clients, new Comparator<Client>()
			{
				@Override
				public int compare(Client client1, Client client2)
				{
					String clientName1 = client1.getName();
					String clientName2 = client2.getName();

					return clientName1.compareToIgnoreCase(clientName2);
				}
			});

			//Sort the list of backups of each client by date using the comparator.
			for (Client client : clients)
			{
				List<Backup> backups = client.getBackups();
				Collections.sort(backups, new Comparator<Backup>()
				{
					@Override
					public int compare(Backup backup1, Backup backup2)
					{
						Date backupDate2 = backup2.getDate();
						Date backupDate1 = backup1.getDate();
						return backupDate2.compareTo(backupDate1);
					}
				});
			}

			return new FlrResponse<List<Client>>("Success", clients);
		}
		catch (WebApplicationException ex)
		{
			log.error("Unable to get client list", ex);
			// Error responses built above are logged here and rethrown unchanged rather than
			// rewrapped by the generic handler.
			throw ex;
		}
		catch (Exception ex)
		{
			log.error("Unable to get client list", ex);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<List<Client>>("Fail", null, ExceptionUtils.getStackTrace(ex))).build());
		}
	}

	/**
	 * Returns one client: admins look it up through getClientFromAdapter, while non-admins may
	 * only read their own login client, matched by id ignoring case.
	 */
	@Override
	public FlrResponse<Client> getClient(HttpServletRequest req, String clientId)
			throws WebApplicationException
	{
		Client client = null;
		
		try
		{
			SessionObject sessionObject = getSessionObject(req);
			if (sessionObject.getIsAdmin())
			{
				client = getClientFromAdapter(clientId, clientAdapter, sessionObject.getIsAdmin());
			}
			else
			{
				if (!sessionObject.getLoginClient().getId().equalsIgnoreCase(clientId))
				{
					String debugInfo = String.format("Non admin user for client %s attempting to retrieve client %s", 
							sessionObject.getLoginClient().getId(), clientId);							
					log.error(debugInfo);					
					throw new WebApplicationException(Response.status(500).entity(new FlrResponse<List<Client>>("Fail", null, debugInfo)).build());
				}
				
				// The session's own Client object is returned, not a fresh lookup.
				client = sessionObject.getLoginClient();
			}
		}
		catch(WebApplicationException waex)
		{
			throw waex;
		}
		catch(Exception e)
		{
			log.error("Unable to fetch client ("+clientId+")", e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<Client>("Fail", null, ExceptionUtils.getStackTrace(e))).build());
		}
		
		return new FlrResponse<Client>("Success", client);
	}

	/**
	 * Returns the login client stored in the session; this is available only to non-admin
	 * sessions, and admins get a 500 with a Fail body.
	 */
	@Override
	public FlrResponse<Client> getLoginClient(HttpServletRequest req)
			throws WebApplicationException
	{
		Client client = null;
		
		try
		{
			SessionObject sessionObject = getSessionObject(req);
			if (sessionObject.getIsAdmin())
			{
				String debug = "Admin user attempted to retrieve the login client, this is only available for local users";
				log.warn(debug);
				throw new WebApplicationException(Response.status(500).entity(new FlrResponse<Client>("Fail", null, debug)).build());
			}
			
			client = sessionObject.getLoginClient();
		}
		catch(WebApplicationException waex)
		{
			throw waex;
		}
		catch(Exception e)
		{
			log.error("Attempt to get client from session failed", e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<Client>("Fail", null, ExceptionUtils.getStackTrace(e))).build());
		}
		
		return new FlrResponse<Client>("Success", client);
	}

	/**
	 * Filters clients list by restoreSupported.
	 */
	private List<Client> filterClientList(List<Client> allClients)
	{
		// Builds a new list in the original order holding only restoreSupported clients; the input
		// list is not changed, and an empty input gives an empty list.
		List<Client> filteredClients = new ArrayList<Client>();
		for (Client client : allClients)
		{
			if (client.isRestoreSupported())
			{
				filteredClients.add(client);
			}
		}
		
		return filteredClients;
	}
}
