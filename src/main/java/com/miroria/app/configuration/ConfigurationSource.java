/*
 * Contract for the data layer behind the configuration screens. It covers reading data blocks,
 * their items and raw contents, and adding, querying and deleting parameter strings and user
 * actions tied to a DNA sequence id. It also reads language, list and dictionary translation
 * entries and manages user data blocks, user tables and their columns, and table-model entries. Of
 * all the methods, only addColumn and dropColumn declare SQLException.
 */
package com.miroria.app.configuration;

import com.miroria.api.data.ListItem;
import com.miroria.api.setup.UserAction;
import com.miroria.app.configuration.models.BlockItem;
import com.miroria.app.configuration.models.DataBlock;
import com.miroria.app.configuration.models.DataBlockUserItem;
import com.miroria.app.configuration.models.DictUserLangItem;
import com.miroria.app.configuration.models.LangItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface ConfigurationSource
{
	public DataBlock getDataBlock(int idblock);
	public int getSequenceDna(int idSequence, int idSource);
	public List<BlockItem>getBlockItems(String sequence);
	public List<DataBlock>getDatablockTypeNameFromSequence(int idSequenceDna);
	public boolean areParametersForSequenceUser(int idSequenceDna, String parameters);
	public int putParametersToSequenceUser(int idSequenceDna, String parameters);
	public int addParametersToSequenceUser(int idSequenceDna, String parameters, int rowid);
	public int deleteParametersToSequenceUser(int idSequenceDna, String parameters);
	public List<String> getActionsFromSequenceUser(int idSequenceDna);
	/**
	 * Takes a set of action types, so each type appears at most once in a single call.
	 */
	public int deleteActionsFromSequenceUser(int idSequenceDna, Set<UserAction.types> actions);
	public int addNewSequenceUserAction(int idSequenceDna, UserAction.types originalId);
	public List<LangItem> getLangUser(String typeCode);
	public List<ListItem> getListUser(String typeName);
	public List<DictUserLangItem> getDictUserItemWithSpecificTranslations();
	public byte[] getContentsFromDataBlock(int idBlock);
	public String getDataBlockUserTitle(int idBlockUser);
	public DataBlockUserItem getDataBlockUser(int idBlockUser);
	public String getParentTable(String tableName);
	public int deleteDataBlockUser(int rowid);
	public int addDataBlockUser(int dataBlockId, int listIndex, String newTitle, boolean bTitlePrint, String fieldname);
	public boolean existsTable(String tableName);
	public void createUserTable(String tableName, String listItems);
	public boolean existsColumn(String tableName, String columnName);
	/**
	 * The position string is passed through as given; callers must handle the SQLException this
	 * may throw.
	 */
	public int addColumn(String tableName, String listItems, String position) throws SQLException;
	public int dropColumn(String tableName, String listItems) throws SQLException;
	public void checkUserTable(String CustomTableName, String CustomFieldName);
	public int deletFromTableModel(String tableName);
	public boolean existsInTableModel(String tableName);
}
