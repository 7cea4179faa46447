/*
 * Creates a partitioned region on the member that runs it, named by the function's single String
 * argument, unless a region of that name already exists. A completed run sends an empty list as
 * its last result, so the caller only learns that the step finished. If the cache is closed, the
 * function returns without sending anything.
 */
package com.raltania.geode;

import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheClosedException;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.Declarable;
import com.gemstone.gemfire.cache.RegionShortcut;
import com.gemstone.gemfire.cache.execute.FunctionAdapter;
import com.gemstone.gemfire.cache.execute.FunctionContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class RaltaniaTableCreationFunction extends FunctionAdapter implements Declarable {

  @Override
  public void init(Properties props) {
  }

  @Override
  public void execute(FunctionContext context) {
    final String regionName = (String) context.getArguments();

    /* create the partitioned Region if it does not exist yet */
    try {
      final Cache cache = CacheFactory.getAnyInstance();
      cache.getLogger().fine("Raltania:: Executing RaltaniaTableCreationFunction");
      // Looking the region up first makes repeated calls harmless: only the first call creates it.
      if (cache.getRegion(regionName) == null) {
        cache.getLogger().info("Raltania:: Region " + regionName + " does not exists");
        cache.<RaltaniaTableKey, Map<RaltaniaTableKey, byte[]>>createRegionFactory(
            RegionShortcut.PARTITION)
            .create(regionName);
      } else {
        cache.getLogger().fine("Raltania:: Region" + regionName + " already exists");
      }
    } catch (CacheClosedException ccle) {
      return;
    }

    context.getResultSender().lastResult(new ArrayList<>());
  }

  @Override
  public String getId() {
    return this.getClass().getName();
  }
}
