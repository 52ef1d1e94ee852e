package com.other;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback POP3 server holding the messages of one mailbox (user and
 * password given); messages marked deleted are gone after QUIT.
 */
class Pop3StandIn extends Thread {
  final List<String> mMessages = new CopyOnWriteArrayList<>();
  final ServerSocket mServer;
  final String mUser;
  final String mPassword;
  /** when set, AUTH XOAUTH2 is offered and signs in the user with a bearer token this accepts */
  volatile java.util.function.Predicate<String> mBearer;

  Pop3StandIn(String user, String password) throws Exception {
    mUser = user;
    mPassword = password;
    mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    setDaemon(true);
    start();
  }

  int port() {
    return mServer.getLocalPort();
  }

  public void run() {
    while (!mServer.isClosed()) {
      try (Socket s = mServer.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        OutputStream out = s.getOutputStream();
        out.write("+OK ready\r\n".getBytes());
        String user = null;
        boolean authorized = false;
        java.util.Set<Integer> deleted = new java.util.HashSet<>();
        String line;
        while ((line = in.readLine()) != null) {
          String[] cmd = line.split(" ", 2);
          String verb = cmd[0].toUpperCase();
          String arg = cmd.length > 1 ? cmd[1] : "";
          if (verb.equals("CAPA")) {
            out.write(("+OK\r\nUSER\r\nUIDL\r\n" + (mBearer != null ? "SASL XOAUTH2\r\n" : "") + ".\r\n").getBytes());
          } else if (verb.equals("AUTH") && mBearer != null && arg.toUpperCase().startsWith("XOAUTH2")) {
            String response = arg.length() > 8 ? arg.substring(8).trim() : null;
            if (response == null) {
              out.write("+ \r\n".getBytes());
              response = in.readLine();
            }
            // user=<user>^Aauth=Bearer <token>^A^A
            String[] sasl = new String(java.util.Base64.getDecoder().decode(response.trim()), "UTF-8").split("\u0001");
            authorized = sasl.length > 1 && sasl[0].equals("user=" + mUser) && sasl[1].startsWith("auth=Bearer ")
              && mBearer.test(sasl[1].substring(12));
            out.write((authorized ? "+OK\r\n" : "-ERR login refused\r\n").getBytes());
          } else if (verb.equals("USER")) {
            user = arg;
            out.write("+OK\r\n".getBytes());
          } else if (verb.equals("PASS")) {
            authorized = mUser.equals(user) && mPassword.equals(arg);
            out.write((authorized ? "+OK\r\n" : "-ERR login refused\r\n").getBytes());
          } else if (!authorized && !verb.equals("QUIT")) {
            out.write("-ERR not logged in\r\n".getBytes());
          } else if (verb.equals("STAT")) {
            int size = 0;
            for (String m : mMessages) size += m.length();
            out.write(("+OK " + mMessages.size() + " " + size + "\r\n").getBytes());
          } else if (verb.equals("LIST") || verb.equals("UIDL")) {
            StringBuilder sb = new StringBuilder("+OK\r\n");
            for (int i = 0; i < mMessages.size(); i++) {
              sb.append(i + 1).append(' ').append(verb.equals("LIST") ? "" + mMessages.get(i).length() : "m" + (i + 1)).append("\r\n");
            }
            out.write(sb.append(".\r\n").toString().getBytes());
          } else if (verb.equals("RETR") || verb.equals("TOP")) {
            String m = mMessages.get(Integer.parseInt(arg.split(" ")[0]) - 1);
            out.write(("+OK\r\n" + m.replace("\r\n.", "\r\n..") + "\r\n.\r\n").getBytes("UTF-8"));
          } else if (verb.equals("DELE")) {
            deleted.add(Integer.parseInt(arg.trim()) - 1);
            out.write("+OK\r\n".getBytes());
          } else if (verb.equals("QUIT")) {
            for (int i = mMessages.size() - 1; i >= 0; i--) {
              if (deleted.contains(i)) mMessages.remove(i);
            }
            out.write("+OK bye\r\n".getBytes());
            break;
          } else {
            out.write("+OK\r\n".getBytes());
          }
        }
      } catch (Exception ex) {
        // next connection
      }
    }
  }
}
