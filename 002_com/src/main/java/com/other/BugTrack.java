package com.other;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;
import java.util.Vector;

/**
 * The server: reads track 0's server.cfg from the data folder (the first
 * argument, else the working folder), listens on BugTrack.ip:BugTrack.port
 * (127.0.0.1:8800 unless set) and hands every connection to a ClientThread.
 */
public class BugTrack {

  public static Object mVersion = "1.0";
  /** set to stop the server */
  public static boolean mExitFlag = false;
  public static boolean mInstallMode = false;
  /** set by SamlHandler.init when saml.cfg holds a complete configuration */
  public static boolean mSamlEnabled = false;

  /** module name in ActiveModules -> its class */
  static String[][] MODULES = {
    { "ldap", "selroria.mod.ldap.Ldap" },
    { "enterprise", "selroria.db.AdminDatabase" },
    { "fts", "selroria.fts.TestCaseManager" },
  };

  public static void main(String[] args) throws Exception {
    String dir = (args.length > 0) ? args[0] : ".";
    ExceptionHandler.LOGDIR = new File(dir, "logs").getPath();
    ContextManager.init(dir);
    com.other.riskmgr.RiskCustomUserField.setupFields(0);   // the risk reports' settings, before any risk field is built
    Properties props = ContextManager.getGlobalProperties(0);
    int port = Integer.parseInt(props.getProperty("BugTrack.port", "8800").trim());
    String ip = props.getProperty("BugTrack.ip", "127.0.0.1").trim();
    if (ip.length() == 0) {
      ip = "127.0.0.1";
    }
    SamlHandler.init();
    initializeModules();
    mExitFlag = false;
    if (LiveUpdateThread.mUseThread) {
      LiveUpdateThread lut = new LiveUpdateThread();
      lut.setDaemon(true);
      lut.start();
    }
    // incoming mail: the mail servers already set are read as saving them does
    for (java.util.Enumeration e = ContextManager.getContextList(); e.hasMoreElements(); ) {
      CheckMail.getInstance(((Integer) e.nextElement()).intValue()).setInterval();
    }
    ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(ip));
    ss.setSoTimeout(500);
    System.out.println(ServerConstants.PRODNAME + " " + mVersion + " listening on http://" + ip + ":" + port + "/");
    try {
      while (!mExitFlag) {
        try {
          Socket s = ss.accept();
          new ClientThread(s).start();
        } catch (SocketTimeoutException ste) {
          // check the exit flag
        }
      }
    } finally {
      ss.close();
    }
  }

  public static Object clientCount() {
    return Integer.valueOf(ClientThread.mClientVector.size());
  }

  /** reports the modules named in ActiveModules whose classes are not present */
  public static void initializeModules() {
    String am = ContextManager.getGlobalProperties(0).getProperty("ActiveModules");
    if (am == null) return;
    for (int i = 0; i < MODULES.length; i++) {
      if (am.indexOf(MODULES[i][0]) < 0) continue;
      try {
        ZipReader.getInstance().loadClass(MODULES[i][1]);
      } catch (Throwable t) {
        ExceptionHandler.addMessage("Module " + MODULES[i][0] + " (" + MODULES[i][1] + ") is not present");
      }
    }
  }

  /** tracks listed in the disabledContexts property are disabled (HttpHandler serves none of their pages), so not counted against licence limits */
  public static boolean isDisabledContext(int contextId) {
    String list = ContextManager.getGlobalProperties(0).getProperty("disabledContexts");
    if (list == null) return false;
    Vector v = Util.string2Vector(list, " ,");
    return v.contains("" + contextId);
  }
}
