/*
 * Tests how PrivacyStatement.initialize chooses between a cached JSON file in app storage and the
 * packaged copy, judged by the statement version it reports. The packaged copy reports "1", and
 * every cached file written here reports "cached", so the result shows which one was used.
 */
package com.evdaro.psdg.android.commons;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The packaged data replaces the cached copy only when it is newer or of another brand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadOnlyJsonDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String cacheThenLoad(String cached) throws Exception {
        // MODE_PRIVATE replaces any earlier contents, so each call starts from just the JSON it is
        // given.
        FileOutputStream out = context.openFileOutput("privacy_statement.json", Context.MODE_PRIVATE);
        out.write(cached.getBytes("UTF-8"));
        out.close();
        return PrivacyStatement.initialize(context, false).getStatementVersion();
    }

    @Test
    public void packagedStatementIsReadWithNoCache() {
        assertEquals("1", PrivacyStatement.initialize(context, true).getStatementVersion());
    }

    @Test
    public void cacheIsKeptUnlessPackagedDataIsNewerOrOfAnotherBrand() throws Exception {
        // Version 5 with the same brand keeps the cache; version 0 lets the packaged data win;
        // another brand loses to the packaged data despite its higher version.
        assertEquals("cached", cacheThenLoad(
                "{\"version\":5,\"brand\":\"zone\",\"statement_version\":\"cached\"}"));
        assertEquals("1", cacheThenLoad(
                "{\"version\":0,\"brand\":\"zone\",\"statement_version\":\"cached\"}"));
        assertEquals("1", cacheThenLoad(
                "{\"version\":5,\"brand\":\"other\",\"statement_version\":\"cached\"}"));
    }
}
