package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.plugin.handler.PluginTypeHandlerModule;

/**
 * Any plugin providing a new kind of functionality might require the administration of new plugin types.
 */
public interface PlugAndPlayPluginTypeHandlerModule extends PluginTypeHandlerModule, PlugAndPlayModule {

}
