/*
 * Models one output column of a query: a field name, its display label and an optional SQL
 * expression. The expression is built from the dictionary and database type, passed in directly,
 * read from an XML node, or derived by setDelta from a source field. toString renders the column
 * for a SELECT list, appendXml writes it back to XML, and equals compares two fields by that
 * rendered text. The literal pieces all come from the private strings table.
 */
package com.miroria.app.query;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Text;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.xml.XMLUtils;

import org.w3c.dom.Node;

/**
 * Expression field item of a query.
 */
class QueryField extends NamedItem {

    /**
     * Text shown after the column; toString and setDelta overwrite it whenever a delta flag is
     * set.
     */
    protected String label;
    protected String expr;
    protected String source;
    /**
     * At most one delta flag is expected; getDelta gives up priority if both come in from XML.
     */
    protected boolean deltaUp;
    protected boolean deltaDown;

    private static final String[] strings = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", ""
    };

    public QueryField(String field) {
        this(field, getLabel(field));
    }

    public QueryField(String field, String label) {
        this.name = field;
        this.label = label;

        // Construct the query field expression.

        String type = Dictionary.getType(field);

        // Only fields whose dictionary type equals the literal here get a built expression; for
        // any other or missing type, expr stays null and toString falls back to the bare name.
        if (type == null || !type.equals("")) return;

        String list = Dictionary.getList(field);

        String coll = Text.mapLanguage(
            Lang.getCurrentLocale(), true);

        // When the first language mapping has no collation, the second mapping is tried.
        if (coll == null) coll = Text.mapLanguage(
            Lang.getCurrentLocale(), false);

        StringBuilder expr = new StringBuilder();
        // A collation matching this table entry, in any case, takes the same plain prefix as the
        // default database branch.
        boolean pt = coll.equalsIgnoreCase(strings[9]);

        if (pt) {

            expr.append(strings[5]);

        } else switch (AProperties.DBType()) {

            // Database types 1, 5, 6 and 7 wrap the collation in one prefix, type 2 in another,
            // and all other types take no collation.
            case 1:
            case 5:
            case 6:
            case 7:
                expr.append(strings[6]).
                    append(coll).append(strings[4]);
                break;

            case 2:
                expr.append(strings[10]).
                    append(coll).append(strings[4]);
                break;

            default:
                expr.append(strings[5]);
        }

        // The field and its dictionary list are appended after whichever prefix was chosen.
        expr.append(strings[7]).append(field);
        expr.append(strings[3]).append(list);
        expr.append(strings[8]);

        this.expr = expr.toString();
    }

    public QueryField(String field, String label, String expr) {
        this.name = field;
        this.label = label;
        this.expr = expr;
    }

    /**
     * All attributes are read before the name check, so a node with no name still throws, but only
     * after every lookup.
     */
    public QueryField(Node node) throws Exception {
        AttributeMap attributes = new AttributeMap(node.
            getAttributes());

        this.name = attributes.getString(strings[21]);
        this.label = attributes.getString(strings[19]);

        this.expr = attributes.getString(strings[18]);
        this.source = attributes.getString(strings[20]);
        this.deltaUp = attributes.getBoolean(strings[23]);
        this.deltaDown = attributes.getBoolean(strings[22]);

        if (name == null) throw new Exception(strings[24]);
    }

    public static String getLabel(String field) {
        return Dictionary.getLabel(field);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public int getDelta() {
        // Encodes the flags as 1 for up, 2 for down and 0 for none.
        return deltaUp ? 1 : deltaDown ? 2 : 0;
    }

    public void setDelta(int delta) {
        // Any value other than 1 or 2 clears both flags and drops the expression, leaving the
        // label as it was.
        this.deltaUp = this.deltaDown = false;

        if (delta == 1) this.deltaUp = true;
        else if (delta == 2) this.deltaDown = true;

        if (!deltaUp && !deltaDown) {
            this.expr = null;
            return;
        }

        // The expression is built from the field name and its source, and the label gets a
        // direction-specific prefix before the source name.
        this.expr = Delta.createExpr(
            name, source, deltaUp);

        if (deltaUp) {
            this.label = strings[0] + source;
        } 
        else {
            this.label = strings[1] + source;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // A null or empty expression makes the column render as its plain name.
        if (expr == null) builder.append(name);
        else if (expr.length() > 0) {
            builder.append(expr);
        } else builder.append(name);

        // The delta label is rebuilt on every call, so a label set by setLabel on a delta field is
        // replaced here.
        if (deltaUp) {
            label = strings[0] + source;
        } else if (deltaDown) {
            label = strings[1] + source;
        }

        if (label != null && label.length() > 0) {
            builder.append(strings[2]);

            // On database type 2, a label longer than 30 characters is cut to its first 29, so a
            // 35-character label keeps 29 and a 30-character one is kept whole.
            if (AProperties.DBType() == 2
                && label.length() > 30) {

                builder.append(label.substring(
                    0, 29));
            }
            else builder.append(label); builder.append("");
        }
        return new String(builder);
    }

    /**
     * Writes the attributes in a fixed order, leaves out expr and source when they are null, and
     * adds at most one delta marker.
     */
    void appendXml(StringBuilder builder) {
        builder.append(strings[14]).
            append(XMLUtils.format(name));
        builder.append(strings[13]).
            append(XMLUtils.format(label));

        if (expr != null) builder.append(strings[15]).
            append(XMLUtils.format(expr));

        if (source != null) builder.append(strings[16]).
            append(XMLUtils.format(
                source));

        if (deltaUp) builder.append(strings[12]);
        else if (deltaDown) builder.append(strings[11]);

        builder.append(strings[17]);
    }

    @Override
    public boolean equals(Object object) {
        // Two fields are equal when their rendered SELECT text matches, so this call can also
        // rewrite the label of a delta field.
        return object == null ? false : (toString().
            equals(object.toString()));
    }
}
