/*
 * Robolectric tests that start CommandActivity with a command extra and then read the default
 * shared preferences to see whether a preference-setting command took effect. The handler is
 * registered once for the whole class. A command is a JSON array, encrypted with an RSA private
 * key and Base64 encoded in URL-safe form without line wrapping. One test uses the key read from a
 * test resource; the other uses a freshly made key and also an unencrypted dev-command extra.
 */
package com.evdaro.psdg.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The signed-command channel: a command made with the project's private key reaches its
 * handler; one made with any other key, or sent in the clear, does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandActivityTest {

    @BeforeClass
    public static void registerHandler() {
        // Registered statically before any test runs, so CommandActivity can route the set command
        // to PrefsCommandHandler.
        CommandActivity.addCommandHandler(PrefsCommandHandler.COMMAND_SET, new PrefsCommandHandler());
    }

    private static String sign(String commands, PrivateKey key) throws Exception {
        // Encrypting with the private key gives a payload that only the matching public key can
        // decrypt.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(commands.getBytes("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static PrivateKey projectKey() throws Exception {
        InputStream in = CommandActivityTest.class.getResourceAsStream("/prefs_signing_private.der");
        // The resource holds the key as PKCS#8 DER bytes.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(in.readAllBytes()));
    }

    private static SharedPreferences send(String extra, String value) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CommandActivity.class).putExtra(extra, value);
        // Only create() runs, so the command must already be handled by the end of it.
        Robolectric.buildActivity(CommandActivity.class, intent).create();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static final String SET_BASE_URL = "[{\"cmd\":\"" + PrefsCommandHandler.COMMAND_SET
            + "\",\"key\":\"baseUrl\",\"type\":\"string\",\"value\":\"http://localhost:8080/feed\"}]";

    @Test
    public void signedCommandSetsPreference() throws Exception {
        SharedPreferences prefs = send(Constants.EXTRA_COMMAND, sign(SET_BASE_URL, projectKey()));
        assertEquals("http://localhost:8080/feed", prefs.getString("baseUrl", null));
    }

    @Test
    public void commandsNotSignedWithProjectKeyAreIgnored() throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh 2048-bit key makes a payload of the same form, which must not change the
        // preference.
        assertFalse(send(Constants.EXTRA_COMMAND, sign(SET_BASE_URL, generator.generateKeyPair().getPrivate()))
                .contains("baseUrl"));
        // The same JSON sent unencrypted under the dev-command extra must also leave the
        // preference unset.
        assertFalse(send(Constants.EXTRA_DEV_COMMAND, SET_BASE_URL).contains("baseUrl"));
    }
}
