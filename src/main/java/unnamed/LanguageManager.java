/*
 * Stores, reads and applies the app's chosen language as a short code in shared preferences, and
 * maps language codes to display strings. On first use initLanguage saves the system locale's
 * code, then sets the matching Locale on the given context's resources. getLocale reads the same
 * "lion_language" entry to build a Locale, and saveLanguagePreference is the only writer of it
 * shown. Chinese is coded as "zh_CN" for country CN and as plain "zh" otherwise, which is read
 * back with country TW.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.Locale;

public class LanguageManager {

	/**
	 * Only the language part is compared, except for "zh", where the country picks one of two
	 * strings. Any unlisted code returns "English", and a null locale throws NullPointerException.
	 */
	public static String getLanguage(Locale locale) {
		String language = "English";
		
		if (locale.getLanguage().equals("en")) {
			language = "English";
		} else if (locale.getLanguage().equals("de")) {
			language = "Deutsch";
		} else if (locale.getLanguage().equals("it")) {
			language = "Italiano";
		} else if (locale.getLanguage().equals("es")) {
			language = "Espa\u00f1ol";
		} else if (locale.getLanguage().equals("ja")) {
			language = "\u65e5\u672c\u8a9e";
		} else if (locale.getLanguage().equals("fr")) {
			language = "Fran\u00e7ais";
		} else if (locale.getLanguage().equals("pt")) {
			language = "Portugu\u00eas";
		} else if (locale.getLanguage().equals("ru")) {
			language = "P\u0443\u0441\u0441\u043a\u0438\u0439";
		} else if (locale.getLanguage().equals("ar")) {
			language = "\u0627\u0644\u0639\u0631\u0628\u064a\u0629";
		} else if (locale.getLanguage().equals("tr")) {
			language = "T\u00fcrk\u00e7e";
		} else if (locale.getLanguage().equals("in")) {
			language = "Indonesia";
		} else if (locale.getLanguage().equals("zh")) {
			if (locale.getCountry().equals("CN")) {
				language = "\u7b80\u4f53\u4e2d\u6587";
			} else {
				language = "\u7e41\u9ad4\u4e2d\u6587 ";
			}
		} else if (locale.getLanguage().equals("vi")) {
			language = "Ti\u1ebfng Vi\u1ec7t";
		} else if (locale.getLanguage().equals("hi")) {
			language = "\u0939\u093f\u0928\u094d\u0926\u0940";
		} else if (locale.getLanguage().equals("th")) {
			language = "\u0e44\u0e17\u0e22";
		} else if (locale.getLanguage().equals("ko")) {
			language = "\ud55c\uad6d\uc5b4";
		}
		
		return language;
	}
	/**
	 * Save the language of the locale to the preferences
	 */
	private static void saveLanguagePreference(
			final SharedPreferences sharedPreferences, final Locale locale) {
		// Only zh with country CN is widened to "zh_CN". Every other locale, including zh_TW or
		// zh_HK, is stored by language alone.
		String lang = locale.getLanguage();
		if (lang.equals("zh") && locale.getCountry().equals("CN")) {
			lang = "zh_CN";
		}
		
		// The same code goes to two places: the "language" key in the application's default
		// preferences and "lion_language" in the given preferences. commit() writes each
		// synchronously, and a failure is only printed.
		try {
			SharedPreferences currentPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationEx.getInstance());
			currentPrefs.edit().putString("language", lang).commit();
			sharedPreferences.edit().putString("lion_language", lang).commit();
		}	
    	catch(Exception e) {
    		e.printStackTrace();
    	}
	}

	/**
	 * Get application locale
	 */
	public static Locale getLocale(final Context context) {
		// Reads "lion_language" from the preferences file of the given context. Here "zh_CN"
		// becomes zh with country CN, as in initLanguage. A missing value
		// yields new Locale("DEFAULT"). The system default is used only when an exception leaves
		// the locale unset.
		Locale localeLang = null;
		try {
			final SharedPreferences sharedPreferences = context
					.getSharedPreferences("com.sytenia.powerclean2020_preferences",
							Context.MODE_PRIVATE);
			String languageCode = sharedPreferences.getString("lion_language",
					"DEFAULT");
			if (languageCode.equals("zh")) {
				localeLang = new Locale("zh", "TW");
			} else if (languageCode.equals("zh_CN")) {
				localeLang = new Locale("zh", "CN");
			} else {
				localeLang = new Locale(languageCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (localeLang == null) {
			localeLang = Locale.getDefault();
		}
		return localeLang;
	}

	/**
	 * Changes the Configuration held by the context's resources in place and pushes it back with
	 * updateConfiguration, so later resource lookups through that context use the new locale.
	 */
	private static void setContextLocale(final Context context,
			final Locale locale) {
		final Configuration configuration = context.getResources()
				.getConfiguration();
		final Resources resources = context.getResources();
		final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);
	}

	/**
	 * Init application language
	 */
	public static void initLanguage(final Context context) {
		try {
			// Reads from the application instance's preferences, not from the passed context.
			final SharedPreferences sharedPreferences = ApplicationEx
					.getInstance().getSharedPreferences(
							"com.sytenia.powerclean2020_preferences",
							Context.MODE_PRIVATE);
			final String language = sharedPreferences.getString(
					"lion_language", "DEFAULT");
			// A missing entry is filled from the system default before it is applied, so later
			// runs keep that language even if the system language changes. Example: a system
			// locale of de_DE saves "de", and later runs apply Locale("de") without a country.
			if (language.equals("DEFAULT")) {
				saveLanguagePreference(sharedPreferences, Locale.getDefault());
				setContextLocale(context, Locale.getDefault());
			} else if (language.equals("en")) {
				setContextLocale(context, new Locale("en"));
			} else if (language.equals("pt")) {
				setContextLocale(context, new Locale("pt"));
			} else if( language.equals( "de" ) ){
				setContextLocale(context, new Locale("de"));
			} else if( language.equals( "it" ) ){
				setContextLocale(context, new Locale("it"));
			} else if( language.equals( "es" ) ){
				setContextLocale(context, new Locale("es"));
			} else if( language.equals( "ja" ) ){
				setContextLocale(context, new Locale("ja"));
			} else if( language.equals( "fr" ) ){
				setContextLocale(context, new Locale("fr"));
			} else if( language.equals( "pt" ) ){
				setContextLocale(context, new Locale("pt"));
			}else if( language.equals( "ru" ) ){
				setContextLocale(context, new Locale("ru"));
			}else if( language.equals( "ar" ) ){
				setContextLocale(context, new Locale("ar"));
			}else if( language.equals( "tr" ) ){
				setContextLocale(context, new Locale("tr"));
			}else if( language.equals( "in" ) ){
				setContextLocale(context, new Locale("in"));
			}else if( language.equals( "zh" ) ){
				// Plain "zh" is applied with country TW, matching getLocale.
				setContextLocale(context, new Locale("zh","TW"));
			}else if( language.equals( "zh_CN" ) ){
				setContextLocale(context, new Locale("zh","CN"));
			}else if( language.equals( "vi" ) ){
				setContextLocale(context, new Locale("vi"));
			}else if( language.equals( "hi" ) ){
				setContextLocale(context, new Locale("hi"));
			}else if( language.equals( "th" ) ){
				setContextLocale(context, new Locale("th"));
			}else if( language.equals( "ko" ) ){
				setContextLocale(context, new Locale("ko"));
			}
		} catch (Exception e) {
    		// Exceptions from preference access or the configuration update are printed and
    		// otherwise ignored, leaving the current locale in place.
    		e.printStackTrace();
		}
	}
}
