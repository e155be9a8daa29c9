/*
 * Lists the stored queries of the QUERIES table and manages them. load reads every row into a
 * seven-column model, of which only name, date and author are shown. The toolbar buttons, Enter,
 * Escape and a popup menu act on the selected row. New, edit, copy, delete, import and move write
 * through the database connection and commit when auto-commit is off. They then reload the list
 * and select a row again. Running a query opens a result frame, which hands its row back when it
 * closes.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.controls.APopupMenu;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.Messages;
import com.miroria.api.controls.SortableTableModel;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.db.TableSchema;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.query.resource.Resource;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * The list of stored queries: title, date and author are shown; the SQL text (column 4) and the
 * record flag (column 6) stay in the model. The toolbar runs, prints, exports or edits the selected query.
 */
public class QueryFrame extends JInternalFrame {
    static int flag;
    static int flowMode;
    static int flowFlag;
    static int flowControl;
    static int controlFlag;
    /**
     * Shared by all instances and loaded for the current locale by getResource. bundle refers to
     * the same object.
     */
    static AResource resources;
    static AResource bundle;

    /** Stored queries: NAME, QDATE, UID, ID, QTEXT, LOCALE, FLAG. */
    private static final String SELECT_SQL = "SELECT NAME, QDATE, UID, ID, QTEXT, LOCALE, FLAG FROM QUERIES ORDER BY ID";
    private static final String INSERT_SQL = "INSERT INTO QUERIES (ID, QDATE, UID, NAME, QTEXT, LOCALE, FLAG, DBTYPE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE QUERIES SET NAME = ?, QTEXT = ?, FLAG = ? WHERE ID = ?";
    private static final String DELETE_SQL = "DELETE FROM QUERIES WHERE ID = ?";
    private static final String MOVE_SQL = "UPDATE QUERIES SET ID = ? WHERE ID = ?";
    /**
     * New ids are this maximum plus one.
     */
    private static final String MAX_SQL = "SELECT MAX(ID) FROM QUERIES";
    private static final String CREATE_SQL = "CREATE TABLE QUERIES (ID INTEGER NOT NULL PRIMARY KEY, QDATE DATE, "
            + "UID VARCHAR(100), NAME VARCHAR(200), QTEXT VARCHAR(8000), LOCALE VARCHAR(10), FLAG SMALLINT, DBTYPE INTEGER)";
    private final TableSchema schema = new TableSchema(CREATE_SQL);

    AButton newButton = new AButton();
    AButton editButton = new AButton();
    AButton copyButton = new AButton();
    AButton deleteButton = new AButton();
    AButton importButton = new AButton();
    AButton imagesButton = new AButton();
    AButton upButton = new AButton();
    AButton downButton = new AButton();
    AButton closeButton = new AButton();
    AButton printButton = new AButton();
    AButton exportButton = new AButton();
    AButton sqlButton = new AButton();
    /** The run button, clicked by Enter in the table. */
    AButton button = new AButton();
    /** The button clicked by Escape. */
    AButton actionButton = closeButton;
    JPanel buttonPanel = new JPanel();
    SortableTableModel model = new NonEditableTableModel(this);
    ATable table = new ATable(model);
    ATable queryTable = table;
    boolean initialized;
    boolean resultFlag;
    private OpenPatient callback;

    public QueryFrame() {
        this(null);
    }

    public QueryFrame(OpenPatient callback) {
        this.callback = callback;
        getResource();
        setTitle(resources.getString("title"));
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        setClosable(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The seven model columns follow SELECT_SQL: 0 NAME, 1 QDATE, 2 UID, 3 ID, 4 QTEXT, 5
        // LOCALE, 6 FLAG. Only the first three have titles.
        model.setColumnIdentifiers(new Object[] { resources.getString("name"), resources.getString("date"),
                resources.getString("author"), "", "", "", "" });
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Removing from the highest index down keeps the remaining indices valid. The view keeps
        // columns 0 to 2, while the model still holds all seven.
        for (int column = 6; column > 2; column--) {
            table.removeColumn(table.getColumnModel().getColumn(column));
        }
        JPanel toolbar = new JPanel();
        QueryToolbarListener listener = new QueryToolbarListener(this);
        // keys and buttons are matched by index. The first four (run, print, export, sql) go on
        // the top toolbar and the rest on the bottom panel.
        String[] keys = { "run", "print", "export", "sql", "new", "edit", "copy", "delete", "import", "images",
                "up", "down", "close" };
        AButton[] buttons = { button, printButton, exportButton, sqlButton, newButton, editButton, copyButton,
                deleteButton, importButton, imagesButton, upButton, downButton, closeButton };
        for (int index = 0; index < buttons.length; index++) {
            buttons[index].setText(resources.getString(keys[index]));
            buttons[index].setMnemonic(resources.getMnemonic(keys[index]));
            buttons[index].addActionListener(listener);
            (index < 4 ? toolbar : buttonPanel).add(buttons[index]);
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        table.getSelectionModel().addListSelectionListener(new SelectionRefreshListener(this));
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "run");
        table.getActionMap().put("run", new ClickAction(this));
        table.addKeyListener(new EscapeKeyListener(this));
        table.addMouseListener(new BuilderPopupAdapter());
        addInternalFrameListener(new QueryFrameActivationListener(this));
        // load comes last, so every button already exists when selectionChanged sets its enabled
        // state.
        load();
        Lang.setOrientation(this);
    }

    public static AResource getResource() {
        // The bundle is loaded again only when Lang says it must be; otherwise the cached one is
        // returned.
        if (Lang.resourceRequiresLoading(resources)) {
            resources = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
            bundle = resources;
        }
        return resources;
    }

    /** Opens the query builder menu: one entry for each data-screen type. */
    private class BuilderPopupAdapter extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent event) {
            show(event);
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            show(event);
        }

        private void show(MouseEvent event) {
            // Both press and release are checked because platforms differ on which of them is the
            // popup trigger.
            if (!event.isPopupTrigger()) {
                return;
            }
            APopupMenu menu = new APopupMenu(new QueryPopupListener(QueryFrame.this));
            for (int index = 0; index < CaseTypes.size(); index++) {
                int formId = CaseTypes.getStart(index);
                // Only record types with a positive start form get an entry, and the form id
                // travels with the item to the popup listener.
                if (formId > 0) {
                    menu.addItem(CaseTypes.getLabel(index), formId, false, false);
                }
            }
            menu.show(event.getComponent(), event.getX(), event.getY());
        }
    }

    /** Reads the stored queries into the table. */
    void load() {
        // The model is cleared first, so a failed read leaves the list empty or partial.
        model.clear();
        try (Statement statement = schema.connection().createStatement();
                ResultSet resultSet = statement.executeQuery(SELECT_SQL)) {
            while (resultSet.next()) {
                Vector<Object> row = new Vector<>();
                for (int column = 1; column <= 6; column++) {
                    // ID is stored as an Integer, which selectedId and selectId read back as a
                    // Number. FLAG is added as a Boolean for the edit dialog.
                    row.add(column == 4 ? Integer.valueOf(resultSet.getInt(column)) : resultSet.getObject(column));
                }
                row.add(Boolean.valueOf(resultSet.getBoolean(7)));
                model.addRow(row);
            }
        } catch (Exception e) {
            ErrorReport.process(e, getTitle());
        }
        // Runs after an error too, so the buttons match whatever rows were loaded.
        selectionChanged();
    }

    private int selectedId() {
        int row = table.getSelectedRow();
        // Returns -1 when nothing is selected.
        return row < 0 ? -1 : ((Number) model.getValueAt(row, 3)).intValue();
    }

    private void selectId(int id) {
        // When no row holds the id, the selection is left as it is.
        for (int row = 0; row < model.getRowCount(); row++) {
            if (((Number) model.getValueAt(row, 3)).intValue() == id) {
                table.setRowSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
                return;
            }
        }
    }

    int insert(String title, String sql, boolean recordFlag) throws Exception {
        Connection connection = AGlobal.getConnection();
        int id;
        try (Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(MAX_SQL)) {
            // With ids 1, 2 and 5 the new id is 6. On an empty table MAX gives NULL, which reads
            // as 0, so the first id is 1.
            id = resultSet.next() ? resultSet.getInt(1) + 1 : 1;
        }
        try (PreparedStatement insert = connection.prepareStatement(INSERT_SQL)) {
            insert.setInt(1, id);
            // Each query is stored with today's date, the operating-system user, the current
            // language code and the database type.
            insert.setDate(2, new java.sql.Date(System.currentTimeMillis()));
            insert.setString(3, System.getProperty("user.name"));
            insert.setString(4, title);
            insert.setString(5, sql);
            insert.setString(6, Lang.getCurrentLocale().getLanguage());
            insert.setBoolean(7, recordFlag);
            insert.setInt(8, com.miroria.api.setup.AProperties.DBType());
            insert.executeUpdate();
        }
        commit(connection);
        return id;
    }

    private void update(String sql, Object... values) {
        try {
            Connection connection = AGlobal.getConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int index = 0; index < values.length; index++) {
                // Values bind to the placeholders in the order given, starting at 1.
                statement.setObject(index + 1, values[index]);
            }
            statement.executeUpdate();
            statement.close();
            commit(connection);
        } catch (Exception e) {
            ErrorReport.process(e, getTitle());
        }
    }

    private static void commit(Connection connection) throws Exception {
        // JDBC forbids commit while auto-commit is on; in that mode each statement has already
        // been committed.
        if (!connection.getAutoCommit()) {
            connection.commit();
        }
    }

    void newQuery() {
        QueryEditDialog dialog = new QueryEditDialog("", "", false);
        dialog.setVisible(true);
        // accepted is read after setVisible returns, once the dialog has closed.
        if (dialog.accepted) {
            try {
                int id = insert(dialog.getSqlText(), dialog.getDescription(), dialog.isChecked());
                load();
                // The new id is the largest, so the new query comes last in the list and is
                // selected there.
                selectId(id);
            } catch (Exception e) {
                ErrorReport.process(e, getTitle());
            }
        }
    }

    void editQuery() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        int id = selectedId();
        QueryEditDialog dialog = new QueryEditDialog((String) model.getValueAt(row, 0),
                (String) model.getValueAt(row, 4), (Boolean) model.getValueAt(row, 6));
        dialog.setVisible(true);
        if (dialog.accepted) {
            update(UPDATE_SQL, dialog.getSqlText(), dialog.getDescription(), dialog.isChecked(), id);
            load();
            selectId(id);
        }
    }

    void copyQuery() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        try {
            // The copy gets a new id, so it is added at the end of the list.
            int id = insert((String) model.getValueAt(row, 0), (String) model.getValueAt(row, 4),
                    (Boolean) model.getValueAt(row, 6));
            load();
            selectId(id);
        } catch (Exception e) {
            ErrorReport.process(e, getTitle());
        }
    }

    void deleteQuery() {
        int row = table.getSelectedRow();
        // Stops unless a row is selected and the confirmation returns 0.
        if (row < 0 || Messages.yesNoDialog((String) model.getValueAt(row, 0), getTitle(), this) != 0) {
            return;
        }
        update(DELETE_SQL, selectedId());
        load();
        if (model.getRowCount() > 0) {
            // Keeps the same row index, or the new last row when the deleted one was last:
            // deleting row 4 of 5 selects row 3.
            row = Math.min(row, model.getRowCount() - 1);
            table.setRowSelectionInterval(row, row);
        }
    }

    void importQuery() {
        AFileChooser chooser = new AFileChooser();
        // Any result other than 0 stops the import.
        if (chooser.showOpenDialog(this) != 0) {
            return;
        }
        new Importer(getTitle(), true).importFile(chooser.getSelectedFile().getAbsolutePath());
        load();
    }

    void moveUp() {
        move(-1);
    }

    void moveDown() {
        move(1);
    }

    /** Swaps the ids, and so the order, of the selected query and its neighbour. */
    private void move(int step) {
        int row = table.getSelectedRow();
        int other = row + step;
        // Moving up from the first row, or down from the last, does nothing.
        if (row < 0 || other < 0 || other >= model.getRowCount()) {
            return;
        }
        int id = selectedId();
        int otherId = ((Number) model.getValueAt(other, 3)).intValue();
        Connection connection = AGlobal.getConnection();
        try {
            boolean autoCommit = connection.getAutoCommit();
            // With auto-commit off, the three updates stand or fall together, and a failure rolls
            // all of them back.
            connection.setAutoCommit(false);
            try (PreparedStatement statement = connection.prepareStatement(MOVE_SQL)) {
                // ID is the primary key, so the swap parks one row at -1. With ids 3 and 4, 3
                // becomes -1, then 4 becomes 3, then -1 becomes 4.
                for (int[] pair : new int[][] { { -1, id }, { id, otherId }, { otherId, -1 } }) {
                    statement.setInt(1, pair[0]);
                    statement.setInt(2, pair[1]);
                    statement.executeUpdate();
                }
            } catch (Exception e) {
                connection.rollback();
                throw e;
            } finally {
                // restoring auto-commit commits the swap; without it, commit() below does
                connection.setAutoCommit(autoCommit);
            }
            commit(connection);
        } catch (Exception e) {
            ErrorReport.process(e, getTitle());
        }
        load();
        // After the swap the moved query holds otherId, so selecting that id keeps the same query
        // selected at its new place.
        selectId(otherId);
    }

    void showSql(String sql) {
        JTextArea area = new JTextArea(sql, 12, 60);
        area.setLineWrap(true);
        area.setEditable(false);
        JOptionPane.showMessageDialog(this, new JScrollPane(area), getTitle(), JOptionPane.PLAIN_MESSAGE);
    }

    /** Runs SQL again in a new result frame. */
    void executeQuery(String sql) {
        // With no selection row 0 is passed. The result frame hands the row back through
        // resultClosed.
        int row = Math.max(table.getSelectedRow(), 0);
        ResultFrame resultFrame = new ResultFrame(this, row);
        resultFrame.setTitle(getTitle());
        resultFrame.runQuery(sql);
    }

    void queryCompleted(int row) {
        resultClosed(row);
    }

    void resultClosed(int row) {
        // The row is checked against the current model, which may have been reloaded while the
        // result was open.
        if (table != null && row >= 0 && row < model.getRowCount()) {
            table.setRowSelectionInterval(row, row);
            table.requestFocus();
        }
    }

    /** Replaces the characters that a file name cannot hold. */
    String toFileName(String name) {
        // Each of \ / : * ? " < > | becomes an underscore, so "a/b:c" gives "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    void selectionChanged() {
        boolean selected = table.getSelectedRow() >= 0;
        // Only the buttons that need a selected query are switched. New, import, images and close
        // stay enabled.
        for (AButton each : new AButton[] { button, printButton, exportButton, sqlButton, editButton, copyButton,
                deleteButton, upButton, downButton }) {
            each.setEnabled(selected);
        }
    }

    OpenPatient getCallback() {
        return callback;
    }

    boolean isOpenReadOnly() {
        return resultFlag;
    }
}
