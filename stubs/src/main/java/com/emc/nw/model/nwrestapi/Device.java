// Stand-in for the NW client library: a storage device.
package com.emc.nw.model.nwrestapi;

public class Device {
	private String name;
	private String volumeId;
	private String mediaType;
	private String mountedVolume;

	public Device() {}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getVolumeId() { return volumeId; }
	public void setVolumeId(String volumeId) { this.volumeId = volumeId; }
	public String getMediaType() { return mediaType; }
	public void setMediaType(String mediaType) { this.mediaType = mediaType; }
	public String getMountedVolume() { return mountedVolume; }
	public void setMountedVolume(String mountedVolume) { this.mountedVolume = mountedVolume; }
}
