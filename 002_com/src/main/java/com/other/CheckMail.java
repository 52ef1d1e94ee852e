/*
 * Reads one track's incoming mail and turns each message into an item or a history entry of an
 * existing item. getInstance keeps one CheckMail per track; setInterval starts a daemon thread
 * that sleeps mIntervalMillis and then calls go, which reads through CheckMailMsGraph, through the
 * Gmail API in gmailGo, or through a JavaMail store. Each message is turned into MessageData by
 * convertToMessageData, addPart, getAttachments and getBinaryAttachment, then newBug stores it
 * with its attachments through the BugManager. go and setInterval are synchronized on the
 * instance, so a scheduled read and a manual one never overlap, and the thread shares
 * mIntervalMillis and mTimer with setInterval.
 */
package com.other;

import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.ModifyMessageRequest;
import com.other.googleOauth2.GmailServiceFactory;
import com.other.googleOauth2.GoogleOauth2GenericSetup;
import com.other.googleOauth2.GoogleOauth2ImapSetup;
import com.other.googleOauth2.GoogleOauth2SingleSetup;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Incoming mail of a track: the mail server of its mailserver.cfg (protocol
 * pop3, pop3s, imap or imaps on hostname[:port], or msgraph; with useOauth2
 * the server is signed in to with the Google OAuth2 access token, with
 * useOauth2Api Gmail is read through its API) is read every
 * mailServerInterval minutes, and each message becomes a new item, or a new
 * history entry of the item its subject names ([ID-id-seed]).
 */
public class CheckMail {
  /**
   * Track id (Integer) -> its single instance; only changed inside the synchronized getInstance.
   */
  static Hashtable mInstances = new Hashtable();

  int mContextId;
  /**
   * The reader thread, or null when none runs; the thread sets it back to null under the instance
   * lock when it ends.
   */
  Thread mTimer = null;
  /**
   * 0 means reading is off; the thread reads this after each sleep, so setting it to 0 ends the
   * thread after its current sleep.
   */
  long mIntervalMillis = 0;

  CheckMail(int contextId) {
    mContextId = contextId;
  }

  public static synchronized CheckMail getInstance(int contextId) {
    CheckMail cm = (CheckMail) mInstances.get(Integer.valueOf(contextId));
    if (cm == null) {
      cm = new CheckMail(contextId);
      mInstances.put(Integer.valueOf(contextId), cm);
    }
    return cm;
  }

  /** text without its HTML tags */
  public static String strip(String in) {
    if (in == null) return "";
    // Removes everything from a '<' to the next '>', so "<b>hi</b>" gives "hi"; a '<' with no
    // closing '>' is kept.
    return in.replaceAll("<[^>]*>", "");
  }

  /**
   * Reads the interval again and starts the reader thread when a server is
   * set (and disableIncomingMail is not); 9999 or more minutes stop it.
   */
  public synchronized void setInterval() {
    Hashtable h = ContextManager.getConfigInfo(mContextId).getHashtable(ConfigInfo.MAIL_SERVER);
    int minutes = 0;
    try {
      // A missing interval becomes the text "null" through String.valueOf, fails to parse and
      // leaves 0, which turns reading off.
      minutes = Integer.parseInt(String.valueOf(h.get("mailServerInterval")).trim());
    } catch (NumberFormatException nfe) { }
    // A server counts as set with a hostname, the msgraph protocol or the Gmail API; the
    // disableIncomingMail setting of track 0 turns reading off for every track.
    boolean on = minutes > 0 && minutes < 9999 && (h.get("hostname") != null || "msgraph".equals(h.get("protocol")) || h.get("useOauth2Api") != null)
      && ContextManager.getGlobalProperties(0).get("disableIncomingMail") == null;
    // Multiplied as a long: 5 minutes gives 300000 ms.
    mIntervalMillis = on ? minutes * 60000L : 0;
    // At most one thread per instance; a running thread picks up a new interval after its current
    // sleep.
    if (on && mTimer == null) {
      mTimer = new Thread(new Runnable() {
        public void run() {
          // The loop also ends when the server's exit flag is set.
          while (mIntervalMillis > 0 && !BugTrack.mExitFlag) {
            try {
              Thread.sleep(mIntervalMillis);
              // Checked again because the interval may have been turned off during the sleep.
              if (mIntervalMillis > 0) go(true);
            } catch (InterruptedException ie) {
              return;
            }
          }
          // Taken under the instance lock so a later setInterval sees null and can start a new
          // thread.
          synchronized (CheckMail.this) {
            mTimer = null;
          }
        }
      }, "CheckMail" + mContextId);
      mTimer.setDaemon(true);
      mTimer.start();
    }
  }

  /** reads the server once; the log of what was done, null when no server is set */
  public synchronized String go(boolean scheduled) {
    Hashtable h = ContextManager.getConfigInfo(mContextId).getHashtable(ConfigInfo.MAIL_SERVER);
    // pop3 when no protocol is set; the lowercased name is both the store name and part of the
    // JavaMail property keys.
    String protocol = String.valueOf(h.get("protocol") == null ? "pop3" : h.get("protocol")).toLowerCase();
    StringBuffer sb = new StringBuffer();
    if ("msgraph".equals(protocol)) {
      // The msgraph and Gmail API paths return before the hostname check, as they need no
      // hostname.
      return CheckMailMsGraph.msGraphGo(mContextId, sb).toString();
    }
    if (h.get("useOauth2Api") != null) {
      return gmailGo(sb);
    }
    String hostname = (String) h.get("hostname");
    // Null tells the caller that no server is configured.
    if (hostname == null || hostname.length() == 0) return null;
    Store store = null;
    Folder folder = null;
    try {
      String host = hostname;
      int port = -1;
      // Splits on the last colon: "name:995" gives host "name" and port 995; without a colon the
      // port stays -1, which JavaMail takes as the protocol's default port.
      int colon = hostname.lastIndexOf(':');
      if (colon > 0) {
        host = hostname.substring(0, colon);
        port = Integer.parseInt(hostname.substring(colon + 1).trim());
      }
      Properties p = new Properties();
      // 20 second limits for connecting and for each read.
      p.put("mail." + protocol + ".connectiontimeout", "20000");
      p.put("mail." + protocol + ".timeout", "20000");
      String password = AdminMailServer.getIntegerPassword((String) h.get("password"));
      if (h.get("useOauth2") != null) {
        p.put("mail." + protocol + ".auth.mechanisms", "XOAUTH2");
        // With OAuth2 the access token takes the place of the stored password and XOAUTH2 is the
        // only mechanism offered.
        password = googleSetup().getCredentials().getAccessToken();
      }
      Session session = Session.getInstance(p);
      store = session.getStore(protocol);
      store.connect(host, port, (String) h.get("username"), password);
      sb.append("Connected to " + hostname + " (" + protocol + ")<br>");
      folder = store.getFolder("INBOX");
      // Opened read-write so the SEEN and DELETED flags below can be set.
      folder.open(Folder.READ_WRITE);
      Message[] messages = folder.getMessages();
      sb.append(messages.length + " message(s)<br>");
      for (int i = 0; i < messages.length; i++) {
        // Over IMAP mail is kept and already-seen messages are skipped; over POP3 every message in
        // the inbox is handled.
        if (protocol.startsWith("imap") && messages[i].isSet(Flags.Flag.SEEN)) continue;
        MessageData md = convertToMessageData((MimeMessage) messages[i], mContextId);
        MailServerLogger.addMessage("New Retrieval message: " + md.mHeader.trim(), mContextId);
        newBug(md, sb, mContextId);
        // IMAP messages are marked seen; POP3 messages are marked deleted, and close(true) below
        // removes them.
        if (protocol.startsWith("imap")) {
          messages[i].setFlag(Flags.Flag.SEEN, true);
        } else {
          messages[i].setFlag(Flags.Flag.DELETED, true);
        }
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      sb.append("Error: " + ex.getMessage() + "<br>");
      MailServerLogger.addMessage("Error: " + ex, mContextId);
    } finally {
      try {
        // close(true) expunges, removing the messages marked deleted.
        if (folder != null && folder.isOpen()) folder.close(true);
        if (store != null) store.close();
      } catch (Exception ex) { }
    }
    return sb.toString();
  }

  /** the Google OAuth2 setup the mail server page tests: the IMAP one when separateGoogleOauth is set, else the single one */
  static GoogleOauth2GenericSetup googleSetup() {
    // Read from track 0's settings, so the choice applies to every track.
    if (ContextManager.getGlobalProperties(0).get("separateGoogleOauth") != null) {
      return GoogleOauth2ImapSetup.getInstance();
    }
    return GoogleOauth2SingleSetup.getInstance();
  }

  /** reads the unread inbox mail through the Gmail API; each message becomes an item and is marked read */
  String gmailGo(StringBuffer sb) {
    try {
      Gmail gmail = GmailServiceFactory.getGmail(googleSetup().getCredentials());
      sb.append("Connected to the Gmail API<br>");
      String pageToken = null;
      do {
        // Asks for unread inbox mail one page at a time; the loop runs while a next page token
        // comes back.
        ListMessagesResponse list = gmail.users().messages().list("me").setQ("in:inbox is:unread").setPageToken(pageToken).execute();
        List<com.google.api.services.gmail.model.Message> messages = list.getMessages();
        sb.append((messages == null ? 0 : messages.size()) + " message(s)<br>");
        for (int i = 0; messages != null && i < messages.size(); i++) {
          // The raw format returns the whole message, so JavaMail can parse it like mail from a
          // store.
          com.google.api.services.gmail.model.Message gm = gmail.users().messages().get("me", messages.get(i).getId()).setFormat("raw").execute();
          MessageData md = convertToMessageData(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(gm.decodeRaw())), mContextId);
          MailServerLogger.addMessage("New Retrieval message: " + md.mHeader.trim(), mContextId);
          newBug(md, sb, mContextId);
          // Removing the UNREAD label keeps the message out of the next query.
          gmail.users().messages().modify("me", gm.getId(), new ModifyMessageRequest().setRemoveLabelIds(Collections.singletonList("UNREAD"))).execute();
        }
        pageToken = list.getNextPageToken();
      } while (pageToken != null);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      sb.append("Error: " + ex.getMessage() + "<br>");
      MailServerLogger.addMessage("Error: " + ex, mContextId);
    }
    return sb.toString();
  }

  /** the message as MessageData: sender, recipients, subject with the item it names, text and attachments */
  public static MessageData convertToMessageData(MimeMessage m, int contextId) {
    MessageData md = new MessageData(contextId);
    try {
      // A missing subject becomes "", so the subject searches below always get text.
      md.mSubject = (m.getSubject() == null) ? "" : m.getSubject();
      Address[] from = m.getFrom();
      // Only the first From address is used, without its display name.
      md.mEntered = (from != null && from.length > 0) ? address(from[0]) : "";
      md.mTo = join(m.getRecipients(Message.RecipientType.TO));
      md.mReplyTo = join(m.getReplyTo());
      // With no Reply-To, replies go to the sender.
      if (md.mReplyTo.length() == 0) md.mReplyTo = md.mEntered;
      // The id prefix used in subjects comes from the track's strings table.
      String idString = HttpHandler.subst("<SUB sBUGID>", null, ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.STRINGS));
      // With prefix P, a subject "Re: [P-42-7] x" gives item id "42" here and seed "7" below.
      md.mBugId = CheckMailSearch.findGroup(md.mSubject, "\\[" + idString + "-(\\d+)-\\d+]");
      md.mSeed = CheckMailSearch.findGroup(md.mSubject, "\\[" + idString + "-\\d+-(\\d+)]");
      // The message updates an item only when its subject names one.
      md.mUpdate = md.mBugId.length() > 0;
      md.mHeader = "Subject: " + md.mSubject + "\r\nTo: " + md.mTo + "\r\nFrom: " + md.mEntered + "\r\n\r\n";
      // The header block starts the content unless disableAddHeader is set for the track.
      if (ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.MAIL_SERVER).get("disableAddHeader") == null) {
        md.mContent.append(md.mHeader);
      }
      md.mMultipart = m.isMimeType("multipart/*");
      addPart(m, md, contextId);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    return md;
  }

  static String address(Address a) {
    if (a instanceof jakarta.mail.internet.InternetAddress) return ((jakarta.mail.internet.InternetAddress) a).getAddress();
    return a.toString();
  }

  static String join(Address[] as) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; as != null && i < as.length; i++) {
      if (sb.length() > 0) sb.append(",");
      sb.append(address(as[i]));
    }
    return sb.toString();
  }

  /**
   * Walks the MIME tree depth first, so nested multiparts add their parts in order.
   */
  static void addPart(Part p, MessageData md, int contextId) throws Exception {
    if (p.isMimeType("multipart/*")) {
      Multipart mp = (Multipart) p.getContent();
      boolean alternative = p.isMimeType("multipart/alternative");
      for (int i = 0; i < mp.getCount(); i++) {
        Part bp = mp.getBodyPart(i);
        // In a multipart/alternative, HTML parts after the first are skipped, so a plain text
        // version given first is used alone; an HTML part at index 0 is still kept.
        if (alternative && bp.isMimeType("text/html") && i > 0) continue;
        addPart(bp, md, contextId);
      }
      return;
    }
    String disposition = p.getDisposition();
    // Text parts not marked as attachments go into the content; everything else becomes a binary
    // attachment.
    if ((disposition == null || !Part.ATTACHMENT.equalsIgnoreCase(disposition)) && p.isMimeType("text/*")) {
      MessageDataPart mdp = new MessageDataPart(contextId);
      // 0 marks HTML and 1 plain text; getAttachments converts only type 0.
      mdp.mContentType = p.isMimeType("text/html") ? 0 : 1;
      mdp.mContent = p.getContent();
      getAttachments(null, mdp, md.mAttachments, md.mContent, contextId, md.mUpdate);
      return;
    }
    String contentId = (p instanceof jakarta.mail.internet.MimePart) ? ((jakarta.mail.internet.MimePart) p).getContentID() : null;
    // A part without a file name is stored as "attachment".
    getBinaryAttachment(0, md.mAttachments, contentId, p.getContentType(), p.getFileName() == null ? "attachment" : p.getFileName(),
      p.getInputStream(), p.getSize());
  }

  /** a text part (MessageDataPart: HTML made text) is added to the content; a file (an MS Graph FileAttachment) to the attachments */
  public static void getAttachments(Object unused, Object part, Object attachments, StringBuffer content, int contextId, boolean update) {
    // Parts of any other type are ignored.
    if (part instanceof MessageDataPart) {
      MessageDataPart mdp = (MessageDataPart) part;
      String text = String.valueOf(mdp.mContent);
      if (mdp.mContentType == 0) {
        // Line-break tags become newlines before the tags are stripped, so lines stay apart;
        // "&amp;" is decoded last, so "&amp;lt;" gives "&lt;" and not "<".
        text = strip(text.replaceAll("(?i)<br[^>]*>|</p>|</div>", "\n")).replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
      }
      content.append(text);
    } else if (part instanceof com.microsoft.graph.models.FileAttachment) {
      com.microsoft.graph.models.FileAttachment fa = (com.microsoft.graph.models.FileAttachment) part;
      // A file attachment with no bytes is stored as an empty attachment.
      byte[] bytes = (fa.contentBytes == null) ? new byte[0] : fa.contentBytes;
      getBinaryAttachment(0, attachments, fa.contentId, fa.contentType, fa.name, new java.io.ByteArrayInputStream(bytes), bytes.length);
    }
  }

  /** reads an attachment (up to MailManager.ATTACHMENTS_LIMIT bytes; larger ones are left out) into the attachments */
  public static void getBinaryAttachment(int index, Object attachments, String contentId, String contentType, String name, InputStream is, int size) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      // Reads until end of stream, in chunks of up to 8192 bytes.
      while ((n = is.read(buf)) > 0) {
        bos.write(buf, 0, n);
        // Checked after each chunk; once the limit is passed the attachment is dropped entirely
        // and nothing is added.
        if (bos.size() > MailManager.ATTACHMENTS_LIMIT) {
          ExceptionHandler.addMessage("Attachment " + name + " is over the limit and is left out");
          return;
        }
      }
      // Each attachment is added as an Object[] of descriptor and bytes, the shape newBug reads
      // back.
      AttachmentDescriptor ad = new AttachmentDescriptor();
      ad.mOriginalFilename = name;
      if (contentType != null) {
        // Parameters after ';' are dropped: "text/plain; charset=utf-8" gives "text/plain".
        int semi = contentType.indexOf(';');
        ad.mContentType = (semi > 0 ? contentType.substring(0, semi) : contentType).trim();
      }
      ((Vector) attachments).addElement(new Object[] { ad, bos.toByteArray() });
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  /**
   * Stores the message: a new history entry of the item it answers (when
   * the item exists and the seed matches), else a new item entered by the
   * sender. The attachments go with the item.
   */
  public static void newBug(MessageData md, StringBuffer sb, int contextId) {
    BugManager bm = ContextManager.getBugManager(contextId);
    BugStruct bs = null;
    try {
      // An update applies only when the item exists and the subject's seed, if any, equals
      // MailManager.getSeed of it; subject seed 7 against seed 9 makes a new item instead.
      if (md.mUpdate) {
        long id = Long.parseLong(md.mBugId);
        if (bm.getBugFromBugTable(id) != null) {
          bs = bm.getFullBug(id);
          if (md.mSeed.length() > 0 && !md.mSeed.equals("" + MailManager.getSeed(bs))) bs = null;
        }
      }
      Date now = new Date();
      if (bs == null) {
        bs = new BugStruct(contextId);
        bs.mSubject = md.mSubject;
        bs.mEnteredBy = md.mEntered;
        bs.mDateEntered = now;
        // The track's mailNewStatus setting, "Open" when unset.
        bs.mCurrentStatus = ContextManager.getGlobalProperties(contextId).getProperty("mailNewStatus", "Open");
        // The notify list is the Reply-To, which convertToMessageData sets to the sender when
        // missing.
        bs.mNotifyList = md.mReplyTo == null ? md.mEntered : md.mReplyTo;
        sb.append("New item from " + md.mEntered + ": " + md.mSubject + "<br>");
      } else {
        sb.append("Item " + bs.mId + " updated by " + md.mEntered + "<br>");
      }
      bs.mDateLastModified = now;
      bs.mLastModifiedBy = md.mEntered;
      // The entry carries the item's current status and assignee, so addBugEntry leaves them
      // unchanged; the description passes through ModifyBug.fixDescription first.
      bs.addBugEntry(new BugEntry(md.mEntered, bs.mCurrentStatus, bs.mCurrentAssignedTo, ModifyBug.fixDescription(md.mContent.toString()), now));
      // The item is stored before its attachments, which then take its mId.
      bm.storeBug(bs);
      Vector atts = (Vector) md.mAttachments;
      for (int i = 0; i < atts.size(); i++) {
        Object[] a = (Object[]) atts.elementAt(i);
        AttachmentDescriptor ad = (AttachmentDescriptor) a[0];
        ad.mBugId = bs.mId;
        bm.storeAttachment(ad, a[1]);
        sb.append("Attachment " + ad.mOriginalFilename + "<br>");
      }
      MailServerLogger.addMessage("Stored as item " + bs.mId + ": " + md.mSubject, contextId);
    } catch (Exception ex) {
      // Any failure is logged and reported in the log text; attachments not yet stored when it
      // happens are not stored.
      ExceptionHandler.handleException(ex);
      sb.append("Error storing message " + md.mSubject + ": " + ex.getMessage() + "<br>");
    }
  }
}
