package com.evdaro.zone.lib.core.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdaro.psdg.android.appupdater.ConfigurationActivity;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.PhoneUtil;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.PrivacyPolicyActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.AccountData;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Action performed on various parts of the screen like a button press.
 */
public class Action {

    private static Logger log = Logger.getLogger(Action.class);

    /**
     * Sentinel that isNullAction treats the same as a missing or empty action.
     */
    public static final String ACTION_NULL = "null";

    /**
     * Activate
     */
    public static final String ACTION_ACTIVATE = "activate";

    /**
     * Connection action, handled as a no-op.
     */
    public static final String ACTION_CONNECTION = "connection";
    
    /**
     * Refresh the screen.
     */
    public static final String ACTION_REFRESH = "refresh";
    
    /**
     * Refresh account data
     * uri: account data url, or "clear" to reset it
     */
    public static final String ACTION_REFRESH_ACCOUNT = "UpdateAccount";

    /**
     * Intent value that loads the page view.
     */
    public static final String ACTION_PAGE = "page";

    /**
     * Intent value that loads web view.
     */
    public static final String ACTION_WEBVIEW = "webview";

    /**
     * Intent value that shows notifications.
     */
    public static final String ACTION_ALERTS = "alerts";

    /**
     * Intent value to show none. I.e. without quotes.
     */
    public static final String ACTION_NONE = "none";
    
    /**
     * Launch application by uri
     */
    public static final String ACTION_APP = "app";
    
    /**
     * Send sms by uri
     */
    public static final String ACTION_SMS = "sms";
    
    /**
     * Open web link by uri
     */
    public static final String ACTION_WEB = "web";
    
    /**
     * Show map by uri
     */
    public static final String ACTION_MAP = "map";
    
    /**
     * Launch Sprint Music process
     */
    public static final String ACTION_SPRINT_MUSIC = "sprint-music";
    /**
     * Launch Sprint TV process
     */
    public static final String ACTION_SPRINT_TV = "sprint-tv";
    /**
     * Launch Youtube process
     */
    public static final String ACTION_YOUTUBE = "youtube";
    /**
     * Launch Slacker process
     */
    public static final String ACTION_SLACKER = "slacker";
    /**
     * Launch Spotify process
     */
    public static final String ACTION_SPOTIFY = "spotify";
    /**
     * Launch Pandora process
     */
    public static final String ACTION_PANDORA = "pandora";
    /**
     * Launch Rhaspody process
     */
    public static final String ACTION_RHASPODY = "rhaspody";
    /**
     * Launch Rumpus process
     */
    public static final String ACTION_RUMPUS = "rumpus";
    /**
     * Launch Call process
     */
    public static final String ACTION_CALL = "call";
    /**
     * Launch Dial process
     */
    public static final String ACTION_DIAL = "dial";
    /**
     * Launch Search
     */
    public static final String ACTION_SEARCH = "search";
    /**
     * Launch activity
     */
    public static final String ACTION_ACTIVITY = "activity";

    /**
     * Display application settings
     */
    public static final String ACTION_SETTINGS = "settings";

	/**
	 * Update Application
	 */
	public static final String ACTION_UPDATE_APP = "UpdateApp";

	/**
	 * No handler or factory is registered for this key in the constructor, so it reaches the
	 * unknown-action dialog in createIntent unless an entry is installed later.
	 */
	public static final String ACTION_MORE = "more";
	
    /**
     * Legal privacy policy
     */
    public static final String ACTION_PRIVACY = "privacy_policy";

    /**
     * Like ACTION_MORE, this key gets no entry in the constructor and only works once something is
     * installed for it.
     */
    public static final String ACTION_FUNCTION = "function";

    private static final String SPRINT_MUSIC_PACKAGE_NAME = "com.evdaro.android.musicplus2033";
    private static final String SPRINT_TV_PACKAGE_NAME = "com.mobitv.client.sprinttvng";
    private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    private static final String SLACKER_PACKAGE_NAME = "com.slacker.radio";
    private static final String SPOTIFY_PACKAGE_NAME = "com.spotify.mobile.android.ui";
    private static final String PANDORA_PACKAGE_NAME = "com.pandora.android";
    private static final String RHASPODY_PACKAGE_NAME = "com.rhapsody";
    private static final String RUMPUS_PACKAGE_NAME = "com.livewiremobile.rumpus.smart";
    /**
     * MIME types passed to setDataAndType; an empty type string is turned into null by
     * MediaLauncherIntentFactory, so the entries built with "" match on the URI alone.
     */
    private static final String SPRINT_MUSIC_INTENT_TYPE = "application/x-sprint-music";
    private static final String SPRINT_TV_INTENT_TYPE = "Application/x-pcs-mcd+xml";
    /**
     * Instance of this singleton.
     */
    private static Action sInstance = null;

    /**
     * IntentFactory for handling page intents.
     */
    private PageIntentFactory mPageIntentFactory = null;

    /**
     * List of known action handlers.
     */
    private HashMap<String, ActionHandler> mActionHandlers = new HashMap<String, ActionHandler>();

    /**
     * List of known intent factories.
     */
    private HashMap<String, IntentFactory> mIntentFactories;

    /**
     * Default constructor.
     * 
     * @param pageIntentFactory intent factory to use for page intents
     * @param webViewActivity web view activity
     * @param notificationsActivity notifications activity
     */
    protected Action(PageIntentFactory pageIntentFactory, Class< ? > webViewActivity,
            Class< ? > notificationsActivity) {
    	// Handlers are consulted before factories in doAction, so these three keys never reach
    	// createIntent through doAction.
    	mActionHandlers.put(ACTION_CONNECTION, new NullActionHandler());
    	mActionHandlers.put(ACTION_REFRESH, new RefreshAction());
    	mActionHandlers.put(ACTION_REFRESH_ACCOUNT, new RefreshAccountActionHandler());
    	
        // Each factory is stateless apart from its constructor arguments, so one instance is
        // shared by every call for its key.
        mIntentFactories = new HashMap<String, IntentFactory>();
        mPageIntentFactory = pageIntentFactory;
        // The page factory is also kept in mPageIntentFactory so callers can reach it directly
        // through getPageIntentFactory.
        mIntentFactories.put(ACTION_PAGE, pageIntentFactory);
        mIntentFactories.put(ACTION_WEBVIEW, new WebViewIntentFactory(webViewActivity));
        mIntentFactories.put(ACTION_ALERTS, new NotificationsIntentFactory(notificationsActivity));
        mIntentFactories.put(ACTION_NONE, new NullIntentFactory());
        mIntentFactories.put(ACTION_APP, new AppIntentFactory());
        mIntentFactories.put(ACTION_SMS, new SmsIntentFactory());
        mIntentFactories.put(ACTION_WEB, new WebIntentFactory());
        mIntentFactories.put(ACTION_MAP, new MapIntentFactory());
        // MediaLauncherIntentFactory resolves a VIEW intent with the given type; if no activity
        // answers, it returns a market link for the given package instead.
        mIntentFactories.put(ACTION_SPRINT_MUSIC, new MediaLauncherIntentFactory(
                SPRINT_MUSIC_PACKAGE_NAME, SPRINT_MUSIC_INTENT_TYPE));
        mIntentFactories.put(ACTION_SPRINT_TV, new SprintTvIntentFactory());
        mIntentFactories.put(ACTION_YOUTUBE, new YoutubeLauncherIntentFactory(
                YOUTUBE_PACKAGE_NAME, Intent.ACTION_SEARCH));
        mIntentFactories.put(ACTION_SLACKER, new MediaLauncherIntentFactory(
                SLACKER_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_SPOTIFY, new MediaLauncherIntentFactory(
                SPOTIFY_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_PANDORA, new MediaLauncherIntentFactory(
                PANDORA_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_RHASPODY, new MediaLauncherIntentFactory(
                RHASPODY_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_RUMPUS, new MediaLauncherIntentFactory(
                RUMPUS_PACKAGE_NAME, ""));
        
        // When the device check in Util holds, call and dial both go to ScrtnIntentFactory, which
        // builds an intent for a single exact URI and returns null for any other number; otherwise
        // TelIntentFactory builds a real call or dial intent.
        if(Util.isSamsungTablet()) {
            mIntentFactories.put(ACTION_CALL, new ScrtnIntentFactory());
            mIntentFactories.put(ACTION_DIAL, new ScrtnIntentFactory());
        } else {
            mIntentFactories.put(ACTION_CALL, new TelIntentFactory(Intent.ACTION_CALL));
            mIntentFactories.put(ACTION_DIAL, new TelIntentFactory(Intent.ACTION_DIAL));
        }
        
        mIntentFactories.put(ACTION_SEARCH, new SearchIntentFactory());
        mIntentFactories.put(ACTION_ACTIVITY, new ActivityIntentFactory());
        // Only reached when createIntent is called directly, since doAction finds the
        // NullActionHandler for this key first.
        mIntentFactories.put(ACTION_CONNECTION, new NullIntentFactory());
        // The settings factory comes from its own shared instance rather than a new object.
        mIntentFactories.put(ACTION_SETTINGS, SettingsIntentFactory.instance());
        mIntentFactories.put(ACTION_PRIVACY, new PrivacyIntentFactory());
        mIntentFactories.put(ACTION_UPDATE_APP, new UpdateAppIntentFactory());

    }

    /**
     * Returns null until one of the install methods has run.
     */
    public static Action instance() {
        return sInstance;
    }

    /**
     * Replaces the shared instance outright, which lets a subclass of Action become the global
     * dispatcher.
     */
    public static void install(Action instance) {
        sInstance = instance;
    }

    public PageIntentFactory getPageIntentFactory() {
        return mPageIntentFactory;
    }

    /**
     * Convenience form that builds a plain Action from the three arguments and installs it as the
     * shared instance.
     */
    public static void install(PageIntentFactory pageIntentFactory, Class< ? > webViewActivity,
            Class< ? > notificationsActivity) {
        install(new Action(pageIntentFactory, webViewActivity, notificationsActivity));
    }

    /**
     * A later install for the same key silently wins apart from the warning, and because handlers
     * are checked first, it also hides any intent factory for that key.
     */
    public void installActionHandler(String action, ActionHandler actionHandler) {
    	ActionHandler handler = mActionHandlers.get(action);
    	if (null != handler) {
    		log.warn("Overwriting action handler '" + handler.getClass().toString() + "' for action '" + action + "' with '" + actionHandler.getClass().toString() + "'");
    	}
    	
        mActionHandlers.put(action, actionHandler);
    }
    
    /**
     * Replacing a built-in key such as ACTION_WEB changes how every later createIntent call for
     * that key behaves.
     */
    public void installIntentFactory(String intent, IntentFactory intentFactory) {
        IntentFactory factory = mIntentFactories.get(intent);
        if (null != factory) {
            log.warn("Overwriting intent factory '" + factory.getClass().toString()
                    + "' for intent '" + intent + "' with '" + intentFactory.getClass().toString() + "'");
        }
        
        mIntentFactories.put(intent, intentFactory);
    }

    /**
     * Returns null for null params, for a factory that yields null (for example ACTION_NONE), and
     * for an unknown action; only the unknown case also shows a toast and an alert dialog.
     */
    public Intent createIntent(Context context, Params params) {
        Intent intent = null;
        if (null != params) {
            // An intent already attached to params takes priority and is returned unchanged, so no
            // factory runs and no extras are merged here.
            intent = params.getIntent();
            if (null == intent) {
                String action = params.getAction();
                log.debug("Action.createIntent(): " + action);
                IntentFactory intentFactory = mIntentFactories.get(action);
                if (null != intentFactory) {
                    intent = intentFactory.createIntent(context, params);
                    if (null != intent) {
                        Bundle extras = params.getExtras();
                        // Extras from params are copied only when the factory's intent has none,
                        // so a factory's own extras, such as the web view content or search query,
                        // are never mixed with them here.
                        if (null != extras) {
                            Bundle intentExtras = intent.getExtras();
                            if (null == intentExtras) {
                                intent.putExtras(extras);
                            }
                        }
                    }
                } else {
                    // The dialog cannot be cancelled and closes only through its OK button; the
                    // same text is also shown as a short toast.
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getString(R.string.oops));
                    alertDialog.setCancelable(false);
                    StringBuilder msg = new StringBuilder();
                    msg.append(context.getString(R.string.action_failed_start));
                    Prefs prefs = new Prefs(context);
                    // The raw action and URI are appended only when error details are enabled in
                    // Prefs; otherwise the user sees just the generic failure text.
                    if (prefs.showErrorDetails()) {
                        msg.append("unknown action: " + action + " or uri: " + params.getUri());
                    }
                    alertDialog.setMessage(msg.toString());

                    Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show();
                    alertDialog.setButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();

                    log.error("unknown action: " + action + " or uri: " + params.getUri());
                }
            }
        }
        return intent;
    }

    /**
     * Returns true when a handler reports success or an intent was started; false for null params,
     * a null intent, or any Throwable, which is logged and turned into a dialog rather than
     * rethrown.
     */
    public boolean doAction(Context context, Params params) {
        boolean success = false;
        
        if (null != params) {
        	
        	String action = params.getAction();
        	String actionUri = params.getUri();
            log.debug("Action.doAction(): " + action + ", uri: " + actionUri);
        	
        	// Handler lookup comes first; for example, "UpdateAccount" runs
        	// RefreshAccountActionHandler and never builds an intent.
        	ActionHandler handler = mActionHandlers.get(action);
        	if (null != handler) {
        		try {
	        		// Whatever the handler returns becomes the result; if it throws, success stays
	        		// false.
	        		success = handler.doAction(context, params);
	        	} catch (Throwable t) {
	        		log.error(params.toString(), t);
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getString(R.string.oops));
                    alertDialog.setCancelable(false);
                    StringBuilder msg = new StringBuilder();
                    msg.append(context.getString(R.string.action_failed_start));
                    Prefs prefs = new Prefs(context);
                    if (prefs.showErrorDetails()) {
                        msg.append(t.getMessage());
                        msg.append(params);
                    }
                    alertDialog.setMessage(msg.toString());
                    alertDialog.setButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
	        	}
        	} else {
	            try {
	                // Failures inside createIntent or startActivity, such as a factory throwing on
	                // a null URI or no activity matching the intent, land in the catch below.
	                Intent intent = createIntent(context, params);
	                if (null != intent) {
	                    // Params extras are put here unconditionally, even when createIntent
	                    // already copied them, so matching keys end up with the params values.
	                    Bundle extras = params.getExtras();
	                    if (null != extras) {
	                        intent.putExtras(extras);
	                    }
	                    // success is set only after startActivity returns, so a thrown start
	                    // leaves the result false.
	                    context.startActivity(intent);
	                    success = true;
	                }
	            } catch (Throwable t) {
	                // Same non-cancellable dialog as the handler branch, with the exception
	                // message and params appended only when Prefs allows details.
	                log.error(params.toString(), t);
	                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	                alertDialog.setTitle(context.getString(R.string.oops));
	                alertDialog.setCancelable(false);
	                StringBuilder msg = new StringBuilder();
	                msg.append(context.getString(R.string.action_failed_start));
	                Prefs prefs = new Prefs(context);
	                if (prefs.showErrorDetails()) {
	                    msg.append(t.getMessage());
	                    msg.append(params);
	                }
	                alertDialog.setMessage(msg.toString());
	                alertDialog.setButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	                alertDialog.show();
	            }
        	}
        }

        return success;
    }

    /**
     * Performs an action chosen from the navigation drawer of the given activity.
     */
    public boolean doNavAction(Activity activity, Params params) {
        // The activity is passed as the Context, so navigation actions follow exactly the same
        // handler-then-factory path as doAction.
        return doAction(activity, params);
    }

    /**
     * Lets an action succeed without doing anything, which makes doAction return true instead of
     * false.
     */
    public static class NullActionHandler implements ActionHandler {
    	
    	@Override
    	public boolean doAction(Context context, Params params) {
    		return true;
    	}
    	
    }
    
    /**
     * The URI "clear" wipes the stored account data URL; any other non-empty URI is stored after
     * substituting the MDN; an empty or null URI leaves the stored URL as it was. In every case
     * the account data update still runs.
     */
    public static class RefreshAccountActionHandler implements ActionHandler {
    	
    	@Override
    	public boolean doAction(Context context, Params params) {
    		String dataUrl = params.getUri();
    		if (Util.isNonEmptyString(dataUrl)) {
        		Prefs prefs = new Prefs(context);
        		if ("clear".equals(dataUrl)) {
        		    prefs.clearAccountDataUrl();
        		} else {
        		    // For example "acct?m=%MDN%" with an MDN of 123 is stored as "acct?m=123";
        		    // every occurrence of the placeholder is replaced.
        		    String mdn = prefs.getMdn();
        		    dataUrl = dataUrl.replace("%MDN%", mdn);
        		    prefs.setAccountDataUrl(dataUrl);
        		}
    		}

    		// The toast is wrapped so that a failure to show it is logged and does not prevent the
    		// account update below.
    		try {
    		    Toast.makeText(context, context.getString(R.string.updating_account), Toast.LENGTH_SHORT).show();
    		} catch (Throwable t) {
    		    log.error(ACTION_REFRESH_ACCOUNT, t);
    		}
    		// The result is always true, so doAction reports success whether or not the update
    		// itself later succeeds.
    		AccountData.update(context, true, true);
    		
    		return true;
    	}
    	
    }
    
    /**
     * Returns the URI held in the uri_2 query parameter, or null when the input is null, the
     * parameter is absent, or parsing throws; callers use it to redirect to a second target.
     */
    protected static Uri getUri2(Context context, Uri uri) {
        Uri uri2 = null;
        if (null != uri) {
            try {
                String uri2Str = uri.getQueryParameter("uri_2");
                if (null != uri2Str) {
                    log.debug("uri_2 (encoded): " + uri2Str);
                    // The parameter value is passed through Uri.decode before parsing, so a
                    // percent-encoded nested URI becomes a usable one.
                    uri2Str = Uri.decode(uri2Str);
                    log.debug("uri_2 (decoded): " + uri2Str);
                    uri2 = Uri.parse(uri2Str);
                }
            } catch (Exception e) {
                log.error("Error parsing uri_2: " + uri, e);
            }
        }
        return uri2;
    }

    /**
     * Checks whether the identifier names an actual action.
     * @param action action identifier
     * @return true if the action is neither null, empty nor "null"
     */
    public static boolean isNullAction(String action) {
        boolean hasAction;
        // For example null, "" and "null" give false, while "page" gives true.
        if (null != action && !action.equals("") && !action.equals(ACTION_NULL)) {
            hasAction = true;
        } else {
            hasAction = false;
        }
        return hasAction;
    }

    /**
     * Intent factory that always returns a null intent.
     */
    protected static class NullIntentFactory implements IntentFactory {
        public Intent createIntent(Context context, Params params) {
            return null;
        }
    }

    /**
     * Intent factory to show notifications.
     */
    protected static class NotificationsIntentFactory implements IntentFactory {
        private Class< ? > mClass;

        public NotificationsIntentFactory(Class< ? > c) {
            mClass = c;
        }

        /**
         * Opens the activity class given at construction; Params are ignored.
         */
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent(context, mClass);
            return intent;
        }
    }

    /**
     * Intent factory to load web page into a web view.
     */
    protected static class WebViewIntentFactory implements IntentFactory {
        private Class< ? > mClass;

        public WebViewIntentFactory(Class< ? > c) {
            mClass = c;
        }

        /**
         * The URI becomes the intent data only when it is non-empty, and inline content goes in an
         * extra, so the target activity may receive either one, both or neither.
         */
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent(context, mClass);
            String uri = params.getUri();
            if (null != uri && uri.length() > 0) {
                intent.setData(Uri.parse(uri));
            }
            if (null != params.getContent()) {
                intent.putExtra("com.evdaro.extra.WEBVIEW_CONTENT", params.getContent());
            }
            return intent;
        }
    }

    /**
     * Intent to launch an application / activity.
     */
    protected static class ActivityIntentFactory implements IntentFactory {
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent();
            // The URI is used as a class name inside this app's own package, so only this app's
            // activities can be started this way; an optional extra string travels under the key
            // "extra".
            intent.setClassName(context, params.getUri());
            if (null != params.getExtra()) {
                intent.putExtra("extra", params.getExtra());
            }
            return intent;
        }

    }
    
    /**
     * Intent to launch into default browser.
     */
    protected static class WebIntentFactory implements IntentFactory {
    	public Intent createIntent(Context context, Params params) {
    		// A uri_2 query parameter on the link overrides the link itself, and the resulting URI
    		// then passes through addAuthData before being opened.
    		Uri uri = Uri.parse(params.getUri());
    		Uri uri2 = getUri2(context, uri);
    		if (null != uri2) {
    			log.debug("Using uri_2: " + uri2);
    			uri = uri2;
    		}

    		// add any required auth data to the url
    		uri = com.evdaro.zone.lib.core.deviceauth.Util.addAuthData(context, uri);

    		log.debug("Web link: " + uri.toString());
    		// The NEW_TASK flag lets the browser start from a non-activity Context.
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		if (null != intent) {
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}

    		return intent;
    	}
    }
    
    /**
     * Intent to launch the maps with the specified location
     */
    protected static class MapIntentFactory implements IntentFactory {
        /**
         * An extra of the form "package/class" with exactly two non-empty parts replaces the
         * default map component; for example "a.b/a.b.Map" targets package a.b, while "a.b" or
         * "a/b/c" keeps the default.
         */
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.getUri()));
            String packageName = "com.google.android.apps.maps";
            String className = "com.google.android.maps.MapsActivity";
            String extra = params.getExtra();
            if (Util.isNonEmptyString(extra)) {
                String[] extrasArray = extra.split("/");
                if (extrasArray != null && extrasArray.length == 2
                        && Util.isNonEmptyString(extrasArray[0])
                        && Util.isNonEmptyString(extrasArray[1])) {
                    packageName = extrasArray[0];
                    className = extrasArray[1];
                }
            }

            // The component is pinned only if its package is installed; otherwise the intent stays
            // an unpinned VIEW of the geo URI and any matching app can take it.
            try {
                PackageManager packageManager = context.getPackageManager();
                packageManager.getPackageInfo(packageName, 0);
                intent.setComponent(new ComponentName(packageName, className));
            } catch (PackageManager.NameNotFoundException e) {
                log.error("MapActivity with " + packageName, e);
            }

            return intent;
        }
    }
    
    /**
     * Intent to launch an application by package name.
     */
    protected static class AppIntentFactory implements IntentFactory {
    	/**
    	 * The URI is treated as a package name; an installed package is opened through its launch
    	 * intent, and a missing one turns into a VIEW of the extra URI or of a market details
    	 * page.
    	 */
    	public Intent createIntent(Context context, Params params) {
    		Intent intent = new Intent();
    		try {
    			PackageManager pm = context.getPackageManager();
    			// Throws NameNotFoundException when the package is absent, which sends control to
    			// the fallback below.
    			pm.getPackageInfo(params.getUri(), 0);
        		intent = pm.getLaunchIntentForPackage(params.getUri());
    		} catch (PackageManager.NameNotFoundException e) {
    			String extra = params.getExtra();
    			   			
    			log.info("Package not found: " + params.getUri());
    			log.debug("   extra: " + extra);
    			
    			intent.setAction(Intent.ACTION_VIEW);
    			// A non-empty extra is opened instead of the market page; if it carries a uri_2
    			// parameter, that nested URI is opened in its place.
    			if (null != extra && extra.length() > 0) {
	    			   			
    	    		Uri uri = Uri.parse(extra);
    	    		uri = getUri2(context, uri);
    	    		if (null != uri) {
    	    			log.debug("Using uri_2: " + uri);
    	    			extra = uri.toString();
    	    		}
    	    		
	    			intent.setData(Uri.parse(extra));
    			}
    			else {
    				intent.setData(Uri.parse("market://details?id="+params.getUri()));
    			}
    		}    		
    		if (null != intent) {
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}
    		return intent;
    	}
	}

	/**
     * Intent to launch an sms message.
     */
    protected static class SmsIntentFactory implements IntentFactory {
    	public Intent createIntent(Context context, Params params) {
    		String phoneNumber = params.getUri();
    		if (phoneNumber.startsWith("tel://"))
    			phoneNumber = phoneNumber.substring(6);
    		else if (phoneNumber.startsWith("tel:"))
    			phoneNumber = phoneNumber.substring(4);
    		else if (phoneNumber.startsWith("sms://"))
    			phoneNumber = phoneNumber.substring(6);
    		else if (phoneNumber.startsWith("sms:"))
    			phoneNumber = phoneNumber.substring(4);
    		
    		Uri uri = Uri.parse("smsto:" + phoneNumber);  
    		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
    		intent.putExtra("smsto:", phoneNumber);  
    		// The extra becomes the message body; a null extra is stored as null.
    		intent.putExtra("sms_body", params.getExtra());  
    		
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		return intent;
    	}
    }

    /**
     * Intent factory for media app launching
     */
    protected static class MediaLauncherIntentFactory implements IntentFactory {
        private String mPackageName;
        private String mIntentType;

        MediaLauncherIntentFactory(String name, String type) {
            mPackageName = name;
            mIntentType = type;
        }

        /**
         * Builds a VIEW of the URI with the factory's type and checks whether any activity can
         * take it; if none can, a market link for the package is returned instead, and that
         * fallback intent has no NEW_TASK flag.
         */
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(params.getUri()), TextUtils.isEmpty(mIntentType) ? null : mIntentType);
            // Clears the single extra on the shared params object before the intent is returned,
            // so later readers of params no longer see it.
            params.setExtra(null);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfos.size() == 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + mPackageName));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }

    /**
     * Intent factory for launching Phone Process
     */
    protected static class TelIntentFactory implements IntentFactory {
        /**
         * Either Intent.ACTION_CALL or Intent.ACTION_DIAL, fixed at construction.
         */
        private String mAction = null;

        public TelIntentFactory(String action) {
            mAction = action;
        }

        /**
         * Returns null after a toast when there is no phone network, so doAction reports failure
         * without a dialog.
         */
        public Intent createIntent(Context context, Params params) {
            String uri = params.getUri();

            Intent intent = new Intent();

            if (!PhoneUtil.hasPhoneNetwork(context)) {
                Toast.makeText(context, "No voice signal \u2013 unable to complete call.",
                        Toast.LENGTH_LONG).show();
                intent = null;
            } else {

                // A digits-only extra is preferred as the number; anything else falls back to
                // PhoneUtil's first international number.
                String mdnForSpecifiedNetwork = params.getExtra();

                if (TextUtils.isEmpty(mdnForSpecifiedNetwork)
                        || !TextUtils.isDigitsOnly(mdnForSpecifiedNetwork)) {
                    mdnForSpecifiedNetwork = PhoneUtil.getFirstInternationalNumber();
                }

                // With a digits-only number, a GSM network gets "tel:+" plus the digits,
                // international roaming without GSM gets "tel:" plus the digits, and otherwise the
                // original URI is kept.
                if (!TextUtils.isEmpty(mdnForSpecifiedNetwork)
                        && TextUtils.isDigitsOnly(mdnForSpecifiedNetwork)) {
                    if (PhoneUtil.isGSMNetwork(context)) {
                        uri = "tel:+" + mdnForSpecifiedNetwork;
                    } else if (PhoneUtil.isInternationalRoaming(context)) {
                        uri = "tel:" + mdnForSpecifiedNetwork;
                    }
                }

                // The test uses the original params URI, but the current uri value is what gets
                // encoded; for example "tel:##123#" becomes "tel:%23%23123%23", and that value is
                // written back to params.
                if (params.getUri().indexOf("tel:##") > -1) {
                    uri = "tel:" + Uri.encode(uri.substring(4));
                    params.setUri(uri);
                }

                intent.setAction(mAction);
                intent.setData(Uri.parse(uri));

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }

    /**
     * Intent factory for launching Sprint TV
     */
    protected static class SprintTvIntentFactory implements IntentFactory {
        public SprintTvIntentFactory() {
        }

        /**
         * The intent carries no action, only data and the constant type, and that is what the
         * resolver is asked to match.
         */
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent();
            intent.setDataAndType(Uri.parse(params.getUri()), SPRINT_TV_INTENT_TYPE);
            params.setExtra(null);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // With no match, a market VIEW for the constant package is used; unlike
            // MediaLauncherIntentFactory, NEW_TASK is added in both cases.
            if (resInfos.isEmpty()) {
                intent = new Intent().setAction(Intent.ACTION_VIEW).setData(
                        Uri.parse("market://details?id=" + SPRINT_TV_PACKAGE_NAME));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    /**
     * Intent factory for launching Youtube
     */
    protected static class YoutubeLauncherIntentFactory implements IntentFactory {

        private String mPackageName;
        private String mIntentAction;

        YoutubeLauncherIntentFactory(String name, String action) {
            mPackageName = name;
            mIntentAction = action;
        }

        /**
         * URIs starting with "vnd.youtube" are opened directly; any other URI is treated as search
         * text.
         */
        public Intent createIntent(Context context, Params params) {
            Intent intent;
            if (params.getUri().startsWith("vnd.youtube")) {
                intent = createStandardYoutubeIntent(context, params);
            } else {
                intent = createSearchYoutubeIntent(context, params);
            }

            return intent;
        }

        /**
         * Uses the action given at construction, which the Action constructor sets to
         * Intent.ACTION_SEARCH, together with the URI as data, and falls back to a market link
         * without NEW_TASK when nothing resolves.
         */
        private Intent createStandardYoutubeIntent(Context context, Params params) {
            Intent intent = new Intent();
            intent.setAction(mIntentAction);
            intent.setData(Uri.parse(params.getUri()));
            params.setExtra(null);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfos.size() == 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + mPackageName));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        private Intent createSearchYoutubeIntent(Context context, Params params) {
            Intent intent = new Intent();
            PackageManager packageManager = context.getPackageManager();
            try {
                // If the package is installed, the URI is sent as the search query to that package
                // only; if it is missing, the market page is opened instead, and the params extra
                // is left untouched.
                packageManager.getPackageInfo(mPackageName, 0);
                intent.putExtra(SearchManager.QUERY, params.getUri());
                intent.setAction(mIntentAction);
                intent.setPackage(mPackageName);
                params.setExtra(null);
            } catch (PackageManager.NameNotFoundException e) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + mPackageName));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
    /**
     * Intent factory for running scrtn activity
     */
    protected static class ScrtnIntentFactory implements IntentFactory {

        @Override
        public Intent createIntent(Context context, Params params) {
            Intent intent = null;
            // Only this exact URI yields an intent, a launcher MAIN aimed at a fixed component;
            // every other number returns null, so doAction reports failure.
            if(params.getUri().equals("tel:##72786#")) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName("com.android.hiddenmenu",
                        "com.android.hiddenmenu.SCRTN");
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }
    
    /**
     * Intent factory for web search activity
     */
    protected static class SearchIntentFactory implements IntentFactory {

        @Override
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent();
            // The URI text is used as the query rather than as data, so plain words like "weather"
            // are valid input.
            intent.setAction(android.content.Intent.ACTION_WEB_SEARCH);
            intent.putExtra(android.app.SearchManager.QUERY, params.getUri());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    
    /**
     * Intent factory to open the app update configuration.
     */
    protected static class UpdateAppIntentFactory implements IntentFactory {
        /**
         * Always opens the update configuration screen; Params are ignored, though createIntent
         * may still copy their extras onto it.
         */
        public Intent createIntent(Context context, Params params) {
            Intent intent = new Intent(context, ConfigurationActivity.class);
            return intent;
        }
    }
    
    /**
     * Intent factory for privacy policy
     */
	protected static class PrivacyIntentFactory implements IntentFactory {

		/**
		 * Opens the in-app privacy policy screen regardless of Params.
		 */
		@Override
		public Intent createIntent(Context context, Params params) {
			Intent intent = new Intent(context, PrivacyPolicyActivity.class);
			return intent;
		}    
	}
}
