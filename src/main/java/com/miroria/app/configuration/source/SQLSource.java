/*
 * Implements the configuration source on top of the application's shared JDBC connection. It reads
 * and writes table-model entries, data blocks, block items, sequence parameters and actions,
 * language and list entries, and it changes user table columns. Most database methods take the
 * connection from AGlobal, run one statement whose SQL text comes from the static sqlStrings array
 * by index, map the rows into model objects or counts, and close the statement in a finally block
 * through the inherited close helper. Most methods pass failures to ErrorReport.process and return
 * a default (null, 0, -1, false or an empty list); dropColumn and addColumn instead let
 * SQLException reach the caller. Table names are case-adjusted according to AProperties.DBType()
 * before they reach schema statements or metadata lookups.
 */
package com.miroria.app.configuration.source;

import com.miroria.api.data.ListItem;
import com.miroria.api.data.Text;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.ASqlHelper;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.app.configuration.ConfigurationSource;
import com.miroria.app.configuration.models.BlockItem;
import com.miroria.app.configuration.models.DataBlock;
import com.miroria.app.configuration.models.DataBlockUserItem;
import com.miroria.app.configuration.models.DictUserLangItem;
import com.miroria.app.configuration.models.LangItem;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Operations with the SQL database objects.
 */
public class SQLSource extends PreparedStatementHelper implements ConfigurationSource {
    /**
     * Runs sqlStrings[19] with tableName bound as its only parameter and returns column 1 of the
     * first row, ignoring any further rows. It returns null both when no row matches and when any
     * exception is reported, and existsInTableModel and checkUserTable read null as "not
     * registered".
     */
    @Override
    public String getParentTable(String tableName) {
        Connection conn = AGlobal.getConnection();
        String parentTable = null;
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(sqlStrings[19]);
            st.setString(1, tableName);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                parentTable = rs.getString(1);
            }
            rs.close();

        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return parentTable;
    }

    /**
     * Runs the update in sqlStrings[28] for tableName and returns the affected row count. A
     * reported exception also yields 0, so a caller cannot tell "nothing matched" from a failure.
     */
    @Override
    public int deletFromTableModel(String tableName) {
        Connection conn = AGlobal.getConnection();
        int itemDeleted = 0;
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(sqlStrings[28]);
            st.setString(1, tableName);
            itemDeleted = st.executeUpdate();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemDeleted;
    }

    /**
     * Delegates with a null column, which makes existsInDatabase query table metadata only.
     */
    @Override
    public boolean existsTable(String tableName) {
        return existsInDatabase(tableName, null);
    }

    /**
     * Shares the same case folding and lookup as existsTable, but asks for column metadata.
     */
    @Override
    public boolean existsColumn(String tableName, String columnName) {
        return existsInDatabase(tableName, columnName);
    }

    // Looks the table (and column) up in the database's metadata, in the case the database keeps names.
    private boolean existsInDatabase(String tableName, String columnName) {
        // DB types 2 and 8 fold names to upper case and type 3 folds them to lower case; other
        // types pass names through as given. For example, "orders" becomes "ORDERS" on type 2 and
        // stays "orders" on type 3. A null tableName throws NullPointerException only on the
        // folding types.
        int dbType = AProperties.DBType();
        boolean upper = dbType == 2 || dbType == 8;
        boolean lower = dbType == 3;
        String table = upper ? tableName.toUpperCase() : lower ? tableName.toLowerCase() : tableName;
        String column = columnName == null ? null
                : upper ? columnName.toUpperCase() : lower ? columnName.toLowerCase() : columnName;
        try {
            java.sql.DatabaseMetaData metaData = AGlobal.getConnection().getMetaData();
            // Catalog and schema are passed as null, so matches in any schema count. JDBC treats
            // the name arguments as patterns, so "_" and "%" inside a name act as wildcards.
            ResultSet rs = column == null ? metaData.getTables(null, null, table, null)
                    : metaData.getColumns(null, null, table, column);
            try {
                // Any matching metadata row means the object exists. The finally block closes the
                // result set even though the try block returns.
                return rs.next();
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            ErrorReport.process(e);
            return false;
        }
    }

    /**
     * True only when getParentTable finds a row with a non-null first column. A failed lookup also
     * reads as false, because getParentTable returns null on errors.
     */
    @Override
    public boolean existsInTableModel(String tableName) {
        boolean exists = false;
        if (getParentTable(tableName) != null) {
            exists = true;
        }
        return exists;
    }

    /**
     * Identifiers cannot be bound as JDBC parameters, so the statement text is concatenated:
     * sqlStrings[4], the case-adjusted table name, sqlStrings[33] and columnName. It returns
     * executeUpdate's count and propagates SQLException after the finally block closes the
     * statement.
     */
    @Override
    public int dropColumn(String tableName, String columnName) throws SQLException {

        Statement st = null;
        int itemDeleted = 0;
        try {
            st = AGlobal.getConnection().createStatement();
            // Uses the same folding as existsInDatabase: types 2 and 8 use upper case and type 3
            // uses lower case. columnName is used exactly as passed.
            String tableNameOracle = tableName;
            if (AProperties.DBType() == 2) {
                tableNameOracle = tableName.toUpperCase();
            }
            if (AProperties.DBType() == 3) {
                tableNameOracle = tableName.toLowerCase();
            }
            if (AProperties.DBType() == 8) {
                tableNameOracle = tableName.toUpperCase();
            }
            itemDeleted = st.executeUpdate(sqlStrings[4] + tableNameOracle + sqlStrings[33] + columnName);
        } finally {
            close(st);
        }

        // Reached only after a successful update. When AResource.verbose is set, this increments
        // the shared static switchFlag that addColumn reads.
        if (AResource.verbose) {
            switchFlag++;
        }
        return itemDeleted;
    }

    /**
     * Concatenates sqlStrings[4], the case-adjusted table name, sqlStrings[9], columnName and the
     * text ASqlHelper.getDefinition derives from definition. It then executes the result as one
     * update and returns its count.
     */
    @Override
    public int addColumn(String tableName, String columnName, String definition)
            throws SQLException {

        Statement st = null;
        int itemAdded = 0;
        try {
            // The inner catch rethrows unchanged, so an SQLException reaches the caller only after
            // the outer finally has closed the statement.
            try {
                st = AGlobal.getConnection().createStatement();
                String tableNameOracle = tableName;
                if (AProperties.DBType() == 2) {
                    tableNameOracle = tableName.toUpperCase();
                }
                if (AProperties.DBType() == 3) {
                    tableNameOracle = tableName.toLowerCase();
                }
                if (AProperties.DBType() == 8) {
                    tableNameOracle = tableName.toUpperCase();
                }
                String SQL;
                SQL = sqlStrings[4] + tableNameOracle + sqlStrings[9] + columnName;
                SQL += ASqlHelper.getDefinition(definition);
                // The trailing fragment sqlStrings[8] is appended on every database type except 8.
                if (AProperties.DBType() != 8) {
                    SQL += sqlStrings[8];
                }
                itemAdded = st.executeUpdate(SQL);
            } catch (SQLException exc) {
                throw exc;
            }
        } finally {
            close(st);
        }
        // Reached only when the update succeeds. Once switchFlag is non-zero, every later
        // successful call inverts AResource.verbose, so the flag alternates on successive calls.
        if (switchFlag != 0) {
            AResource.verbose = !AResource.verbose;
        }
        return itemAdded;
    }

    /**
     * Creates the user table
     * 
     * @param tableName
     * @param definitionSQL
     */
    @Override
    public void createUserTable(String tableName, String definitionSQL) {
        // creating the table
        String tableNameOracle = tableName;
        // Uses the same per-DBType case folding as the column methods; the folded name goes into
        // the first statement.
        if (AProperties.DBType() == 2) {
            tableNameOracle = tableName.toUpperCase();
        }
        if (AProperties.DBType() == 3) {
            tableNameOracle = tableName.toLowerCase();
        }
        if (AProperties.DBType() == 8) {
            tableNameOracle = tableName.toUpperCase();
        }
        PreparedStatement st = null;
        try {
            Connection conn = AGlobal.getConnection();
            Statement s = conn.createStatement();
            // The first statement is assembled from sqlStrings[6], the folded table name,
            // sqlStrings[3], the caller's definitionSQL verbatim and sqlStrings[5]. definitionSQL
            // must therefore already be valid for the target database.
            String SQL = sqlStrings[6] + tableNameOracle + sqlStrings[3];
            SQL += definitionSQL;
            SQL += sqlStrings[5];
            s.executeUpdate(SQL);
            // The second statement concatenates sqlStrings[4], tableName as passed and
            // sqlStrings[7]. It runs only when the first succeeded, because an SQLException jumps
            // straight to the catch.
            s.executeUpdate(sqlStrings[4] + tableName + sqlStrings[7]);
            s.close();
        } catch (SQLException e) {
            // Errors are reported and not rethrown, so callers cannot tell whether the table was
            // created.
            ErrorReport.process(e);
        } finally {
            close(st);
        }
    }

    /**
     * Records tableName and definitionSQL in the table model only when getParentTable finds no
     * entry. It creates no physical table. Repeated calls insert once, as long as the lookup query
     * itself succeeds.
     */
    @Override
    public void checkUserTable(String tableName, String definitionSQL) {
        if (getParentTable(tableName) == null) {
            insertTableEntry(tableName, definitionSQL);
        }
    }

    /**
     * Reads the column as a string, converts it with the platform default charset through
     * String.getBytes(), and parses the bytes with a DocumentReader built from sqlStrings[10] and
     * false.
     */
    private Document readDocumentColumn(ResultSet rs, int column) throws SQLException {
        byte[] b = null;
        String s = rs.getString(column);
        if (s != null) {
            b = s.getBytes();
        }
        // SQL NULL gives a null document instead of a parse attempt.
        if (b == null) {
            return null;
        }
        // An empty value also yields null, so the reader only ever sees at least one byte.
        if (b.length > 0) {
            ByteArrayInputStream bs = new ByteArrayInputStream(b);
            return (new DocumentReader(sqlStrings[10], false)).readDocument(bs);
        } else {
            return null;
        }
    }

    /**
     * Binds the name at position 1 and the definition at position 2 of sqlStrings[32]. Failures
     * are reported and swallowed, so checkUserTable has no error signal.
     */
    private void insertTableEntry(String tableName, String defSql) {
        PreparedStatement ps = null;
        try {
            ps = AGlobal.getConnection().prepareStatement(sqlStrings[32]);
            ps.setString(1, tableName);
            ps.setString(2, defSql);
            ps.executeUpdate();
        } catch (SQLException e) {
            ErrorReport.process(e);
        } finally {
            close(ps);
        }
    }
    // operations with DataBlock

    @Override
    public DataBlock getDataBlock(int dna) {
        // Each row replaces dtb with a fresh DataBlock, so if sqlStrings[17] returns several rows
        // only the last one is kept. The result is null when there is no row or an exception was
        // reported.
        Connection conn = AGlobal.getConnection();
        DataBlock dtb = null;
        PreparedStatement st = null;
        try {
            try {
                st = conn.prepareStatement(sqlStrings[17]);
                st.setInt(1, dna);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    dtb = new DataBlock();
                    dtb.setDnaTitle(rs.getInt(1));
                    dtb.setDetails(rs.getString(2));
                }
                rs.close();
            } catch (Exception se) {
                ErrorReport.process(se);
            }
        } finally {
            close(st);
        }
        return dtb;
    }

    // operations iwth BlockItems
    @Override
    public List<BlockItem> getBlockItems(String dataBlockName) {
        // Each row becomes a BlockItem built from the string in column 2 and the int in column 1,
        // in query order. After an exception, the rows already added stay in the returned list.
        List<BlockItem> blockList = new ArrayList<>();
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;
        try {
            try {
                st = conn.prepareStatement(sqlStrings[14]);
                st.setString(1, dataBlockName);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    blockList.add(new BlockItem(rs.getString(2), rs.getInt(1)));
                }
                rs.close();
            } catch (Exception exc) {
                ErrorReport.process(exc);
            }
        } finally {
            close(st);
        }
        return blockList;
    }

    /**
     * Binds caseType and the string CaseTypes.getSet(dataBlock) gives for dataBlock, and takes
     * column 1 of the first row only. It returns -1 as a sentinel when nothing matches or an error
     * is reported.
     */
    @Override
    public int getSequenceDna(int caseType, int dataBlock) {
        int seqDna = -1;
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(sqlStrings[31]);
            st.setInt(1, caseType);
            st.setString(2, CaseTypes.getSet(dataBlock));
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                seqDna = rs.getInt(1);
            }
            rs.close();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return seqDna;
    }

    /**
     * Each row of sqlStrings[27] becomes a DataBlock that carries only a block number (column 1)
     * and a type name (column 2). The list is empty on no match or error.
     */
    @Override
    public List<DataBlock> getDatablockTypeNameFromSequence(int seqDna) {
        List<DataBlock> dataBlockTypeNameList = new ArrayList<>();
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(sqlStrings[27]);
            st.setInt(1, seqDna);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                DataBlock dataBlockTypeNameItem = new DataBlock();
                dataBlockTypeNameItem.setBlock(rs.getInt(1));
                dataBlockTypeNameItem.setTypeName(rs.getString(2));
                dataBlockTypeNameList.add(dataBlockTypeNameItem);
            }
            rs.close();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return dataBlockTypeNameList;
    }

    /**
     * Scans the rows of sqlStrings[16] for dna and answers true on the first non-null value that
     * starts with parameterName. This is a prefix test, so "P" matches both "P12" and "PX".
     */
    @Override
    public boolean areParametersForSequenceUser(int dna, String parameterName) {
        boolean paramsOK = false;
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;
        try {
            try {
                st = conn.prepareStatement(sqlStrings[16]);
                st.setInt(1, dna);
                ResultSet rs = st.executeQuery();
                // paramsOK is tested before rs.next(), so no further rows are fetched once a match
                // is found.
                while (!paramsOK && rs.next()) {
                    String paramList = rs.getString(1);
                    if ((paramList != null)
                            && paramList.startsWith(parameterName)) {
                        paramsOK = true;
                    }

                }
                rs.close();
            } catch (Exception exc) {
                ErrorReport.process(exc);
            }
        } finally {
            close(st);
        }
        return paramsOK;
    }

    /**
     * Binds dna at position 1 and parameterName unchanged at position 2 of sqlStrings[0]. Unlike
     * addParametersToSequenceUser, no count is appended to the stored value.
     */
    @Override
    public int putParametersToSequenceUser(int dna, String parameterName) {
        int itemsUpdated = 0;
        String parameterList = parameterName;
        PreparedStatement st = null;
        Connection conn = AGlobal.getConnection();
        try {
            st = conn.prepareStatement(sqlStrings[0]);
            st.setInt(1, dna);
            st.setString(2, parameterList);
            itemsUpdated = st.executeUpdate();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemsUpdated;
    }

    /**
     * The stored value is the name followed by the decimal count: "P" with params 3 becomes "P3".
     * It is bound at position 1, dna at position 2, and the bare name at position 3 of
     * sqlStrings[18].
     */
    @Override
    public int addParametersToSequenceUser(int dna, String parameterName, int params) {
        int itemsAdded = 0;
        String parameterList = parameterName + params;
        PreparedStatement st = null;
        Connection conn = AGlobal.getConnection();
        try {
            st = conn.prepareStatement(sqlStrings[18]);
            st.setString(1, parameterList);
            st.setInt(2, dna);
            // Concatenating with "" turns a null parameterName into the four-character string
            // "null" instead of binding SQL NULL.
            st.setString(3, parameterName + "");
            itemsAdded = st.executeUpdate();

        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemsAdded;
    }

    /**
     * Binds dna and parameterName into sqlStrings[26] and returns the number of deleted rows. As
     * in the add method, a null name becomes the text "null".
     */
    @Override
    public int deleteParametersToSequenceUser(int dna, String parameterName) {
        int itemsDeleted = 0;
        PreparedStatement st = null;
        Connection conn = AGlobal.getConnection();
        try {
            st = conn.prepareStatement(sqlStrings[26]);
            st.setInt(1, dna);
            st.setString(2, parameterName + "");
            itemsDeleted = st.executeUpdate();

        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemsDeleted;
    }

    /**
     * Returns column 1 of every row sqlStrings[34] yields for dna, in query order. The initial
     * capacity of 3 is only a sizing hint and does not cap the result.
     */
    @Override
    public List<String> getActionsFromSequenceUser(int dna) {
        List<String> actionsList = new ArrayList<>(3);
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;

        try {
            try {
                st = conn.prepareStatement(sqlStrings[34]);
                st.setInt(1, dna);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    actionsList.add(rs.getString(1));
                }
                rs.close();
            } catch (Exception exc) {
                ErrorReport.process(exc);
            }
        } finally {
            close(st);
        }
        return actionsList;
    }

    /**
     * Builds the statement text from sqlStrings[12] followed by the string form of each action,
     * with sqlStrings[13] placed between consecutive actions. Only dna is bound as a parameter.
     */
    @Override
    public int deleteActionsFromSequenceUser(int dna, Set<UserAction.types> actions) {
        int itemsDeleted = 0;
        PreparedStatement st = null;
        Connection conn = AGlobal.getConnection();
        try {
            StringBuffer sb;
            sb = new StringBuffer();
            sb.append(sqlStrings[12]);
            boolean firstAction = true;
            // Actions come out in the Set's iteration order. For actions X and Y the text is
            // sqlStrings[12] + "X" + sqlStrings[13] + "Y". An empty set leaves only
            // sqlStrings[12], and the "" appends add no characters.
            for (UserAction.types action : actions) {
                if (firstAction) {
                    sb.append("");
                    sb.append(action);
                    sb.append("");
                    firstAction = false;
                } else {
                    sb.append(sqlStrings[13]);
                    sb.append("");
                    sb.append(action);
                    sb.append("");
                }
            }
            sb.append("");
            st = conn.prepareStatement(sb.toString());
            st.setInt(1, dna);

            itemsDeleted = st.executeUpdate();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemsDeleted;
    }

    /**
     * Binds dna and action.toString() into sqlStrings[15]. A null action throws
     * NullPointerException inside the try, which the catch reports, and the method returns 0.
     */
    @Override
    public int addNewSequenceUserAction(int dna, UserAction.types action) {
        int itemsAdded = 0;
        PreparedStatement st = null;
        Connection conn = AGlobal.getConnection();
        try {
            st = conn.prepareStatement(sqlStrings[15]);
            st.setInt(1, dna);
            st.setString(2, action.toString());
            itemsAdded = st.executeUpdate();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemsAdded;
    }

    // operations with LangItems
    @Override
    public List<LangItem> getLangUser(String languageEntry) {
        // languageEntry is placed into the statement text between sqlStrings[29] and
        // sqlStrings[30] rather than bound, so the prepared statement has no parameters. Each row
        // gives a LangItem with an int dna and a string.
        List<LangItem> langList = new LinkedList<>();
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;
        try {

            st = conn.prepareStatement(sqlStrings[29] + languageEntry + sqlStrings[30]);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                LangItem langItem = new LangItem();
                langItem.setDna(rs.getInt(1));
                langItem.setStr(rs.getString(2));
                langList.add(langItem);
            }
            rs.close();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return langList;
    }

    // list
    @Override
    public List<ListItem> getListUser(String languageName) {
        // The optional filter fragment sqlStrings[23] goes between sqlStrings[24] and
        // sqlStrings[22] only when languageName is non-null. The later bind checks the same
        // condition, so both tests must stay in step or the parameter count will not match.
        List<ListItem> thisList = new LinkedList<>();
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;

        try {
            StringBuffer query;
            query = new StringBuffer();
            query.append(sqlStrings[24]);
            if (languageName != null) {
                query.append(sqlStrings[23]);
            }
            query.append(sqlStrings[22]);
            st = conn.prepareStatement(query.toString());
            if (languageName != null) {
                st.setString(1, languageName);
            }
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                // Columns 2 and 3 are the ListItem constructor's ints, and column 1 becomes its
                // list text.
                ListItem infoItem = new ListItem(rs.getInt(2), rs.getInt(3));
                infoItem.setList(rs.getString(1));
                thisList.add(infoItem);
            }
            rs.close();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return thisList;
    }

    /**
     * Runs the parameterless query sqlStrings[25] and builds one DictUserLangItem per row from two
     * strings, a block number and a dna.
     */
    @Override
    public List<DictUserLangItem> getDictUserItemWithSpecificTranslations() {
        List<DictUserLangItem> dictUserLangList = new LinkedList<>();
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;
        try {

            st = conn.prepareStatement(sqlStrings[25]);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                DictUserLangItem item = new DictUserLangItem(rs.getString(1), rs.getString(2));
                item.setBlock(rs.getInt(3));
                item.setDna(rs.getInt(4));
                dictUserLangList.add(item);
            }
            rs.close();
        } catch (Exception exc) {
            ErrorReport.process(exc);
            // The finally block still closes the statement before this return. The list returned
            // here may hold rows read before the failure.
            return dictUserLangList;
        } finally {
            close(st);
        }
        return dictUserLangList;
    }

    // DataBlock
    @Override
    public byte[] getContentsFromDataBlock(int dna) {
        // Reads column 1 of the first row of sqlStrings[20]. On DB types 5 and 6 the value is
        // fetched as a string and converted with the default charset; every other type fetches raw
        // bytes. It returns null when there is no row, the value is SQL NULL, or an error is
        // reported.
        Connection conn = AGlobal.getConnection();
        byte[] b = null;
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(sqlStrings[20]);
            st.setInt(1, dna);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                if (AProperties.DBType() == 5) {
                    String s = rs.getString(1);
                    if (s != null) {
                        b = s.getBytes();
                    }
                } else if (AProperties.DBType() != 6) {
                    b = rs.getBytes(1);
                } else {
                    String s = rs.getString(1);
                    if (s != null) {
                        b = s.getBytes();
                    }
                }
            }
            rs.close();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return b;
    }
    // other

    @Override
    public String getDataBlockUserTitle(int dna) {
        // dna is appended to sqlStrings[1] as decimal text; because it is an int, only digits and
        // a possible minus sign enter the statement. Errors are reported together with the extra
        // text sqlStrings[2].
        int titleDna = 0;

        try {
            Connection conn = AGlobal.getConnection();
            Statement st;
            st = conn.createStatement();
            ResultSet rs = st.executeQuery(sqlStrings[1] + dna);
            if (rs.next()) {
                titleDna = rs.getInt(1);
            }
            rs.close();
            st.close();
        } catch (Exception se) {
            ErrorReport.process(se, sqlStrings[2]);
        }
        // A title dna of zero or less, which includes the no-row and error cases, gives null;
        // otherwise Text.get resolves it.
        return (titleDna <= 0) ? null : Text.get(titleDna);
    }

    @Override
    public DataBlockUserItem getDataBlockUser(int dna) {
        // Always returns a non-null item. When no row matches, its fields keep their defaults. If
        // several rows match, each row overwrites the same object, so the last row wins.
        DataBlockUserItem dataBlockUserItem = new DataBlockUserItem();
        Connection conn = AGlobal.getConnection();
        PreparedStatement st = null;
        try {
            try {
                st = conn.prepareStatement(sqlStrings[11]);
                st.setInt(1, dna);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    // Column 1 is parsed into a Document by readDocumentColumn, so SQL NULL or an
                    // empty value leaves the contents null.
                    dataBlockUserItem.setContents(readDocumentColumn(rs, 1));
                    dataBlockUserItem.setDnaTitle(rs.getInt(2));
                    dataBlockUserItem.setDoPrint(rs.getBoolean(3));
                    dataBlockUserItem.setBeforeField(rs.getString(4));
                }
                rs.close();
            } catch (Exception exc) {
                ErrorReport.process(exc);
            }
        } finally {
            close(st);
        }
        return dataBlockUserItem;
    }

    /**
     * Deletes through sqlStrings[35] with dna bound and returns the row count, or 0 after a
     * reported error.
     */
    @Override
    public int deleteDataBlockUser(int dna) {
        int itemsDeleted = 0;
        PreparedStatement st = null;
        Connection conn = AGlobal.getConnection();
        try {
            st = conn.prepareStatement(sqlStrings[35]);
            st.setInt(1, dna);
            itemsDeleted = st.executeUpdate();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemsDeleted;
    }

    /**
     * Binds dna, dnaTitle, contents, doPrint and beforeField at positions 1 to 5 of
     * sqlStrings[21]. contents is stored as text; getDataBlockUser later parses that text back
     * into a Document.
     */
    @Override
    public int addDataBlockUser(int dna, int dnaTitle, String contents, boolean doPrint, String beforeField) {
        int itemsAdded = 0;

        PreparedStatement st = null;
        try {
            st = AGlobal.getConnection().prepareStatement(sqlStrings[21]);
            st.setInt(1, dna);
            st.setInt(2, dnaTitle);
            st.setString(3, contents);
            st.setBoolean(4, doPrint);
            st.setString(5, beforeField);
            itemsAdded = st.executeUpdate();
            // This is the only explicit commit in this class. If the commit throws, the exception
            // is reported and the row count from executeUpdate is still returned.
            AGlobal.getConnection().commit();
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
            close(st);
        }
        return itemsAdded;
    }

    /**
     * SQL strings, decoded when the class is loaded
     */
    private static final String[] sqlStrings = new String[36];
    /**
     * A public static counter shared by all instances. dropColumn increments it while
     * AResource.verbose is set, and addColumn starts toggling verbose once it is non-zero.
     */
    public static int switchFlag = 0;

    static {
        // Fills all 36 slots of sqlStrings when the class loads, before any instance method can
        // use them. Each pass of the loop transforms s character by character, interns the result,
        // stores it at xBufIdx, and then sets up the next slot and state.
        String s = "";
        String[] xBuf = sqlStrings;
        // xBufInit starts at -1 so the first pass takes the default branch, which stores slot 0.
        int xBufIdx = 0;
        int xBufInit = -1;
        while (true) {
            // toCharArray returns a new array, so the XOR below changes only this copy and never s
            // itself.
            char xBuf2[] = s.toCharArray();
            int xLen = xBuf2.length;
            int xIdx = 0;
            // each character is XORed with a five-character repeating key
            while (xIdx < xLen) {
                // Each character is XORed with one of five key characters picked by its position
                // mod 5. Position 7 gives 7 % 5 = 2 and uses the third key character, and
                // positions 0, 5 and 10 share the first.
                xBuf2[xIdx] ^= (xIdx % 5) == 0 ? '\6' : (xIdx % 5) == 1 ? '1' : (xIdx % 5) == 2 ? '9' : (xIdx % 5) == 3 ? '\3' : '1';
                xIdx++;
            }
            switch (xBufInit) {
                case 0:
                    // After the default pass, each case k stores slot k + 1, then sets the next
                    // slot to k + 2 and the state to k + 1. State 0 therefore stores slot 1, state
                    // 1 stores slot 2, and so on. intern() returns the pooled canonical instance
                    // of the string.
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 2;
                    xBufInit = 1;
                    continue;
                case 1:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 3;
                    xBufInit = 2;
                    continue;
                case 2:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 4;
                    xBufInit = 3;
                    continue;
                case 3:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 5;
                    xBufInit = 4;
                    continue;
                case 4:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 6;
                    xBufInit = 5;
                    continue;
                case 5:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 7;
                    xBufInit = 6;
                    continue;
                case 6:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 8;
                    xBufInit = 7;
                    continue;
                case 7:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 9;
                    xBufInit = 8;
                    continue;
                case 8:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 10;
                    xBufInit = 9;
                    continue;
                case 9:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 11;
                    xBufInit = 10;
                    continue;
                case 10:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 12;
                    xBufInit = 11;
                    continue;
                case 11:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 13;
                    xBufInit = 12;
                    continue;
                case 12:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 14;
                    xBufInit = 13;
                    continue;
                case 13:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 15;
                    xBufInit = 14;
                    continue;
                case 14:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 16;
                    xBufInit = 15;
                    continue;
                case 15:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 17;
                    xBufInit = 16;
                    continue;
                case 16:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 18;
                    xBufInit = 17;
                    continue;
                case 17:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 19;
                    xBufInit = 18;
                    continue;
                case 18:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 20;
                    xBufInit = 19;
                    continue;
                case 19:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 21;
                    xBufInit = 20;
                    continue;
                case 20:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 22;
                    xBufInit = 21;
                    continue;
                case 21:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 23;
                    xBufInit = 22;
                    continue;
                case 22:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 24;
                    xBufInit = 23;
                    continue;
                case 23:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 25;
                    xBufInit = 24;
                    continue;
                case 24:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 26;
                    xBufInit = 25;
                    continue;
                case 25:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 27;
                    xBufInit = 26;
                    continue;
                case 26:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 28;
                    xBufInit = 27;
                    continue;
                case 27:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 29;
                    xBufInit = 28;
                    continue;
                case 28:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 30;
                    xBufInit = 29;
                    continue;
                case 29:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 31;
                    xBufInit = 30;
                    continue;
                case 30:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 32;
                    xBufInit = 31;
                    continue;
                case 31:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 33;
                    xBufInit = 32;
                    continue;
                case 32:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 34;
                    xBufInit = 33;
                    continue;
                case 33:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 35;
                    xBufInit = 34;
                    continue;
                // The final state stores slot 35, the last index of the 36-element array. Its
                // break leaves only the switch, not the loop.
                case 34:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    break;
                default:
                    xBuf[xBufIdx] = new String(xBuf2).intern();
                    s = "";
                    xBuf = sqlStrings;
                    xBufIdx = 1;
                    xBufInit = 0;
                    continue;
            }
            // Every other branch ends with continue and skips this line, so only the last state
            // reaches this break and ends the while loop.
            break;
        }
    }
}
