/*
 * Parses browse XML text into a DOM once, in the constructor, and builds model objects from that
 * DOM on demand. getBrowse reads the root element's attributes into a Browse with a status, an
 * error number and a description. getList turns the dir and file elements into Disk, Folder or
 * File objects, each tied to the optional parent Backup. Parsing turns off external entities and
 * DTD loading, and every parse failure surfaces as NwRuntimeException. A null XML string leaves
 * the document null, so both getters then return null.
 */
package com.emc.flr.nw.browse;

import static com.emc.flr.nw.browse.BrowseConstants.*;

import com.emc.flr.exceptions.NwRuntimeException;
import com.emc.flr.model.Backup;
import com.emc.flr.model.Browse;
import com.emc.flr.model.Browse.BrowseStatus;
import com.emc.flr.model.Disk;
import com.emc.flr.model.FSObjBase;
import com.emc.flr.model.File;
import com.emc.flr.model.Folder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parser for XML from NW server
 * 
 */
public class BrowseXmlParser {

    private static final Log log = LogFactory.getLog(BrowseXmlParser.class);

    /**
     * Parsed document instance
     */
    Document doc = null;
    /**
     * Parent backup attached to every object that readNodes builds; it is null when the
     * single-argument constructor is used.
     */
    Backup backup = null;

    /**
     * Parsing happens here, so malformed XML fails at construction rather than when a getter is
     * called.
     */
    public BrowseXmlParser(Backup parentBackup, String xml) throws NwRuntimeException {
        backup = parentBackup;
        doc = parse(xml);
    }

    public BrowseXmlParser(String xml) throws NwRuntimeException {
        this(null, xml);
    }

    public Backup getBackup() {
        return backup;
    }

    /**
     * Parse given XML
     * 
     * @param xml XML text to parse
     * @return parsed document, or null if xml is null
     * @throws NwRuntimeException
     */
    private Document parse(String xml) throws NwRuntimeException {
        // A null document is how getBrowse and getList tell that there is nothing to read.
        if (null == xml) {
            return null;
        }

        // Parse string
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();

        dfactory.setNamespaceAware(false);
        dfactory.setValidating(false);

        MyErrorHandler errHandler = new MyErrorHandler();

        try {
            // Do not resolve external entities or DTDs
            dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dfactory.setXIncludeAware(false);
            // Entity references stay as reference nodes instead of being replaced by their text.
            dfactory.setExpandEntityReferences(false);

            DocumentBuilder bldr = dfactory.newDocumentBuilder();
            // With this handler, recoverable errors also throw, so they reach the SAXException
            // branch below and are not just reported.
            bldr.setErrorHandler(errHandler);

            // Text read from a StringReader has no system ID, so handler messages show URI=null.
            return bldr.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException ex) {
            log.error("Parsing configuration exception, ", ex);
            throw new NwRuntimeException("Parsing configuration exception: ", ex);
        } catch (SAXException spe) {
            log.error("Parsing exception: ", spe);
            throw new NwRuntimeException("Parsing exception: ", spe);
        } catch (IOException ex) {
            log.error("Unable to parse: ", ex);
            throw new NwRuntimeException("Unable to parse: ", ex);
        }
    }

    /**
     * Handler for SAX parsing errors and warnings.
     */
    private class MyErrorHandler implements ErrorHandler {
        public MyErrorHandler() {
        }

        /**
         * Builds a one-line location-plus-message string; a missing system ID is printed as the
         * literal null.
         */
        private String getParseExceptionInfo(SAXParseException spe) {
            String systemId = spe.getSystemId();

            if (systemId == null) {
                systemId = "null";
            }

            String info = "URI=" + systemId + " Line=" + spe.getLineNumber() + ": "
                    + spe.getMessage();

            return info;
        }

        @Override
        public void warning(SAXParseException spe) throws SAXException {

            // Warnings go to java.util.logging rather than the commons log, and parsing continues.
            Logger.getLogger(getClass().getName()).warning("Warning: " + getParseExceptionInfo(spe));
        }

        @Override
        public void error(SAXParseException spe) throws SAXException {
            String message = "Error: " + getParseExceptionInfo(spe);

            // Throwing here aborts the parse, and the exception is then wrapped as
            // NwRuntimeException in parse.
            throw new SAXException(message);
        }

        @Override
        public void fatalError(SAXParseException spe) throws SAXException {
            String message = "Fatal Error: " + getParseExceptionInfo(spe);

            throw new SAXException(message);
        }

    }

    /**
     * Parse string to construct object
     */
    public Browse getBrowse() {
        if (null == doc) {
            return null;
        }

        Element root = doc.getDocumentElement();

        Browse browse = new Browse();
        browse.setPath(getAttribute(root, ATTRIBUTE_PATH));
        browse.setType(getAttribute(root, ATTRIBUTE_TYPE));

        String tmp = getAttribute(root, ATTRIBUTE_PID_NUM);
        // A missing or empty pidnum becomes 0, while a non-numeric value throws
        // NumberFormatException from Integer.valueOf.
        browse.setPidnum(Integer.valueOf(tmp != null && tmp.length() > 0 ? tmp : "0"));

        tmp = getAttribute(root, ATTRIBUTE_CHECKBACKTIME);
        browse.setCheckBackTime(Integer.valueOf(tmp != null && tmp.length() > 0 ? tmp : "0"));
        fillStatus(root, browse);
        return browse;
    }

    /**
     * The checks run in a fixed order and each later match overwrites the status: popup gives
     * MESSAGE, then inprogress or desc give INPROGRESS, then a positive errno gives ERROR. For
     * example, popup="x" errno="5" errdesc="y" ends as ERROR with error number 5 and description
     * y.
     */
    private void fillStatus(Node root, Browse browse) {
        String popupmsg = getAttribute(root, ATTRIBUTE_POPUP);

        if (popupmsg != null && popupmsg.length() > 0) {
            browse.setStatus(BrowseStatus.MESSAGE);
            browse.setStatusDesc(popupmsg);
        }

        String inprogress = getAttribute(root, ATTRIBUTE_INPROGRESS);

        if (inprogress != null && inprogress.equalsIgnoreCase("true")) {
            browse.setStatus(BrowseStatus.INPROGRESS);
            // The description becomes the literal text of the attribute, true, unless a desc
            // attribute replaces it next.
            browse.setStatusDesc(inprogress);
        }

        String inprogressdesc = getAttribute(root, ATTRIBUTE_INPROGRESS_DESC);
        if (inprogressdesc != null && inprogressdesc.length() > 0) {
            browse.setStatus(BrowseStatus.INPROGRESS);
            browse.setStatusDesc(inprogressdesc);
        }

        String errnum = getAttribute(root, ATTRIBUTE_ERROR_NUM);
        // An errno of 0 or less leaves the status alone, and a non-numeric errno throws
        // NumberFormatException. A value such as 536870919 fits in an int.
        if (errnum != null && errnum.length() > 0 && Integer.parseInt(errnum) > 0) {
            browse.setStatus(BrowseStatus.ERROR);
            browse.setErrorNum(Integer.parseInt(errnum));
        }
        String errdesc = getAttribute(root, ATTRIBUTE_ERROR_DESC);
        // errdesc replaces the description without changing the status, so it can sit alongside
        // any status chosen above.
        if (errdesc != null && errdesc.length() > 0) {
            browse.setStatusDesc(errdesc);
        }
    }

    /**
     * Parse string to construct object
     */
    public List<FSObjBase> getList() {
        // Each call builds a new list of new objects from the same document.
        if (null == doc) {
            return null;
        }

        List<FSObjBase> fsObjList = new ArrayList<FSObjBase>();
        buildObjects(fsObjList);
        return fsObjList;
    }

    /**
     * Read file/directory nodes
     * 
     * @param obj List to which the objects read from the XML are added
     */
    private void buildObjects(List<FSObjBase> obj) {

        if (doc == null) {
            return;
        }
        boolean isDisk = false;
        String path = getAttribute(doc.getDocumentElement(), ATTRIBUTE_PATH);
        // An empty or whitespace-only root path marks a top-level listing. For example, with
        // path="" a dir named C: becomes a Disk and a sibling file is skipped.
        isDisk = (path == null || path.trim().isEmpty());
        // getElementsByTagName searches the whole document in document order, so dir elements
        // nested at any depth are included.
        NodeList folderList = doc.getElementsByTagName(ELEMENT_DIR);
        // Directories are appended before files, so the list holds all dirs first and then all
        // files.
        readNodes(obj, folderList, path, false, isDisk);

        if (!isDisk) {
            NodeList fileList = doc.getElementsByTagName(ELEMENT_FILE);
            readNodes(obj, fileList, path, true, false);
        }

    }

    private void readNodes(List<FSObjBase> obj, NodeList elementList, String path,
            boolean isFile, boolean isDisk) {
        if (elementList != null) {
            int len = elementList.getLength();
            FSObjBase baseObj = null;
            for (int i = 0; i < len; i++) {
                // isDisk takes precedence over isFile when choosing which object type to create.
                Object o = (isDisk) ? new Disk() : (isFile ? new File() : new Folder());
                ((FSObjBase) o).setParentBackup(getBackup());
                // Every entry receives the root path, which is its parent's path; its own name is
                // stored separately.
                readDirOrFile(elementList.item(i), (FSObjBase) o, path);
                ((List<FSObjBase>) obj).add((FSObjBase) o);
            }
        }
    }

    /**
     * Read one file/directory node
     * 
     * @param node XML node of the file/directory
     * @param obj object which holds the file/directory info
     * @param path parent path of the node
     */
    private void readDirOrFile(Node node, FSObjBase obj, String path) {
        obj.setPath(path);

        // A missing date comes back as an empty string, so trim does not fail; the length check
        // below then rejects it.
        String sDate = getAttribute(node, ATTRIBUTE_DATE).trim();

        obj.setProtection(getAttribute(node, ATTRIBUTE_PROTECTION));
        obj.setName(getAttribute(node, ATTRIBUTE_NAME));
        obj.setUser(getAttribute(node, ATTRIBUTE_USER));
        // True only for the text true in any letter case, so a missing attribute gives false.
        obj.setIsInternal(Boolean.valueOf(getAttribute(node, ATTRIBUTE_INTERNAL)));
        obj.setGroup(getAttribute(node, ATTRIBUTE_GROUP));

        try {
            // A missing, empty or non-numeric size falls back to 0.
            obj.setSize(Long.parseLong(getAttribute(node, ATTRIBUTE_SIZE)));
        } catch (Exception ex) {
            obj.setSize(0L);
        }

        try {
            obj.setLinks(Integer.valueOf(getAttribute(node, ATTRIBUTE_LINKS)));
        } catch (Exception ex) {
            obj.setLinks(0);
        }

        try {
            if (sDate != null) {
                // Only the length is checked, not the separators. For example, 2011-06-22 10:50:29
                // gives year 2011, month 6 (calendar month 5), day 22 and 10:50:29 in the default
                // time zone.
                if (sDate.length() == 19) {
                    int year = Integer.valueOf(sDate.substring(0, 4));
                    int month = Integer.valueOf(sDate.substring(5, 7));
                    int day = Integer.valueOf(sDate.substring(8, 10));
                    int hour = Integer.valueOf(sDate.substring(11, 13));
                    int min = Integer.valueOf(sDate.substring(14, 16));
                    int sec = Integer.valueOf(sDate.substring(17, 19));

                    // Calendar months are zero-based
                    Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, min, sec);
                    log.debug("Converted 'String' (" + sDate + ") to 'Date' ("
                            + calendar.getTimeInMillis() + ")");
                    obj.setDate(calendar.getTime());
                } else {
                    // Date string not in the expected format
                    log.error("ERROR: Unknown date format for '" + sDate
                            + "'.  Expected 'yyyy-MM-dd HH:mm:ss'.");
                }
            }
        } catch (Exception ex) {
            // Non-digit fields throw NumberFormatException, which is caught here, so the date
            // stays unset and only an error is logged.
            log.error("ERROR converting 'String' (" + sDate + ") to 'Date': " + ex.getMessage());
        }

    }

    /**
     * Return the attribute value of a given Node.
     * 
     * @param node {Node} Node.
     * @param attr {String} Name of attribute.
     * @return {String} Attribute value for given attribute name. Returns an empty string if the
     *         attribute is not present.
     */
    public String getAttribute(Node node, String attr) {
        // Returns an empty string both for a missing attribute and for a node that has no
        // attribute map, so callers treat an empty string as absent.
        NamedNodeMap nnm = node.getAttributes();
        if (null != nnm) {
            Node n = nnm.getNamedItem(attr);
            if (null != n) {
                return n.getNodeValue();
            }

        }
        return "";
    }

    /**
     * Only the second sample is parsed, because it replaces the first. Its empty path yields one
     * Disk for C: and no file entries.
     */
    public static void main(String[] args) throws NwRuntimeException {
        String str = "<?xml version=\"1.0\" ?><browse pid=\"\" ack=\"false\" type=\"vmw_browse_vm\" msgver=\"3\" errdesc=\"Authentication failure or insufficient permissions in guest operating system\" pidnum=\"3019\" browsetimeout=\"10\" targetcid=\"556378e047be41d9472df785bf80b932b0c48b00\" incomplete=\"0\" maxelems=\"0\" path=\"\" key=\"3019--Browse\" sync=\"fg\" cid=\"ab447f2a057ff0dd0e01b75eae082e36369f8ce7\" mid=\"1236/3448/32\" inprogress=\"false\" errno=\"536870919\" wid=\"Browse\" />";
        str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><browse ack=\"false\" browsetimeout=\"10\" cid=\"ab447f2a057ff0dd0e01b75eae082e36369f8ce7\" incomplete=\"0\" inprogress=\"false\" key=\"3019-vmwfile-Browse\" maxelems=\"1\" mid=\"1240/2152/32\" msgver=\"3\" path=\"\" pid=\"vmwfile\" pidnum=\"3019\" sync=\"fg\" targetcid=\"556378e047be41d9472df785bf80b932b0c48b00\" type=\"vmw_browse_backup\" wid=\"Browse\"><dir Internal=\"0\" date=\"2011-06-22 10:50:29\" group=\"unknown\" name=\"C:\" protection=\"drwx------\" size=\"0\" user=\"unknown\"/><file Internal=\"0\" date=\"2011-06-22 10:50:29\" group=\"unknown\" name=\"Report\" protection=\"-rwx------\" size=\"460\" user=\"user1\"/></browse>";
        BrowseXmlParser parser = new BrowseXmlParser(str);
        log.info(parser.getBrowse());
        log.info(parser.getList());
    }
}
