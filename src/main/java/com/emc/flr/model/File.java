package com.emc.flr.model;

/**
 * A file in a browsed backup or target.
 */
public class File extends FSObjBase {
}
