package com.emc.flr.model;

/**
 * A disk, the top level of a browsed backup.
 */
public class Disk extends FSObjBase {
}
