/*
 * Checks JsonValueSource's typed getters against one JSON object. Numbers that are present are
 * read as they are. A JSON null, a missing key and a non-numeric string each fall back to the
 * given default, and optString returns null for a JSON null.
 */
package app.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonValueSourceTest {

	@Test
	public void readsWithDefaults() throws Exception {
		JsonValueSource source = new JsonValueSource(new JSONObject("{\"lat\": 31.5, \"time\": 1700000000000, \"speed\": null, \"name\": \"x\", \"bad\": \"x\"}"));
		assertEquals(31.5, source.optDouble("lat", 0), 0);
		assertEquals(1700000000000L, source.optLong("time", 0));
		assertEquals(2f, source.optFloat("speed", 2f), 0);
		assertEquals(3f, source.optFloat("missing", 3f), 0);
		assertEquals(4.0, source.optDouble("bad", 4.0), 0);
		assertEquals("x", source.optString("name"));
		assertNull(source.optString("speed"));
	}
}
