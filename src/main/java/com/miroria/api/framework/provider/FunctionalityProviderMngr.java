/*
 * Holds the one process-wide registry that maps each functionality type to its providers; types
 * and providers keep the order in which they were first registered. Registration is synchronized
 * on the instance.
 */
package com.miroria.api.framework.provider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The registry of the functionality providers that plugins bring, by functionality type. */
public final class FunctionalityProviderMngr {

  private static final FunctionalityProviderMngr instance = new FunctionalityProviderMngr();

  private final Map<IFunctionalityType, List<FunctionalityProvider>> providers =
      new LinkedHashMap<IFunctionalityType, List<FunctionalityProvider>>();

  private FunctionalityProviderMngr() {
  }

  public static FunctionalityProviderMngr getFunctionalityProviderMngr() {
    return instance;
  }

  public synchronized void registerProvider(IFunctionalityType type, FunctionalityProvider provider) {
    List<FunctionalityProvider> list = providers.get(type);
    if (list == null) {
      list = new ArrayList<FunctionalityProvider>();
      providers.put(type, list);
    }
    // A provider already in the list for that type, by equals, is not added again, so registering
    // it twice has no effect.
    if (!list.contains(provider)) {
      list.add(provider);
    }
  }
}
