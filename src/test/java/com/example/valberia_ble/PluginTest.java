/*
 * Checks plugin rules that need no Bluetooth device. A fresh PluginHost for each test supplies
 * both the call entry point and the plugin instance. Two non-public helpers are reached by
 * reflection: one judges a manufacturer string and one finds the manufacturer record in raw
 * advertisement bytes.
 */
package com.example.valberia_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Build;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plugin's own rules, with no device. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
  /**
   * JUnit makes a new test instance for each test method, so no plugin state carries from one test
   * to the next.
   */
  private final PluginHost host = new PluginHost();

  @Test
  public void platformVersionAndUnknownMethod() {
    assertEquals("Android " + Build.VERSION.RELEASE, host.call("getPlatformVersion"));
    assertSame(PluginHost.NOT_IMPLEMENTED, host.call("noSuchMethod"));
  }

  @Test
  public void manufacturerStringDecidesHasData() throws Exception {
    // getDeclaredMethod finds the method whatever its access, and setAccessible lifts the access
    // check so invoke can call it.
    Method rule = ValberiaBlePlugin.class.getDeclaredMethod("determineNeedToConnectWithManufacturerDataString", String.class);
    rule.setAccessible(true);
    // Formatted as yyMMdd, so "DT" + today carries today's date. The assertions expect that string
    // to need no connection, an old date such as 000101 to need one, and the four-digit "DT0001"
    // to need none.
    String today = new SimpleDateFormat("yyMMdd").format(new Date());
    assertEquals(true, rule.invoke(host.plugin, "xxDATA"));
    assertEquals(false, rule.invoke(host.plugin, "DT" + today));
    assertEquals(true, rule.invoke(host.plugin, "DT000101"));
    assertEquals(false, rule.invoke(host.plugin, "DT0001"));
  }

  @Test
  public void manufacturerRecordIsFoundInTheAdvertisement() throws Exception {
    Method find = ValberiaBlePlugin.class.getDeclaredMethod("getManufacturerSpecificData", byte[].class);
    find.setAccessible(true);
    // Advertisements are length-prefixed records whose length counts the type byte. Here {2, 1, 6}
    // is one record, and {3, 0xff, 0x41, 0x42} is a type-0xff record whose two payload bytes are
    // returned.
    assertArrayEquals(new byte[] {0x41, 0x42},
        (byte[]) find.invoke(host.plugin, (Object) new byte[] {2, 1, 6, 3, (byte) 0xff, 0x41, 0x42}));
    // A record that claims to run past the end is not copied.
    assertNull(find.invoke(host.plugin, (Object) new byte[] {2, 1, 6, 5, (byte) 0xff, 0x41, 0x42}));
  }
}
