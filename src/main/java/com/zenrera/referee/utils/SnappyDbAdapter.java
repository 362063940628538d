/*
 * Keeps referee data on the device as JSON strings in a SnappyDB key-value store. Each data method
 * reads its argument's toString as JSON and opens the store. It reads, writes or deletes keys
 * built from ids joined by underscores, mostly an id plus a Constants suffix. It closes the handle
 * on success and hands it to closeIfOpen in finally, so the store is also closed after an error.
 * saveMatchListData and saveMatchData write the per-user list and the per-match pieces; the get,
 * update and remove methods later find these by the same keys. One instance and the first context
 * given are shared by all calls.
 */
package com.zenrera.referee.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.Arrays;

public class SnappyDbAdapter {
    private static final String TAG = "SnappyDbAdapter";
    private static SnappyDbAdapter mInstance;
    /**
     * Set once, by the first getInstance call; every later DBFactory.open uses this context.
     */
    private static Context mContext;


    private SnappyDbAdapter () {
    }

    /**
     * Later calls return the same instance and ignore their context argument, so the first
     * caller's context is the one the store is opened with.
     */
    public static SnappyDbAdapter getInstance(Context context) {
        if (mInstance == null){
            mInstance = new SnappyDbAdapter();
            mContext = context;
        }
        return mInstance;
    }

    /**
     * Expects JSON with userId and matchListData. The list string is stored unchanged under
     * userId_matchlistdata, which getMatchListData, getAllScheduleByUserId and
     * removeAllObjectsByUserId read back.
     */
    public void saveMatchListData(Object object){
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            // Only SnappydbException is caught below, so argument text that is not JSON throws out
            // of the method; the finally block still closes the handle.
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String userId = jsonObject.getString("userId");
            String matchListData = jsonObject.getString("matchListData");
            snappydb.put(userId+"_"+Constants.MATCH_LISTDATA,matchListData);
            // Closing here on success leaves nothing for the finally call to do; that call matters
            // only when parsing or put threw first.
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "saveMatchListData: "+e.getLocalizedMessage());
        } finally {
            closeIfOpen(snappydb);
        }
    }

    /**
     * Returns the stored list string for userId, or null when the store raises an error.
     */
    public String getMatchListData(Object object){
        String  data = null;
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String userId = jsonObject.getString("userId");
            data =  snappydb.get(userId+"_"+Constants.MATCH_LISTDATA);
            Log.i(TAG, "getMatchListData: "+data);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "saveMatchListData: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;
    }

    /**
     * Same pattern as the match list: the cardReasonData string is stored under
     * userId_localcardreason, and getCardReason reads it back.
     */
    public void saveCardReason(Object object){
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String userId = jsonObject.getString("userId");
            String cardReasonData = jsonObject.getString("cardReasonData");
            snappydb.put(userId+"_"+Constants.LOCAL_CARD_REASON,cardReasonData);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "saveCardReason: "+e.getLocalizedMessage());
        } finally {
            closeIfOpen(snappydb);
        }
    }

    public String getCardReason(Object object){
        String  data = null;
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String userId = jsonObject.getString("userId");
            data =  snappydb.get(userId+"_"+Constants.LOCAL_CARD_REASON);
            Log.i(TAG, "getCardReason: "+data);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "saveMatchListData: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;
    }

    /**
     * Expects a JSON array with at least five entries in a fixed order: a preview object, a detail
     * object, a teams array, an object holding matchPhaseListInfoDTO and scheduleInfoDTO, and a
     * referee array. A wrong type at any position throws ClassCastException, which is not caught
     * here.
     */
    public void saveMatchData(Object object){
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONArray jsonArray = JSONObject.parseArray(object.toString());

            JSONObject matchPreviewDTO = (JSONObject) jsonArray.get(0);
            // The match id comes only from the preview at index 0, and it prefixes every key this
            // method writes; for example, matchId 12 gives the keys 12_matchpreview through
            // 12_matchreferee.
            String matchId =  matchPreviewDTO.getString("matchId");
            Log.i(TAG, "saveMatchData: "+ matchId);
            snappydb.put(matchId+"_"+Constants.MATCH_PREVIEW,matchPreviewDTO.toString());

            JSONObject matchDetailDTO = (JSONObject) jsonArray.get(1);
            snappydb.put(matchId+"_"+Constants.MATCH_DETAIL,matchDetailDTO.toString());

            JSONArray teamsArray = (JSONArray)jsonArray.get(2);
            snappydb.put(matchId+"_"+Constants.MATCH_TEAMS,teamsArray.toString());

            // Index 3 is split into two keys: the phase list, and the schedule array that the
            // schedule methods below read and rewrite.
            JSONObject phaseAndScheduleInfo = (JSONObject) jsonArray.get(3);

            JSONObject matchPhaseListInfoDTO = phaseAndScheduleInfo.getJSONObject("matchPhaseListInfoDTO");
            snappydb.put(matchId+"_"+Constants.PHASE_LIST_INFO,matchPhaseListInfoDTO.toString());

            JSONArray scheduleInfoDTO = phaseAndScheduleInfo.getJSONArray("scheduleInfoDTO");
            snappydb.put(matchId+"_"+Constants.MATCH_SCHEDULE,scheduleInfoDTO.toString());

            JSONArray refereeListArray = (JSONArray)jsonArray.get(4);
            snappydb.put(matchId+"_"+Constants.MATCH_REFEREE,refereeListArray.toString());

            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "saveMatchData: "+e.getLocalizedMessage());
        } finally {
            closeIfOpen(snappydb);
        }
    }

    /**
     * Rewrites the stored schedule array. Every entry whose schedule.id equals scheduleID is
     * replaced by scheduleInfo, and then the whole array is written back; with no match, the array
     * is stored again unchanged. The fields are read as matchID and scheduleID.
     */
    public void updateScheduleData(Object object){
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String scheduleId = jsonObject.getString("scheduleID");
            String matchId = jsonObject.getString("matchID");
            JSONObject scheduleInfo = jsonObject.getJSONObject("scheduleInfo");
            JSONArray array = JSONObject.parseArray(snappydb.get(matchId+"_"+Constants.MATCH_SCHEDULE));
            for (int i = 0; i < array.size(); i++) {
                JSONObject storedSchedule = (JSONObject) array.get(i);
                String storedScheduleId = storedSchedule.getJSONObject("schedule").getString("id");
                // Ids are compared as text, because getString renders a stored number 3 as "3", so
                // it matches a scheduleID of "3".
                if (scheduleId.equals(storedScheduleId)) {
                    array.set(i,scheduleInfo);
                }
            }
            snappydb.put(matchId+"_"+Constants.MATCH_SCHEDULE, array.toString());
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "updateScheduleData: "+e.getLocalizedMessage());
        } finally {
            closeIfOpen(snappydb);
        }
    }

    /**
     * Replaces the whole referee entry written by saveMatchData with the refereeInfo string,
     * without merging.
     */
    public void updateRefereeData(Object object){
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String refereeInfo = jsonObject.getString("refereeInfo");
            String matchId = jsonObject.getString("matchID");
            snappydb.put(matchId+"_"+Constants.MATCH_REFEREE, refereeInfo);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "updateRefereeData: "+e.getLocalizedMessage());
        } finally {
            closeIfOpen(snappydb);
        }
    }

    /**
     * Returns the one per-match piece chosen by dataType. An unknown dataType returns an empty
     * string, while a store error returns null.
     */
    public String getMatchInfo(Object object){
        String data  = "";
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String dataType = jsonObject.getString("dataType");
            String matchId = jsonObject.getString("matchID");
            // must stay sorted for binarySearch
            String[] words = {
                    "detail",
                    "preview",
                    "referee",
                    "schedule",
                    "teams",
            };
            // binarySearch gives the index of dataType; for example, "referee" gives 2, which
            // selects the referee key. A word not in the table gives a negative value that no
            // branch handles, so data stays "".
            int pos = Arrays.binarySearch(words,dataType);
            if (pos == 0)
                data = snappydb.get(matchId+"_"+Constants.MATCH_DETAIL);
            if (pos == 1)
                data = snappydb.get(matchId+"_"+Constants.MATCH_PREVIEW);
            if (pos == 2)
                data = snappydb.get(matchId+"_"+Constants.MATCH_REFEREE);
            if (pos == 3) {
                data = snappydb.get(matchId + "_" + Constants.MATCH_SCHEDULE);
                Log.i(TAG, "getMatchInfo data: "+data);
            }
            if (pos == 4)
                data = snappydb.get(matchId+"_"+Constants.MATCH_TEAMS);
            Log.i(TAG, "getMatchInfo: "+dataType);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "saveMatchListData: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;
    }

    /**
     * Finds the first entry in the match's stored schedule array whose schedule.id equals
     * scheduleID and returns it as JSON text. No match returns "", and a store error returns null.
     */
    public String getScheduleData(Object object){
        String data = "";
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String matchId = jsonObject.getString("matchID");
            String scheduleId = jsonObject.getString("scheduleID");
            JSONArray array = JSONObject.parseArray(snappydb.get(matchId+"_"+Constants.MATCH_SCHEDULE));
            for(int i = 0;i<array.size();i++){
                JSONObject storedSchedule = (JSONObject) array.get(i);
                String storedScheduleId = storedSchedule.getJSONObject("schedule").getString("id");
                if (scheduleId.equals(storedScheduleId)){
                    data = storedSchedule.toString();
                    Log.i(TAG, "getScheduleData: "+storedScheduleId);
                    break;
                }
            }
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "saveMatchListData: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;

    }

    /**
     * Returns the stored schedule array text for matchID without parsing it.
     */
    public String getAllScheduleByMatchId(Object object){
        String data = null;
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(object.toString());
            String matchId = jsonObject.getString("matchID");
           data = snappydb.get(matchId+"_"+Constants.MATCH_SCHEDULE);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "updateRefereeData: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;
    }

    /**
     * Builds a JSON object that maps each matchId to its stored schedule text. Matches from both
     * currentMatches and endedMatches are included when they have a non-empty matchId and
     * downloadStatus.
     */
    public String getAllScheduleByUserId(Object param){
        String data = null;
        DB snappydb = null;
        try {
            // The match list is read through getMatchListData, which opens and closes its own
            // handle before this method opens the store. A null parse result returns null without
            // the store being opened.
            JSONObject matchList = JSONObject.parseObject(getMatchListData(param));
            if (matchList == null) return data;
            JSONObject result = new JSONObject();
            snappydb = DBFactory.open(mContext);
            JSONArray currentMatches = JSONObject.parseArray(matchList.getString("currentMatches"));
            for (int i = 0; i < currentMatches.size(); i++) {
                JSONObject jsonObject = (JSONObject) currentMatches.get(i);
                String matchId = jsonObject.getString("matchId");
                String downloadStatus = jsonObject.getString("downloadStatus");
                // For example, the entries {matchId:7,downloadStatus:1} and {matchId:8} give only
                // key 7. A match listed in both arrays is put twice and keeps the later value.
                if (!StringUtils.isEmpty(matchId) && !StringUtils.isEmpty(downloadStatus)) {
                    String schedule = snappydb.get(matchId+"_"+Constants.MATCH_SCHEDULE);
                    result.put(matchId,schedule);
                }
            }
            JSONArray endedMatches = JSONObject.parseArray(matchList.getString("endedMatches"));
            for (int i = 0; i < endedMatches.size(); i++) {
                JSONObject jsonObject = (JSONObject) endedMatches.get(i);
                String matchId = jsonObject.getString("matchId");
                String downloadStatus = jsonObject.getString("downloadStatus");
                if (!StringUtils.isEmpty(matchId) && !StringUtils.isEmpty(downloadStatus)) {
                    String schedule = snappydb.get(matchId+"_"+Constants.MATCH_SCHEDULE);
                    result.put(matchId,schedule);
                }
            }
            data = result.toString();
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "updateRefereeData: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;
    }

    /**
     * Deletes the preview, teams, schedule, detail and referee keys for every match in both
     * arrays, without a downloadStatus filter, and then deletes the user's match list.
     */
    public void removeAllObjectsByUserId(Object param){
        DB snappydb = null;
        try {
            JSONObject matchList = JSONObject.parseObject(getMatchListData(param));
            if (matchList == null) return;
            snappydb = DBFactory.open(mContext);
            JSONArray currentMatches = JSONObject.parseArray(matchList.getString("currentMatches"));
            for (int i = 0; i < currentMatches.size(); i++) {
                JSONObject jsonObject = (JSONObject) currentMatches.get(i);
                String matchId = jsonObject.getString("matchId");
                snappydb.del(matchId+"_"+Constants.MATCH_PREVIEW);
                snappydb.del(matchId+"_"+Constants.MATCH_TEAMS);
                snappydb.del(matchId+"_"+Constants.MATCH_SCHEDULE);
                snappydb.del(matchId+"_"+Constants.MATCH_DETAIL);
                snappydb.del(matchId+"_"+Constants.MATCH_REFEREE);
            }
            JSONArray endedMatches = JSONObject.parseArray(matchList.getString("endedMatches"));
            for (int i = 0; i < endedMatches.size(); i++) {
                JSONObject jsonObject = (JSONObject) endedMatches.get(i);
                String matchId = jsonObject.getString("matchId");
                snappydb.del(matchId+"_"+Constants.MATCH_PREVIEW);
                snappydb.del(matchId+"_"+Constants.MATCH_TEAMS);
                snappydb.del(matchId+"_"+Constants.MATCH_SCHEDULE);
                snappydb.del(matchId+"_"+Constants.MATCH_DETAIL);
                snappydb.del(matchId+"_"+Constants.MATCH_REFEREE);
            }

           // The list key is deleted only after all the match keys, so a failure partway through
           // leaves the list in place for a later call to find the same ids.
           JSONObject jsonObject = JSONObject.parseObject(param.toString());
           String userId = jsonObject.getString("userId");
           snappydb.del(userId+"_"+Constants.MATCH_LISTDATA);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "updateRefereeData: "+e.getLocalizedMessage());
        } finally {
            closeIfOpen(snappydb);
        }
    }


    /**
     * Reads the phase list saved by saveMatchData. This method takes the field matchId, not
     * matchID as the schedule methods do.
     */
    public String getAllPhaseList(Object param){
        String data = null;
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(mContext);
            JSONObject jsonObject = JSONObject.parseObject(param.toString());
            String matchId = jsonObject.getString("matchId");
            data = snappydb.get(matchId+"_"+Constants.PHASE_LIST_INFO);
            Log.i(TAG, "getAllPhaseList: "+data);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "getAllPhaseList: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;
    }

    /**
     * Stores signdata under matchId_refereeType_scheduleId, for example "12_" + refereeType + "_3".
     * Returns false when a field is empty and nothing is written, or when the store fails.
     */
    public boolean refereeSignImage (Object param){
        DB snappydb = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(param.toString());
            String matchId = jsonObject.getString("matchId");
            String scheduleId = jsonObject.getString("scheduleId");
            // The field is read as refereType; the getter and the remover use the same spelling,
            // so all three calls must send it that way.
            String refereeType = jsonObject.getString("refereType");
            String signdata = jsonObject.getString("signdata");
            if (!StringUtils.isEmpty(matchId)
                    && !StringUtils.isEmpty(scheduleId)
                    && !StringUtils.isEmpty(refereeType)
                    && !StringUtils.isEmpty(signdata)){
                // The store is opened only after all four checks pass, so on the false path
                // snappydb stays null and closeIfOpen does nothing.
                snappydb = DBFactory.open(mContext);
                snappydb.put(matchId+"_"+refereeType+"_"+scheduleId,signdata);
                snappydb.close();
                return true;
            }
            return false;
        } catch (SnappydbException e) {
            Log.i(TAG, "refereeSignImage: "+e.getLocalizedMessage());
            return false;
        } finally {
            closeIfOpen(snappydb);
        }
    }

    /**
     * Reads the value written by refereeSignImage using the same three fields and the same key
     * layout, and returns null on a store error.
     */
    public String getRefereeSignImageBase64(Object param){
        String data = null;
        DB snappydb = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(param.toString());
            String matchId = jsonObject.getString("matchId");
            String scheduleId = jsonObject.getString("scheduleId");
            String refereeType = jsonObject.getString("refereType");
            snappydb = DBFactory.open(mContext);
            data =  snappydb.get(matchId+"_"+refereeType+"_"+scheduleId);
            snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "getRefereeSignImageBase64: "+e.getLocalizedMessage());
            data = null;
        } finally {
            closeIfOpen(snappydb);
        }
        return data;
    }

    /**
     * Deletes the sign key built from the three fields and returns true once del returns; it
     * returns false only when the store raises SnappydbException.
     */
    public boolean removeRefereeSign(Object param){
        DB snappydb = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(param.toString());
            String matchId = jsonObject.getString("matchId");
            String scheduleId = jsonObject.getString("scheduleId");
            String refereeType = jsonObject.getString("refereType");
            snappydb = DBFactory.open(mContext);
            snappydb.del(matchId+"_"+refereeType+"_"+scheduleId);
            snappydb.close();
            return true;
        } catch (SnappydbException e) {
            Log.i(TAG, "removeRefereeSign: "+e.getLocalizedMessage());
            return false;
        } finally {
            closeIfOpen(snappydb);
        }
    }

    /**
     * Closes a handle that a failed call left open, so that the next call can open the store.
     */
    private static void closeIfOpen(DB snappydb) {
        try {
            // On success the caller has already closed the handle, so isOpen is false here and the
            // close is not repeated.
            if (snappydb != null && snappydb.isOpen()) snappydb.close();
        } catch (SnappydbException e) {
            Log.i(TAG, "closeIfOpen: "+e.getLocalizedMessage());
        }
    }
}
