/*
 * Runs a plug-and-play daemon module's processDaemon step from doInBackground and hands the module
 * back as the result. Any throwable it raises is logged at warning level instead of propagating.
 * The log text is built once, in the static initializer, by decode.
 */
package com.miroria.app.mainframe;

import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayDaemonThreadModule;
import com.miroria.api.utils.MiroriaLogger;

import java.util.logging.Level;

class DaemonWorker extends DaemonWorkerBase {
   final MiroriaFrame frame;
   private static final String message;

   DaemonWorker(MiroriaFrame frame, PlugAndPlayDaemonThreadModule module) {
      super(frame, module);
      this.frame = frame;
   }

   @Override
   public Object doInBackground() {
      try {
         // processDaemon is called when a module is present or the shared bypass flag is set; the
         // whole call sits inside the catch below.
         if (MiroriaFrame.bypass || this.module != null) {
            this.module.processDaemon();
         }
      } catch (Throwable error) {
         // Catching Throwable means errors as well as exceptions are logged, so the method still
         // returns normally.
         MiroriaLogger.log(Level.WARNING, message, error);
      }

      // The module is returned whether or not processing succeeded.
      return this.module;
   }

   // XOR-decodes an obfuscated string literal
   private static String decode(String encoded) {
      // Each character is XORed with a key picked by its position modulo five. The result is
      // interned, so equal results share one instance.
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
         int key;
         switch (index % 5) {
            case 0:
               key = 88;
               break;
            case 1:
               key = 14;
               break;
            case 2:
               key = 89;
               break;
            case 3:
               key = 64;
               break;
            default:
               key = 69;
         }

         chars[index] = (char)(chars[index] ^ key);
         index++;
      }

      return new String(chars).intern();
   }

   static {
      message = decode("");
   }
}
