package com.other;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;
import java.util.Properties;

/**
 * Sends mail through the SMTP server of the track's settings: smtpserver,
 * smtpPortOverride, smtpUseSSL, smtpUseTLS, smtpcharset and the sender
 * address from. Mail is sent without SMTP login.
 */
public class MailManager {

  public static void sendMail(MailMessage mm) {
    Properties props = ContextManager.getGlobalProperties(mm.mContextId);
    String server = props.getProperty("smtpserver");
    if (server == null || server.trim().length() == 0) {
      ExceptionHandler.addMessage("No SMTP server set, mail not sent to " + mm.mTo + ": " + mm.mSubject);
      return;
    }
    try {
      Properties mp = new Properties();
      mp.put("mail.smtp.host", server.trim());
      String port = props.getProperty("smtpPortOverride");
      if (port != null && port.trim().length() > 0) {
        mp.put("mail.smtp.port", port.trim());
      }
      if (props.get("smtpUseSSL") != null) {
        mp.put("mail.smtp.ssl.enable", "true");
      }
      if (props.get("smtpUseTLS") != null) {
        mp.put("mail.smtp.starttls.enable", "true");
      }
      Session session = Session.getInstance(mp);
      MimeMessage msg = new MimeMessage(session);
      String from = props.getProperty("from");
      if (from == null || from.length() == 0) {
        from = "noreply@localhost";
      }
      msg.setFrom(new InternetAddress(from));
      msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mm.mTo));
      if (mm.mBCC != null && mm.mBCC.length() > 0) {
        msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(mm.mBCC));
      }
      String charset = props.getProperty("smtpcharset", "UTF-8");
      msg.setSubject(mm.mSubject, charset);
      Object content = (mm.mContent != null) ? mm.mContent : mm.mMessageText;
      String type = (mm.mContentType == null) ? "text/plain" : mm.mContentType;
      msg.setContent(content == null ? "" : content.toString(), type + "; charset=" + charset);
      msg.setSentDate(new Date());
      Transport.send(msg);
    } catch (Exception ex) {
      ExceptionHandler.addMessage("Problem when sending message [" + mm.mSubject + "] to " + mm.mTo);
      ExceptionHandler.handleException(ex);
    }
  }
}
