/*
 * Robolectric tests that check the generated R class against the resources packaged with it. The
 * helper reads one nested class of R as name-to-number pairs by reflection. The first test checks
 * every such number across all nested classes. The others walk one resource kind each, such as
 * layouts, strings, colours, dimensions, styles and drawables, plus one XML file, and load each
 * entry through the application context.
 */
package com.jt.topon.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    /**
     * Matches a name ending in an underscore and exactly eight or six lowercase hex digits, with
     * the digits in group 1; "x_ff0000" gives group "ff0000".
     */
    private static final Pattern HEX_NAME = Pattern.compile("_([0-9a-f]{8}|[0-9a-f]{6})$");

    /**
     * Every test resolves resources through this application context and its resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /** The fields of one class in R, name to number, as a caller reads them. */
    private static Map<String, Integer> fields(Class<?> kind) throws IllegalAccessException {
        // getInt(null) reads each field as a static int, and entries keep the order
        // getDeclaredFields returns.
        Map<String, Integer> fields = new LinkedHashMap<>();
        for (Field field : kind.getDeclaredFields()) {
            fields.put(field.getName(), field.getInt(null));
        }
        return fields;
    }

    @Test
    public void everyNumberInRNamesItsOwnResource() throws Exception {
        // Sorting makes the fingerprint independent of reflection order; an identical entry would
        // collapse into one.
        Set<String> numbers = new TreeSet<>();
        for (Class<?> kind : R.class.getDeclaredClasses()) {
            for (Map.Entry<String, Integer> field : fields(kind).entrySet()) {
                assertEquals("com.jt.topon.adapter:" + kind.getSimpleName() + "/" + field.getKey(),
                        resources.getResourceName(field.getValue()));
                numbers.add(kind.getSimpleName() + "/" + field.getKey() + "=" + field.getValue());
            }
        }
        // Compiled callers hold these numbers, so none may change: a fingerprint of all 1002.
        assertEquals(1002, numbers.size());
        // String hashCode of the sorted set's text, such as "[a/b=1, c/d=2]", so renaming, moving
        // or renumbering any entry changes it.
        assertEquals(-2007348774, numbers.toString().hashCode());
    }

    @Test
    public void everyLayoutInflatesIntoAParent() throws Exception {
        // With attachToRoot false, the parent only supplies layout params, so each root keeps its
        // own layout_width, which must be match_parent.
        ViewGroup parent = new FrameLayout(context);
        for (Map.Entry<String, Integer> layout : fields(R.layout.class).entrySet()) {
            View view = LayoutInflater.from(context).inflate(layout.getValue(), parent, false);
            assertEquals(layout.getKey(), ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        }
    }

    @Test
    public void theFilePathsXmlParses() throws Exception {
        XmlResourceParser parser = resources.getXml(R.xml.sdm_file_paths);
        // Skips the document-start and any other events up to the first start tag.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("paths", parser.getName());
        // The very next event must be the first child's start tag, and it must carry a non-empty
        // path attribute.
        parser.next();
        assertEquals(XmlPullParser.START_TAG, parser.getEventType());
        assertFalse(parser.getAttributeValue(null, "path").isEmpty());
    }

    @Test
    public void everyStringIsText() throws Exception {
        for (Map.Entry<String, Integer> string : fields(R.string.class).entrySet()) {
            // Trimming first means a whitespace-only string fails as well as an empty one.
            assertFalse(string.getKey(), context.getString(string.getValue()).trim().isEmpty());
        }
    }

    @Test
    public void everyColourResolvesAndHexNamedOnesHoldTheirValue() throws Exception {
        int hexNamed = 0;
        for (Map.Entry<String, Integer> color : fields(R.color.class).entrySet()) {
            int value = context.getColor(color.getValue());
            Matcher hex = HEX_NAME.matcher(color.getKey());
            if (hex.find()) {
                // Six digits get an opaque alpha added, so "ff0000" gives 0xffff0000, while eight
                // digits are taken as full ARGB. The long parse handles values above 0x7fffffff
                // before the int cast.
                long expected = Long.parseLong(hex.group(1), 16) | (hex.group(1).length() == 6 ? 0xff000000L : 0);
                assertEquals(color.getKey(), (int) expected, value);
                hexNamed++;
            }
        }
        // Pins the count, so a hex-named colour that is renamed or dropped fails here.
        assertEquals(18, hexNamed);
    }

    @Test
    public void everyDimensionResolves() throws Exception {
        for (Map.Entry<String, Integer> dimen : fields(R.dimen.class).entrySet()) {
            assertTrue(dimen.getKey(), resources.getDimension(dimen.getValue()) > 0);
        }
    }

    @Test
    public void everyStyleAppliesAsATheme() throws Exception {
        // Array positions 0 to 4 are the indexes read from the typed array below.
        int[] attrs = {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent,
                android.R.attr.textSize, android.R.attr.singleLine, android.R.attr.includeFontPadding};
        for (Map.Entry<String, Integer> style : fields(R.style.class).entrySet()) {
            String name = style.getKey();
            Resources.Theme theme = resources.newTheme();
            theme.applyStyle(style.getValue(), true);
            TypedArray applied = theme.obtainStyledAttributes(attrs);
            // Expectations come from the name: "a_dialog" must float without translucency, and
            // "a_translucent_dialog" must be translucent without floating.
            assertEquals(name, name.endsWith("_dialog") && !name.contains("translucent"), applied.getBoolean(0, false));
            assertEquals(name, name.contains("translucent") || name.contains("half_screen"), applied.getBoolean(1, false));
            assertEquals(name, name.endsWith("text_style"), applied.hasValue(2));
            assertEquals(name, name.contains("single_line"), applied.getBoolean(3, false));
            // A default of true means a style that never sets includeFontPadding passes unless its
            // name ends in nofontpadding.
            assertEquals(name, !name.endsWith("nofontpadding"), applied.getBoolean(4, true));
            applied.recycle();
        }
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (Map.Entry<String, Integer> drawable : fields(R.drawable.class).entrySet()) {
            // A null drawable fails here, and a resource that cannot load throws.
            assertNotNull(drawable.getKey(), context.getDrawable(drawable.getValue()));
        }
    }
}
