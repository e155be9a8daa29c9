/*
 * Per-channel record pairing its owning parser with a reported name and enabled flag.
 */
package com.miroria.api.mdata.philips.hdi4000;

class ChannelSpec {

   String name;
   boolean enabled;
   final HDI4000Parser parser;
   ChannelSpec (HDI4000Parser parser, String name, boolean enabled) {
      this.parser = parser;
      this.name = name;
      this.enabled = enabled;
   }
}
