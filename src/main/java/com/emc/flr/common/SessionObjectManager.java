/*
 * Keeps a process-wide registry of SessionObject instances keyed by session id, reached through
 * the lazily built singleton from getInstance. When addSession gets no object, it asks
 * createSessionObject for the one already mapped to that id or a fresh one, then always puts the
 * result in the map. removeSession drops an entry. The map is a ConcurrentHashMap, so single reads
 * and writes need no extra locking. getInstance locks on the class, while createSessionObject
 * locks on the manager instance.
 */
package com.emc.flr.common;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *         This class stores all the session information and will be used to
 *         hold all the existing sessions for the FLR UI user. It also
 *         contains functions to add and remove sessions.
 */
public class SessionObjectManager {

   private static final Log log = LogFactory
         .getLog(SessionObjectManager.class);

   /**
    * Built on the first getInstance call and kept for the life of the class loader.
    */
   private static SessionObjectManager instance;
   /**
    * ConcurrentHashMap rejects null keys and values, so a null session id makes get, put and
    * remove throw NullPointerException.
    */
   private Map<String, SessionObject> sessionMap = new ConcurrentHashMap<String, SessionObject>();

   /**
    * Returns a shared instance of the session object manager
    *
    * @return
    *   the session object manager instance.
    */
   public static synchronized SessionObjectManager getInstance() {
      if (instance == null) {
         instance = new SessionObjectManager();
      }

      return instance;
   }

   /**
    * Adds a session to the session map.
    * If no SessionObject is given, an existing one for the session id is
    * reused or a new one is created, and it is added to the session map.
    *  
    * @param sessionId
    *   the session id corresponding to the session object
    * @param sObj
    *   the session object to be added
    * 
    * @return
    *   the session object in the session map (old or new)
    */
   public SessionObject addSession(String sessionId,
         SessionObject sObj) {
      if (sObj == null) {
         sObj = createSessionObject(sessionId);
      }

      // The put runs even when the existing object was reused, mapping the id to the same instance
      // again. A caller-supplied sObj replaces any earlier entry for that id, and its own session
      // id is not checked against the key.
      setSessionObject(sessionId, sObj);
      return sObj;
   }
   
   public void removeSession(String sessionId) {
      sessionMap.remove(sessionId);
   }


   /**
    * Checks to see if there is an active SessionObject 
    * (i.e. one stored in the Session Object Map that has a session id that 
    * matches the given session id)
    * If an active SessionObject exists, it will be re-used for this session
    * 
    * @param sessionId
    *   the session id for this SessionObject
    * 
    * @return
    *   a SessionObject.
    */
   private synchronized SessionObject createSessionObject(String sessionId) {
      SessionObject sObj = sessionMap.get(sessionId);
      // Reuse needs the stored object's own id to match the key. For example, an object stored
      // under "a" whose id was later set to "b" is not reused, and a new object for "a" is
      // returned instead.
      if (sObj != null && sObj.getSessionId() != null
            && sObj.getSessionId().equals(sessionId)) {
         // Reusing existing session object.
         log.info("Reusing existing session object for session id "
               + sObj.getSessionId());
         return sObj;
      }
      // Creating a new session object.
      sObj = new SessionObject(sessionId);
      log.info("Created new session object for session id "
            + sObj.getSessionId());

      return sObj;
   }

   /**
    * Returns the current list of valid session ids
    *
    * @return
    *   a set of current valid session ids.
    */
   public Set<String> getSessions() {
      // Returns the live key-set view, not a copy, so later adds and removes show through it and
      // removing a key from it removes that session.
      return sessionMap.keySet();
   }

   /**
    * Returns the session object associated with a given session id.
    *
    * @param sessionId
    *   the session id for the session object to be returned
    *
    * @return
    *   the session object with the given session id.
    */
   public SessionObject getSessionObject(String sessionId) {
      return sessionMap.get(sessionId);
   }

   /**
    * Set the session object to be added
    *
    * @param sessionId
    *   the session id of the session object to be added
    * @param sObj
    *   the session object to be added
    */
   public void setSessionObject(String sessionId, SessionObject sObj) {
      sessionMap.put(sessionId, sObj);
   }

   /**
    * Gets the number of session objects.
    *
    * @return
    *   an integer representing the number of session objects in the
    *   session object manager.
    */
   public int getSessionCount() {
      // Same count as the map's size, since each key has exactly one entry.
      return sessionMap.keySet().size();
   }

}
