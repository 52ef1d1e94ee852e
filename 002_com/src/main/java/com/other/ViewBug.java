/*
 * Builds the read-only page for one issue by filling the request's current hashtable with values
 * that page templates substitute later. These include navigation and edit links, built-in and
 * custom field rows, discussion, notify list, attachments, history, the child table and the email
 * response and forward forms. process decides whether that work runs inline or is handed to a
 * MainMenuLongRunningThread, which it does by throwing LongRunningError; on the return pass it
 * copies the thread's request state back. processFull calls the helpers in a fixed order because
 * they pass results to one another through req.mCurrent: bugId must be stored before populateLinks
 * matches against it, and notifyUserList must be stored before populateForwardScript and the
 * notify list row. When an export flag is set, the finished FIELDORDER markup becomes a Word or
 * PDF HTTP response stored under RAW.
 */
package com.other;

import com.other.pdf.GeneratePDF;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Action that shows a single issue read-only: navigation and edit links, built-in and custom fields,
 * discussion, notify list, attachments, history and child issues, plus the email response / forward forms.
 * It can also export the issue details to Word or PDF.
 */
public class ViewBug implements com.other.Action
{
    /**
     * Key in the current hashtable marking that links are being built for a notification.
     */
    public static final String FOR_NOTIFICATION = "FOR_NOTIFICATION";

  /**
    * Gets BugId for next or previous bug matching the currently set groups & filters.  Returns param bugId if no change.
    */
  public static long getPrevOrNextId(Request req, long bugId)
  {
    // Returned unchanged whenever no navigation parameter applies or the neighbour that was asked
    // for does not exist.
    long ret = bugId;

    // -1 means "not requested". A missing parameter turns get(...) + "" into the text "null", so
    // parsing fails and the value stays -1.
    int goPrev = -1, goNext = -1;

    try
    {
      goPrev = Integer.parseInt(req.mCurrent.get("goPrevious") + "");
    }
    catch (Exception e) {};

    try
    {
      goNext = Integer.parseInt(req.mCurrent.get("goNext") + "");
    }
    catch (Exception e) {};

    // Neither parameter is present, which is the case for a plain view, so the list scan is
    // skipped.
    if (goPrev == -1  &&  goNext == -1)
    {
      return ret;
    }

    SetDefinition sd = MainMenu.getSetDefinition(req);
    BugManager bm = ContextManager.getBugManager(req);

    BugStruct viewBug = null, current = null, previous = null, next = null;
    Vector previousVector = new Vector();
    boolean found = false;

    // The list for the current set definition is reversed before the walk, so "previous" and
    // "next" below refer to positions in the reversed order.
    Vector buglist = bm.getBugList(sd, req);
    Collections.reverse(buglist);

    // Every element before the match is appended to previousVector, so the immediate predecessor
    // ends up at index size-1. If bugId is not in the list, the loop consumes every element and
    // previous is the last one.
    Enumeration e = buglist.elements();
    while (e.hasMoreElements())
    {
        current = (BugStruct) e.nextElement();
        if ((current.mId + "").equals(bugId + ""))
        {
            found = true;
            break;
        }
        previous = current;
        previousVector.addElement(previous);
    }

    // The enumeration stands just past the match, so one more nextElement yields the following
    // issue. At the end of the list that call throws and next stays null.
    if (found  &&  next == null)
    {
        try
        {
            next = (BugStruct) e.nextElement();
        }
        catch (Exception e2) {}
    }

    // A value of exactly 1 means a single step. When both parameters are present, the backward
    // step is checked first.
    if (previous != null  &&  goPrev == 1)
    {
        return previous.mId;
    }

    if (next != null  &&  goNext == 1)
    {
        return next.mId;
    }
    Properties props = ContextManager.getGlobalProperties(req);

    boolean jumpLinks = (props.getProperty("enableJumpLinks") != null);

    BugStruct temp = null;

    // The index counts back from the end of previousVector. Example: with 25 predecessors and
    // goPrevious=10 the index is 15, ten steps before bugId, because index 24 is one step. With 4
    // predecessors the index -6 is clamped to 0, the earliest one.
    if (previous != null && goPrev > 1)
    {
        goPrev = previousVector.size() - goPrev;
        if (goPrev < 0) {goPrev = 0;}

        temp = (BugStruct) previousVector.elementAt(goPrev);
        return (temp.mId);
    }

    // next already counts as one step, so count starts at goNext-1. Example: goNext=10 gives count
    // 9, and the ninth further element read is returned, ten steps after bugId.
    if (next != null && goNext > 1)
    {
        int count = goNext - 1;
        while (e.hasMoreElements())
        {
            count--;
            temp = (BugStruct) e.nextElement();
            if (count <= 0)
            {
              return (temp.mId);
            }
        }
        // fewer entries left than requested: jump to the last one
        return (temp != null ? temp.mId : next.mId);
    }

    // Also reached when the needed neighbour is null, such as a backward step from the first
    // issue, or when a parameter is 0 or below -1.
    return ret; // no change
  }

  /**
   * Fill in View, Previous, Next, New, and Edit links in the page header.
   */
  public static void populateLinks(Request req)
  {
    // Only the view and edit URLs carry the context id literally; the other links rely on the
    // URLADD placeholder.
    int contextId = ContextManager.getContextId(req);

    // The <SUB ...> markers stay as placeholders here, so the bugId in these links is whatever the
    // bugId entry holds when the template is substituted. The plain variants give the label and
    // the URL as text.
    req.mCurrent.put("viewString", "<A HREF=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.ViewBug&CONTEXT=" + contextId + "&bugId=<SUB bugId>\">[<SUB sViewBug>]</A>");
    req.mCurrent.put("plainViewString", "[<SUB sViewBug>]: <SUB URLADDWITHOUTCONTEXT>&page=com.other.ViewBug&CONTEXT=" + contextId + "&bugId=<SUB bugId>");

    // Group names come from the long-term session and are resolved into group objects for the
    // readonly-group test below.
    Vector groupNames = (Vector) req.mLongTerm.get("group"),
           groups = ContextManager.getBugManager(req).getGroups(groupNames);

    // Run through these whether readonly or not.
    if (req.mCurrent.get("addExtraLinks") != null)
    {
      // Set only when addExtraLinks is present, and set whether or not the view is read-only.
      req.mCurrent.put("newString", "<A HREF=\"<SUB URLADD>&page=com.other.NewBug\">[<SUB sNewBug>]</A>");
      req.mCurrent.put("plainNewString", "[<SUB sNewBug>]: <SUB URLADD>&page=com.other.NewBug");
      req.mCurrent.put("mainmenuString", "<A HREF=\"<SUB URLADD>&page=com.other.MainMenu\">[<SUB sMainMenu>]</A>");
      req.mCurrent.put("plainMainmenuString", "[<SUB sMainMenu>]: <SUB URLADD>&page=com.other.MainMenu");
    }

    SetDefinition sd = MainMenu.getSetDefinition(req);
    BugManager bm = ContextManager.getBugManager(req);

    // Read-only state has two sources: membership in a readonly group and MainMenu.isReadOnly.
    boolean readOnlyGroup = Group.memberOfReadonlyGroup(groups);
    boolean readonly = MainMenu.isReadOnly(req);

    // Check if in read only group containing readonly groups
    if (readonly == false && readOnlyGroup == true)
    {
      // For a readonly-group member who is not otherwise read-only, the issue is loaded and run
      // through the set's security filters. A failed check makes the page read-only and removes
      // the edit link. A parse or lookup failure is swallowed and leaves readonly false.
      BugStruct viewBug = null;

      long bugId = -1;

      try
      {
        bugId = Long.parseLong(req.mCurrent.get("bugId") + "");

        viewBug = bm.getFullBug(bugId);

        // if security violation, make sure to use readonly filters
        if (FilterStruct.bugPassesFilters(sd.mSecFilterVector, viewBug, req, true) == false)
        {
          readonly = true;
        }
      }
      catch (Exception e) {};
    }

    // Context 0 global properties hold the text-or-icon choice for the edit link and the jump-link
    // switch used in fast mode.
    Properties props0 = ContextManager.getGlobalProperties(0);

    if (readonly == false)
    {
      String addStateJS = "";

      // Notification links get no onClick. On the page, addStateInfo runs on click, and its return
      // value decides whether the browser follows the link.
      if (req.mCurrent.get(FOR_NOTIFICATION) == null)
      {
        addStateJS = " onClick=\"return addStateInfo(this);\"";
      }

      String sEdit = "<span class=editLink>[<SUB sEditBug>]</span>";
      // An icon is used unless useTextForEditLinks is set or a notification is being built; both
      // of those cases keep the bracketed text label.
      if (props0.getProperty("useTextForEditLinks") == null && req.mCurrent.get(FOR_NOTIFICATION) == null)
      {
          sEdit = "<i class='fa fa-pencil-square-o fa-lg' data-tippy-content='<SUB sEditBug>'></i>";
      }

      req.mCurrent.put("editString", "<A style='padding-right:40px;' id=\"edit-<SUB bugId>\" HREF=\"<SUB URLADD>&page=com.other.ModifyBug&CONTEXT=" + contextId + "&bugId=<SUB bugId>\"" + addStateJS + ">" + sEdit + "</A>");
      req.mCurrent.put("plainEditString", "[<SUB sEditBug>]: <SUB URLADD>&page=com.other.ModifyBug&CONTEXT=" + contextId + "&bugId=<SUB bugId>");
    }
    else
    {
      // A read-only view blanks the edit link. plainEditString is not written on this branch.
      req.mCurrent.put("editString", "");
    }

    // Setup previous and next links.

    if (ContextManager.getGlobalProperties(0).get("fasterNextPrevLinks") != null)
    {
        // Fast mode skips the list scan. The links point at the current bugId with goPrevious or
        // goNext, and processFull resolves the real neighbour on the next request through
        // getPrevOrNextId. These links are emitted even when no neighbour exists, in which case
        // the view stays on the same issue.
        String sPrevious = "<i class='p-1 fa fa-chevron-left' data-tippy-content='<SUB sPreviousBug>'></i>";
        String sNext = "<i class='p-1 fa fa-chevron-right' data-tippy-content='<SUB sNextBug>'></i>";

        req.mCurrent.put("previousString", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=<SUB bugId>&goPrevious=1\">" + sPrevious + "</A>");
        req.mCurrent.put("nextString", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=<SUB bugId>&goNext=1\">" + sNext + "</A>");

        String sPrevious10 = "<i class='p-1 fa fa-backward' data-tippy-content='<SUB sPreviousBug>'></i>";
        String sNext10 = "<i class='p-1 fa fa-forward' data-tippy-content='<SUB sNextBug>'></i>";

        // The jump links carry the value 10. getPrevOrNextId turns that into a ten-step move,
        // clamped backward to the first issue and forward to the last one read.
        if (props0.getProperty("enableJumpLinks") != null)
        {
            req.mCurrent.put("prev10String", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=<SUB bugId>&goPrevious=10\">" + sPrevious10 + "</A>");
            req.mCurrent.put("next10String", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=<SUB bugId>&goNext=10\">" + sNext10 + "</A>");
        }
    }
    else
    {
        // Slow mode finds the neighbours now and puts their ids straight into the links. Without a
        // set definition, no previous or next entries are set.
        if (sd != null)
        {
            BugStruct viewBug = null;

            long bugId = -1;

            try
            {
              bugId = Long.parseLong(req.mCurrent.get("bugId") + "");

              viewBug = bm.getFullBug(bugId);
            }
            catch (Exception e) {};

            BugStruct current = null, previous = null, next = null;
            Vector previousVector = new Vector();
            boolean found = false;

            Vector buglist = bm.getBugList(sd, req);
            Collections.reverse(buglist);

            Enumeration e = buglist.elements();
            while (e.hasMoreElements())
            {
              current = (BugStruct) e.nextElement();

              // The match compares against the bugId entry as stored in mCurrent. processFull
              // writes the navigated id back there before calling this method, so the scan uses
              // the resolved id.
              if ((current.mId + "").equals(req.mCurrent.get("bugId")))
              {
                found = true;
                break;
              }
              else
              {
                previous = current;
                previousVector.addElement(previous);
              }
            }

            if (found)
            {
              try
              {
                next = (BugStruct) e.nextElement();
              }
              catch (Exception e2) {}
            }

            Properties props = ContextManager.getGlobalProperties(req);

            boolean jumpLinks = (props.getProperty("enableJumpLinks") != null);

            // A previous link is set only when a predecessor exists, so the first issue in the
            // order has none.
            if (previous != null)
            {
                String sPrevious = "<i class='p-1 fa fa-chevron-left' data-tippy-content='<SUB sPreviousBug>'></i>";

                req.mCurrent.put("previousString", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + previous.mId + "\">" + sPrevious + "</A>");

                if (jumpLinks)
                {
                  BugStruct temp = null;

                  // With 10 or more predecessors, element size-10 is ten steps back. Example: 12
                  // predecessors give index 2. With 2 to 9 predecessors the link goes to the
                  // earliest one, labelled jump-first. With exactly 1, no jump link is set because
                  // the previous link already reaches it.
                  if (previousVector.size() >= 10)
                  {
                      temp = (BugStruct) previousVector.elementAt(previousVector.size() - 10);
                      req.mCurrent.put("prev10String", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + temp.mId + "\">[<SUB sPrevious10>]</A>");
                  }
                  else if (previousVector.size() > 1)
                  {
                      temp = (BugStruct) previousVector.firstElement();
                      req.mCurrent.put("prev10String", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + temp.mId + "\">[<SUB sJumpFirst>]</A>");
                  }
                }
            }

            // A next link is set only when bugId was found and another issue follows it.
            if (next != null)
            {
                String sNext = "<i class='p-1 fa fa-chevron-right' data-tippy-content='<SUB sNextBug>'></i>";

                req.mCurrent.put("nextString", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + next.mId + "\">" + sNext + "</A>");

                if (jumpLinks)
                {
                  // Up to nine more issues are read after next, and the ninth becomes the Next10
                  // target. If the list ends early, nextElement throws, and the catch points a
                  // jump-last link at the last issue read. count still drops on every pass, so the
                  // loop stops after nine passes. With no issue after next, temp stays null and no
                  // jump link is set.
                  int count = 9;
                  BugStruct temp = null;
                  while (count != 0)
                  {
                      try
                      {
                          count--;
                          temp = (BugStruct) e.nextElement();
                          if (count == 0)
                          {
                            req.mCurrent.put("next10String", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + temp.mId + "\">[<SUB sNext10>]</A>");
                          }
                      }
                      catch (Exception e2)
                      {
                          if (temp != null)
                          {
                            req.mCurrent.put("next10String", "<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + temp.mId + "\">[<SUB sJumpLast>]</A>");
                          }
                      }
                  }
                }
            }
        }
    }

    // Runs last, so whatever is registered under this key with HookupManager receives the request
    // after every link entry has been written.
    HookupManager.getInstance().callHookup("com.other.ModifyBug.populateLinksOverride", req, req);
  }

  /**
   * Puts the read-only notify list row into the current hashtable unless the field is hidden.
   */
  public static void getNotifyListReadOnly(Request req, Vector groups, Hashtable fieldControl, WorkflowStruct wf)
  {
      // The control value comes from field control, groups and workflow. Only HIDDEN suppresses
      // the row; any other value produces the same read-only row.
      String val = NewBug.controlVal(req, MainMenu.NOTIFYLIST, groups, fieldControl, wf, false);

      if (!AdminFieldControl.HIDDEN.equals(val))
      {
        int colspan = 1;
        // With labels above, the label cell spans all mNumColumns label/value pairs and the list
        // shares that cell. Example: 3 columns give colspan 6. Otherwise the label and the list
        // get separate cells.
        if (NewBug.isLabelAbove(req, null)) {colspan = ContextManager.getBugManager(req).mNumColumns * 2;}

        String str = "<tr>";

        str += "<td class='fitlabel aligntop' colspan=" + colspan + "><SUB sColumnNotifyList>:";

        if (!NewBug.isLabelAbove(req, null))
        {
          str += "</td>";
          str += "<td class=remainder colspan=" + BugManager.getExtraSpan(req) + ">";
        }

        // The notifyUserList placeholder is filled from the entry processFull stores. The &nbsp;
        // keeps the box from collapsing when the list is empty.
        str +=  "<DIV class=\"fullLine rounded-corners rounded-corners-padding\"><SUB notifyUserList>&nbsp;</DIV></td></tr>";

        req.mCurrent.put("builtin" + MainMenu.NOTIFYLIST, str);
        // Plain-text counterpart of the row, stored under the textOnlyBuiltin key for text output.
        req.mCurrent.put("textOnlyBuiltin" + MainMenu.NOTIFYLIST,
          "<SUB sColumnNotifyList> : <SUB notifyUserList>\n");
      }
  }

  /**
   * Puts the read-only attachment table into the current hashtable unless the field is hidden or there are no attachments.
   */
  public static void getAttachmentListReadOnly(Request req, Vector groups, Hashtable fieldControl, String bugId, UserProfile up, WorkflowStruct wf)
  {
      // Same control lookup as the notify list; HIDDEN means no row.
      String val = NewBug.controlVal(req, MainMenu.ATTACHMENTS, groups, fieldControl, wf, false);

      // Removed first, so a hidden field or an empty table leaves no entry behind from an earlier
      // fill of the same request.
      req.mCurrent.remove("builtin" + MainMenu.ATTACHMENTS);

      // The mere presence of AnonLinks switches the attachment table to anonymous links.
      boolean anonymous = (req.mCurrent.get("AnonLinks") != null);
      if (!AdminFieldControl.HIDDEN.equals(val))
      {
        String currentAttachments = ModifyBug.getAttachTable(req, bugId, ContextManager.getContextId(req), false, anonymous, up);
        // No row is stored when the table is null or empty, so an issue without attachments shows
        // no attachments row.
        if (currentAttachments != null  &&  currentAttachments.length() > 0)
        {
          // colspan is extraSpan+1 so the single cell covers the label column as well as the value
          // columns.
          req.mCurrent.put("builtin" + MainMenu.ATTACHMENTS,
          "<tr><td colspan=" + (BugManager.getExtraSpan(req)+1) + ">" + currentAttachments + " </td></tr>");
          req.mCurrent.put("textOnlyBuiltin" + MainMenu.ATTACHMENTS,
          "<SUB TEXTONLYATTACHMENTLIST>\n");
        }
      }
  }

  /**
   * Builds the discussion text from the issue's history entries, newest first. Returns null if there is no history.
   */
  public static StringBuffer getDiscussion(Request req, BugStruct bs, UserProfile up)
  {
    // Returns null, not an empty buffer, when there is no history. Callers treat null and an empty
    // buffer alike.
    if (bs.mBugHistory == null || bs.mBugHistory.size() == 0)
    {
      return null;
    }

    Properties props = ContextManager.getGlobalProperties(req);
    // Three switches: outlook-style headers for selected entries, outlook-style headers for all
    // but the newest, and disabling the alternate date-only separator.
    boolean discussionOutlookFormat = (props.get("discussionOutlookFormat") != null),
            discussionOutlookFormatAllEntries = (props.get("discussionOutlookFormatAllEntries") != null),
            disableEsaDiscussionFormat = (ContextManager.getGlobalProperties(0).get("disableEsaDiscussionFormat") != null);

    // Nine M letters request the full month name, for example "05 March 2024 14:30".
    SimpleDateFormat outlookDate = new SimpleDateFormat("dd MMMMMMMMM yyyy HH:mm");

    BugEntry be;

    StringBuffer fieldHistory = new StringBuffer();

    // Space-separated history indices that come from the hidden checkedHistoryCheckboxes field in
    // the forward form. For example, "0 3" selects the first and fourth entries.
    StringTokenizer st = new StringTokenizer(req.getAttribute("checkedHistoryCheckboxes"));
    Vector checkedHistoryBoxes = new Vector();
    while (st.hasMoreElements())
    {
        checkedHistoryBoxes.addElement(st.nextToken());
    }

    try
    {
        // The full struct is loaded before the walk. The loop runs from the highest index down, so
        // the newest entry is written first.
        bs = QuickSearch.getFullBugStruct(bs);
        for (int h = bs.mBugHistory.size() - 1; h >= 0; h--)
        {
          // Selection rules: with the all-entries switch, every entry except the newest is
          // included; without outlook format, every entry is included; with outlook format, an
          // index is included only when its number is among the checked tokens. Example: tokens "0
          // 3" with five entries yield entry 3 and then entry 0.
          if (discussionOutlookFormatAllEntries ? (h != bs.mBugHistory.size() - 1) :
              (!discussionOutlookFormat || ((h != bs.mBugHistory.size() - 1 ||
                !checkedHistoryBoxes.isEmpty()) &&
                checkedHistoryBoxes.contains("" + h))))
          {
            be = (BugEntry) bs.mBugHistory.elementAt(h);

            // Embedded attachment references are expanded before the skip tests, so the
            // comparisons below see the expanded text.
            String sValue = ModifyBug.addEmbeddedAttachments(req, be.mDescription);
            // Under PASSIT, entries whose text starts with one of these system prefixes are left
            // out of the discussion.
            if (ServerConstants.PASSIT && (sValue.startsWith("Mass Update") || sValue.startsWith("MassUpdate")
                || sValue.startsWith("import") || sValue.startsWith("manual import") || sValue.startsWith("auto")))
            {
              continue;
            }
            else if (sValue != null  &&  sValue.equals(HtmlDescription.FIT_TINY))
            {
              // An entry that consists only of an editor marker string holds no text and is
              // skipped, as are empty entries.
              continue;
            }
            else if (sValue != null  &&  sValue.equals(HtmlDescription.FIT_CK))
            {
              continue;
            }
            else if (sValue != null  &&  sValue.equals(HtmlDescription.FIT_TWYG))
            {
              continue;
            }
            else if (sValue != null  &&  sValue.length() > 0)
            {
              // The separator number is 1-based: h=0 produces "[1]". It is followed by the user's
              // short date-time and author from getDescSep, joined with <br>.
              SimpleDateFormat sdf = ModifyBug.getShortDateTimeFormat(up);
              String separator = "[" + (h + 1) + "]" +
                MainMenu.getDescSep(sdf, be, "<br>");

              Properties props0 = ContextManager.getGlobalProperties(0);

              // When the global flag is "1" and the alternate format is not disabled, a date-only
              // separator from getEsaDescSep replaces the numbered one.
              if ("1".equals(props0.get("ESARISKMGR")) && !disableEsaDiscussionFormat)
              {
                sdf = ModifyBug.getShortDateFormat(up); // date only
                separator = MainMenu.getEsaDescSep(sdf, be);
              }

              // The separator and the entry text are both passed through HtmlDescription before
              // they are joined.
              separator = HtmlDescription.formatSeparator(separator);

              sValue = HtmlDescription.fixEntry(req, sValue, true);

              if (discussionOutlookFormat)
              {
                // From is the user's tag, or the raw mWho value when the tag is empty.
                String from = UserProfile.getTagOnly(be.mWho, bs.mContextId);

                if (from.length() == 0) {from = be.mWho;}

                String to = bs.mEnteredBy;

                // if from is email, use from address as to
                if (from.indexOf("@") > 0)
                {
                  to = props.getProperty("from");
                }

                // Header values go through encodeAttribute; the entry text is not encoded because
                // it is already HTML.
                String header = "<br><br><div style='border:none;border-top:solid #B5C4DF 1.0pt;padding:3.0pt 0cm =0cm 0cm'><B>From:</b> " + encodeAttribute(from) +
                  "<br><b>Sent:</b> " + outlookDate.format(be.mWhen) +
                  "<br><b>To:</b> " + encodeAttribute(to) +
                  "<br><b>Subject:</b> " + encodeAttribute(bs.mSubject) +
                  "<br><br>";

                fieldHistory.append(header + sValue + "<br>");
              }
              else
              {
                // Non-outlook entries are written as separator plus text, each ending in a styled
                // break.
                fieldHistory.append(separator + sValue + "<br style=\"mso-data-placement:same-cell;\">");
              }
            }

          }
        }

      }
      catch (Exception ex)
      {
        // The exception is logged, and the buffer is returned with whatever entries were appended
        // before it.
        ExceptionHandler.handleException(ex);
      }

      return fieldHistory;
  }

  /**
   * Puts the read-only discussion field into the current hashtable when comment field history is enabled.
   */
  public static void showDiscussion(Request req, BugStruct bs, UserProfile up, WorkflowStruct wf, boolean editing)
  {
    // Each property name below is tested only for presence; its value is not read.
    Properties props = ContextManager.getGlobalProperties(req);

    // With neither property set, no discussion entry is produced at all.
    if (props.getProperty("commentFieldHistory") == null  &&
        props.getProperty("commentFieldHistoryInRequest") == null) {return;}

    StringBuffer fieldHistory = getDiscussion(req, bs, up);

    if (props.getProperty("commentFieldHistoryInRequest") != null)
    {
      // The raw discussion is stored, as an empty string for null. If only the in-request property
      // is set, the method stops here without building a row.
      req.mCurrent.put("builtin" + MainMenu.DESCRIPTION + "discussion", fieldHistory == null ? "" : fieldHistory.toString()); // just return the discussion in the current request
      if (props.getProperty("commentFieldHistory") == null) {return;}
    }

    String tfFormat = "TF_DEFAULT22";
    // An empty discussion ends here unless PASSIT is set, in which case an empty row is still
    // built.
    if (fieldHistory == null || fieldHistory.length() <= 0)
    {
        if (!ServerConstants.PASSIT)
        {
            return;
        }
    }

    // Text format links use slot 22, and bugInfo asks for reverse order and dBugEntry -1.
    String bugInfo = "&reverse=1&dBugId=" + bs.mId + "&dBugEntry=-1";
    ModifyBug.addTextFormatLinks(req, 22, tfFormat, bugInfo);

    String label = "";

    if (!NewBug.isLabelAbove(req, null))
    {
      label += "<tr><td class='fitlabel fw-normal aligntop'><SUB " + tfFormat + "></td>";
    }
    else
    {
      label += "</td></tr><tr><td class='fitlabel fw-normal' colspan=" + (BugManager.getExtraSpan(req) + 1) + ">";
    }

    // A read-only view passes editing=false, so getLabel replaces the label. The two label
    // branches above only take effect when editing.
    if (!editing)
    {
        label = NewBug.getLabel(req, "mDescription", "sDescription", true, false, false, tfFormat);
    }

    // Shown as a read-only text area that scrolls once it reaches 100px of height.
    req.mCurrent.put("builtinDiscussion", label + NewBug.getTextAreaReadOnly(req,
      ModifyBug.fixDescription(fieldHistory == null ? "" : fieldHistory.toString()), "overflow:auto; max-height: 100px; max-width: 1800px;"));
  }

    /**
     * Takes over the result of a finished long-running view, starts a long-running view when allowed,
     * or else builds the page directly.
     */
    public void process(Request req)
    {
      // Now, see if the long-running thread of this action is complete.
        Hashtable response = (Hashtable) req.mCurrent.get("VIEWBUG");
        // A result stored under VIEWBUG means the long-running thread for this view has finished
        // and this is the return pass.
        if (response != null)
        {
            // pull out the response parameters.
            MainMenuLongRunningThread.stackTraceOnLrtReturnForUser(req);

            // When the thread reported exceptions, they are logged and the request state is left
            // as it is. Otherwise both hashtables are replaced by those of the thread's request.
            // Either way the method returns, so the page is not built a second time.
            Vector exceptions = LongRunningThread.getExceptions(response);
            if (exceptions != null)
            {
              ExceptionHandler.handleExceptions(exceptions);
            }
            else
            {
              Request responseReq = (Request) response.get("RESPONSE");
              req.mLongTerm = responseReq.mLongTerm;
              req.mCurrent = responseReq.mCurrent;
            }
            return;
        }

        boolean lrtDisabledForUser = MainMenuLongRunningThread.lrtDisabledForUser(req);
        String origPage = req.getAttribute("origPage");
        // A long-running view is only started when the request originated from one of the two view
        // actions. Any other caller goes straight to processFull.
        boolean canLrt = "com.other.ViewBug".equals(origPage) || "com.other.SimpleViewBug".equals(origPage);
        if (canLrt &&
            ContextManager.getGlobalProperties(0).get("disableViewBugLrt") == null &&
            req.mCurrent.get("stopLongRunningThread") == null &&
            !lrtDisabledForUser)
        {
            // Simple view is recorded by switching the page entry to SimpleViewBug before the
            // handoff.
            if (req.mCurrent.get("simpleView") != null)
            {
              req.mCurrent.put("page", "com.other.SimpleViewBug");
            }
            // Namevalue for parameters to pass to the long running thread.
            Hashtable params = new Hashtable();
            // The whole request is passed to the thread under REQUEST. Throwing LongRunningError
            // ends this call, and nothing after it runs on this pass.
            params.put("REQUEST", req);
            // Create a long running thread.

            MainMenuLongRunningThread longrun = new MainMenuLongRunningThread("VIEWBUG", params);

            // Pass it to the web server.
            throw new LongRunningError(longrun);
        }

        // Reached when long-running views are off for the site or the user, were stopped, or the
        // origin page does not qualify.
        processFull(req);
    }

    public static void processFull(Request req)
    {
      // Timing checkpoints: each call to Util.logTimeToProcess receives the start time, the
      // previous checkpoint, now and a running step count. The last call's return value decides
      // below whether the log is printed.
      long submitStart = System.currentTimeMillis(), submitNext = 0, submitLast = submitStart;

      StringBuffer submitLog = new StringBuffer();
      int submitCount = 0;

      String submitPrefix = "View " + req.getAttribute("mId");

      DecimalFormat df = new DecimalFormat("0.00");

          // Runs before any manager or config lookup through ContextManager below.
          SwitchContext.switchContext(req);

          String bugId = null,
                 origBugId = null;

          WorkflowStruct wf = null;

          MainMenu.setCurrentTab(req, "");
          BugStruct bs = null;

          BugManager bm = ContextManager.getBugManager(req);
          ConfigInfo ci = ContextManager.getConfigInfo(req);
          Properties props0 = ContextManager.getGlobalProperties(0);

          // The waterfall link is added only in context 0 when this global flag is "1" and
          // RiskSavingOff is unset. Its <SUB bs.mId> is filled once populateObject has copied the
          // issue fields.
          if ("1".equals(props0.get("CardiganGroup"))  &&  ci.mContextId == 0)
          {
            if (props0.get("RiskSavingOff") == null)
            {
              int contextId = ContextManager.getContextId(req);

              String css = "<style>div.waterfall { display:inline;padding:4px;vertical-align:right;}" +
                ".waterfall a:hover { text-decoration:underline; } </style>";

              req.mCurrent.put("WATERFALL_LINK",
              css + "&nbsp;&nbsp;&nbsp;&nbsp;<div class=waterfall><a href='<SUB URLADD>&riskId=<SUB bs.mId>&page=com.other.reports.RiskWaterfall'>Risk Saving Analysis</a></div>");
            }
          }

          try
          {
            // A missing bugId makes trim throw. The general catch below then shows the error page
            // with origBugId still null.
            bugId = req.getAttribute("bugId");
            bugId = bugId.trim();
            // Keeps the id as requested, so error messages show it even after navigation replaces
            // bugId.
            origBugId = bugId; // save for error message

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            long testBugId = -1;

            try
            {
              // Non-numeric text leaves testBugId at -1, so unparsable ids and unknown ids both
              // lead to the same error page.
              testBugId = Long.parseLong(bugId);
            }
            catch (Exception e)
            {
            }

            if (testBugId == -1  ||  bm.getBugFromBugTable(testBugId) == null)
            {
              req.mCurrent.put("errorMessage", "<SUB sErrorCannotFindBug>: " + origBugId);
              req.mCurrent.put("page", "com.other.error");
              return;
            }

            // apply previous / next navigation
            bugId = getPrevOrNextId(req, Long.parseLong(bugId)) + "";
            // Written back as text because populateLinks matches list ids against this entry and
            // the link templates substitute it.
            req.mCurrent.put("bugId", bugId + "");

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            // The navigated id is parsed again here; it always comes from a long, so the parse
            // cannot fail.
            bs = bm.getFullBug(Long.parseLong(bugId));

            String filterInfo = "";

            if (ContextManager.getGlobalProperties(0).get("enableAfterSubmitLogging") != null)
            {
                FilterStruct fs = MainMenu.getSetDefinition(req).mFilterStruct;
                filterInfo = " F: " + fs.toString(null) + " " + (fs.mHideClosed ? "not " : "") + "showing closed";
            }

            // The session log gets the project-unique id, plus the current filter and its
            // closed-issue setting when after-submit logging is enabled.
            AdminLogger.addMessage(req, "userSessions", "Viewed ID " + bs.mUniqueProjectId + filterInfo + " -");

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            // Any formula values cached on the struct are dropped before the fields are rendered.
            bs.mFormulaFieldCacheTimes = null;
            bs.mFormulaFieldValues = null;

            // History size is published for templates that show the entry count.
            req.mCurrent.put("numHistoryEntries", "" + bs.mBugHistory.size());

            // Security filters of the login
            Vector secFilters = (Vector) req.mLongTerm.get("SECFILTER");

            // Access is allowed with no login security filters, with a security bypass, or when
            // the issue passes the filters. Any other case, apart from the just-submitted
            // exception, ends on the error page.
            if (secFilters == null || FilterStruct.checkSecurityBypass(req, bs) || FilterStruct.bugPassesFilters(secFilters, bs, req))
            {
              // permitted
            }
            else // a just-submitted issue may still be shown, with a warning
            if ("com.other.SubmitBug".equals(req.getAttribute("origPage")) &&
                req.getAttribute("mId").equals(bs.mId + ""))
            {
                req.mCurrent.put("errorMessage", "<SUB sWarnNoPermission>");
            }
            else
            {
              req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
              req.mCurrent.put("page", "com.other.error");
              return;
            }

            // A second permission check that is applied even after the security filters have
            // passed.
            if (!CardiganGroupings.checkCardiganPermissions(req, bs))
            {
              req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
              req.mCurrent.put("page", "com.other.error");
              return;
            }

            // Both export modes hide the page links.
            if (req.mCurrent.get("exportBugDetailsToWord") != null ||
                "1".equals(req.mCurrent.get("viewBugDetailsAsPdf")))
            {
              req.mCurrent.put("HideLinks", "true");
            }

            wf = WorkflowStruct.matchWf(req, bs, null);

            Hashtable fieldControl = ci.getHashtable(ConfigInfo.FIELDCONTROL);
            Vector groupNames = (Vector) req.mLongTerm.get("group"),
                   groups = bm.getGroups(groupNames);

            UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");

            // Copies the issue's fields into mCurrent under the "bs." prefix. The subject and
            // version entries put afterwards overwrite the copied values with HTML-escaped text.
            HttpHandler.populateObject(req.mCurrent, "bs.", bs, up);

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            ModifyBug.tweakBug(req, "bs.", bs);

            // setup the dropdown boxes
            String tiDropdown = ci.getDropdown(req, "area", bs.mArea);
            req.mCurrent.put("areaDropdown", tiDropdown);

            tiDropdown = ci.getDropdown(req, "project", bs.mProject);
            req.mCurrent.put("projectDropdown", tiDropdown);

            tiDropdown = ci.getDropdown(req, "users", bs.mCurrentAssignedTo);
            req.mCurrent.put("userDropdown", tiDropdown);

            tiDropdown = ci.getDropdown(req, "env", bs.mEnvironment);
            req.mCurrent.put("envDropdown", tiDropdown);

            // Setup priority dropdown.
            tiDropdown = ci.getDropdown(req, "pri", Integer.toString(bs.mPriority));
            req.mCurrent.put("priDropdown", tiDropdown);

            // Setup status dropdown.
            tiDropdown = ci.getDropdown(req, "status", "");
            // The status dropdown is built with an empty selection, unlike the others, which
            // preselect the issue's value.
            req.mCurrent.put("statusDropdown", tiDropdown);

            req.mCurrent.put("bs.mSubject", ModifyBug.escapeHTML(bs.mSubject, req, false));

            // Escape out non Html characters in version
            req.mCurrent.put("bs.mVersion", ModifyBug.escapeHTML(bs.mVersion, req, false));

            //Setup the notify list field name
            req.mCurrent.put("notifyUserList", BugStruct.notifyListWithTags(bs.mContextId, bs.mNotifyList, ", "));

            // Must follow the bugId and notifyUserList entries: the slow path here matches on
            // bugId, and populateForwardScript, next, lifts notifyUserList out temporarily.
            populateLinks(req);

            // Email response / forward forms
            try
            {
              // Failures while building the email forms are swallowed so the rest of the page is
              // still built.
              populateForwardScript(req, bs);
            }
            catch (Exception e){}

            // One call per built-in field, each given the field constant, the label string, the
            // bs.* entry to display, field control and workflow.
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ID, "sColumnBugId", "bs.mUniqueProjectId", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ELAPSEDTIME, "sColumnElapsedTime", "bs.mElapsedTime", "", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.RANK, "sColumnRank","bs.mRankCache","", 1, fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ENTEREDBY, "sColumnEnteredBy", "bs.mEnteredBy", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ENTEREDDATE, "sColumnDateEntered", "bs.mDateEntered", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.LASTMODIFIEDBY, "sColumnLastModifiedBy", "bs.mLastModifiedBy", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.DATELASTMODIFIED, "sColumnDateLastModified", "bs.mDateLastModified", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ASSIGNEDTO, "sColumnAssignedTo", "bs.mCurrentAssignedTo", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.PROJECT, "sColumnProject", "bs.mProject", fieldControl, wf);
            Properties props = ContextManager.getGlobalProperties(req);
            if (props.getProperty("showRejectedCount") != null)
            {
                // The rejected count is shown only when showRejectedCount is set, and is stored as
                // a separate entry.
                req.mCurrent.put("rejectedCount", " (<SUB sColumnRejectedCount>=" + bs.mRejectedCount + ")");
            }

            NewBug.builtinFieldReadOnly(bs, req, MainMenu.STATUS, "sColumnStatus", "bs.mCurrentStatus", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.PRIORITY, "sColumnPriority", "bs.mPriority", fieldControl, wf);

            int cols = BugManager.getExtraSpan(req);

            // The subject normally spans the extra columns; smallSubjectField narrows it to one
            // column.
            if (props.get("smallSubjectField") != null) {cols = 1;}

            NewBug.builtinFieldReadOnly(bs, req, MainMenu.SUBJECT, "sColumnSubject", "bs.mSubject", "", cols, fieldControl, wf);

            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ENVIRONMENT, "sColumnEnvironment", "bs.mEnvironment", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.VERSION, "sColumnVersion", "bs.mVersion", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.AREA, "sColumnArea", "bs.mArea", fieldControl, wf);

            // Setup custom field descriptions.
            req.mCurrent.put("customFields", UserField.getCustomRows(false, req, bs, true, false, false, false, up, false, wf));

            // Both descriptions are escaped, normalized by ModifyBug and split for notifications
            // before they are stored.
            String firstDesc = ModifyBug.escapeHTML(bs.firstDescription(up), req, false, true);
            firstDesc = ModifyBug.fixDescription(firstDesc);
            firstDesc = NewBug.separateTextForNotifications(req, firstDesc);
            req.mCurrent.put("bs.FirstDescription", firstDesc);

            String lastDesc = ModifyBug.escapeHTML(bs.lastDescription(up), req, false, true);
            lastDesc = ModifyBug.fixDescription(lastDesc);

            if (props.getProperty("enableLastDescOnlyIfClosed") != null)
            {
              Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);
              String closedComp = HttpHandler.subst("<SUB sClosedComparison>", req, strings);

              // The closed comparison string is tested by substring. For example,
              // "Closed,Resolved" counts status "Closed" as closed. When the status is not found,
              // or the string is missing, the last description placeholder is set to a single
              // space.
              if (closedComp == null ||
                closedComp.indexOf(bs.mCurrentStatus) < 0)
              {
                  req.mCurrent.put("VIEWBUGLASTDESCFIELD", " "); // blank out last desc field
              }
            }

            lastDesc = NewBug.separateTextForNotifications(req, lastDesc);
            req.mCurrent.put("bs.LastDescription", lastDesc);

            NewBug.builtinFieldReadOnly(bs, req, MainMenu.FIRSTDESCRIPTION, "sFirstDescription", "bs.FirstDescription", "", BugManager.getExtraSpan(req), fieldControl, wf, "com.other.ViewBug");
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.LASTDESCRIPTION, "sLastDescription", "bs.LastDescription", "", BugManager.getExtraSpan(req), fieldControl, wf, "com.other.ViewBug");

            // Read-only view, so editing is false.
            showDiscussion(req, bs, up, wf, false);

            getNotifyListReadOnly(req, groups, fieldControl, wf);

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            //Setup the attachment list and parameter.
            getAttachmentListReadOnly(req, groups, fieldControl, bugId, up, wf);

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            NewBug.builtinFieldReadOnly(bs, req, MainMenu.REQUESTEDDUEDATE, "sColumnRequestedDueDate", "bs.mRequestedDueDate", fieldControl, wf);

            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ESTIMATEDHOURS, "sColumnEstimatedHours", "bs.mEstimatedHours", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ACTUALCOMPLETIONDATE, "sColumnActualCompletionDate", "bs.mActualCompletionDate", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.ACTUALHOURS, "sColumnActualHours", "bs.mActualHours", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.PERCENTCOMPLETE, "sColumnPercentComplete", "bs.mPercentComplete", fieldControl, wf);
            NewBug.builtinFieldReadOnly(bs, req, MainMenu.PARENT, "sColumnParent", "bs.mParent", fieldControl, wf);

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            // A non-empty ONLYTAB replaces the header with an export title and skips the history.
            // Otherwise the history is built unless noHistoryInNotifications is set and a
            // notification is being populated.
            if (req.getAttribute("ONLYTAB").length() > 0)
            {
              SimpleViewBug.clearHeader(req);
              req.mCurrent.put("sViewBug", "<TABLE class='menutitle' <SUB OPTIONS_STYLE>><TR>"+
                     "  <TD><SPAN class='menutitle'><SUB sDataExport><SUB sColumnBugId>: <SUB bs.mId></SPAN></TD></TR></TABLE>");
            }
            else
            {
              // Setup the Bug History parameter and fields.
              if (props0.get("noHistoryInNotifications") == null || req.mCurrent.get("populatingNotification") == null)
              {
                  req.mCurrent.put("bugHistory", ModifyBug.bugHistoryTable(req, bs, null, fieldControl, wf, up));
              }
            }

            submitNext = System.currentTimeMillis();

            Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            long current = System.currentTimeMillis();
            Properties globalProps = ContextManager.getGlobalProperties(0);
            int longRequestSeconds = 0;
            try
            {
              longRequestSeconds = Integer.parseInt((String) globalProps.get("logLongRequests"));
            }
            catch (Exception e) {}

            submitNext = System.currentTimeMillis();

            // 1 or above prints the collected timing log to debug; exactly 2 also sends it to the
            // exception log.
            int submitTooLong = Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
            submitLast = submitNext;

            if (submitTooLong >= 1)
            {
              Debug.println("VIEW_PROCESS_TIMES" , submitLog.toString());

            }

            if (submitTooLong == 2)
            {
              ExceptionHandler.addMessage(submitLog.toString());
            }

            Hashtable attr = MainMenu.getAttr(req);
            Vector allColumns = MainMenu.getColumns(ci, req);

            // Starts from MainMenu's columns, adds child-only columns and removes those the user's
            // groups may not view.
            allColumns = calcAllColumns(ci, req, allColumns, attr);

            boolean disableColorCodes = false;
            // Colour codes are disabled only through the user profile; without a profile they stay
            // on.
            if (up != null  &&  up.mDisableColorCodes)
            {
                disableColorCodes = true;
            }

            // details is true here, so generateChildTable does not set the level-0 marker itself.
            // This line sets it for the duration of the call, and the next line but one removes
            // it.
            req.mCurrent.put("GENERATECHILDTABLE_0", "1");
            req.mCurrent.put("CHILDTABLE", generateChildTable(0, req, allColumns, attr, bs, up, false, true, false, true, disableColorCodes));
            req.mCurrent.remove("GENERATECHILDTABLE_0");

            // Adds the who-is-viewing script for this context under the "View" label.
            AjaxWhoWhatUpdate.getInstance(bm.mContextId).enableAjaxWhoWhatScript(req, "View");

            if (req.mCurrent.get("EmailPage") != null)
            {
              // The EmailPage mode also stores the issue as plain message text.
              req.mCurrent.put("EmailPageText", bs.getTextForMessage(req, false, true));
            }
          }
          catch (FileNotFoundException fnfe)
          {
            // Each failure type ends on the error page; this one reports the id after navigation,
            // while the general case reports origBugId.
            ExceptionHandler.handleException(fnfe);
            req.mCurrent.put("errorMessage", "<SUB sErrorCannotFindBug>: " + bugId);
            req.mCurrent.put("page", "com.other.error");
          }
          catch (SelroriaDataAccessException adae)
          {
            ExceptionHandler.handleException(adae);
            req.mCurrent.put("errorMessage", adae.getMessage());
            req.mCurrent.put("page", "com.other.error");
          }
          catch (Exception ex)
          {
            ExceptionHandler.handleException(ex);

            req.mCurrent.put("errorMessage", "Error loading <SUB sBug>: " + origBugId + " - check Exception Log for details.");
            req.mCurrent.put("page", "com.other.error");
          }

          // Runs after the try block even when it ended on the error page, so bs may still be null
          // here.
          req.mCurrent.put("FIELDORDER", AdminFieldOrder.getFieldOrder(req, bs, "VIEWBUG", wf));

          String onIssueTitle = ContextManager.getInstance().getContext(req)
              .getLanguageStringConverted("sTitleOnIssue", req);

          if (onIssueTitle != null && onIssueTitle.length() > 0)
          {
              // A non-empty sTitleOnIssue language string replaces the page title.
              req.mCurrent.put("sTitle", onIssueTitle);
          }

          // Word export: the field order and history are wrapped in the export header and footer,
          // and substitution is done here instead of by the page template.
          if (req.mCurrent.get("exportBugDetailsToWord") != null)
          {
              Properties props = ContextManager.getGlobalProperties(req);

              String css = (String) props.get("styleName");

              String cssContents = Report.getInlineCss(req, css);

              String bugHistory = req.getAttribute("bugHistory");

              // History is dropped when either global property is set or when all-details mode is
              // active.
              if (ContextManager.getGlobalProperties(0).get("exportToWordNoHistory") != null ||
                  ContextManager.getGlobalProperties(0).get("merckWordNoHistory") != null ||
                  req.mCurrent.get("exportAllDetailsToWord") != null)
              {
                  bugHistory = "";
              }

              if (req.mCurrent.get("exportAllDetailsToWord") != null)
              {
                // In all-details mode each issue's content is appended to RAW, with a page-break
                // div before every issue after the first. No CSS and no HTTP headers are added,
                // and the early return skips the subtab, clearBugEntries and save-and-clone steps.
                String content = "<SUB sHEADERTOP>" +
                                 "<SUB sExportBugDetailsHead><P>\n" +
                                 req.mCurrent.get("FIELDORDER") + "<P>\n" +
                                 bugHistory + "<P>" + "<SUB sExportBugDetailsFoot>" +
                                 "<SUB HTMLFOOTER>";

                Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);
                MailManager.populateNotificationLinks(null, req);
                content = HttpHandler.subst(content, req, strings);
                String previous = (String) req.mCurrent.get("RAW");

                // The first issue has nothing before it, so no break is inserted.
                if (previous == null)
                {
                    previous = "";
                }
                else
                {
                  previous += "<div style=\"height: 50px\"><br clear=\"all\" style=\"page-break-before:always\" /></div>";
                }

                req.mCurrent.put("RAW", (previous == null ? "" : previous) + content);
                return;
              }

              String content = "<SUB sHEADERTOP>" + cssContents.toString() +
                               "<SUB sExportBugDetailsHead><P>\n" +
                               req.mCurrent.get("FIELDORDER") + "<P>\n" +
                               bugHistory + "<P>" + "<SUB sExportBugDetailsFoot>" +
                               "<SUB HTMLFOOTER>";

              Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);
              MailManager.populateNotificationLinks(null, req);
              content = HttpHandler.subst(content, req, strings);

              // The complete HTTP response text is built here. Content-Length is the character
              // count of the substituted content.
              String data = HttpHandler.HTTP_OK + WriteWorker.secureHeaders() +
                            "Content-Type: application/msword\r\n" +
                            "Content-Disposition: attachment; filename=detail" + bs.mId + ".doc" +
                            "\r\n" +
                            "Content-Length: " + content.length() +
                            "\r\n\r\n" +
                            content.toString();

              req.mCurrent.put("RAW", data.toString());
          }
          else if (req.mCurrent.get("viewBugDetailsAsPdf") != null)
          {
              // PDF export follows the same steps with a body tag added; only the second global
              // property drops history here.
              Properties props = ContextManager.getGlobalProperties(req);

              String css = (String) props.get("styleName");

              String cssContents = Report.getInlineCss(req, css);

              String bugHistory = req.getAttribute("bugHistory");

              if (ContextManager.getGlobalProperties(0).get("merckWordNoHistory") != null ||
                  req.mCurrent.get("exportAllDetailsToWord") != null)
              {
                  bugHistory = "";
              }

              try
              {
                  String content = "<SUB sHEADERTOP>" + cssContents.toString() +
                                   "<SUB sExportBugDetailsHead>" +
                                   "<body>" +
                                   "<P>\n" +
                                   req.mCurrent.get("FIELDORDER") + "<P>\n" +
                                   bugHistory + "<P>" + "<SUB sExportBugDetailsFoot>" +
                                   "<SUB HTMLFOOTER>";

                  Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);
                  MailManager.populateNotificationLinks(null, req);
                  content = HttpHandler.subst(content, req, strings);

                  // ISO-8859-1 maps every byte value 0–255 to exactly one char, so the RAW text
                  // carries the PDF bytes one to one and Content-Length in bytes matches.
                  byte[] bytes = GeneratePDF.generate(req, content.toString());

                  String filename = "detail" + bs.mId + ".pdf";
                  HttpHandler.getInstance();
                  String altFilename = HttpHandler.subst("<SUB sViewBugAsPdfFilename>", req, null);
                  // A non-empty sViewBugAsPdfFilename replaces the default name. Example: issue 42
                  // defaults to detail42.pdf.
                  if (altFilename.length() > 0) {filename = altFilename;}

                  req.mCurrent.put("RAW", HttpHandler.HTTP_OK + WriteWorker.secureHeaders() +
                                "Content-Type: application/pdf\r\n" +
                                "Content-Disposition: attachment; filename=" + filename +
                                "\r\n" +
                                "Content-Length: " + bytes.length +
                                "\r\n\r\n" +
                                new String(bytes, "ISO-8859-1"));
              }
              catch (Exception e)
              {
                  // On failure the error is logged and RAW is not set, so normal page output
                  // follows.
                  ExceptionHandler.handleException(e);
              }
          }

          NewBug.setUnselectAllSubtabs(req);

          // bs is null when loading failed before getFullBug returned.
          if (bs != null)
          {
            bs.clearBugEntries();
          }

          // Runs on every path that reaches the end, including error pages, but not on the
          // all-details early return.
          ModifyBug.addSaveAndCloneButton(req);
    }

    public static int getColumnSpan(Vector allColumns, Hashtable attr)
    {
      // Counts the columns not marked RowCheck; a null attr counts all of them. Example: columns
      // 1, 2 and 5 with RowCheck5 set give 2.
      int colspan = 0;
      for (int c = 0; c < allColumns.size(); c++)
      {
        String sCol = (String) allColumns.elementAt(c);

        if (attr == null || attr.get("RowCheck" + sCol) == null)
        {
          colspan++;
        }
      }
      return colspan;
    }

    public static Vector calcAllColumns(ConfigInfo ci, Request req, Vector columns, Hashtable attr)
    {
        // A clone, so the caller's column vector is not changed by the additions below.
        Vector allColumns = (Vector) columns.clone();

        // add childcolumns
        UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
        // mShowChildren is an object flag, so it must be non-null as well as true.
        boolean childCols = (up != null && up.mShowChildren != null && up.mShowChildren == true);
        Vector childOnlyVec = new Vector();

        // Sorted keys make the child-only columns appear in a stable order.
        SortedEnumeration e = new SortedEnumeration(attr.keys());
        while (e.hasMoreElements())
        {
          String next = (String) e.nextElement();

          if (childCols && next.startsWith("ChildCheck"))
          {
            // "ChildCheck" is ten characters, so substring(10) yields the column id: "ChildCheck7"
            // gives "7". Only ids not already present are added and recorded as child-only.
            String id = next.substring(10);
            if (!allColumns.contains(id))
            {
              allColumns.addElement(id);
              childOnlyVec.addElement(id);
            }
          }
        }
        // Stored under childOnlyVec as the list of columns added only because of child-check
        // markers.
        req.mCurrent.put("childOnlyVec", childOnlyVec);

        // Prune columns we can't view.
        Vector groupNames = (Vector) req.mLongTerm.get("group");
        Vector groups = ContextManager.getBugManager(req).getGroups(groupNames);
        Hashtable fieldControl = ci.getHashtable(ConfigInfo.FIELDCONTROL);

        // Permission pruning works on a copy of the column vector, and its result is returned.
        allColumns = MainMenu.checkColumnPermissions(req, FilterStruct.getVectorCopy(allColumns), groups, fieldControl);
        return allColumns;
    }

    public static String generateChildTable(int level, Request req, Vector allColumns, Hashtable attr, BugStruct bs, UserProfile up, boolean bulk, boolean details, boolean report, boolean readonly, boolean disableColorCodes)
    {
        BugManager bm = ContextManager.getBugManager(req);
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        // Direct children of this issue; with none, the method returns an empty string.
        Vector children = bm.getChildren(bs.mId);
        StringBuffer childTable = new StringBuffer();

        if (level > 10) // guard against parent/child cycles
        {
          String mess = bs.mId + " looks like it is in a cyclical parent/child loop.  Please rectify!";
          ExceptionHandler.addMessage("** Warning: Id: " + mess);
          // This warning row replaces the whole table at this level, and the same message goes to
          // the exception log.
          return "<TR><td colspan=5><SUB sBug> : " + mess + "</td></TR>";
        }

        if (children != null && children.size() > 0)
        {
          if (!details)
          {
              // Only in list mode; the marker for this level is removed again before the method
              // returns.
              req.mCurrent.put("GENERATECHILDTABLE_" + level, "1");
          }

          // Example: context 3 and issue 42 give "C3b42". PARENTPATH joins the ids of enclosing
          // levels with "-", such as "C3b7-C3b42".
          String parentId = "C" + bm.mContextId + "b" + bs.mId;
          req.mCurrent.put("PARENTID", parentId); // add this parent id to context of MainMenu.generateBugRow so we can add child id to rows
          String parentPath = parentId;
          if (req.mCurrent.get("PARENTPATH") != null) {parentPath = (String) req.mCurrent.get("PARENTPATH") + "-" + parentPath;}
          req.mCurrent.put("PARENTPATH", parentPath);

          SimpleDateFormat sdf_d = ModifyBug.getShortDateFormat(up),
                           sdf_dt = ModifyBug.getShortDateTimeFormat(up);

          // colspan is fixed for every row; c counts the rows actually emitted.
          int colspan = getColumnSpan(allColumns, attr),
              c = 0;

          Vector childColumns = new Vector();

          boolean childCheckEnabled = false;
          if (ContextManager.getGlobalProperties(0).get("enableChildCheck") != null)
          {
            childCheckEnabled = true;
          }

          // With child check enabled, keep only columns marked with ChildCheck
          Enumeration e = allColumns.elements();
          while (e.hasMoreElements())
          {
            String next = (String) e.nextElement();

            if (childCheckEnabled && attr.get("ChildCheck" + next) == null)
            {
              continue;
            }

            childColumns.addElement(next);
          }

          // With no usable columns, columns 1 and 2 are used, and matching ChildCheck entries are
          // written into attr, so the caller's attr changes too.
          if (childColumns.size() == 0)
          {
            childColumns.addElement("1");
            attr.put("ChildCheck1", 1);
            childColumns.addElement("2");
            attr.put("ChildCheck2", 2);
          }

          // Details mode wraps the rows in a labelled row holding an inner table with its own
          // header.
          if (details)
          {
            childTable.append("\n<tr><td class='fitlabel aligntop'><SUB sChildBugs>:</td>");
            childTable.append("<td class=in colspan=" + BugManager.getExtraSpan(req) + "><table class=\"menu menu_bgcolor rounded-corners\" cellspacing=0 cellpadding=2 width=100%>");

            childTable.append(MainMenu.generateBugHeader(req, childColumns, attr, null, null, report));
          }

          Hashtable pri = ci.getHashtable(ConfigInfo.PRIORITY);

          if (req != null)
          {
            /* Grab the colorcodes */
            AdminColorCode.setupColorCodesByPriority(req);
          }

          SetDefinition sd = MainMenu.getSetDefinition(req);

          BugStruct cbs;

          boolean empty = true;
          // The readonly-group state of the set definition is passed to every row.
          boolean readOnlyGroup = Group.memberOfReadonlyGroup(sd);

          // Children are ordered by the set's bug comparer rather than by id.
          Enumeration sortedChildren = new SortedEnumeration(children.elements(), sd.mBugComparer);
          while (sortedChildren.hasMoreElements())
          {
            cbs = (BugStruct) sortedChildren.nextElement();

            // Children that fail the security filters and have no bypass are left out without a
            // placeholder.
            if (FilterStruct.bugPassesFilters(sd.mSecFilterVector, cbs, req) ||
                FilterStruct.checkSecurityBypass(req, cbs))
            {
              // Cleared for each child so the dulled flag of one row does not carry into the next.
              req.mCurrent.remove("CHILD_DULLED");

              // In list mode with children shown, a child failing the set's filter is marked
              // dulled, or is skipped entirely when the child's context requires a filter match.
              if (!details &&
                  up != null  && up.mShowChildren != null  && up.mShowChildren == true &&
                  !sd.mFilterStruct.bugPass(cbs, req))
              {
                req.mCurrent.put("CHILD_DULLED", "1");
                // skip children not matching the filter when required
                if (ContextManager.getGlobalProperties(cbs.mContextId).get("showChildrenMustMatchFilter") != null)
                {
                    continue;
                }
              }

              // Each row gets the nesting level and its running index c.
              childTable.append(
                MainMenu.generateBugRow(level, req, cbs, colspan, allColumns, childColumns, attr, pri, sdf_d, sdf_dt, c, bulk, readonly, readOnlyGroup, "com.other.ViewBug", report, disableColorCodes));

              empty = false;

              c++;
            }
          }


          if (req.mCurrent.get("cloneBugSetup") != null)
          {
            // c%2+1 continues the row class alternation. Example: after three rows c is 3, giving
            // menurowchild2.
            childTable.append("<tr class=menurowchild" + (c%2+1) + "><td colspan=" + colspan +
                ">" +
                "<input type=button onclick=\"return selectAllChildren();\") value=\"Select All\">" +
                "<input type=button onclick=\"return clearAllChildren();\") value=\"Clear All\"></td></tr>");
          }

          if (details)
          {
            childTable.append("</table></td></tr>\n");
          }

          // All three markers are removed so they do not affect rows generated later in the same
          // request.
          req.mCurrent.remove("GENERATECHILDTABLE_" + level);
          req.mCurrent.remove("PARENTID");
          req.mCurrent.remove("PARENTPATH");

          if (empty)
          {
            // If every child was filtered out, an empty string is returned and the header and
            // wrapper built so far are discarded.
            return "";
          }
        }
        return childTable.toString();
    }

  /**
   * Build the email response and forward forms and their script.
   */
  public static void populateForwardScript(Request req, BugStruct bs)
  {
    // notifyUserList is taken out for the two getNotifyList calls and put back afterwards, so
    // those calls run without it and later substitution still finds it.
    Object temp = req.mCurrent.remove("notifyUserList");

    // Setup response notification list and forward notification list
    String respondNL = NewBug.getNotifyList(req, "", "<SUB sColumnNotifyList>:", "_RS");
    // The _RS and _FW suffixes give the response form and the forward form separate notify-list
    // fields.
    String forwardNL = NewBug.getNotifyList(req, "", "<SUB sColumnNotifyList>:", "_FW");

    if (temp != null) {req.mCurrent.put("notifyUserList", temp);}

    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");

    Properties props = ContextManager.getGlobalProperties(req);

    String secSubject = bs.mSubject;
    if (props.get("disableBrespSecurityString") == null)
    {
      // The security string is added unless disabled, and only the response subject uses it; the
      // forward subject keeps the plain subject.
      secSubject = MailManager.addSecurityString(bs, secSubject);
    }

    String ecJS = "", rtfCom = "", rtfSig = "", rtfForward = "";
    // Accessible mode gets no expand/collapse icons and no auto-resize handlers on the text areas.
    if (!ContextManager.isAccessible(req))
    {
        rtfCom = "<table align=right cellpadding=0 cellspacing=0><tr> <td><img src=\"<SUB REVISIONPREFIX>com/other/expCol.gif\" alt=\"<SUB sExpCol>\" title=\"<SUB sExpCol>\" border=0 onLoad=\"initTA('responseComment');\" onclick=\"expColTA(event,'responseComment');\"></td> </tr></table>";
        rtfSig = "<table align=right cellpadding=0 cellspacing=0><tr> <td><img src=\"<SUB REVISIONPREFIX>com/other/expCol.gif\" alt=\"<SUB sExpCol>\" title=\"<SUB sExpCol>\" border=0 onLoad=\"initTA('responseSignature');\" onclick=\"expColTA(event,'responseSignature');\"></td> </tr></table>";
        rtfForward = "<table align=right cellpadding=0 cellspacing=0><tr> <td><img src=\"<SUB REVISIONPREFIX>com/other/expCol.gif\" alt=\"<SUB sExpCol>\" title=\"<SUB sExpCol>\" border=0 onLoad=\"initTA('forwardComment');\" onclick=\"expColTA(event,'forwardComment');\"></td> </tr></table>";

        ecJS = " onkeyup=\"resizeTA(event,this);\" onfocus=\"resizeTA(event,this);\"";
    }

    int extraSpan = BugManager.getExtraSpan(req);

    Properties props0 = ContextManager.getGlobalProperties(0);
    // Presets the do-not-add-to-history checkbox through its placeholder.
    if ("1".equals(props0.get("doNotAddToHistoryCHECKED")))
    {
        req.mCurrent.put("doNotAddToHistoryCHECKED", "CHECKED");
    }

    // responseSuppressCHECKED and responseAttachments stay as placeholders here and are filled by
    // entries put below, before the template is substituted.
    String respondHtml = "\n<table class=\"title menu_bgcolor rounded-corners-top rounded-corners-padding\"><tr><td><SUB sOptionEmailResponse></td></tr></table>\n" +
          "<table class=info>\n" +
          "<tr><td class=fitlabel></td>" +
          "<td class=in colspan=" + extraSpan + "><SUB sEmailResponseNotes></td></tr>\n" +
          "<tr><td class=fitlabel><label for=\"responseSubject\"><SUB sEventSubject></label>:</td>" +
          "<td class=input colspan=" + extraSpan + "><input style=\"width: 100%;\" class=formInput id=\"responseSubject\" name=\"responseSubject\" value=\"<SUB sSimpleResponsePrefix>" + encodeAttribute(secSubject) + "\"></td>\n" +
          "<tr><td class=fitlabel>" + rtfCom + "<label for=\"responseComment\"><SUB sComment></label>:</td>" +
          "<td class=input colspan=" + extraSpan + "><TEXTAREA class=fullLine name=\"responseComment\" id=\"responseComment\"" + ecJS + " cols=60 rows=2 wrap=soft></TEXTAREA></td>" +
          "</tr>" +
          "<tr><td class='fitlabel aligntop'></td><td colspan=" + (extraSpan) + ">" +
          "<input type=checkbox name=\"doNotAddToHistory\" id=\"doNotAddToHistory\" <SUB doNotAddToHistoryCHECKED>>&nbsp;<label for=\"doNotAddToHistory\"><SUB sDoNotAddToHistory></label>" +
          "</td></tr>" +
          respondNL +
          "\n<tr><td class=fitlabel></td>" +
          "<td colspan=" + extraSpan + "><input type=checkbox name=\"responseSuppress\" id=\"responseSuppress\" <SUB responseSuppressCHECKED>>&nbsp;<label for=\"responseSuppress\"><SUB sResponseSuppressNotification></label></td></tr>" +
          "<SUB responseAttachments>" +
          "<tr><td class=fitlabel>" + rtfSig + "<label for=\"responseSignature\"><SUB sSignature></label>:</td>" +
          "<td class=input colspan=" + extraSpan + "><TEXTAREA class=fullLine id=\"responseSignature\" name=\"responseSignature\"" + ecJS + " cols=60 rows=5 wrap=soft>" + ModifyBug.escapeHTML(up.mSignature, req, true) + "</TEXTAREA>" +
          "<br><label for=\"saveSignature\"><SUB sSaveSignature></label>&nbsp;<INPUT type=checkbox id=\"saveSignature\" name=\"saveSignature\"></td></tr>\n" +
          "<tr><td colspan=" + (extraSpan+1) + " align=right>" +
          "\n<span class=emailButton><input type=submit name=\"respondSubmit\" value=\"<SUB sEventSendEmail>\" onclick=\"return check_response_fields();\"></span>" +
          "\n<span class=emailButton><input type=button name=\"respondCancel\" value=\"<SUB sCancel>\" onclick=\"javascript:hide_email_option('respondDiv');\"></span>" +
          "</td></tr></table>";

    req.mCurrent.put("RESPONDHTML", respondHtml);

    // The same prompt count is used for both attachment input sets; the forward call passes an
    // extra 1.
    int prompts = ModifyBug.getAttachmentPrompts(req, ContextManager.getGlobalProperties(req));

    if (ContextManager.getGlobalProperties(req).get("defaultResponseSuppress") != null)
    {
      req.mCurrent.put("responseSuppressCHECKED", "CHECKED");
    }

    if (ContextManager.getGlobalProperties(req).get("enableResponseAttachments") != null)
    {
      BugManager bm = ContextManager.getBugManager(req);
      req.mCurrent.put("responseAttachments", ModifyBug.getAttachmentInputs(bm, bs.mId, prompts, req));
    }

    if (ContextManager.getGlobalProperties(req).get("enableEmailIssueAttachments") != null)
    {
        BugManager bm = ContextManager.getBugManager(req);
        req.mCurrent.put("forwardAttachments", ModifyBug.getAttachmentInputs(bm, bs.mId, prompts, 1, req));
    }

    String showHistoryCheckboxes = "", hideHistoryCheckboxes = "";

    if (ContextManager.getGlobalProperties(0).get("emailIssueChooseHistoryEntries") != null)
    {
    }

    // The forward subject is the plain subject, attribute-encoded.
    String forwardHtml = "\n<table class=\"title menu_bgcolor rounded-corners-top rounded-corners-padding\"><tr><td><SUB sOptionEmailIssue></td></tr></table>\n" +
         "<table class=info>\n" +
         "<tr><td class=fitlabel></td>" +
         "<td class=in colspan=" + extraSpan + "><SUB sEmailDetailsNotes></td></tr>\n" +
         "<tr><td class=fitlabel><label for=\"forwardSubject\"><SUB sEventSubject></label>:</td>" +
         "<td class=input colspan=" + extraSpan + ">\n" +
         "<input style=\"width: 100%;\" class=formInput id=\"forwardSubject\" name=\"forwardSubject\" value=\"" + encodeAttribute(bs.mSubject) + "\">\n" +
         "</td>\n" +
         "<tr><td class=fitlabel>" + rtfForward + "<label for=\"forwardComment\"><SUB sComment></label>:</td>" +
         "<td class=input colspan=" + extraSpan + "><TEXTAREA class=fullLine id=\"forwardComment\" name=\"forwardComment\"" + ecJS + " cols=60 rows=2 wrap=soft></TEXTAREA></td></tr>\n" +
         forwardNL +
         "\n<SUB forwardAttachments>\n" +
         "<tr><td colspan=" + (extraSpan+1) + " align=right>\n" +
         "<input type=hidden name=checkedHistoryCheckboxes id=checkedHistoryCheckboxes value=\"\">" +
         "<span class=emailButton><input type=submit name=\"forwardSubmit\" value=\"<SUB sEventSendEmail>\"></span>\n" +
         "<span class=emailButton><input type=button name=\"forwardCancel\" value=\"<SUB sCancel>\" onclick=\"javascript:hide_email_option('forwardDiv');\"></span>\n" +
         "</td></tr></table>\n";

    // The hidden checkedHistoryCheckboxes input in this form is the field getDiscussion reads as
    // the list of selected history indices.
    req.mCurrent.put("FORWARDHTML", forwardHtml);

    // Client-side check: the response submit is cancelled while the _RS notify field is empty.
    String checkResponseScript =
"function check_response_fields() {\n" +
"  var notifyField_RS = document.entry_form.mNotifyList_RS;\n" +
"  if (notifyField_RS.value==\"\") {\n" +
"    alert(\"Notify List is empty\");\n" +
"    return false;\n" +
"   }\n" +
"  return true;\n" +
"}\n";

    // show_email_option hides both divs, sets the form's page field to EmailResponse or EmailPage
    // depending on the id, then shows the requested div. A single form therefore posts to
    // whichever action was last chosen.
    String optionsScript =

    "function show_email_option(id) {\n" +
    "  hide_email_option('respondDiv');\n" +
    "  hide_email_option('forwardDiv');\n" +
    hideHistoryCheckboxes +
    "  if (id=='respondDiv') { \n" +
    "    document.entry_form.page.value = 'com.other.EmailResponse';\n" +
    "  } else { \n" +
    showHistoryCheckboxes +
    "    document.entry_form.page.value = 'com.other.EmailPage';\n" +
    "  } \n" +
    "  var div = document.getElementById(id);\n" +
    "  if (div!=undefined) {\n" +
    "  div.style.display= 'block';\n" +
    "  }\n" +
    "}\n" +
    "function hide_email_option(id) {\n" +
    "  //empty div\n" +
    "  var div = document.getElementById(id);\n" +
    "  if (div!=undefined) {\n" +
    "  div.style.display= 'none';\n" +
    "  }\n" +
    "}\n";

    // Both functions are wrapped in one script element, with comment markers around the body.
    String script =
"<SCRIPT LANGUAGE='JavaScript'>\n" +
"<!--\n" +
checkResponseScript +
optionsScript +
"//-->\n" +
"</SCRIPT>\n";

    req.mCurrent.put("FORWARDSCRIPT", script);
  }

  /**
   * Encodes text for use inside a double-quoted HTML attribute value.
   */
  private static String encodeAttribute(String s)
  {
    // null becomes an empty string, so callers can concatenate the result directly.
    if (s == null) {return "";}
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char ch = s.charAt(i);
      // Each special character becomes its entity. Example: Tom & "Jerry" becomes Tom &amp;
      // &quot;Jerry&quot;, so the value cannot end a double-quoted attribute early.
      switch (ch)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }
}
