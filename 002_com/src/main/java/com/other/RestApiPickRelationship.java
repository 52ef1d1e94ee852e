/*
 * Returns, as JSON, the relationship picker data for one field: its related-record headers and
 * rows plus the other-track settings it links to. The field comes from the fieldId parameter;
 * getParentChildTrackTable fills request entries keyed by the field id, and these are copied into
 * a single fieldStruct serialised with Gson.
 */
package com.other;

import com.google.gson.Gson;

import java.util.Hashtable;
import java.util.Vector;

public class RestApiPickRelationship extends RestApiGetFieldInfo {

    @Override
    public void process(Request req){
        if(!AdminRestApi.isRestApiEnabled(req)){
            RestHandler.sendError(req, "API Disabled");
            return;
        }
        BugManager bm = ContextManager.getBugManager(req);
        Hashtable mh = new Hashtable();
        Vector fieldVec = new Vector();

        final String selected = (String) req.mCurrent.get("selected");
        final String fieldId = (String) req.mCurrent.get("fieldId");

        UserField uf = null;
        try{
            // A missing or non-numeric fieldId throws here, is logged and leaves uf null, so the
            // Invalid fieldId error is sent.
            int id = Integer.parseInt(fieldId);
            uf = bm.getField(id);
        }catch(Exception ex){
            ExceptionHandler.handleException(ex);
        }
        if(uf == null){
            RestHandler.sendError(req, "Invalid fieldId");
            return;
        }

        BugStruct bs = null;
        // An empty relatedRows vector is stored under this field's key before the table call; if
        // that call sets no relatedHeaders entry, neither entry is copied into the response.
        req.mCurrent.put("relatedRows"+uf.mId, new Vector());
        uf.getParentChildTrackTable(req, bs, selected, false, bm.mContextId, true);
        Hashtable hSp = new Hashtable();
        Vector vOptions = new Vector();
        if(req.mCurrent.get("relatedHeaders"+uf.mId) != null){
            hSp.put("relatedHeaders", req.mCurrent.get("relatedHeaders"+uf.mId));
            hSp.put("relatedRows", req.mCurrent.get("relatedRows"+uf.mId));
        }
        hSp.put( "otherTrack", uf.mOtherTrack);
        hSp.put( "otherTrackField", uf.mOtherTrackField);
        hSp.put( "otherSkinBackground", Dashboard.mSkinColors.get(""+uf.mOtherTrack));
        // The fieldStruct id is the field id plus 100, so field 7 gives 107, and its options
        // vector is always empty.
        fieldVec.add(new fieldStruct(100+uf.mId,uf.mName,"field"+uf.mId,uf.mType,selected,null,vOptions,hSp));

        Gson gson = new Gson();
        String fieldJson = gson.toJson(fieldVec);
        RestHandler.sendResponse(req, "{\"status\":\"OK\", \"fieldList\": "+fieldJson+"}");
    }
}
