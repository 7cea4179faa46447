/*
 * Reads selected columns of one row from the data this member holds locally for a partitioned
 * region. The argument list carries the row key bytes first, then the key bytes of each wanted
 * column. Each of these is wrapped in a RaltaniaTableKey so it can be looked up in the region and
 * then in the row's column map. The result holds one entry per requested column.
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
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RaltaniaTableMultiColumnGetFunction extends FunctionAdapter implements Declarable {

  @Override
  public String getId() {
    return this.getClass().getName();
  }

  @Override
  public void init(Properties props) {
  }

  @Override
  public void execute(FunctionContext fc) {
    List<byte[]> inputValues = (List<byte[]>) fc.getArguments();
    RaltaniaTableKey rowKey = new RaltaniaTableKey(inputValues.get(0));

    LogWriter lw = GemFireCacheImpl.getExisting().getLogger();
    lw.fine("Raltania:: Executing RaltaniaTableMultiColumnGetFunction");
    RegionFunctionContext rfc = (RegionFunctionContext) fc;
    Region localRegion = PartitionRegionHelper.getLocalDataForContext(rfc);
    List<byte[]> result = new ArrayList<>();

    // If this member does not hold the row, an empty list is sent rather than a list of nulls.
    if (localRegion.containsKey(rowKey)) {
      lw.fine(
          "Raltania:: RaltaniaTableMultiColumnGetFunction , Found the Key = " + Arrays
              .toString(rowKey.getKeyBytes()));
      Map<RaltaniaTableKey, byte[]> value = (Map<RaltaniaTableKey, byte[]>) localRegion.get(rowKey);
      for (int idx = 1; idx < inputValues.size(); idx++) {
        byte[] columnValue = value.get(new RaltaniaTableKey(inputValues.get(idx)));
        if (columnValue != null) {
          lw.fine("Raltania:: RaltaniaTableMultiColumnGetFunction , Found the value for Column  = "
              + Arrays.toString(inputValues.get(idx)));
        } else {
          lw.fine("Raltania:: RaltaniaTableMultiColumnGetFunction , Not Found the value for Column  = "
              + Arrays.toString(inputValues.get(idx)));
        }
        // Missing columns are kept as null so that positions line up with the request: for
        // arguments [row, c1, c2] where only c1 is stored, the result is [value of c1, null].
        result.add(columnValue);
      }
    }

    fc.getResultSender().lastResult(result);
  }
}
