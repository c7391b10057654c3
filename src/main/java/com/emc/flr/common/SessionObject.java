/*
 * Mutable per-session record keyed by a session id, holding login identity, client address and
 * port, permission flags, locale and connection info. Only the id is set at construction; every
 * other field is filled later through setters, so each may still be null when read. Setting the
 * login client also marks that client as restore-supported.
 */
package com.emc.flr.common;

import com.emc.flr.model.Client;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;

/**
 *
 *         Saves the current session information.
 */
public class SessionObject {

   String sessionId;
   String clientIp;
   String userName;
   Long port;
   String netWorkerUserName;
   Client loginClient;
   /**
    * The Boolean fields are wrappers and can hold true, false or null when never set, so unboxing
    * a getter result into a boolean throws NullPointerException until the setter has run.
    */
   Boolean isAdmin;
   Boolean authenticated;
   Boolean allowRestoreToOrig;
   String locale;
   NwRestApiInfo connInfo;
   Boolean isNonLocalUser;
   /**
    * Marked transient, so Java serialization skips it and a deserialized copy returns null from
    * getPasswd.
    */
   private transient String passwd;

   public SessionObject(String sessionId) {
      this.sessionId = sessionId;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public String getNetWorkerUserName() {
      return netWorkerUserName;
   }

   public void setNetWorkerUserName(String netWorkerUserName) {
      this.netWorkerUserName = netWorkerUserName;
   }

   public String getPasswd() {
      return this.passwd;
   }

   public void setPasswd(String passwd) {
      this.passwd = passwd;
   }

   public void setSessionId(String sessionId) {
      this.sessionId = sessionId;
   }

   public String getSessionId() {
      return sessionId;
   }

   public Client getLoginClient() {
      return loginClient;
   }

   public void setLoginClient(Client client) {
      this.loginClient = client;
      // A null client is stored without any marking. Otherwise the flag is forced on the very
      // Client instance passed in, so the caller's object changes too.
      if (loginClient != null) {
         loginClient.setRestoreSupported(true);
      }
   }

   public String getClientIp() {
      return clientIp;
   }

   public void setClientIp(String clientIp) {
      this.clientIp = clientIp;
   }

   public Boolean getAuthenticated() {
      return authenticated;
   }

   public void setAuthenticated(Boolean authenticated) {
      this.authenticated = authenticated;
   }

   public Boolean getAllowRestoreToOrig() {
      return allowRestoreToOrig;
   }

   public void setAllowRestoreToOrig(Boolean allowRestoreToOrig) {
      this.allowRestoreToOrig = allowRestoreToOrig;
   }

   public String getLocale() {
      return locale;
   }

   public void setLocale(String locale) {
      this.locale = locale;
   }

   public Boolean getIsAdmin() {
      return isAdmin;
   }

   public void setIsAdmin(Boolean isAdmin) {
      this.isAdmin = isAdmin;
   }

   public NwRestApiInfo getConnInfo() {
      return connInfo;
   }

   public void setConnInfo(NwRestApiInfo connInfo) {
      this.connInfo = connInfo;
   }

   public Long getPort() {
      return port;
   }

   public void setPort(Long port) {
      this.port = port;
   }

   public Boolean getIsNonLocalUser() {
      return isNonLocalUser;
   }

   public void setIsNonLocalUser(Boolean isNonLocalUser) {
      this.isNonLocalUser = isNonLocalUser;
   }

}
