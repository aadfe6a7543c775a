/*
 * Robolectric tests for the two core helpers: ConfigFile parsing and lookup with defaults, and a
 * MsgDataStruct round trip through its JSON form.
 */
package com.midenor.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void configFileReadsSectionsAndFallsBackToDefaults() throws Exception {
        ConfigFile ini = new ConfigFile();
        // The input mixes both comment styles, a padded key and value, a value containing '=' and
        // a non-numeric value.
        ini.open(new ByteArrayInputStream(("; comment\n[size]\n count = 2 \n# other\n[Item]\nimage=a.png\n"
                + "period=abc\nkey=x=y\n").getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, ini.getInt("size", "count", 0));
        assertEquals("a.png", ini.getString("Item", "image", ""));
        assertEquals("x=y", ini.getString("Item", "key", ""));
        assertEquals(7, ini.getInt("Item", "period", 7));
        assertEquals(5, ini.getInt("size", "missing", 5));
        assertEquals("d", ini.getString("nosection", "image", "d"));
        // Exact lookup misses on case and returns the default, while the ignoreCase overload finds
        // the same entry.
        assertEquals(0, ini.getInt("SIZE", "Count", 0));
        assertEquals(2, ini.getInt("SIZE", "Count", 0, true));
    }

    @Test
    public void msgDataStructReadsBackWhatItSerializes() {
        MsgDataStruct data = new MsgDataStruct();
        // Quotes, '&', '=' and non-ASCII text must survive serialize and parse unchanged.
        data.setValue("name", "a&b=c \"q\" 名");
        data.setValue("n", "1");
        MsgDataStruct back = new MsgDataStruct(data.serialize());
        assertEquals("a&b=c \"q\" 名", back.getValue("name", ""));
        assertEquals("1", back.getValue("n", ""));
        assertEquals("def", back.getValue("missing", "def"));
        // Text that is not JSON leaves the map empty, and an empty map serializes as {}.
        assertEquals("def", new MsgDataStruct("not json").getValue("n", "def"));
        assertEquals("{}", new MsgDataStruct("").serialize());
    }
}
