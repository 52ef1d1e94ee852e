package com.other;

import com.other.googleOauth2.GmailServiceFactory;
import com.other.googleOauth2.GoogleOauth2GenericSetup;
import com.other.googleOauth2.GoogleOauth2SingleSetup;
import com.other.googleOauth2.GoogleOauth2SmtpSetup;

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
 * address from; with smtpusername, it logs in with that user and the
 * smtppassword (stored as AdminMailServer keeps passwords). With smtptype
 * msgraph the message goes through MS Graph; with smtpUseOauth2 the Google
 * access token is the password (XOAUTH2), with smtpUseOauth2Api the message
 * goes through the Gmail API.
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
      String user = props.getProperty("smtpusername");
      boolean login = user != null && user.trim().length() > 0;
      if (login || props.get("smtpUseOauth2") != null) {
        mp.put("mail.smtp.auth", "true");
      }
      if (props.get("smtpUseOauth2") != null) {
        mp.put("mail.smtp.auth.mechanisms", "XOAUTH2");
      }
      GoogleOauth2GenericSetup google = (props.get("separateGoogleOauth") == null) ? GoogleOauth2SingleSetup.getInstance() : GoogleOauth2SmtpSetup.getInstance();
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
      if ("msgraph".equals(props.get("smtptype"))) {
        CheckMailMsGraph.sendMimeMessage(mm, msg);
      } else if (props.get("smtpUseOauth2Api") != null) {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        msg.writeTo(bos);
        GmailServiceFactory.getGmail(google.getCredentials()).users().messages().send("me", new com.google.api.services.gmail.model.Message().encodeRaw(bos.toByteArray())).execute();
      } else if (props.get("smtpUseOauth2") != null) {
        Transport.send(msg, String.valueOf(user).trim(), google.getCredentials().getAccessToken());
      } else if (login) {
        Transport.send(msg, user.trim(), AdminMailServer.getIntegerPassword(props.getProperty("smtppassword")));
      } else {
        Transport.send(msg);
      }
    } catch (Exception ex) {
      ExceptionHandler.addMessage("Problem when sending message [" + mm.mSubject + "] to " + mm.mTo);
      ExceptionHandler.handleException(ex);
    }
  }

  /** the largest attachment kept from incoming mail, in bytes (10 MB) */
  public static long ATTACHMENTS_LIMIT = 10L * 1024 * 1024;

  /** the number that, with the id, tells an item's mail apart from a guessed one: from its entry date */
  public static long getSeed(BugStruct bs) {
    return (bs.mDateEntered == null) ? 0 : (bs.mDateEntered.getTime() / 1000) % 100000;
  }

  /** a subject marked with the item it belongs to, so that replies find it: [ID-id-seed] (ID is the sBUGID string) */
  public static String addSecurityString(BugStruct bs, String subject) {
    String idString = HttpHandler.subst("<SUB sBUGID>", null, ContextManager.getConfigInfo(bs.mContextId).getHashtable(ConfigInfo.STRINGS));
    String tag = "[" + idString + "-" + bs.mId + "-" + getSeed(bs) + "]";
    if (subject == null) subject = "";
    if (subject.indexOf(tag) >= 0) return subject;
    return subject + " " + tag;
  }

  /** the links of a notification point at the server's address (sURLPREFIX) rather than the session */
  public static void populateNotificationLinks(Object unused, Request req) {
    String prefix = ContextManager.getGlobalProperties(0).getProperty("sURLPREFIX", "");
    int context = ContextManager.getContextId(req);
    req.mCurrent.put("URLADD", prefix + "/?CONTEXT=" + context);
    req.mCurrent.put("URLADDWITHOUTCONTEXT", prefix + "/?");
  }

  /** the content type of a file name, application/octet-stream when unknown */
  public static String tryToGetContentType(Object filename) {
    String t = java.net.URLConnection.guessContentTypeFromName(String.valueOf(filename));
    return (t == null) ? "application/octet-stream" : t;
  }
}
