/*
 * Bridges native mini-game commands and a Flutter module in both directions. Outbound methods
 * build a JSON message with a "route" (usually the game name) and an "action", fill it from
 * colon-separated parameter strings, and pass it to FlutterBridge.sendDataToFlutterModule.
 * Inbound, handleDartCall copies the known Dart arguments into JSON and forwards them to
 * JavaScript callbacks through Util.sendJSCallBack or GameSpecific.sendCallBack. Most builders
 * swallow any JSON, index or number-format error and still send whatever fields were set before
 * it.
 */
package in.mellavo.common;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSMiniGames {
    /**
     * The route and action values below are the exact strings the Flutter side receives. The
     * lower-case ones are the content names that getContentNameFromGameName produces.
     */
    public static final String PSCONTENT = "PSContent";
    public static final String LB_LITE = "lbLite";
    public static final String TRIVIA = "Trivia";
    public static final String LETTER_RUSH = "LetterRush";
    public static final String WORD_SEARCH = "WordSearch";
    public static final String LETTER_HUNT = "LetterHunt";
    public static final String WORD_HUNT = "WordHunt";
    public static final String SHOW_TOASTER = "showToaster";
    public static final String ACTION_REFRESH_REQUEST = "refreshRequest";
    public static final String ACTION_FETCH_REQUEST = "fetchRequest";
    public static final String UPDATE_USER_VARIANT = "updateUserVariant";
    public static final String ANAGRAM = "anagram";
    public static final String GUESS_RIGHT_WORD  = "guess_right_word";
    public static final String BOGGLE  = "Boggle";
    public static final String SPELLBINDER  = "SpellBinder";
    public static final String WORD_SEARCH_FOR_CONTENT  = "word_search";
    public static final String TRIVIA_FOR_CONTENT  = "trivia";
    public static final String WORD_HUNT_CONTENT = "word_hunt";
    public static final String BOGGLE_FOR_CONTENT  = "boggle";

    public static final String ACTION_SYNC_USER_SCORE  = "syncUserScore";
    /**
     * Maps a game name to its content key, for example WordSearch to word_search and LetterRush to
     * anagram. A name with no case, such as LetterHunt, comes back unchanged.
     */
    public static String getContentNameFromGameName(String taskName){
        switch (taskName){
            case "WordSearch":
                taskName=WORD_SEARCH_FOR_CONTENT;
                break;
            case "Trivia":
                taskName=TRIVIA_FOR_CONTENT;
                break;
            case "WordHunt":
                taskName=WORD_HUNT_CONTENT;
                break;
            case "SpellBinder":
                taskName=GUESS_RIGHT_WORD;
                break;
            case "Boggle":
                taskName=BOGGLE_FOR_CONTENT;
                break;
            case "LetterRush":
                taskName=ANAGRAM;
                break;
        }
        return taskName;
    }

    public static void initPSContent(String taskName) {
        // For example, "WordSearch:Trivia" yields route PSContent, action init, word_search 1 and
        // trivia 1. A repeated tag sets the same key to 1 again.
        String[] allTags = taskName.split(":");
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",PSCONTENT);
            tjObj.put("action","init");
            for(int tag = 0; tag < allTags.length; tag++){
                tjObj.put(getContentNameFromGameName(allTags[tag]),1);
            }
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false,true);
    }

    /**
     * The fetch, refresh and score-sync messages always use the LetterRush route whatever the
     * task, and carry the task name under "data".
     */
    public static void sendRequestDataToFlutterForFetch(String taskName,  boolean isStaging) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",LETTER_RUSH);
            tjObj.put("action",ACTION_FETCH_REQUEST);
            tjObj.put("data",taskName);
            tjObj.put("isStaging",isStaging);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void sendRequestDataToFlutterForRefresh(String taskName,String refreshEndpoint, boolean isStaging) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",LETTER_RUSH);
            tjObj.put("action", ACTION_REFRESH_REQUEST);
            tjObj.put("data",taskName);
            tjObj.put("refreshEndPoint",refreshEndpoint);
            tjObj.put("isStaging",isStaging);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void sendRequestDataToFlutterForSyncScore(String taskName,boolean isStaging) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",LETTER_RUSH);
            tjObj.put("action", ACTION_SYNC_USER_SCORE);
            tjObj.put("data",taskName);
            tjObj.put("isStaging",isStaging);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }
    public static void initMiniGames(String taskName) {
        String[] allTags = taskName.split(":");
        // Each tag gets its own init message with the tag as its route, so "Trivia:Boggle" sends
        // two messages.
        for(int tag = 0; tag < allTags.length; tag++){
            JSONObject tjObj = new JSONObject();
            try {
                tjObj.put("route",allTags[tag]);
                tjObj.put("action","init");
            } catch (Exception e) {
            }
            FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
        }
    }

    public static void playGame(String taskName, String params) {
        JSONObject tjObj = new JSONObject();
        String[] tagsArray = params.split(":");
        try {
            tjObj.put("route",taskName);
            tjObj.put("action","open");
            // LetterHunt, SpellBinder and WordHunt get the raw params under "info". Every other
            // game needs five colon fields: tickets, end timestamp (an int), event ID, theme and
            // screen name. For example, "5:1000:e1:t:s" gives currentTickets 5 and endTimeStamp
            // 1000. split drops trailing empty fields, so "5:1000:e1::" yields three parts; the
            // theme read then throws, and the message is sent without a theme or screen name.
            if((!taskName.equals(LETTER_HUNT)) && (!taskName.equals(SPELLBINDER)) && (!taskName.equals(WORD_HUNT))){
                tjObj.put("currentTickets",Integer.parseInt(tagsArray[0]));
                tjObj.put("endTimeStamp",Integer.parseInt(tagsArray[1]));
                tjObj.put("miniEventID",tagsArray[2]);
                tjObj.put("puzzleTheme",tagsArray[3]);
                tjObj.put("screenName",tagsArray[4]);
            }else{
                tjObj.put("info",params);
            }
        } catch (Exception e) {
        }
        // The banner flag comes from Mediation but is always forced off for LetterHunt.
        boolean shouldShowBanner = Mediation.getInstance().getShouldShowFlutterBanner();
        if(taskName.equals(LETTER_HUNT))
            shouldShowBanner = false;
        // The banner position is set before the open message is sent.
        setFlutterBannerPosition(taskName);
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),true,false,shouldShowBanner);
    }

    public static void setFlutterBannerPosition(String taskName){
        // Trivia, LetterRush, WordSearch and Boggle get true; any other name, including an unknown
        // one, gets false.
        switch (taskName){
            case TRIVIA:
            case LETTER_RUSH:
            case WORD_SEARCH:
            case BOGGLE:
                FlutterBridge.setFlutterBannerPositionTop(true);
                break;
            default:
                FlutterBridge.setFlutterBannerPositionTop(false);

        }
    }

    public static void updatePlayAnotherStatus(String taskName, String params) {
        JSONObject tjObj = new JSONObject();
        String[] tagsArray = params.split(":");
        try {
            tjObj.put("route",taskName);
            tjObj.put("action","updatePlayAnotherStatus");
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // including an empty first field, gives false.
            tjObj.put("enablePlayAnother",Boolean.parseBoolean(tagsArray[0]));
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void passMinigamesDataToFlutter(String data, boolean sendCurrentTimeStamp) {
        FlutterBridge.sendDataToFlutterModule(data,sendCurrentTimeStamp);
    }


    public static void configData(String taskName, String params) {
        String[] tagsArray = params.split(":");
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",taskName);
            tjObj.put("action","config");
            // The condition is the reverse of playGame's: the three named games get the raw string
            // under "config" and the rest are parsed. For example, "t-4:Cup:50:600:2" gives 4
            // tickets, tournament Cup, 50 coins, event time 600 and a play delay of 2.
            if((taskName.equals(LETTER_HUNT)) || (taskName.equals(SPELLBINDER)) || (taskName.equals(WORD_HUNT))){
                tjObj.put("config",params);
            }else {
                // If the first field has no hyphen, getRequiredTicketCount throws here and the
                // message is sent with only route and action.
                tjObj.put("ticketsRequiredToPlay",getRequiredTicketCount(tagsArray[0]));
                tjObj.put("tournamentName",tagsArray[1]);
                tjObj.put("coinsRequiredToPlay",Integer.parseInt(tagsArray[2]));
                tjObj.put("eventTime",Integer.parseInt(tagsArray[3]));
                tjObj.put("ftuePlayDelay",Integer.parseInt(tagsArray[4]));
            }
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false,true);
    }

    /**
     * Takes the number after the first hyphen, so "a-3-b" gives 3. It throws on a missing hyphen
     * or a non-number and leaves the catching to the caller.
     */
    public static int getRequiredTicketCount(String data) {
        String[] dataArray = data.split("-");
        int tickets = Integer.parseInt(dataArray[1]);
        return tickets;
    }

    public static void onRewardVideoComplete(String taskName) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",taskName);
            tjObj.put("action","onreward_complete");
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void onRewardVideoClose(String taskName) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",taskName);
            tjObj.put("action","onreward_close");
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void showTicketGrantToasterOnFlutter(String taskName, String toasterString) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",taskName);
            tjObj.put("action",SHOW_TOASTER);
            tjObj.put("data",toasterString);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void onPlayAnotherAction() {
        Util.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
    }

    public static void startRewardedVideo(String action) {
        Util.sendJSCallBack("psMiniGamesObj.startRewardedVideo", action);
    }

    public static void playInterstitial() {
        Util.sendJSCallBack("psMiniGamesObj.playInterstitial", "");
    }

    public static void checkAndShowLBLiteOnFlutter(String taskName, String showAfterPuzzles) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",taskName);
            tjObj.put("action",LB_LITE);
            tjObj.put("data",showAfterPuzzles);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void updateUserVariant(String taskName, int userVariant) {
        String[] allTags = taskName.split(":");
        for(int tag = 0; tag < allTags.length; tag++){
            JSONObject tjObj = new JSONObject();
            try {
                tjObj.put("route",allTags[tag]);
                tjObj.put("action",UPDATE_USER_VARIANT);
                tjObj.put("updatedUserVariant",userVariant);
            } catch (Exception e) {
            }
            FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
        }
    }



    public static void closeGame(JSONObject tjObj) {
        Util.sendJSCallBack("psMiniGamesObj.closeGame", tjObj.toString());
    }

    public static void handleMiniGamesData(JSONObject tjObj) {
        Util.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", tjObj.toString());
    }

    public static void updatePSContentCheckAndDownloadStatus() {
        Util.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
    }

    public static void updateContentAllocation(JSONObject tjObj) {
        Util.sendJSCallBack("psMiniGamesObj.updateContentAllocation", tjObj.toString());
    }

    public static boolean handleDartCall(MethodCall args) {
        // The call must carry a string action under "a"; the switch below has no guard for a null
        // action.
        String  actionName = (String)args.argument("a");
        JSONObject tjObj = new JSONObject();
        try{
            // Only the keys Dart actually sent are copied, so the receiving callback must allow
            // any of them to be missing.
            if(args.hasArgument("eventType")){
                tjObj.put("eventType", args.argument("eventType"));
            }
            if(args.hasArgument("ticketsLeft")){
                tjObj.put("ticketsLeft", args.argument("ticketsLeft"));
            }
            if(args.hasArgument("score")){
                tjObj.put("score", args.argument("score"));
            }
            if(args.hasArgument("wordsSolved")){
                tjObj.put("wordsSolved", args.argument("wordsSolved"));
            }
            if(args.hasArgument("longestWordFound")){
                tjObj.put("longestWordFound", args.argument("longestWordFound"));
            }
            if(args.hasArgument("invalidWordsCount")){
                tjObj.put("invalidWordsCount", args.argument("invalidWordsCount"));
            }
            if(args.hasArgument("objectIndex")){
                tjObj.put("objectIndex", args.argument("objectIndex"));
            }
            if(args.hasArgument("objectsRevealedInSceneCount")){
                tjObj.put("objectsRevealedInSceneCount", args.argument("objectsRevealedInSceneCount"));
            }
            if(args.hasArgument("objectsRevealedInStageCount")){
                tjObj.put("objectsRevealedInStageCount", args.argument("objectsRevealedInStageCount"));
            }
            if(args.hasArgument("gameOver")){
                tjObj.put("gameOver", args.argument("gameOver"));
            }
            if(args.hasArgument("gameCompleted")){
                tjObj.put("gameCompleted", args.argument("gameCompleted"));
            }
            if(args.hasArgument("puzzlesPlayed")){
                tjObj.put("puzzlesPlayed", args.argument("puzzlesPlayed"));
            }
            if(args.hasArgument("contentVariant")){
                tjObj.put("contentVariant", args.argument("contentVariant"));
            }
            if(args.hasArgument("puzzlesSuccessfullyCompletedInLifetime")){
                tjObj.put("puzzlesSuccessfullyCompletedInLifetime", args.argument("puzzlesSuccessfullyCompletedInLifetime"));
            }
        }catch(Exception e) {
        }
        // Each action goes to one callback. Unknown actions are ignored, but the method still
        // returns true for every call.
        switch(actionName) {
            case "closeGame":  closeGame(tjObj);
                break;
            case "handleMiniGamesData": handleMiniGamesData(tjObj);
                break;
            case "contentAllocationDone": updateContentAllocation(tjObj);
                break;
            case "updatePSContentCheckAndDownloadStatus": updatePSContentCheckAndDownloadStatus();
                break;
            // This passes the channel method name, not an argument value.
            case "startRewardedVideo": startRewardedVideo(args.method);
                break;
            case "initComplete": initComplete((String)args.argument("gameName"));
                break;
            case "playInterstitial": playInterstitial();
                break;
            case "onPlayAnotherAction": onPlayAnotherAction();
                break;
            case "objectRevealed": GameSpecific.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed", tjObj.toString());
                break;
            case "assetsDownloaded": GameSpecific.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded", tjObj.toString());
                break;
            case "firePuzzleClearAdjustEvent":
                GameSpecific.sendCallBack("minigamesCommonObj.sendSpellBinderPuzzleCompleteAdjustEvent", tjObj.toString());
                break;
            case "video_availability":
                // Forwards the raw eventType string rather than the built JSON.
                GameSpecific.sendCallBack("minigamesCommonObj.updateVideoAvailableStatus", (String) args.argument("eventType"));
                break;
            case "respHandler": respHandler((String)args.argument("resp"));
                break;
            default:
                break;
        }
        return true;
    }

    public static void initComplete(String contentName) {
        Util.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", contentName);
    }

    public static void respHandler(String resp) {
        // Each backslash is doubled before the callback, so a\b arrives as a\\b; the other
        // callbacks pass their payload unchanged.
        String res = resp.replace("\\", "\\\\");
        try {
            Util.sendJSCallBack("psMiniGamesObj.respHandler", res);
        }catch (Exception e) {
        }
    }

    public static void initLetterHunt(String config) {
        try{
            JSONObject tjObj = new JSONObject();
            tjObj.put("route",LETTER_HUNT);
            tjObj.put("action","init");
            tjObj.put("config", config);
            // Here the send sits inside the try, so a failure while building the object means
            // nothing is sent.
            FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false,true);
        } catch (Exception e) {
        }
    }

    public static void sendIconForOutro(String data) {
        // Expects "route:icon:coins", for example "Trivia:2:150". A bad number stops the object at
        // the last field set before it, and the message is still sent.
        String[] dataArray = data.split(":");
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",dataArray[0]);
            tjObj.put("action","update_data");
            tjObj.put("icon",Integer.parseInt(dataArray[1]));
            tjObj.put("curCoins",Integer.parseInt(dataArray[2]));
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }

    public static void updateVideoAvailableStatus(String data) {
        // Expects "route:flag", for example "Trivia:true"; a missing flag leaves only route and
        // action in the message.
        String[] dataArray = data.split(":");
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("route",dataArray[0]);
            tjObj.put("action","update_data");
            tjObj.put("isVideoAvailable",Boolean.parseBoolean(dataArray[1]));
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(tjObj.toString(),false);
    }
}
