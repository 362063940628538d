/*
 * Holds string key fragments for the local key-value store. SnappyDbAdapter appends each one after
 * an id and an underscore, so the schedule for match 12 is stored under 12_matchschedule.
 */
package com.zenrera.referee.utils;

public class Constants {

    /**
     * This key and LOCAL_CARD_REASON are prefixed by a user id rather than a match id, for example
     * 5_matchlistdata.
     */
    public static final String MATCH_LISTDATA = "matchlistdata";
    public static final String LOCAL_CARD_REASON = "localcardreason";
    public static final String MATCH_PREVIEW = "matchpreview";
    public static final String MATCH_DETAIL = "matchdetail";
    public static final String MATCH_TEAMS = "matchteams";
    public static final String MATCH_SCHEDULE = "matchschedule";
    public static final String MATCH_REFEREE = "matchreferee";
    public static final String PHASE_LIST_INFO = "phaselistinfo";
    public static final String SIGN_MASTER = "signmaster";
    public static final String SIGN_ASSISTANT_ONE = "signassistantone";
    public static final String SIGN_ASSISTANT_TWO = "signassistanttwo";
    public static final String SIGN_FOURTH = "signfourth";
}
