/*
 * Tests the table create, multi-column get and range scan server functions against one cache
 * started once for the whole class. Each test creates its table through the creation function,
 * fills rows with direct region puts, then calls a function by its class name and reads the single
 * member's result list. Scan results come back as byte arrays and are compared as string
 * renderings, so set equality goes by content.
 */
package com.raltania.geode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.execute.FunctionService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* one peer cache made from the project's cache.xml; each function called by its id */
public class RaltaniaTableFunctionsTest {

  private static Cache cache;

  @BeforeClass
  public static void startCache() {
    // An mcast port of zero and empty locators keep this a lone member, so onMember and onRegion
    // see exactly one result.
    cache = new CacheFactory().set("mcast-port", "0").set("locators", "")
        .set("log-level", "error").set("cache-xml-file", "cache.xml").create();
  }

  @AfterClass
  public static void closeCache() {
    cache.close();
  }

  private static List<?> firstResult(Object results) {
    // getResult yields one entry per member, and each entry is that function's own list; with one
    // member, index zero is the whole answer.
    return (List<?>) ((List<?>) results).get(0);
  }

  private static RaltaniaTableKey key(int... bytes) {
    byte[] keyBytes = new byte[bytes.length];
    for (int idx = 0; idx < bytes.length; idx++) {
      // Values above 0x7f wrap to negative bytes, so 0x80 becomes -128 and only unsigned
      // comparison keeps it after 0x7f.
      keyBytes[idx] = (byte) bytes[idx];
    }
    return new RaltaniaTableKey(keyBytes);
  }

  /* creates the table through the function, then puts an empty row at each key */
  private static Region<RaltaniaTableKey, Map<RaltaniaTableKey, byte[]>> table(String name,
      RaltaniaTableKey... rows) {
    // The creation function reports success with an empty list, so any entry fails the assertion.
    assertTrue(firstResult(FunctionService.onMember(cache.getDistributedSystem().getDistributedMember())
        .withArgs(name).execute(RaltaniaTableCreationFunction.class.getName()).getResult()).isEmpty());
    Region<RaltaniaTableKey, Map<RaltaniaTableKey, byte[]>> table = cache.getRegion(name);
    for (RaltaniaTableKey row : rows) {
      table.put(row, new HashMap<RaltaniaTableKey, byte[]>());
    }
    return table;
  }

  /**
   * The first array is the row key used as the routing filter; the whole list, row included, goes
   * as the arguments.
   */
  private static List<?> get(Region<?, ?> table, byte[]... rowAndColumns) {
    return firstResult(FunctionService.onRegion(table)
        .withFilter(Collections.singleton(new RaltaniaTableKey(rowAndColumns[0])))
        .withArgs(Arrays.asList(rowAndColumns))
        .execute(RaltaniaTableMultiColumnGetFunction.class.getName()).getResult());
  }

  private static Set<String> scan(Region<?, ?> table, RaltaniaTableKey start, RaltaniaTableKey stop) {
    Set<String> keys = new HashSet<>();
    for (Object keyBytes : firstResult(FunctionService.onRegion(table).withArgs(Arrays.asList(start, stop))
        .execute(RaltaniaTableScanFunction.class.getName()).getResult())) {
      // Raw byte arrays compare by identity, so each key is turned into its string form before
      // entering the set.
      keys.add(Arrays.toString((byte[]) keyBytes));
    }
    return keys;
  }

  private static Set<String> keys(RaltaniaTableKey... keys) {
    Set<String> set = new HashSet<>();
    for (RaltaniaTableKey key : keys) {
      set.add(Arrays.toString(key.getKeyBytes()));
    }
    return set;
  }

  @Test
  public void createMakesPartitionedTableAndKeepsExistingRows() {
    assertTrue(table("created", key(1)).getAttributes().getDataPolicy().withPartitioning());
    // The second create on the same name must leave the row put by the first in place.
    assertEquals(1, table("created").size());
  }

  @Test
  public void multiColumnGetReturnsColumnsInOrderWithNullForAbsentColumn() {
    Region<RaltaniaTableKey, Map<RaltaniaTableKey, byte[]>> table = table("people");
    Map<RaltaniaTableKey, byte[]> row = new HashMap<>();
    row.put(new RaltaniaTableKey("name".getBytes()), "Ada".getBytes());
    row.put(new RaltaniaTableKey("city".getBytes()), "London".getBytes());
    table.put(new RaltaniaTableKey("row1".getBytes()), row);

    List<?> values = get(table, "row1".getBytes(), "city".getBytes(), "age".getBytes(), "name".getBytes());
    assertArrayEquals("London".getBytes(), (byte[]) values.get(0));
    assertNull(values.get(1));
    assertArrayEquals("Ada".getBytes(), (byte[]) values.get(2));
  }

  @Test
  public void multiColumnGetOfAbsentRow() {
    assertTrue(get(table("sparse", key(0x0a)), new byte[] {0x0b}, new byte[] {0x01}).isEmpty());
  }

  @Test
  public void scanOrdersKeysAsUnsignedBytesWithPrefixFirst() {
    Region<?, ?> table = table("ranged", key(0x10), key(0x7f), key(0x80), key(0x80, 0x01), key(0x81));
    // Both bounds are inclusive, and 0x80 sorts before 0x80,0x01 as its prefix, so the range stops
    // at 0x80 and the two-byte key falls outside it.
    assertEquals(keys(key(0x7f), key(0x80)), scan(table, key(0x7f), key(0x80)));
  }

  @Test
  public void scanWithOpenBounds() {
    Region<?, ?> table = table("open", key(0x10), key(0x7f), key(0x80), key(0x80, 0x01), key(0x81));
    // A null bound leaves that side open.
    assertEquals(keys(key(0x80), key(0x80, 0x01), key(0x81)), scan(table, key(0x80), null));
    assertEquals(keys(key(0x10), key(0x7f)), scan(table, null, key(0x7f)));
    assertEquals(keys(key(0x10), key(0x7f), key(0x80), key(0x80, 0x01), key(0x81)), scan(table, null, null));
  }

  @Test
  public void scanWithBoundOnEmptyTable() {
    assertTrue(scan(table("empty"), key(0x01), null).isEmpty());
  }
}
