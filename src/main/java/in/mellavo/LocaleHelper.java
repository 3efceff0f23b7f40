/*
 * Applies an in-app language choice on top of the device language. The Activity given to
 * setActivity is both the starting context and the object whose resources are reconfigured.
 * setLocaleLanguage reapplies the language saved in shared preferences, and
 * setUserSelectedLocaleLanguage applies a new one and saves it. Both accept only codes in
 * SUPPORTED_LANGUAGE and then go through setLocale, which notifies Util, persists the code,
 * changes the default Locale and the activity's configuration, and returns a configuration
 * context. That context replaces the stored one and is handed to a fixed set of components.
 */
package in.mellavo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Friends;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.PSServerTime;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;

import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "selectedLanguage";

    private static final String ENGLISH_LANGUAGE = "en";
    private static final String GERMANY_LANGUAGE = "de";
    private static final String SPANISH_LANGUAGE = "es";
    private static final String INDONESIAN_LANGUAGE = "in";
    private static final String PORTUGUESE_LANGUAGE = "pt";
    private static final String TURKISH_LANGUAGE = "tr";
    private static final String ITALIAN_LANGUAGE = "it";
    private static final String AFRIKAANS_LANGUAGE = "af";
    private static final String POLISH_LANGUAGE = "pl";
    private static final String FRENCH_LANGUAGE = "fr";
    private static final String CZECH_LANGUAGE = "cs";
    private static final String HUNGARIAN_LANGUAGE = "hu";
    private static final String SWEDISH_LANGUAGE = "sv";
    private static final String ROMANIAN_LANGUAGE = "ro";
    private static final String DUTCH_LANGUAGE = "nl";
    private static final String DANISH_LANGUAGE = "da";
    private static final String CROATIAN_LANGUAGE = "hr";
    private static final String GREEK_LANGUAGE = "el";
    private static final String NORWEGIAN_LANGUAGE = "nb";
    private static final String FINNISH_LANGUAGE = "fi";
    private static final String SLOVAK_LANGUAGE = "sk";
    private static final String RUSSIAN_LANGUAGE = "ru";
    private static final String BULGARIAN_LANGUAGE = "bg";
    private static final String AZERBAIJAN_LANGUAGE = "az";
    private static final String ICELANDIC_LANGUAGE = "is";
    private static final String UKRAINIAN_LANGUAGE = "uk";
    private static final String JAPANESE_LANGUAGE = "ja";
    private static final String MALAY_LANGUAGE = "ms";

    private static final String DEFAULT_LANGUAGE = ENGLISH_LANGUAGE;

    /**
     * Matching against this list is exact, so an empty string or a code with a region such as
     * "pt-BR" is rejected.
     */
    private static final String[] SUPPORTED_LANGUAGE = {ENGLISH_LANGUAGE,
            GERMANY_LANGUAGE,
            SPANISH_LANGUAGE,
            INDONESIAN_LANGUAGE,
            PORTUGUESE_LANGUAGE,
            TURKISH_LANGUAGE,
            ITALIAN_LANGUAGE,
            AFRIKAANS_LANGUAGE,
            POLISH_LANGUAGE,
            FRENCH_LANGUAGE,
            CZECH_LANGUAGE,
            HUNGARIAN_LANGUAGE,
            SWEDISH_LANGUAGE,
            ROMANIAN_LANGUAGE,
            DUTCH_LANGUAGE,
            DANISH_LANGUAGE,
            CROATIAN_LANGUAGE,
            GREEK_LANGUAGE,
            NORWEGIAN_LANGUAGE,
            FINNISH_LANGUAGE,
            SLOVAK_LANGUAGE,
            RUSSIAN_LANGUAGE,
            BULGARIAN_LANGUAGE,
            AZERBAIJAN_LANGUAGE,
            ICELANDIC_LANGUAGE,
            UKRAINIAN_LANGUAGE,
            JAPANESE_LANGUAGE,
            MALAY_LANGUAGE
    };

    private static Context context;
    private static Activity activity;

    public static Context getContext() {
        return context;
    }

    /**
     * Reads the JVM default Locale, which updateResources replaces, so after a switch this returns
     * the chosen code rather than the system's. Returns "" if the lookup throws.
     */
    public static String getDeviceLanguage() {
        String languageSlung = "";
        try{
            Locale locale = Locale.getDefault();
            languageSlung = locale.getLanguage();
        }catch (Exception e) {
            Analytics.logException(e);
        }

        return languageSlung;
    }
    /**
     * Reads the first locale of the system-wide resources, which are separate from the activity
     * resources updateResources changes. getLocales needs API 24. Any error is logged and "" is
     * returned.
     */
    public static String getOriginalDeviceLanguage() {
        String languageSlung = "";
        try{

            Locale currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);

            languageSlung = currentLocale.getLanguage();
        }catch (Exception e) {
            Analytics.logException(e);
        }

        return languageSlung;
    }

    private static boolean isLanguageSupported(String language) {
        if (language == null) {
            return false;
        }return Arrays.asList(SUPPORTED_LANGUAGE).contains(language);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences update at once, so a
     * read straight after sees the new code.
     */
    private static void persist(Context context, String language) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_TRIPCROSS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }

    /**
     * Both fields point at the activity; setLocale dereferences activity, so this must run before
     * any language switch.
     */
    public static void setActivity(Activity activity) {
        LocaleHelper.activity = activity;
        context = activity;
    }
    public static void setContext(Context context){
    }
    /**
     * Hands the same context to each listed component; PSServerTime receives it through init
     * rather than a setter.
     */
    public static void setContextOnLanguageSwitch(Context context){
        Cocos2dxLocalStorage.setContext(context);
        Util.setContext(context);
        Flags.setContext(context);
        Game.setContext(context);
        GameSpecific.setContext(context);
        WTRuntime.setContext(context);
        Experiment.setContext(context);
        Friends.setContext(context);
        PSRuntime.setContext(context);
        PSServerTime.init(context);
        PSUtil.setContext(context);
        Track.setContext(context);
        User.setContext(context);
        Quests.setContext(context);
    }

    /**
     * Sends {"route":"language_setup","lang":code}; a failing put is ignored and the partly built
     * object is still sent.
     */
    public static void setFlutterLanguage(String language){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", "language_setup");
            jsonObject.put("lang", language);
        }catch (Exception e){

        }

        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(),false);
    }
    /**
     * The context argument is used only for persisting; resources are updated on the stored
     * activity. The steps run in order: notify, persist, reconfigure.
     */
    public static Context setLocale(Context context, String language) {
        Util.setFlutterLanguage(language);
        persist(context, language);
        return updateResources(activity, language);
    }

    /**
     * Without a saved choice the preference reads "", which isLanguageSupported rejects, so the
     * device language stays. Before setActivity the null context makes this a no-op.
     */
    public static void setLocaleLanguage() {
        // Changing applicable language/locale //
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_TRIPCROSS_PREFERENCES, Context.MODE_PRIVATE);
        String preferredLanguage = preferences.getString(SELECTED_LANGUAGE, "");

        Util.printTestingString();
        if (isLanguageSupported(preferredLanguage)) {
            // The stored context becomes the configuration context, while activity is kept, so
            // later switches still reconfigure the activity.
            context = setLocale(context, preferredLanguage);
            setContextOnLanguageSwitch(context);
            Util.printTestingString();
        }
    }

    /**
     * The code is saved only inside setLocale, so an unsupported code is dropped without being
     * persisted.
     */
    public static void setUserSelectedLocaleLanguage(String language) {
        // Changing applicable language/locale //
        if (context == null) {
            return;
        }

        Util.printTestingString();
        if (isLanguageSupported(language)) {
            context = setLocale(context, language);
            setContextOnLanguageSwitch(context);
            Util.printTestingString();
        }
    }


    /**
     * Sets the default Locale first, then edits the activity's current Configuration object in
     * place and pushes it to the activity's resources. It returns a new context built from that
     * configuration.
     */
    @TargetApi(24)
    private static Context updateResources(Activity activity, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = activity.getResources();
        Configuration cfg = activity.getResources().getConfiguration();
        cfg.setLocale(locale);
        cfg.setLayoutDirection(locale);
        res.updateConfiguration(cfg, activity.getResources().getDisplayMetrics());
        return activity.createConfigurationContext(cfg);
    }

    /**
     * Same steps through the older locale field, but it updates the given context's own resources
     * and returns that same context instead of a new one.
     */
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration cfg = res.getConfiguration();
        cfg.locale = locale;
        cfg.setLayoutDirection(locale);
        res.updateConfiguration(cfg, res.getDisplayMetrics());

        return context;
    }
}
