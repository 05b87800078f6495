/*
 * Robolectric tests that check the built resources against the generated R class. They confirm
 * that every R field names its own entry, that the manifest and splash theme resolve to the
 * expected resources, and that the dev-server values can be found by name. They also check that
 * every image and font loads and that the keep list covers assets looked up by name.
 */
package in.raldatix.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  @Test
  public void everyFieldOfRNamesItsResource() throws Exception {
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        // R fields are static ints, so getInt(null) reads them without an instance.
        int id = field.getInt(null);
        // Entry names may contain dots, which become underscores in R field names. For example,
        // the entry Theme.App.SplashScreen has to match the field Theme_App_SplashScreen.
        assertEquals(type.getSimpleName() + "/" + field.getName(),
            res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
      }
    }
  }

  @Test
  public void manifestGivesLabelIconAndTheme() {
    ApplicationInfo info = context.getApplicationInfo();
    assertEquals("Partner", context.getString(info.labelRes));
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.style.AppTheme, info.theme);
  }

  @Test
  public void splashThemeKeepsAppThemeAndAddsItsBackground() {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(R.style.Theme_App_SplashScreen, true);
    // The order of this array sets the indices 0 to 3 read below, so reordering it breaks the
    // checks.
    TypedArray values = theme.obtainStyledAttributes(new int[] {android.R.attr.editTextBackground,
        android.R.attr.colorPrimary, android.R.attr.windowSplashScreenBackground,
        android.R.attr.windowSplashScreenAnimatedIcon});
    // When an attribute is unresolved, the default 0 comes back, and it never equals a real id, so
    // the check fails.
    assertEquals(R.drawable.rn_edit_text_material, values.getResourceId(0, 0));
    assertEquals(res.getColor(R.color.colorPrimary, null), values.getColor(1, 0));
    assertEquals(res.getColor(R.color.splashscreen_background, null), values.getColor(2, 0));
    assertEquals(R.drawable.splashscreen_logo, values.getResourceId(3, 0));
  }

  @Test
  public void runtimeFindsDevServerByName() {
    String pkg = context.getPackageName();
    // getIdentifier returns 0 when nothing matches, so this comparison also catches a renamed or
    // missing entry.
    int port = res.getIdentifier("react_native_dev_server_port", "integer", pkg);
    assertEquals(R.integer.react_native_dev_server_port, port);
    assertEquals(8081, res.getInteger(port));
    assertEquals("localhost", res.getString(res.getIdentifier("react_native_dev_server_ip", "string", pkg)));
  }

  @Test
  public void everyImageLoads() throws Exception {
    for (Class<?> type : new Class<?>[] {R.drawable.class, R.mipmap.class}) {
      for (Field field : type.getFields()) {
        assertNotNull(field.getName(), res.getDrawable(field.getInt(null), null));
      }
    }
  }

  @Test
  public void everyFontIsTrueType() throws Exception {
    for (Field field : R.raw.class.getFields()) {
      // keep is an XML file rather than a font, so it is skipped.
      if (field.getInt(null) != R.raw.keep) {
        try (DataInputStream in = new DataInputStream(res.openRawResource(field.getInt(null)))) {
          // A TrueType file begins with the big-endian version 0x00010000, which readInt reads, so
          // a font in another format fails here.
          assertEquals(field.getName(), 0x00010000, in.readInt());
        }
      }
    }
  }

  @Test
  public void keepListHoldsEveryAssetLoadedByName() throws Exception {
    String keep = new String(res.openRawResource(R.raw.keep).readAllBytes());
    String[] patterns = keep.replaceAll("(?s).*tools:keep=\"([^\"]*)\".*", "$1").split(",");
    for (Class<?> type : new Class<?>[] {R.raw.class, R.drawable.class}) {
      for (Field field : type.getFields()) {
        String name = "@" + type.getSimpleName() + "/" + field.getName();
        // Every raw entry is checked, but drawables are checked only when their names start with
        // assets_ or node_modules_.
        if (type == R.raw.class || name.matches("@drawable/(assets|node_modules)_.*")) {
          assertTrue(name, Arrays.stream(patterns).anyMatch(p -> name.matches(p.replace("*", ".*"))));
        }
      }
    }
  }
}
