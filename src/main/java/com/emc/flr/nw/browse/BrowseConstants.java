/*
 * Names the elements and attributes of the browse XML that BrowseXmlParser reads through a static
 * import. The root element's attributes give the browse path, type, process number, status and
 * error fields, and a check-back delay. The dir and file elements list entries, and their
 * attributes carry name, size, date, ownership, protection, internal flag and link count.
 */
package com.emc.flr.nw.browse;

/**
 * Element and attribute names of the NW browse XML.
 */

public interface BrowseConstants {

    /**
     * Attributes for Browse element.
     */

    public static final String ATTRIBUTE_PATH = "path";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_PID_NUM = "pidnum";
    public static final String ATTRIBUTE_POPUP = "popup";
    public static final String ATTRIBUTE_INPROGRESS = "inprogress";
    public static final String ATTRIBUTE_INPROGRESS_DESC = "desc";
    public static final String ATTRIBUTE_ERROR_NUM = "errno";
    public static final String ATTRIBUTE_ERROR_DESC = "errdesc";
    /**
     * Read as an integer, and treated as 0 when the attribute is absent or empty.
     */
    public static final String ATTRIBUTE_CHECKBACKTIME = "checkbacksecs";

    /**
     * Elements for folder list.
     */
    public static final String ELEMENT_FILE = "file";
    /**
     * When the root path is empty, dir elements become Disk objects and file elements are ignored;
     * otherwise they become Folder and File objects.
     */
    public static final String ELEMENT_DIR = "dir";

    /**
     * Attrbutes inside File/Diretory elements.
     */
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_SIZE = "size";
    /**
     * Expected as the 19-character form yyyy-MM-dd HH:mm:ss; any other length leaves the entry's
     * date unset.
     */
    public static final String ATTRIBUTE_DATE = "date";
    public static final String ATTRIBUTE_GROUP = "group";
    public static final String ATTRIBUTE_USER = "user";
    public static final String ATTRIBUTE_PROTECTION = "protection";
    public static final String ATTRIBUTE_INTERNAL = "isInternal";
    public static final String ATTRIBUTE_LINKS = "links";
    public static final String ATTRIBUTE_RECORDID = "recordId";

}
