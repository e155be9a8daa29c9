package com.miroria.app.print.source;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.print.ChartSet;
import com.miroria.app.print.PrintSource;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.mail.internet.InternetAddress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <b>Description</b>: <p/>Stores and retrieves chart sets in the database.
 * A chart set is a tree of chart entries whose blocks are traversed
 * when printing. <p/> The block definitions are stored as documents.
 */
public class SQLSource implements PrintSource {

    private ArrayList chartNodes = new ArrayList();
    private UserAction userAction = new UserAction();
    private DocumentReader documentReader;
    ArrayList chartEntries = new ArrayList();
    public static boolean flipped;
    private static final String[] lookupStrings;

    /**
     * Get a list of all chart sets in the system.
     * @param chartList the collection the chart sets are added to
     */
    @Override
    public void getChartSets(Collection chartList) {
        boolean flipped = SQLSource.flipped;
        try {
            Statement statement = AGlobal.getConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(lookupStrings[9]);
            while (resultSet.next()) {
                chartList.add(new ChartSet(resultSet.getString(1), resultSet.getString(2)));
                if (flipped) {
                    return;
                }
            }
            resultSet.close();
            statement.close();
        } catch (Exception ex) {
            ErrorReport.process(ex);
        }
    }

    /**
     * Store the name of a chart set in the system.
     * @param chartName the name of the chart set
     * @param chartDescription the description of the chart set
     * @return True if the chart name is successfully stored in the system.
     */
    @Override
    public boolean createChartSet(String chartName, String chartDescription) {
        try {
            PreparedStatement preparedStatement =
                    AGlobal.getConnection().prepareStatement(lookupStrings[2]);
            preparedStatement.setString(1, chartName);
            preparedStatement.setString(2, chartDescription);
            preparedStatement.executeUpdate();
            AGlobal.getConnection().commit();
        } catch (SQLException e) {
            ErrorReport.process(e);
            return false;
        }
        return true;
    }

    /**
     * Delete a chart set using the chart name.
     * @param chartName The chart name to delete
     * @return True if the chartName is successfully deleted
     */
    @Override
    public boolean deleteChartSet(String chartName) {
        try {
            PreparedStatement preparedStatement =
                    AGlobal.getConnection().prepareStatement(lookupStrings[3]);
            preparedStatement.setString(1, chartName);
            preparedStatement.executeUpdate();
            AGlobal.getConnection().commit();
        } catch (SQLException e) {
            ErrorReport.process(e);
            return false;
        }
        return true;
    }

    /**
     * Retrieve the e-mail addresses of all users that have one.
     * @return The addresses, each named by the user's name.
     */
    @Override
    public Collection<InternetAddress> getEmails() {
        boolean flipped = SQLSource.flipped;
        ArrayList emails = new ArrayList();
        try {
            Iterator user_itr = AGlobal.getAuthenticationProvider().getUsers(false).iterator();
            while (user_itr.hasNext()) {
                UserAccountInfo user_info = (UserAccountInfo) user_itr.next();
                if (user_info.getEmailAddress() != null) {
                    int len = user_info.getEmailAddress().length();
                    if (!flipped && len > 0) {
                        emails.add(new InternetAddress(user_info.getEmailAddress(),
                                user_info.getUserName()));
                    }
                    if (flipped) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReport.process(ex);
        }
        return emails;
    }

    /**
     * Collect the entries of all charts in a chart set whose conditions hold
     * for the given record tree.
     * @param chartName the name of the chart set
     * @param recordTree the record tree the chart conditions are evaluated against
     * @return the collected chart entries
     */
    @Override
    public Collection getCharts(String chartName, RecordTree recordTree) {
        boolean flipped = SQLSource.flipped;
        chartEntries.clear();
        // Load all the charts matching the same chart name (chartName)
        ResultSet resultSet;
        try {
            PreparedStatement preparedStatement;
            preparedStatement = AGlobal.getConnection().prepareStatement(lookupStrings[1]);
            preparedStatement.setString(1, chartName);
            resultSet = preparedStatement.executeQuery();
            while (true) {
                if (resultSet.next()) {
                    chartNodes.add(new ChartNode(this, resultSet.getInt(1), resultSet.getInt(2),
                            resultSet.getString(3)));
                    if (flipped) {
                        break;
                    }
                    if (!flipped) {
                        continue;
                    }
                }
                resultSet.close();
                preparedStatement.close();
                break;
            }
        } catch (SQLException e) {
            ErrorReport.process(e, lookupStrings[0]);
            return chartEntries;
        }

        int i = 0;
        while (true) {
            if (i < chartNodes.size()) {
                ChartNode chartNodesEntry = (ChartNode) chartNodes.get(i);
                if (flipped) {
                    break;
                }
                if (chartNodesEntry.parentId == 0) {
                    processChartNode(chartNodesEntry, recordTree);
                }
                i++;
                continue;
            }
            chartNodes.clear();
            break;
        }
        ArrayList arrayList = chartEntries;
        if (AResource.verbose) {
            SQLSource.flipped = !flipped;
        }
        return arrayList;
    }

    /**
     * Navigate a chart to retrieve the blocks referenced by chart entries.
     * @param chartNode    The starting chart entry to parse
     * @param recordTree   The record tree the conditions are evaluated against
     */
    private void processChartNode(ChartNode chartNode, RecordTree recordTree) {
        boolean flipped = SQLSource.flipped;

        // Only inspect this node if it satisfies an optionally provided condition
        if ((flipped || chartNode.condition != null) && chartNode.condition.length() > 0) {
            Variable conditionResult = recordTree.get(chartNode.condition, null);
            if (!flipped && conditionResult == null || !conditionResult.isTrue()) {
                return;
            }
        }

        // Get any blocks for this node
        int[] blocks = userAction.getBlocks(chartNode.id);
        for (int i = 0; i < blocks.length; i++){
            loadRecord(blocks[i]);
            if (flipped) {
                break;
            }
            if (!flipped) {
                continue;
            }
        }

        // Process all the child nodes of this node
        for (int i = 0; i < chartNodes.size(); i++) {
            ChartNode childNode = (ChartNode) chartNodes.get(i);
            if (!flipped) {
                if (childNode.parentId == chartNode.id) {
                    processChartNode(childNode, recordTree);
                }
            }
            if (flipped) {
                break;
            }
        }
    }

    /**
     * Load the definition of a block, collect its entries and process all linked blocks also.
     * @param alphaBlockId The ID of the block.
     */
    private void loadRecord(int alphaBlockId) {
        boolean flipped = SQLSource.flipped;
        Statement statement;

        try {
            statement = AGlobal.getConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(lookupStrings[10] + alphaBlockId);
            if (!flipped && resultSet.next()) {
                byte bugFixArray[] = null;
                if (AProperties.DBType() == 5 || !flipped && AProperties.DBType() == 6) {
                    final String result = resultSet.getString(1);
                    if (!flipped) {
                        if (result != null) {
                            bugFixArray = result.getBytes();
                        }
                    } else {
                        bugFixArray = result.getBytes();
                    }
                } else {
                    bugFixArray = resultSet.getBytes(1);
                }
                String link = resultSet.getString(2);
                resultSet.close();
                if (flipped || bugFixArray != null && bugFixArray.length > 0) {
                    if (!flipped) {
                        if (documentReader == null) {
                            documentReader = new DocumentReader(lookupStrings[0], false);
                        }
                    }
                    Document document = documentReader.readDocument(
                            new ByteArrayInputStream(bugFixArray));
                    if (!flipped && document == null) {
                        return;
                    }
                    Element element = document.getDocumentElement();
                    element.normalize();
                    NodeList nodeList = element.getChildNodes();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        if (flipped || nodeList.item(i).getNodeName().equals(lookupStrings[11])) {
                            parseNode(nodeList.item(i));
                        }
                        if (flipped) {
                            break;
                        }
                    }
                }
                if (flipped || link != null && link.length() > 0) {
                    // Cut the linked block ids at the first ';'
                    int separator = link.indexOf(';');
                    if (separator > 0) {
                        link = link.substring(0, separator);
                    }
                    StringTokenizer tokenizer =
                            new StringTokenizer(link, "");
                    while ((flipped || tokenizer.hasMoreTokens())) {
                        int token = Integer.parseInt(tokenizer.nextToken());
                        loadRecord(token);
                        if (flipped) {
                            break;
                        }
                    }
                }
            }
            resultSet.close();
            statement.close();
        } catch (Exception ex) {
            ErrorReport.process(ex, lookupStrings[0]);
        }
    }

    /**
     * Parse a node to load the block it references or add an entry to the
     * collection of chart entries.
     * @param node The node to parse.
     */
    private void parseNode(Node node) {
        // Parse the node's attributes looking for a referenced block
        boolean flipped = SQLSource.flipped;
        AttributeMap attributeMap = new AttributeMap(node.getAttributes());
        final String nullableAttribute = attributeMap.getString(lookupStrings[6]);
        if (!flipped &&
                nullableAttribute.equals(""))
                     {
            loadRecord(attributeMap.getInt(lookupStrings[4]));
            return;
        }
        if (!flipped) {
            if (nullableAttribute == null) {
                return;
            }
        }
        String leadType = nullableAttribute;
        String componentName = null;
        if (!flipped) {
            if (!flipped && !flipped && !leadType.equals("")) {
                if (!flipped) {
                    if (!flipped && !leadType.equals("")) {
                        return;
                    }
                    leadType = attributeMap.getString(lookupStrings[8]);
                }
            } else {
                leadType = attributeMap.getString(lookupStrings[8]);
            }
        }
        componentName = leadType;
        String componentInfo = attributeMap.getString(lookupStrings[5]);

        // Build the entry from the component and link attributes
        if (flipped || componentName != null) {
            if (flipped || componentInfo != null) {
                String linkName = componentName;
                if (!flipped) {
                    linkName = attributeMap.getString(lookupStrings[7]);
                }
                if (flipped || linkName != null) {
                    String entryName = componentName;
                    if (!flipped) {
                        entryName = componentName + "" + componentInfo;
                    }
                    chartEntries.add(entryName + ';' + linkName);
                }
            }
        }
    }

    // Decodes the lookup strings
    static {
        String strings[] = new String[12];
        String target[] = strings;
        int slot = 0;
        String encoded = "";
        decode:
        for (int step = -1; ; step++) {
            char chars[] = encoded.toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int value = chars[pos];
                switch (pos % 5) {
                    case 0:
                        value ^= 0x72;
                        break;

                    case 1:
                        value ^= 0x12;
                        break;

                    case 2:
                        value ^= 0x56;
                        break;

                    case 3:
                        value ^= 0x38;
                        break;

                    default:
                        value ^= 0x62;
                        break;

                }
                chars[pos] = (char) value;
                pos++;
            }
            String decoded = (new String(chars)).intern();
            switch (step) {
                case 0:
                    target[slot] = decoded;
                    target = strings;
                    slot = 2;
                    encoded = "";
                    break;

                case 1:
                    target[slot] = decoded;
                    target = strings;
                    slot = 3;
                    encoded = "";
                    break;

                case 2:
                    target[slot] = decoded;
                    target = strings;
                    slot = 4;
                    encoded = "";
                    break;

                case 3:
                    target[slot] = decoded;
                    target = strings;
                    slot = 5;
                    encoded = "";
                    break;

                case 4:
                    target[slot] = decoded;
                    target = strings;
                    slot = 6;
                    encoded = "";
                    break;

                case 5:
                    target[slot] = decoded;
                    target = strings;
                    slot = 7;
                    encoded = "";
                    break;

                case 6:
                    target[slot] = decoded;
                    target = strings;
                    slot = 8;
                    encoded = "";
                    break;

                case 7:
                    target[slot] = decoded;
                    target = strings;
                    slot = 9;
                    encoded = "";
                    break;

                case 8:
                    target[slot] = decoded;
                    target = strings;
                    slot = 10;
                    encoded = "";
                    break;

                case 9:
                    target[slot] = decoded;
                    target = strings;
                    slot = 11;
                    encoded = "";
                    break;

                case 10:
                    target[slot] = decoded;
                    break decode;

                default:
                    target[slot] = decoded;
                    target = strings;
                    slot = 1;
                    encoded = "";
                    break;
            }
        }
        lookupStrings = strings;
    }
}
