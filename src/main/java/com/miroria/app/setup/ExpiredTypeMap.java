/*
 * Maps each listed ExpiredPasswordException.Type constant's ordinal to a fixed small number, built
 * once when the class initializes; constants not listed keep 0.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.accesscontrol.ExpiredPasswordException;

class ExpiredTypeMap
{
  static final int[] ordinalMap;

  static
  {
    ordinalMap = new int[ExpiredPasswordException.Type.values().length];
    try
    {
      // Each assignment sits in its own try so that, if the enum at run time lacks that constant,
      // the NoSuchFieldError is ignored and the other entries are still filled.
      ordinalMap[ExpiredPasswordException.Type.OLD_PASSWORD.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError1) {
    }
    try {
      ordinalMap[ExpiredPasswordException.Type.CHANGED_PASSWORD.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError2) {
    }
    try {
      ordinalMap[ExpiredPasswordException.Type.CURRENT_PASSWORD.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError3) {
    }
  }
}
