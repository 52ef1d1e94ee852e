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
  final List<String> mMessages = new CopyOnWriteArrayList<>();

  SmtpStandIn() throws Exception {
    mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this, "smtp-stand-in");
    t.setDaemon(true);
    t.start();
  }

  int port() {
    return mServer.getLocalPort();
  }

  public void run() {
    while (!mServer.isClosed()) {
      try (Socket s = mServer.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        OutputStream out = s.getOutputStream();
        out.write("220 localhost\r\n".getBytes());
        String line;
        while ((line = in.readLine()) != null) {
          String cmd = line.toUpperCase();
          if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) {
            out.write("250 localhost\r\n".getBytes());
          } else if (cmd.startsWith("DATA")) {
            out.write("354 go ahead\r\n".getBytes());
            StringBuilder sb = new StringBuilder();
            while ((line = in.readLine()) != null && !line.equals(".")) {
              sb.append(line).append('\n');
            }
            mMessages.add(sb.toString());
            out.write("250 queued\r\n".getBytes());
          } else if (cmd.startsWith("QUIT")) {
            out.write("221 bye\r\n".getBytes());
            break;
          } else {
            out.write("250 OK\r\n".getBytes());
          }
        }
      } catch (Exception ex) {
        // next connection
      }
    }
  }
}
