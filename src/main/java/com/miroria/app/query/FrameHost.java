/*
 * Builds a query from data-screen forms: the screens show the fields, and clicks and the item
 * panel fill two ordered maps, one of selected columns and one of conditions. Each condition
 * change refreshes the link panel and every screen. buildSql turns the two maps into a SELECT with
 * its FROM tables, and the link panel supplies the WHERE clause. save stores the result through
 * the query list frame and reloads that list.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATextField;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.WindowConstants;

/**
 * The query builder: the data-screen form of one record type, where a click on a field adds it to
 * the query's columns and the item panel below sets the field's condition. Saving stores the SQL
 * that the columns and conditions make as a new query of the query list.
 */
class FrameHost extends JInternalFrame {
    final QueryFrame queryFrame;
    ATextField titleField = new ATextField(40);
    ScrollablePanel contentPane = new ScrollablePanel(this);
    JScrollPane scrollPane = new JScrollPane(contentPane);
    QueryItem queryItem = new QueryItem(this);
    ConditionLink link = new ConditionLink();
    Validator validator = new Validator();
    /**
     * Selected columns keyed by field name. Insertion order is the column order of the SELECT;
     * selecting a name again replaces its field but keeps its place.
     */
    private final LinkedHashMap<String, QueryField> fields = new LinkedHashMap<>();
    /**
     * At most one condition per field name. A field may have a condition without being a selected
     * column.
     */
    private final LinkedHashMap<String, OperatorCondition> conditions = new LinkedHashMap<>();
    private final List<QBuilderScreen> screens = new ArrayList<>();
    /**
     * Screens whose state was last reported complete, each listed once.
     */
    private final List<QBuilderScreen> completeScreens = new ArrayList<>();
    /**
     * The binding whose field the item panel shows; performAction acts on it.
     */
    private ConditionBinding selection;

    /** Checks that the condition links are balanced before a save. */
    class Validator {
        boolean isValid() {
            // A save needs at least one selected column and balanced condition links.
            return !fields.isEmpty() && link.isBalanced();
        }

        void showError() {
            link.startTimer();
        }
    }

    FrameHost(QueryFrame queryFrame) {
        this.queryFrame = queryFrame;
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        setClosable(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        scrollPane.getViewport().addChangeListener(new ViewportClampListener(this));
        JPanel top = new JPanel();
        top.add(titleField);
        titleField.getDocument().addDocumentListener(new TitleUpdateListener(this));
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(queryItem, BorderLayout.NORTH);
        bottom.add(link, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        AButton okButton = new AButton(QueryFrame.getResource().getString("save"));
        AButton cancelButton = new AButton(QueryFrame.getResource().getString("close"));
        okButton.addActionListener(new ValidateActionListener(this));
        cancelButton.addActionListener(new ExitActionListener(this));
        buttons.add(okButton);
        buttons.add(cancelButton);
        bottom.add(buttons, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        addInternalFrameListener(new FrameOpenedAdapter(this));
        link.setVisible(false);
        Lang.setOrientation(this);
    }

    /** Builds the form of a record type. */
    void build(int formId) {
        QBuilderScreen screen = new QBuilderScreen(this, formId, null, null);
        // A form is added only when it builds successfully; the frame is packed either way.
        if (screen.Build(false)) {
            addPanel(screen, 0);
        }
        pack();
    }

    void addPanel(QBuilderScreen screen, int offset) {
        screen.offset = offset;
        screens.add(screen);
        contentPane.add(screen);
    }

    void updateState(QBuilderScreen screen, boolean complete) {
        // Removing first keeps each screen listed once. A screen reported complete again moves to
        // the end of the list.
        completeScreens.remove(screen);
        if (complete) {
            completeScreens.add(screen);
        }
    }

    boolean isSelected(String name) {
        return name != null && fields.containsKey(name);
    }

    /** A field with a condition that is not yet among the selected columns. */
    boolean isPending(String name) {
        return name != null && conditions.containsKey(name) && !fields.containsKey(name);
    }

    void setSelected(String name, boolean selected) {
        setSelected(name, null, selected);
    }

    void setSelected(String name, String expr, boolean selected) {
        if (selected) {
            QueryField field = new QueryField(name);
            if (expr != null) {
                // An expression replaces the bare name in the SELECT list.
                field.setExpr(expr);
            }
            fields.put(name, field);
        } else {
            fields.remove(name);
        }
    }

    void select(ConditionBinding binding) {
        selection = binding;
        if (binding == null) {
            queryItem.setItem(null);
        } else {
            // The item panel gets the field's column entry and its condition. Either of them may
            // be null.
            queryItem.setItem(binding.name, fields.get(binding.name), conditions.get(binding.name));
        }
    }

    void setSelection(ConditionBinding binding) {
        select(binding);
    }

    void dragBy(int distance) {
        JViewport viewport = scrollPane.getViewport();
        Point position = viewport.getViewPosition();
        // Scrolls up by the distance and stops at the top: at y 30, a drag of 50 lands on 0.
        position.y = Math.max(0, position.y - distance);
        viewport.setViewPosition(position);
    }

    /** F3 on the form: adds or removes the selected field. */
    void performAction() {
        if (selection != null) {
            // The binding's change is applied first, then the binding is selected again so the
            // item panel shows the new state.
            selection.apply();
            select(selection);
        }
    }

    String resolveLabel(QueryField field, String label) {
        QueryField selected = field == null ? null : fields.get(field.name);
        // A label set on the selected column wins over the default label passed in.
        return selected != null && selected.getLabel() != null ? selected.getLabel() : label;
    }

    void setOperator(String name, int operator) {
        // Operator 0 clears the field's condition. Any other value replaces it with a condition
        // that has no argument.
        if (operator == 0) {
            conditions.remove(name);
        } else {
            conditions.put(name, new OperatorCondition(name, operator, null));
        }
        conditionsChanged(name);
    }

    void setCondition(String name, int operator, Object argument) {
        setCondition(name, operator, argument, null);
    }

    void setCondition(String name, int operator, Object first, Object second) {
        // Replaces any earlier condition of the field, which keeps its place in the map order.
        conditions.put(name, new OperatorCondition(name, operator, first, second));
        conditionsChanged(name);
    }

    /** The label that a selected field shows as its column title. */
    void setValue(String name, String label) {
        QueryField field = fields.get(name);
        if (field != null) {
            field.setLabel(label);
        }
    }

    /** Selects the value, its rise or its fall (0, 1, 2) for a chart field. */
    void setOperatorIndex(String name, int index) {
        QueryField field = fields.get(name);
        if (field != null) {
            field.setDelta(index);
        }
    }

    void resetField(String name, int operator) {
        setOperator(name, operator);
    }

    private void conditionsChanged(String name) {
        // The link panel is refilled from all conditions in map order, and then every screen
        // updates the changed field.
        link.fillLinks(new ArrayList<>(conditions.values()), null);
        for (QBuilderScreen screen : screens) {
            screen.updateItem(name);
        }
    }

    /** The SQL of the selected columns and conditions. */
    String buildSql() {
        StringBuilder sql = new StringBuilder("SELECT ");
        // Table names are kept in first-seen order, and duplicates collapse into one entry.
        LinkedHashMap<String, String> tables = new LinkedHashMap<>();
        int count = 0;
        for (QueryField field : fields.values()) {
            sql.append(count++ > 0 ? ", " : "").append(field.expr != null ? field.expr : field.name);
            addTable(tables, field.name);
        }
        for (String name : conditions.keySet()) {
            addTable(tables, name);
        }
        // Columns P.AGE and P.NAME with a condition on V.BP give "SELECT P.AGE, P.NAME FROM P, V
        // WHERE …", and the link panel writes the rest.
        sql.append(" FROM ").append(String.join(", ", tables.keySet()));
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            link.buildExpression(sql, new ArrayList<>(conditions.values()));
        }
        return sql.toString();
    }

    private static void addTable(LinkedHashMap<String, String> tables, String name) {
        int dot = name.indexOf('.');
        // The table is the part before the first dot. A name with no dot, or one starting with a
        // dot, adds no table.
        if (dot > 0) {
            tables.put(name.substring(0, dot), name);
        }
    }

    boolean save() {
        try {
            // Stored with the record flag off, and the list is reloaded so the new query shows.
            // Any error is reported and makes save return false.
            queryFrame.insert(titleField.getText().trim(), buildSql(), false);
            queryFrame.load();
            return true;
        } catch (Exception e) {
            ErrorReport.process(e, getTitle());
            return false;
        }
    }

    void exit() {
        try {
            // setClosed can be vetoed or can fail; dispose then closes the frame anyway.
            setClosed(true);
        } catch (Exception e) {
            dispose();
        }
    }
}
