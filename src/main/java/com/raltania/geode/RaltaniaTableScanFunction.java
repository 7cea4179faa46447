/*
 * Returns the row keys, as raw bytes, that fall within an inclusive start and stop range in this
 * member's local share of a partitioned region. The two bounds arrive as the first and second
 * entries of the argument list, and either may be null. With both null, every local key is
 * returned. With only one given, the missing bound is filled in from the smallest or largest local
 * key under the Bytes ordering. Keys are sent in the order the local key set yields them, not
 * sorted.
 */
package com.raltania.geode;

import com.gemstone.gemfire.LogWriter;
import com.gemstone.gemfire.cache.Declarable;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.execute.FunctionAdapter;
import com.gemstone.gemfire.cache.execute.FunctionContext;
import com.gemstone.gemfire.cache.execute.RegionFunctionContext;
import com.gemstone.gemfire.cache.partition.PartitionRegionHelper;
import com.gemstone.gemfire.internal.cache.GemFireCacheImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class RaltaniaTableScanFunction extends FunctionAdapter implements Declarable {

  @Override
  public String getId() {
    return this.getClass().getName();
  }

  @Override
  public void init(Properties props) {
  }

  @Override
  public void execute(FunctionContext fc) {
    List<RaltaniaTableKey> inputValues = (List<RaltaniaTableKey>) fc.getArguments();
    RaltaniaTableKey startRange = inputValues.get(0);
    RaltaniaTableKey stopRange = inputValues.get(1);
    LogWriter lw = GemFireCacheImpl.getExisting().getLogger();
    RegionFunctionContext rfc = (RegionFunctionContext) fc;
    Region localRegion = PartitionRegionHelper.getLocalDataForContext(rfc);
    lw.fine("Raltania:: Executing RaltaniaTableScanFunction");
    lw.config("Raltania:: RaltaniaTableScanFunction startRange = " + Arrays
        .toString(startRange == null ? null : startRange.getKeyBytes()));
    lw.config(
        "Raltania:: RaltaniaTableScanFunction stopRange   = "
            + Arrays.toString(stopRange == null ? null : stopRange.getKeyBytes()));
    List<byte[]> keysFoundInTheRange = new ArrayList<byte[]>();

    Set<RaltaniaTableKey> localKeys = localRegion.keySet();
    // A null key set is answered with an empty list so that the caller still gets a last result.
    if(localKeys == null){
      lw.config("Raltania:: RaltaniaTableScanFunction localKeys is null ");
      fc.getResultSender().lastResult(keysFoundInTheRange);
      lw.config("Raltania:: RaltaniaTableScanFunction localKeys is null Returning Now");
      return;
    }

    // No range is specified
    if (startRange == null && stopRange == null) {
      lw.config("Raltania:: RaltaniaTableScanFunction startRange is null ");
      lw.config("Raltania:: RaltaniaTableScanFunction stopRange  is null ");
      for (RaltaniaTableKey currentKey : localKeys) {
        keysFoundInTheRange.add(currentKey.getKeyBytes());
      }
    } else {
      // At least one key is specified
      List<byte[]> keysInBytes = new ArrayList<>();
      for (RaltaniaTableKey currentKey : localKeys) {
        keysInBytes.add(currentKey.getKeyBytes());
      }
      // Sorting only serves to find the first and last local keys for an open bound; the matching
      // loop below walks the unsorted key set.
      Collections.sort(keysInBytes, new Bytes.ByteArrayComparator());

      // with no local keys there is no first or last row to fill in
      if (!keysInBytes.isEmpty()) {
        if (startRange == null && stopRange != null) {
          // stopRange is specified
          // set the start key to first row
          startRange = new RaltaniaTableKey(keysInBytes.get(0));
        } else if (startRange != null && stopRange == null) {
          // startRange is specified
          // set the stop range to last row
          stopRange = new RaltaniaTableKey(keysInBytes.get(keysInBytes.size() - 1));
        }
      }
      for (RaltaniaTableKey currentKey : localKeys) {
        // Both ends are inclusive: with local keys ordered a, c, e, a start of c and no stop, the
        // stop becomes e, and both c and e are returned.
        if (Bytes.compareTo(currentKey.getKeyBytes(), startRange.getKeyBytes()) >= 0
            && Bytes.compareTo(currentKey.getKeyBytes(), stopRange.getKeyBytes()) <= 0) {
          lw.config("Raltania:: RaltaniaTableScanFunction Found matching key");
          keysFoundInTheRange.add(currentKey.getKeyBytes());
        }
      }
    }
    lw.config("Raltania:: RaltaniaTableScanFunction Sending Result of Size = " +keysFoundInTheRange.size());
    fc.getResultSender().lastResult(keysFoundInTheRange);
  }
}
