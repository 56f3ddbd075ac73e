/*
 * Holds, as compile-time string constants, the keys under which app settings are stored and read,
 * together with a Key annotation that limits which strings may be passed where a key is expected.
 * The enum declares no values, only the empty constant list closed by the semicolon, so it can
 * never be instantiated and acts purely as a namespace. Callers use the constants directly, or
 * mark a String parameter, field or return value with @Key so that Android lint checks that only
 * listed keys reach it.
 */
package com.obdaro.mlndata.content.utility;

import androidx.annotation.StringDef;

/**
 * General app settings
 */

public enum AppSettings {;
	/**
	 * Most keys below have a value equal to the constant's own name, but these six lowercase keys
	 * and AD_FILL_OPTION do not. For example, APP_TYPE_ID holds do_app_app_type_id and LINK_ID_KEY
	 * holds linkid. Any code or stored data that matches keys works on these literal values, so
	 * search by the literal when tracing where a setting is read.
	 */
	public static final String APP_ID = "id";
	public static final String APP_NAME_KEY = "name";
	public static final String APP_TYPE_ID = "do_app_app_type_id";
	public static final String LINK_ID_KEY = "linkid";
	public static final String MODIFIED = "modified";
	public static final String GENERATED = "generated";

	/**
	 * Each field is a static final String initialised with a literal, so the compiler copies the
	 * value into every class that reads it. Renaming a constant is harmless. Changing a literal
	 * changes the key used by each caller once that caller is recompiled, so data already stored
	 * under the old string is no longer found.
	 */
	public static final String DEBUG = "DEBUG";

	public static final String ARTICLE_TEMPLATE_URL = "ARTICLE_TEMPLATE_URL";

	public static final String ARTICLE_HTML_TEMPLATE_URL = "ARTICLE_HTML_TEMPLATE_URL";

	///////////////////////////////////////////////////////
	// Feed Data
	///////////////////////////////////////////////////////

	public static final String ARTICLE_BASE_URL = "ARTICLE_BASE_URL";
	/**
	 * Where to get the main fetchall
	 */
	public static final String CONTENT_FEEDS_INDEX_URL = "CONTENT_FEEDS_INDEX_URL";
	/**
	 * Where to get image info for resizing stuff
	 */
	public static final String IMAGE_INDEX_URL = "IMAGE_INDEX_URL";

	// Metrics / Analytics /////////////////////////////////////////

	public static final String WAP_ID = "WAP_ID";

	/**
	 * WAP_ID, WAP_ENABLED, WAP_CUSTOM_DOMAINS and WAP_THEME are four separate keys that share only
	 * a prefix. Nothing here ties them together, so each must be set and read on its own.
	 */
	public static final String WAP_ENABLED = "WAP_ENABLED";

	public static final String WAP_CUSTOM_DOMAINS = "WAP_CUSTOM_DOMAINS";

	public static final String WAP_THEME = "WAP_THEME";

	public static final String GOOGLE_ANALYTICS_NATIVE_ADMIN = "GOOGLE_ANALYTICS_NATIVE_ADMIN";

	/**
	 * Use this for analytics
	 */
	public static final String GOOGLE_ANALYTICS_NATIVE_PARTNER = "GOOGLE_ANALYTICS_NATIVE_PARTNER";

	public static final String GOOGLE_ANALYTICS_WAP = "GOOGLE_ANALYTICS_WAP";

	public static final String GOOGLE_ANALYTICS_CRASH_TRACKER = "GOOGLE_ANALYTICS_CRASH_TRACKER";

	public static final String ADOBE_METRICS_CONFIG = "ADOBE_METRICS_CONFIG";

	/**
	 * The _4 suffix is part of the key string itself. A lookup must include it exactly, and a
	 * setting stored under the same name without the suffix would be a different key.
	 */
	public static final String MLN_METRICS_WEBSERVICE_URL_4 = "MLN_METRICS_WEBSERVICE_URL_4";

	public static final String MLN_AD_IMPRESSION_SERVICE_4 = "MLN_AD_IMPRESSION_SERVICE_4";

	public static final String MLN_ADAGOGO_URL_4 = "MLN_ADAGOGO_URL_4";

	public static final String RN_METRICS_WEBSERVICE_URL_4 = "RN_METRICS_WEBSERVICE_URL_4";

	public static final String AD_METRICS_WEBSERVICE_URL_4 = "AD_METRICS_WEBSERVICE_URL_4";

	public static final String QUANTCAST_ID = "QUANTCAST_ID";

	public static final String QUANTCAST_WEB_ID = "QUANTCAST_WEB_ID";

	public static final String COMSCORE_CLIENT_ID = "COMSCORE_CLIENT_ID";

	public static final String COMSCORE_PUB_SEC = "COMSCORE_PUB_SEC";

	///////////////////////////////////////////////////////
	// WEB Stuff
	///////////////////////////////////////////////////////

	public static final String MLN_ANDROID_LOG_URL = "MLN_ANDROID_LOG_URL";

	public static final String BODY_JS_TAG = "BODY_JS_TAG";

	public static final String CHANNEL_CONFIG = "CHANNEL_CONFIG";

	public static final String OPEN_MENU = "OPEN_MENU";

	@Deprecated
	public static final String MLN_OPEN_TO_CAT = "MLN_OPEN_TO_CAT";

	public static final String ABOUT_IMAGE = "ABOUT_IMAGE";

	public static final String UGC_WEBSERVICE_URL = "UGC_WEBSERVICE_URL";

	public static final String SHOW_APP_RATING = "SHOW_APP_RATING";

	public static final String ENABLE_MLN_METRICS = "ENABLE_MLN_METRICS";

	public static final String MLN_PRIVACY_POLICY = "MLN_PRIVACY_POLICY";

	public static final String MLN_TERMS = "MLN_TERMS";

	public static final String ADVANCED_WEATHER_SERVICE = "ADVANCED_WEATHER_SERVICE";

	/**
	 * Specify Json config for paywall
	 */
	public static final String PAYWALL_CONFIG = "PAYWALL_CONFIG";

	public static final String ARTICLE_STREAM_BASE_URL = "ARTICLE_STREAM_BASE_URL";

	public static final String ARTICLE_STREAM_HTML_TEMPLATE_URL = "ARTICLE_STREAM_HTML_TEMPLATE_URL";

	public static final String ARTICLE_STREAM_ADAGOGO_LIMIT = "ARTICLE_STREAM_ADAGOGO_LIMIT";

	public static final String ARTICLE_STREAM_BACKFILL_LIMIT = "ARTICLE_STREAM_BACKFILL_LIMIT";

	public static final String ARTICLE_STREAM_INMOBI_KEY = "ARTICLE_STREAM_INMOBI_KEY";

	public static final String ENABLE_FOOTER_BACKFILL = "ENABLE_FOOTER_BACKFILL";

	public static final String BACKFILL_ROTATION_LENGTH = "BACKFILL_ROTATION_LENGTH";

	public static final String PAYWALL_CONFIG_OBJECT = "PAYWALL_CONFIG_OBJECT";

	public static final String PAYWALL_TEXT_CONFIG_OBJECT = "PAYWALL_TEXT_CONFIG_OBJECT";

	///////////////////////////////////////////////////////
	// Ad Stuff
	///////////////////////////////////////////////////////

	// account info

	public static final String DMA = "DMA";

	public static final String DEFAULT_ZIPCODE = "DEFAULT_ZIPCODE";

	/**
	 * The value ad_option_id does not match the constant name AD_FILL_OPTION, so a text search for
	 * the name will not find places that use the raw string.
	 */
	public static final String AD_FILL_OPTION = "ad_option_id";

	public static final String AD_CONFIG_URL = "AD_CONFIG_URL";
	// publisher info
	public static final String AD_WHIRL_ID_300x250 = "AD_WHIRL_ID_300x250";

	/**
	 * This constant and the DFP and mediation keys below are declared final static rather than
	 * static final. Modifier order has no effect in Java, so they are compile-time constants
	 * exactly like the rest.
	 */
	public final static String MLN_IMAGE_CACHE_IN_MINUTES = "MLN_IMAGE_CACHE_IN_MINUTES";

	// DFP info
	public final static String DFP_AD_UNIT_ID = "DFP_AD_UNIT_ID";

	public final static String DFP_ONLY = "DFP_ONLY";

	public final static String DFP_PREROLL_TAG = "DFP_PREROLL_TAG";

	public static final String DFP_CUSTOM_TEMPLATE_CONFIG = "DFP_CUSTOM_TEMPLATE_CONFIG";

	public final static String INTERSTITIAL_MEDIATION_ID_IPAD = "INTERSTITIAL_MEDIATION_ID_IPAD";

	public static final String INTERSTITIAL_MEDIATION_ID_IPHONE = "INTERSTITIAL_MEDIATION_ID_IPHONE";

	public static final String MRECTANGLE_MEDIATION_ID_IOS = "MRECTANGLE_MEDIATION_ID_IOS";

	public static final String LEADERBOARD_MEDIATION_ID_IOS = "LEADERBOARD_MEDIATION_ID_IOS";

	public static final String INTERSTITIAL_MEDIATION_ID_ANDROID = "INTERSTITIAL_MEDIATION_ID_ANDROID";

	public static final String BANNER_MEDIATION_ID_ANDROID = "BANNER_MEDIATION_ID_ANDROID";

	public final static String BANNER_MEDIATION_ID_IOS = "BANNER_MEDIATION_ID_IOS";

	/**
	 * Deprecated keys such as this one stay in the Key list below. Removing one here also requires
	 * removing it from that list, or the annotation will no longer compile.
	 */
	@Deprecated
	public static final String MLN_AD_REMINDER_URL = "MLN_AD_REMINDER_URL";

	public final static String INTERSTITIAL_POLICY = "INTERSTITIAL_POLICY";

	public final static String INTERSTITIAL_POLICY_VALUE = "INTERSTITIAL_POLICY_VALUE";

	public static final String MLN_AD_ROTATION_LENGTH = "MLN_AD_ROTATION_LENGTH";

	// Defaults ////////////////////////////////////////////////////

	@Deprecated
	public static final String ADHOC_PROVISIONING_ID = "ADHOC_PROVISIONING_ID";

	@Deprecated
	public static final String DIST_PROVISIONING_ID = "DIST_PROVISIONING_ID";

	@Deprecated
	public static final String APPLE_IDENTIFIER = "APPLE_IDENTIFIER";

	@Deprecated
	public static final String COMPANY_ID = "COMPANY_ID";

	@Deprecated
	public static final String ITUNES_BUNDLE_ID = "ITUNES_BUNDLE_ID";

	// Other

	public static final String FULL_SITE_URL = "FULL_SITE_URL";

	@Deprecated
	public static final String SPLASH_IMAGE = "SPLASH_IMAGE";

	public static final String SPLASH_IMAGE_HIRES = "SPLASH_IMAGE_HIRES";

	public static final String LIVE_TILE_URL = "LIVE_TILE_URL";

	@Deprecated
	public static final String WEATHER_WIDGET_URL = "WEATHER_WIDGET_URL";

	@Deprecated
	public static final String WEATHER_URL = "WEATHER_URL";

	@Deprecated
	public static final String WEATHER_RADAR_URL = "WEATHER_RADAR_URL";

	/**
	 * The static and animated radar keys are separate from each other and from the deprecated
	 * WEATHER_RADAR_URL. A value stored under one key is not found when reading either of the
	 * others.
	 */
	public static final String WEATHER_RADAR_STATIC_URL = "WEATHER_RADAR_STATIC_URL";

	public static final String WEATHER_RADAR_ANIMATED_URL = "WEATHER_RADAR_ANIMATED_URL";

	public static final String RADAR_SERVICE_API_KEY = "RADAR_SERVICE_API_KEY";

	public static final String WEATHER_CONFIG_OBJECT = "WEATHER_CONFIG_OBJECT";

	public static final String HIDE_WEATHER_WIDGET = "HIDE_WEATHER_WIDGET";

	public static final String HIDE_DOAPP_BRANDING = "HIDE_DOAPP_BRANDING";

	@Deprecated
	public static final String ICON_1024x1024 = "ICON_1024x1024";

	public static final String TABLET_LOGO = "TABLET_LOGO";

	public static final String REVEAL_API_KEY = "REVEAL_API_KEY";

	public static final String OMNITURE_ID = "OMNITURE_ID";

	public static final String OMNITURE_SERVER = "OMNITURE_SERVER";

	// App info

	@Deprecated
	public static final String UGC_TITLE = "UGC_TITLE";

	public static final String GOOGLE_PLAY_PACKAGE_ID = "GOOGLE_PLAY_PACKAGE_ID";

	public static final String AMAZON_PACKAGE_ID = "AMAZON_PACKAGE_ID";

	public static final String IN_APP_UI_TINT_COLOR = "IN_APP_UI_TINT_COLOR";

	public static final String FACEBOOK_PLACEMENT_ID = "FACEBOOK_PLACEMENT_ID";

	public static final String AMAZON_APPLICATION_ID = "AMAZON_APPLICATION_ID";

	public static final String AWS_GATEWAY_API_KEY = "AWS_GATEWAY_API_KEY";

	public static final String A9_CONFIG = "A9_CONFIG";

	public static final String YOUTUBE_LANDING_PAGE = "YOUTUBE_LANDING_PAGE";

	public static final String MLN_UGC_IMAGE = "MLN_UGC_IMAGE";

	public static final String APP_UPDATE_URL = "APP_UPDATE_URL";

	/**
	 * SENTRY_DSN and SENTRY_V2_DSN are distinct keys with distinct literals. Only the first is
	 * deprecated, and a value stored under one is not returned for the other.
	 */
	@Deprecated
	public static final String SENTRY_DSN = "SENTRY_DSN";

	public static final String SENTRY_V2_DSN = "SENTRY_V2_DSN";

	public static final String BING_KEY = "BING_KEY";

	// Push Info
	public static final String PUSH_CONTENT_URL = "PUSH_CONTENT_URL";

	// Push registration info
	public static final String PUSH_REGISTER_MIN_DATE_SEC = "PUSH_REGISTER_MIN_DATE_SEC";

	/**
	 * Only key names are defined here. The type or range of each value, such as a flag for
	 * PUSH_REGISTRATION_ENABLED or seconds for PUSH_REGISTER_MIN_DATE_SEC, is not fixed by this
	 * code, so parsing and validation are left to whoever reads the setting.
	 */
	public static final String PUSH_REGISTRATION_ENABLED = "PUSH_REGISTRATION_ENABLED";

	public static final String PUSH_REGISTRATION_URL = "PUSH_REGISTRATION_URL";

	public static final String PUSH_CHANNEL_REGISTRATION_HOST = "PUSH_CHANNEL_REGISTRATION_HOST";

	public static final String ANDROID_PUSH_PROJECT_ID = "ANDROID_PUSH_PROJECT_ID";

	// Default Location & Channels

	public static final String DEFAULT_LATITUDE = "DEFAULT_LATITUDE";

	/**
	 * DEFAULT_LATITUDE and DEFAULT_LONGITUDE are independent keys, so nothing here guarantees that
	 * both are present together.
	 */
	public static final String DEFAULT_LONGITUDE = "DEFAULT_LONGITUDE";

	public static final String DEFAULT_CHANNELS = "DEFAULT_CHANNELS";

	public static final String ADAGOGO_CTA_MAP = "ADAGOGO_CTA_MAP";

	public static final String DEFAULT_AD_CLICK_URL = "DEFAULT_AD_CLICK_URL";

	/**
	 * Controls what the front page looks like
	 */
	public static final String FRONT_PAGE_STYLE = "FRONT_PAGE_STYLE";

	public static final String MLN_AD_DEFAULT_IMAGE_MEDIUM_RECTANGLE = "MLN_AD_DEFAULT_IMAGE_MEDIUM_RECTANGLE";

	public static final String MLN_AD_DEFAULT_IMAGE_LEADERBOARD = "MLN_AD_DEFAULT_IMAGE_LEADERBOARD";

	public static final String MLN_AD_DEFAULT_IMAGE_FRONT_PAGE = "MLN_AD_DEFAULT_IMAGE_FRONT_PAGE";

	public static final String MLN_AD_CLICK_URL = "MLN_AD_CLICK_URL";

	public static final String MLN_SHARE_URL = "MLN_SHARE_URL";

	public static final String MLN_TRAFFIC_URL = "MLN_TRAFFIC_URL";

	public static final String MLN_AD_INQUIRY_EMAIL = "MLN_AD_INQUIRY_EMAIL";

	public static final String MLN_AD_INQUIRY_PHONE = "MLN_AD_INQUIRY_PHONE";

	public static final String SUPPORT_WEBSITE = "SUPPORT_WEBSITE";

	public static final String SUPPORT_EMAIL = "SUPPORT_EMAIL";

	@StringDef({A9_CONFIG, ABOUT_IMAGE, ADAGOGO_CTA_MAP, ADHOC_PROVISIONING_ID, ADOBE_METRICS_CONFIG, ADVANCED_WEATHER_SERVICE, AD_CONFIG_URL, AD_FILL_OPTION, AD_METRICS_WEBSERVICE_URL_4, AD_WHIRL_ID_300x250, AMAZON_APPLICATION_ID, AMAZON_PACKAGE_ID, ANDROID_PUSH_PROJECT_ID, APPLE_IDENTIFIER, APP_ID, APP_NAME_KEY, APP_TYPE_ID, APP_UPDATE_URL, ARTICLE_BASE_URL, ARTICLE_HTML_TEMPLATE_URL, ARTICLE_STREAM_ADAGOGO_LIMIT, ARTICLE_STREAM_BACKFILL_LIMIT, ARTICLE_STREAM_BASE_URL, ARTICLE_STREAM_HTML_TEMPLATE_URL, ARTICLE_STREAM_INMOBI_KEY, ARTICLE_TEMPLATE_URL, AWS_GATEWAY_API_KEY, BACKFILL_ROTATION_LENGTH, BANNER_MEDIATION_ID_ANDROID, BANNER_MEDIATION_ID_IOS, BING_KEY, BODY_JS_TAG, CHANNEL_CONFIG, COMPANY_ID, COMSCORE_CLIENT_ID, COMSCORE_PUB_SEC, CONTENT_FEEDS_INDEX_URL, DEBUG, DEFAULT_AD_CLICK_URL, DEFAULT_CHANNELS, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_ZIPCODE, DFP_AD_UNIT_ID, DFP_CUSTOM_TEMPLATE_CONFIG, DFP_ONLY, DFP_PREROLL_TAG, DIST_PROVISIONING_ID, DMA, ENABLE_FOOTER_BACKFILL, ENABLE_MLN_METRICS, FACEBOOK_PLACEMENT_ID, FRONT_PAGE_STYLE, FULL_SITE_URL, GOOGLE_ANALYTICS_CRASH_TRACKER, GOOGLE_ANALYTICS_NATIVE_ADMIN, GOOGLE_ANALYTICS_NATIVE_PARTNER, GOOGLE_ANALYTICS_WAP, GOOGLE_PLAY_PACKAGE_ID, HIDE_DOAPP_BRANDING, HIDE_WEATHER_WIDGET, ICON_1024x1024, IMAGE_INDEX_URL, INTERSTITIAL_MEDIATION_ID_ANDROID, INTERSTITIAL_MEDIATION_ID_IPAD, INTERSTITIAL_MEDIATION_ID_IPHONE, INTERSTITIAL_POLICY, INTERSTITIAL_POLICY_VALUE, IN_APP_UI_TINT_COLOR, ITUNES_BUNDLE_ID, LEADERBOARD_MEDIATION_ID_IOS, LINK_ID_KEY, LIVE_TILE_URL, MLN_ADAGOGO_URL_4, MLN_AD_CLICK_URL, MLN_AD_DEFAULT_IMAGE_FRONT_PAGE, MLN_AD_DEFAULT_IMAGE_LEADERBOARD, MLN_AD_DEFAULT_IMAGE_MEDIUM_RECTANGLE, MLN_AD_IMPRESSION_SERVICE_4, MLN_AD_INQUIRY_EMAIL, MLN_AD_INQUIRY_PHONE, MLN_AD_REMINDER_URL, MLN_AD_ROTATION_LENGTH, MLN_ANDROID_LOG_URL, MLN_IMAGE_CACHE_IN_MINUTES, MLN_METRICS_WEBSERVICE_URL_4, MLN_OPEN_TO_CAT, MLN_PRIVACY_POLICY, MLN_SHARE_URL, MLN_TERMS, MLN_TRAFFIC_URL, MLN_UGC_IMAGE, MODIFIED, MRECTANGLE_MEDIATION_ID_IOS, OMNITURE_ID, OMNITURE_SERVER, OPEN_MENU, PAYWALL_CONFIG, PAYWALL_CONFIG_OBJECT, PAYWALL_TEXT_CONFIG_OBJECT, PUSH_CHANNEL_REGISTRATION_HOST, PUSH_CONTENT_URL, PUSH_REGISTER_MIN_DATE_SEC, PUSH_REGISTRATION_ENABLED, PUSH_REGISTRATION_URL, QUANTCAST_ID, QUANTCAST_WEB_ID, RADAR_SERVICE_API_KEY, REVEAL_API_KEY, RN_METRICS_WEBSERVICE_URL_4, SENTRY_DSN, SENTRY_V2_DSN, SHOW_APP_RATING, SPLASH_IMAGE, SPLASH_IMAGE_HIRES, SUPPORT_EMAIL, SUPPORT_WEBSITE, TABLET_LOGO, UGC_TITLE, UGC_WEBSERVICE_URL, WAP_CUSTOM_DOMAINS, WAP_ENABLED, WAP_ID, WAP_THEME, WEATHER_CONFIG_OBJECT, WEATHER_RADAR_ANIMATED_URL, WEATHER_RADAR_STATIC_URL, WEATHER_RADAR_URL, WEATHER_URL, WEATHER_WIDGET_URL, YOUTUBE_LANDING_PAGE})
	public @interface Key {
	}
}
