package com.miroria.app.configuration;

import com.miroria.api.setup.UserAction;
import com.miroria.app.configuration.models.DataBlock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's settings of the configured case type's blocks: the blocks of each, hidden and required. */
class BlockModel
{
	private final ConfigScreen screen;
	private final Map<Integer, List<String>> actions = new HashMap<Integer, List<String>>();

	BlockModel(ConfigScreen screen)
	{
		this.screen = screen;
	}

	/** Reads the settings again after a change. */
	void build()
	{
		actions.clear();
	}

	/** The blocks the given block is built of, one per data block type. */
	int[] getBlocks(int block)
	{
		List<DataBlock> dataBlocks = screen.dataAccess.getDatablockTypeNameFromSequence(block);
		int[] blocks = new int[dataBlocks.size()];
		for(int i = 0; i < blocks.length; i++)
		{
			blocks[i] = dataBlocks.get(i).getBlock();
		}
		return blocks;
	}

	boolean isHidden(int block)
	{
		return getActions(block).contains(UserAction.types.HIDE.toString());
	}

	boolean isRequired(int block)
	{
		return getActions(block).contains(UserAction.types.REQUIRED.toString());
	}

	private List<String> getActions(int block)
	{
		List<String> list = actions.get(block);
		if(list == null)
		{
			list = screen.dataAccess.getActionsFromSequenceUser(block);
			actions.put(block, list);
		}
		return list;
	}
}
