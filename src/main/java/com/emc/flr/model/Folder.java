package com.emc.flr.model;

/**
 * A folder in a browsed backup or target.
 */
public class Folder extends FSObjBase {
}
