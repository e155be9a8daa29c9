package com.miroria.app.mainframe;

import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayDaemonThreadModule;

import javax.swing.SwingWorker;

/**
 * Runs a daemon plug-in module in the background; DaemonWorker does the work.
 */
abstract class DaemonWorkerBase extends SwingWorker<Object, Object>
{
	protected final MiroriaFrame owner;
	protected PlugAndPlayDaemonThreadModule module;

	DaemonWorkerBase(MiroriaFrame owner, PlugAndPlayDaemonThreadModule module)
	{
		this.owner = owner;
		this.module = module;
	}
}
