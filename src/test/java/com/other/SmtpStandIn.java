/*
 * Accepts SMTP connections on a free loopback port and keeps what they send for tests to inspect.
 * The constructor starts a daemon thread running run, which serves one connection at a time. AUTH
 * PLAIN credentials go into mLogins and each DATA body into mMessages. Other commands get fixed
 * success replies, so every mail is accepted.
 */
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
 * Loopback SMTP server for the tests: accepts every mail and keeps its data.
 */
class SmtpStandIn implements Runnable {
  final ServerSocket mServer;
  /**
   * CopyOnWriteArrayList lets the server thread add entries while a test thread reads the list.
   */
  final List<String> mMessages = new CopyOnWriteArrayList<>();

  SmtpStandIn() throws Exception {
    // Port 0 takes a free port on loopback only, with a backlog of 5.
    mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this, "smtp-stand-in");
    t.setDaemon(true);
    t.start();
  }

  /** the user and password of each SMTP login, separated by a blank */
  java.util.List<String> mLogins = new java.util.concurrent.CopyOnWriteArrayList<>();

  int port() {
    return mServer.getLocalPort();
  }

  public void run() {
    while (!mServer.isClosed()) {
      // try-with-resources closes each client socket before the next accept.
      try (Socket s = mServer.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        OutputStream out = s.getOutputStream();
        out.write("220 localhost\r\n".getBytes());
        String line;
        while ((line = in.readLine()) != null) {
          String cmd = line.toUpperCase();
          if (cmd.startsWith("EHLO")) {
            // Only AUTH PLAIN is advertised in the EHLO reply.
            out.write("250-localhost\r\n250 AUTH PLAIN\r\n".getBytes());
          } else if (cmd.startsWith("HELO")) {
            out.write("250 localhost\r\n".getBytes());
          } else if (cmd.startsWith("AUTH PLAIN")) {
            // substring(10) drops "AUTH PLAIN". When no initial response follows, a 334 prompt
            // asks for it on the next line.
            String b64 = line.substring(10).trim();
            if (b64.length() == 0) {
              out.write("334 \r\n".getBytes());
              b64 = in.readLine().trim();
            }
            // PLAIN carries "authzid\0user\0password", and the last two parts are kept, so
            // "\0bob\0pw" is recorded as "bob pw".
            String[] parts = new String(java.util.Base64.getDecoder().decode(b64), "UTF-8").split("\0");
            mLogins.add(parts[parts.length - 2] + " " + parts[parts.length - 1]);
            out.write("235 accepted\r\n".getBytes());
          } else if (cmd.startsWith("DATA")) {
            out.write("354 go ahead\r\n".getBytes());
            StringBuilder sb = new StringBuilder();
            // Collects body lines until a line holding only "." and joins them with '\n' in place
            // of CRLF.
            while ((line = in.readLine()) != null && !line.equals(".")) {
              sb.append(line).append('\n');
            }
            mMessages.add(sb.toString());
            out.write("250 queued\r\n".getBytes());
          } else if (cmd.startsWith("QUIT")) {
            out.write("221 bye\r\n".getBytes());
            break;
          } else {
            // Every other command, such as MAIL FROM or RCPT TO, gets 250.
            out.write("250 OK\r\n".getBytes());
          }
        }
      } catch (Exception ex) {
        // next connection
      }
    }
  }
}
