/*
 * Handles three actions sent from JavaScript: reading the stored state, writing to it, and
 * fetching a URL over HTTP. Session values live in an in-memory map that is created in
 * pluginInitialize, so they last only as long as this plugin instance. Local values persist in a
 * private SharedPreferences file. A static name, claimed by the first caller of
 * trySetCurrentStartedPluginName, is shared across instances and reported with the session values.
 */
package cordova.plugins.ads;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPluginCoordinator extends CordovaPlugin
{
	private static final String       SHAREDPREF_NANE         = "multi_ads_plugin_persistent_state";
	/**
	 * Static, so one claim covers every instance; the shown code assigns it only while it is still
	 * null.
	 */
	private static String     sCurrentStartedPluginName  = null;	
	private              Map<String, String> mSessionValues;

	/**
	 * Sends the body as a UTF-8 string on success. Otherwise it sends the status code, or 504 if
	 * no code was read. HttpURLConnection's getInputStream throws for error statuses, so a 404
	 * reply ends as error(404).
	 */
	private static void doFetchHttpFile(CallbackContext callbackContext, String urlStr, JSONObject opts) {
		String data = null;
		int code = 504;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			if( opts != null) {
				urlConnection.setRequestMethod(opts.optString("method", "GET"));
				JSONObject headers = opts.optJSONObject("headers");
				if( headers != null) {
					Iterator<String> keysItr = headers.keys();
					while(keysItr.hasNext()) {
						String key = keysItr.next();
						try {
							urlConnection.setRequestProperty(key, headers.getString(key));
						} catch( JSONException e ) {
							/*just skipped*/
						}
					}
				}
			}
			// Read before the body so that a failed body read still reports the server's status
			// rather than 504.
			code = urlConnection.getResponseCode();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try (InputStream in = new BufferedInputStream(urlConnection.getInputStream())) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) != -1) {
						result.write(buffer, 0, length);
				}
			}
			data = result.toString(StandardCharsets.UTF_8.name());
		} catch (IOException e) {
		} finally {
			// Runs on both success and failure so the connection is released either way.
			if (urlConnection != null) urlConnection.disconnect();
		}

		if( data != null ) {
			callbackContext.success(data);
		} else {
			callbackContext.error(code);
		}
	}

	private void fetchHttpFile(CordovaArgs args, final CallbackContext callbackContext) throws JSONException
	{
		final String urlStr = args.getString(0);
		final JSONObject opts = args.optJSONObject(1);

		// Keeps the blocking network call off the thread that called execute.
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				doFetchHttpFile( callbackContext, urlStr, opts );
			}
		});
	}

	/**
	 * Returns true only for the name that holds the claim. For example, calls with "a", then "b",
	 * then "a" return true, false, true.
	 */
	static boolean trySetCurrentStartedPluginName( String name ) {
		if( sCurrentStartedPluginName == null ) {
			sCurrentStartedPluginName = name;
		}
		return name.equals( sCurrentStartedPluginName );
	}


	@Override
	public boolean execute( String action, CordovaArgs args, CallbackContext callbackContext ) throws JSONException
	{
		// Returning false for unknown actions lets Cordova report them as invalid.
		if( "getCurrentMultiPluginState".equals( action )) {
			return getCurrentMultiPluginState( callbackContext );
		} else if( "setCurrentMultiPluginStorage".equals( action )) {
				return setCurrentMultiPluginStorage( args, callbackContext );
			} else if( "httpFetch".equals( action )) {
			fetchHttpFile( args, callbackContext );
			return true;
		}
		return false; 
	}
	
	

	boolean getCurrentMultiPluginState( CallbackContext callbackContext )
	{
		SharedPreferences pref = cordova.getContext().getSharedPreferences(SHAREDPREF_NANE, Activity.MODE_PRIVATE );
		JSONObject sessionStore = new JSONObject( mSessionValues );
		JSONObject localStore = new JSONObject( pref.getAll() );
		JSONObject info = new JSONObject();
		try {
			// Added only to the JSON copy, not to mSessionValues.
			sessionStore.put("RunningPluginName", sCurrentStartedPluginName);
			info.put("localStorage",localStore);
			info.put("sessionStorage", sessionStore);
		} catch( JSONException e ) {
			/* not reported */
		}
		// Sent even if building the JSON failed, so the reply may be partly filled.
		callbackContext.success(info);
		return true;
	}

	@Override
	protected void pluginInitialize()
	{
		super.pluginInitialize();
		mSessionValues = new HashMap<String, String>();		
	}

	boolean setCurrentMultiPluginStorage( CordovaArgs args, CallbackContext callbackContext ) throws JSONException
	{
		// Expects an object with optional "sessionStorage" and "localStorage" maps. A JSON null
		// deletes a key, and other values are stored as strings. For example,
		// {"localStorage":{"k":1,"x":null}} stores "1" under k and removes x.
		JSONObject o = args.getJSONObject(0);

		boolean hasSession = o.has("sessionStorage");
		if(hasSession)
		{
			JSONObject values = o.getJSONObject("sessionStorage");
			Iterator<String> nameItr = values.keys();
			while(nameItr.hasNext()) {
				String name = nameItr.next();
				if(values.isNull(name)) {
					mSessionValues.remove(name);
				} else {
					String value = values.getString(name);
					mSessionValues.put(name, value);
				}
			}
		}

		boolean hasLocal = o.has("localStorage");
		if(hasLocal)
		{
			JSONObject values = o.getJSONObject("localStorage");
			SharedPreferences pref = cordova.getContext().getSharedPreferences(SHAREDPREF_NANE, Activity.MODE_PRIVATE );
			SharedPreferences.Editor editor = pref.edit();
			Iterator<String> nameItr = values.keys();
			while(nameItr.hasNext()) {
				String name = nameItr.next();
				if(values.isNull(name)) {
					editor.remove( name);
				} else {
					editor.putString( name, values.getString(name));
				}
			}
			// apply writes to disk asynchronously, so the success reply can arrive before the
			// write finishes.
			editor.apply();
		}

		callbackContext.success();
		return true;
	}
}
