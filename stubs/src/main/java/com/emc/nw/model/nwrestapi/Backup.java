// Stand-in for the NW client library: a backup (save set) on the NW server.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

public class Backup {
	private String id;
	private String name;
	private String clientHostname;
	private String level;
	private XMLGregorianCalendar saveTime;
	private List<Attr> attributes = new ArrayList<>();
	private List<BackupIntance> instances = new ArrayList<>();

	public Backup() {}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getClientHostname() { return clientHostname; }
	public void setClientHostname(String clientHostname) { this.clientHostname = clientHostname; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public XMLGregorianCalendar getSaveTime() { return saveTime; }
	public void setSaveTime(XMLGregorianCalendar saveTime) { this.saveTime = saveTime; }
	public List<Attr> getAttributes() { return attributes; }
	public void setAttributes(List<Attr> attributes) { this.attributes = attributes; }
	public List<BackupIntance> getInstances() { return instances; }
	public void setInstances(List<BackupIntance> instances) { this.instances = instances; }
}
