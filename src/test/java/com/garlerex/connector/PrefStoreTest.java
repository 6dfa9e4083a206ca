package com.garlerex.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrefStoreTest {

    @Test
    public void valuesWrittenThroughEitherEditorAreReadBackFromTheNamedFile() {
        Context context = RuntimeEnvironment.getApplication();
        PrefStore store = new PrefStore(context, "connector_test_store", "unused key");

        store.edit().putString("token", "abc").putLong("last", 42L).apply();
        store.new Editor((byte) 0).putBoolean("enabled", true).apply();

        assertTrue(store.contains("token"));
        assertFalse(store.contains("other"));
        assertEquals("abc", store.getString("token", null));
        assertEquals(42L, store.getLong("last", 0L));
        assertTrue(store.getBoolean("enabled", false));
        assertEquals("abc", context.getSharedPreferences("connector_test_store", Context.MODE_PRIVATE)
                .getString("token", null));
    }
}
