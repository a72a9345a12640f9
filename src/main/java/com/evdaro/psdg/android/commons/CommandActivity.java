/*
 * Receives commands sent as an intent extra and turns them into a list of JSON objects. It hands
 * each one to a handler registered under its command name, then finishes itself. Handlers live in
 * a static map shared by every instance, so they must be registered before the activity is
 * launched. Payloads normally arrive base64-encoded and RSA-encrypted, and are opened with a
 * public key bundled as a raw resource. When the static unencrypted flag is set, a plain JSON
 * array in a separate extra is tried first. Both paths expect a JSON array of objects, each naming
 * its command in the "cmd" field.
 */
package com.evdaro.psdg.android.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommandActivity extends Activity {
	private Logger log;
	/**
	 * Static, so a value set through allowUnencryptedCommands applies to every later launch of the
	 * activity in the process.
	 */
	private static boolean sAllowUnencryptedCommands = false;
	/**
	 * Shared by all instances and keyed by the value of each command's "cmd" field.
	 */
	private static HashMap<String, CommandHandler> sCommandHandlersByName = new HashMap<String, CommandHandler>();

	public CommandActivity() {
		log = Logger.getLogger(CommandActivity.class);
	}

	/**
	 * Register a handler for a command.
	 * 
	 * @param name
	 *            The name of the command that the handler is for.
	 * @param handler
	 *            The CommandHandler instance to handle it. If there is not
	 *            already a handler registered for the same command name, this
	 *            one is registered, and it will be invoked upon the receipt of
	 *            a command with the given name. If a handler is already
	 *            registered, this method fails, and an
	 *            {@link IllegalStateException} is thrown.
	 */
	public static void addCommandHandler(String name, CommandHandler handler) {
		// A null handler can be stored under a name; a later registration of that name then
		// succeeds, because get returns null for it.
		CommandHandler existing = sCommandHandlersByName.get(name);
		if (existing != null) {
			throw new IllegalStateException("Cannot register CommandHandler '" + name + "'" + ": already exists");
		}

		sCommandHandlersByName.put(name, handler);
	}

	public static void allowUnencryptedCommands(boolean value) {
		sAllowUnencryptedCommands = value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		log.debug(intent.toUri(Intent.URI_INTENT_SCHEME));

		final ArrayList<JSONObject> commands;
		// Development flag permitting unencrypted commands
		{
			ArrayList<JSONObject> tcommands = null;
			// parseCommand returns null when the dev extra is missing, unparsable or empty, which
			// makes the encrypted extra the fallback.
			if (sAllowUnencryptedCommands) {
				tcommands = parseCommand(intent);
			}
			if (tcommands == null) {
				tcommands = decryptCommand(intent);
			}
			commands = tcommands;
		}
		if (commands != null) {
			// Each command is handled in its own try block, so one failure or unknown name is
			// logged and the rest of the list still runs.
			for (JSONObject command : commands) {
				try {
					log.debug(command.toString());
					String commandName = command.getString(Constants.JSON_FIELD_COMMAND);

					CommandHandler handler = sCommandHandlersByName.get(commandName);

					if (handler == null) {
						log.error("Could not find handler for command '" + commandName + "' in " + command.toString());
					}
					else {
						handler.handleCommand(this, command, intent);

						log.info("Handled command '" + command.toString() + "' from intent '");
					}
				}
				catch (Throwable t) {
					log.error("Error handling command '" + command.toString() + "' from intent '" + intent.toUri(Intent.URI_INTENT_SCHEME), t);
				}
			}
		}
		else {
			log.error("No commands decoded from " + intent.toUri(0));
		}

		// Called on every path, including when nothing could be decoded.
		finish();
	}

	/**
	 * Returns the decoded command list, or null when the extra is absent, no key is configured,
	 * decoding or parsing fails, or the array is empty.
	 */
	private ArrayList<JSONObject> decryptCommand(Intent intent) {
		ArrayList<JSONObject> result = null;
		String commandData = intent.getStringExtra(Constants.EXTRA_COMMAND);
		if (commandData == null) {
			log.warn("Could not find command in " + intent.toUri(Intent.URI_INTENT_SCHEME));
		}
		else {
			try {
				String pkResourceIdStr = getString(R.string.command_sig_public_keyfile);
				// The string resource only gates the work; the key bytes themselves always come
				// from the prefs_signing_public raw resource.
				if (Util.isNonEmptyString(pkResourceIdStr)) {
					InputStream is = getResources().openRawResource(R.raw.prefs_signing_public);
					// Reads the resource in 2048-byte chunks until read reports no more data, so a
					// key file of any size is collected whole.
					byte[] data = new byte[2048];
					int nRead;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length);
					try {
						nRead = is.read(data);
						while (nRead > 0) {
							bytes.write(data, 0, nRead);
							nRead = is.read(data);
						}
					}
					finally {
						if (is != null) {
							is.close();
						}
					}
					byte[] public_key = bytes.toByteArray();
					// The raw bytes must be a DER-encoded X.509 SubjectPublicKeyInfo for an RSA
					// key.
					X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(public_key);
					KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					// The extra uses the URL-safe base64 alphabet ('-' and '_' in place of '+' and
					// '/'). Opening the data with the public key only works if the sender produced
					// it with the matching private key. A single PKCS#1 block limits the plaintext
					// to the key size in bytes minus 11.
					byte[] encrypted = Base64.decode(commandData, Base64.URL_SAFE);
					cipher.init(Cipher.DECRYPT_MODE, pubKey);
					byte[] decrypted = cipher.doFinal(encrypted);
					commandData = new String(decrypted, Charset.forName("UTF-8"));
					System.err.println("decrypted: [" + decrypted.length + "]: " + commandData);
				}
				else {
					log.error("No command signing key configured; ignoring command from " + intent.toUri(Intent.URI_INTENT_SCHEME));
					return result;
				}
				// A payload whose top-level value is not an array fails this cast, is logged by
				// the catch below, and yields null.
				JSONArray array = (JSONArray) new JSONTokener(commandData).nextValue();
				final int length = array.length();
				// An empty array leaves result null, which onCreate treats the same as no
				// commands.
				if (length > 0) {
					ArrayList<JSONObject> tmpResult = new ArrayList<JSONObject>();
					for (int x = 0; x < length; x++) {
						tmpResult.add(array.getJSONObject(x));
					}
					result = tmpResult;
				}
			}
			catch (Throwable t) {
				log.error("Error extracting data from '" + commandData + "'", t);
			}
		}
		return result;
	}

	/**
	 * Same array-to-list conversion as decryptCommand, but it reads plain JSON from the dev extra
	 * with no key or decoding step.
	 */
	private ArrayList<JSONObject> parseCommand(Intent intent) {
		ArrayList<JSONObject> result = null;
		String commandData = intent.getStringExtra(Constants.EXTRA_DEV_COMMAND);
		if (commandData == null) {
			log.warn("Could not find dev command in " + intent.toUri(Intent.URI_INTENT_SCHEME));
		}
		else {
			try {
				JSONArray array = (JSONArray) new JSONTokener(commandData).nextValue();
				final int length = array.length();
				if (length > 0) {
					ArrayList<JSONObject> tmpResult = new ArrayList<JSONObject>();
					for (int x = 0; x < length; x++) {
						tmpResult.add(array.getJSONObject(x));
					}
					result = tmpResult;
				}
			}
			catch (Throwable t) {
				log.error("Error extracting data from '" + commandData + "'", t);
			}
		}
		return result;
	}
}
