package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.HISInterface;

/**
 * Hospital Information Systems might send messages back and forth in different
 * formats. In order to be able to use different formats, this interface defines
 * a way to wrap and unwrap different message formats into the simple, kind-of
 * universal payload facility.
 * <p>
 * A HIS (read Hospital Information System) interface module implements
 * the 'HISInterface' and 'PlugAndPlayModule' interfaces.
 */
public interface PlugAndPlayHISInterfaceModule extends PlugAndPlayModule, HISInterface {

}
