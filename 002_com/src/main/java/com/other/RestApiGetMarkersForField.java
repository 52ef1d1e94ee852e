/*
 * Answers a REST request with a JSON page of bug records that match the request's filter,
 * optionally tagged with a map field id. A filter is built through
 * RestApiGetBugList.setupFilterStruct, the matching list comes from the BugManager, and it is
 * trimmed to the window given by offset and groupSize. Each full bug record in that window is
 * written as JSON to a temporary file. The file goes back as an input stream under RAWINPUTSTREAM,
 * with a JSON header sized from its byte length under SOAP, rather than as one response string.
 */
package com.other;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class RestApiGetMarkersForField implements Action {
    @Override
    public void process(Request req)
    {
        if(!AdminRestApi.isRestApiEnabled(req)){
            RestHandler.sendError(req, "API Disabled");
            return;
        }
        // project masking is not applied to this request
        req.mCurrent.remove("UseProjectMask");

        BugManager bm = ContextManager.getBugManager(req);
        FilterStruct fs = RestApiGetBugList.setupFilterStruct(req, bm);

        SetDefinition sd = new SetDefinition();
        sd.mBugComparer = new BugComparer(bm.mContextId);
        sd.mFilterStruct = fs;
        // The security filter kept in the long-term session, when present, is attached to the set
        // definition passed to getBugList.
        if(req.mLongTerm.get("SECFILTER") != null){
            sd.mSecFilterVector = (Vector)req.mLongTerm.get("SECFILTER");
        }

        Vector buglist = ContextManager.getBugManager(req).getBugList(sd, req);

        if(buglist.isEmpty()){
            RestHandler.sendError(req, "No Bugs matched your query");
            return;
        }
        // A missing, non-numeric or non-positive groupSize means the whole list, so 40 matching
        // bugs and no groupSize give a groupSize of 40.
        int groupSize = 0;
        int offset = 0;
        if(req.mCurrent.get("groupSize") != null){
            try{
                groupSize = Integer.parseInt(req.getAttribute("groupSize"));
            }catch(Exception e){
                // not an integer, skip
            }
        }
        if (groupSize <= 0) {
            groupSize = buglist.size();
        }

        if(req.mCurrent.get("offset") != null){
            try{
                offset = Integer.parseInt(req.getAttribute("offset"));
                // An offset outside 0 to size-1 falls back to 0, so with 10 bugs an offset of 10
                // or -1 starts at the first bug.
                if (offset < 0 || offset >= buglist.size()) offset = 0;

            }catch(Exception e){
                // not an integer, skip
            }
        }
        int mapFieldId = -1;
        UserField fld = null;
        UserField mapField = null;


        //Check if global map is enabled and a map field was requested
        boolean lMapEnabled = false;
        Properties props = ContextManager.getGlobalProperties(req);
        // The map option needs both the global FitAppShowMap property equal to "1" and a
        // mapFieldId parameter; a non-numeric mapFieldId leaves -1, which starts the search below
        // for the first map field.
        if ("1".equals(props.get("FitAppShowMap"))) {

            if(req.mCurrent.get("mapFieldId") != null){
                lMapEnabled = true;
                try{
                    mapFieldId = Integer.parseInt(req.getAttribute("mapFieldId"));
                }catch(Exception e){
                    // not an integer, skip
                }
            }
        }
        String extras = "";


        if (lMapEnabled){
            boolean lFound = false;
            if(mapFieldId < 0){
                //Search until first map field is found
                S:for(SortedEnumeration e = new SortedEnumeration(bm.getIntFldList().keys()); e.hasMoreElements();){
                    Double nextId = (Double)e.nextElement();
                    fld = bm.getField(nextId.doubleValue());
                    // only map-type fields are supported
                    if(fld.mType == 16){
                            lFound = true;
                            mapField = fld;
                            break S;
                        }
                }
            }
            else{
                fld = bm.getField(mapFieldId);
                // only map-type fields are supported
                if(fld.mType == 16){
                    lFound = true;
                    mapField = fld;
                }
            }

            if(!lFound){ // return error if no map field was found
                RestHandler.sendError(req, "No map field found for field id: "+mapFieldId);
                return;
            }
            // lFound is set only together with mapField = fld, so fld is the chosen field here and
            // its id replaces the requested value, which may have been -1.
            mapFieldId = fld.mId;
            // extras is spliced into the JSON head, adding a mapFieldId member only when a map
            // field was resolved.
            extras += ",\"mapFieldId\":\""+ mapFieldId+"\"";
        }


        BufferedWriter writer = null;
        try{
            File file = File.createTempFile("restapi", ".stream");
            // deleteOnExit still removes the temporary file at JVM exit when an exception skips
            // the delete call at the end.
            file.deleteOnExit();
            writer = new BufferedWriter(new FileWriter(file, java.nio.charset.StandardCharsets.UTF_8));

            Gson gson = new Gson();
            String jsonInput = gson.toJson(sd.mFilterStruct.toString());

            String head = "{\"status\":\"OK\",\"totalCount\":\""+buglist.size()+"\",\"offset\":\""+offset+""+
                    "\",\"groupSize\":\""+groupSize+"\""+extras+",\"bugStructList\":[";
            // contentLength sums the characters of the pieces written; the header gives the
            // file's length in bytes.
            int contentLength = head.length();
            writer.write(head);
            // The window runs from offset to offset+groupSize, clipped to the list end; with 25
            // bugs, offset 20 and groupSize 10 it covers indexes 20 to 24, five entries.
            int fromIndex = offset;
            int toIndex = buglist.size();
            if (groupSize < buglist.size() - offset){
                toIndex = offset + groupSize;
            }

            List<BugStruct> sublist = buglist.subList(fromIndex,toIndex);

            int count = 0;

            for (BugStruct bs : sublist){
                try{
                    // Each entry is reloaded as a full bug before it is serialised and its entries
                    // are cleared after writing; a bug that throws is logged and skipped, and
                    // count grows only on success so the commas stay right.
                    bs = bm.getFullBug(bs.mId);
                    String cdata ="{"+RestApiGetId.getJsonBugStruct(bs, req)+"}";

                    // A comma precedes every entry but the first one written.
                    if (count > 0){
                        cdata = "," + cdata;
                    }
                    contentLength += cdata.length();
                    writer.write(cdata);
                    count++;
                    bs.clearBugEntries();
                }catch(Exception ex){
                    ExceptionHandler.handleException(ex);
                }
            }

            String foot = new String("]}");
            contentLength += foot.length();
            writer.write(foot);
            // The writer has to be closed before the file is reopened and measured, or buffered
            // text would be absent from both the stream and file.length().
            writer.close();
            InputStream inputStream = new FileInputStream(file);

            req.mCurrent.put("RAWINPUTSTREAM", inputStream);
            req.mCurrent.put("SOAP", RestHandler.getJsonHead((int) file.length()));
            file.delete();
        }
        catch(Exception ex){
            ExceptionHandler.handleException(ex);
        }
    }

}
