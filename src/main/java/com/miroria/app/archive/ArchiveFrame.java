package com.miroria.app.archive;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.mainframe.resource.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The archive browser of the main window. It lists the audit trail entries of
 * a patient or of a date range; opening an archived record shows how it
 * differs from its previous archived version (TextDiffPanel), a risk options
 * or FMF licence entry shows its details. The static part reads the stored
 * documents and compares two of them (doDiff), also for the validation of
 * records.
 */
public class ArchiveFrame extends JInternalFrame
{
	/** The audit trail table that AuditTrail.store fills, and its columns. */
	static final String AUDIT_TABLE = "audittrail";
	static final String COLUMNS = "id, document_id, stamp, username, audit_type, details";
	static final String ARCHIVE_COLUMNS = "stamp, archive";

	/** Flags of the entries of a difference document (see DiffDocReader.DiffFeatureEntry). */
	static final int ADDED = 1, REMOVED = 2, CHANGED = 4, HEADING = 8, NORMAL = 0x10, EMPHASIS = 0x20,
			BOLD = 0x40, LEFT = 0x80, RIGHT = 0x100, ALWAYS = 0x200;

	/** Flow switches of the archive classes; 0 is the normal flow. */
	public static int flowFlag;
	public static int controlFlag;

	final ReadOnlyTableModel model = new ReadOnlyTableModel(this);
	final ATable table = new ATable(model);
	final NumericTextField focusField = new NumericTextField(8, new DecimalFormat("0"));
	final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	final AButton openButton = new AButton("Open");
	final AButton closeButton = new AButton("Close");
	boolean initialized;
	private int patientId;
	private Date startDate;
	private Date endDate;

	public ArchiveFrame()
	{
		super("Archive", true, true, true, true);
		model.addColumn("Id");
		model.addColumn("Record");
		model.addColumn("Date");
		model.addColumn("User");
		model.addColumn("Type");
		model.addColumn("Details");
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));

		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		searchPanel.add(focusField);
		focusField.addActionListener(new FrameCommandListener(this));
		AButton patientButton = new AButton("Patient...");
		patientButton.addActionListener(new PatientPickerListener(this));
		searchPanel.add(patientButton);
		AButton datesButton = new AButton("Dates...");
		datesButton.addActionListener(new DateRangeListener(this));
		searchPanel.add(datesButton);
		AButton refreshButton = new AButton("Refresh");
		refreshButton.addActionListener(new RefreshListener(this));
		searchPanel.add(refreshButton);

		openButton.addActionListener(new RowActionListener(this));
		openButton.setEnabled(false);
		closeButton.addActionListener(new CloseListener(this));
		buttonPanel.add(openButton);
		buttonPanel.add(closeButton);
		getRootPane().getActionMap().put("close", new DoClickAction(this));
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "close");

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(searchPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addInternalFrameListener(new FrameActivationHandler(this));
		pack();
	}

	/** The texts of the archive views: those of the main window. */
	public static ResourceBundle getLanguageResource()
	{
		return ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
	}

	/** Shows the text of the given resource key. */
	public static void showMessage(String key)
	{
		JOptionPane.showMessageDialog(AGlobal.getFrame(), getLanguageResource().getString(key));
	}

	/** The id typed in the field: the entries of that record are listed. */
	void runCommand() throws Exception
	{
		loadEntries(focusField.getLongValue().intValue(), null, null);
	}

	void refresh()
	{
		loadEntries(patientId, startDate, endDate);
	}

	void selectionChanged()
	{
		openButton.setEnabled(table.getSelectedRow() >= 0);
	}

	/** Lists the entries of the patient (if not 0) within the dates (if given), newest first. */
	void loadEntries(int patientId, Date start, Date end)
	{
		this.patientId = patientId;
		this.startDate = start;
		this.endDate = end;
		while(model.getRowCount() > 0)
		{
			model.removeRow(0);
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(COLUMNS).append(" FROM ").append(AUDIT_TABLE)
				.append(" WHERE 1 = 1");
		if(patientId > 0)
		{
			sql.append(" AND document_id = ?");
		}
		if(start != null && end != null)
		{
			sql.append(" AND stamp >= ? AND stamp < ?");
		}
		sql.append(" ORDER BY stamp DESC");
		Connection connection = AGlobal.getConnection();
		try(PreparedStatement statement = connection.prepareStatement(sql.toString()))
		{
			int parameter = 1;
			if(patientId > 0)
			{
				statement.setInt(parameter++, patientId);
			}
			if(start != null && end != null)
			{
				statement.setTimestamp(parameter++, new Timestamp(dayStart(start, 0).getTime()));
				statement.setTimestamp(parameter++, new Timestamp(dayStart(end, 1).getTime()));
			}
			try(ResultSet rs = statement.executeQuery())
			{
				while(rs.next())
				{
					Vector<Object> row = new Vector<Object>();
					row.add(Integer.valueOf(rs.getInt(1)));
					row.add(Integer.valueOf(rs.getInt(2)));
					row.add(rs.getTimestamp(3));
					row.add(rs.getString(4));
					row.add(rs.getString(5));
					row.add(rs.getString(6));
					model.addRow(row);
				}
			}
		}
		catch(SQLException ex)
		{
			ErrorReport.process(ex, getTitle());
		}
		model.fireTableDataChanged();
		selectionChanged();
	}

	private static Date dayStart(Date date, int addDays)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, addDays);
		return calendar.getTime();
	}

	/** Opens the entry of the given row. */
	void openEntry(int row)
	{
		int historyId = ((Integer)model.getValueAt(row, 0)).intValue();
		int documentId = ((Integer)model.getValueAt(row, 1)).intValue();
		Timestamp stamp = (Timestamp)model.getValueAt(row, 2);
		String type = (String)model.getValueAt(row, 4);
		String details = (String)model.getValueAt(row, 5);
		try
		{
			if(String.valueOf(AuditTrail.RISKOPTIONS).equals(type) && details != null)
			{
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				new RiskOptionsDialog(builder.parse(new InputSource(new StringReader(details)))).setVisible(true);
				return;
			}
			if(String.valueOf(AuditTrail.FMFLICENSE).equals(type))
			{
				new FMFLicenseDialog(details == null ? "" : details).setVisible(true);
				return;
			}
			DomDocumentHolder current = getStoredDocument(Integer.valueOf(historyId));
			DomDocumentHolder previous = getPreviousStoredDocument(documentId, stamp);
			if(current == null || previous == null)
			{
				JOptionPane.showMessageDialog(this, details, getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			Document diff = doDiff(current.document, previous.document);
			if(diff == null)
			{
				JOptionPane.showMessageDialog(this, details, getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			new TextDiffPanel(new JDialog(AGlobal.getFrame())).showDiff(diff, previous.timestamp, current.timestamp);
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex, getTitle());
		}
	}

	/** A stored document and the time it was stored. */
	public static class DomDocumentHolder
	{
		public final Document document;
		public final Timestamp timestamp;

		public DomDocumentHolder(Document document, Timestamp timestamp)
		{
			this.document = document;
			this.timestamp = timestamp;
		}
	}

	/** The document stored with the audit trail entry of the given id, or null. */
	public static DomDocumentHolder getStoredDocument(Integer historyId)
	{
		if(historyId == null)
		{
			return null;
		}
		return readStored("SELECT " + ARCHIVE_COLUMNS + " FROM " + AUDIT_TABLE + " WHERE id = ?",
				historyId.intValue(), null);
	}

	/** The document stored with the audit trail entry of the given id (as text), or null. */
	public static DomDocumentHolder getStoredDocument(String archiveId)
	{
		if(archiveId == null)
		{
			return null;
		}
		try
		{
			return getStoredDocument(Integer.valueOf(archiveId.trim()));
		}
		catch(NumberFormatException ex)
		{
			return null;
		}
	}

	/** The latest document stored for the given record, or null. */
	public static DomDocumentHolder getLatestStoredDocument(Integer documentId)
	{
		if(documentId == null)
		{
			return null;
		}
		return readStored("SELECT " + ARCHIVE_COLUMNS + " FROM " + AUDIT_TABLE
				+ " WHERE document_id = ? AND archive IS NOT NULL ORDER BY stamp DESC", documentId.intValue(), null);
	}

	/** The document stored for the given record before the given time, or null. */
	static DomDocumentHolder getPreviousStoredDocument(int documentId, Timestamp before)
	{
		return readStored("SELECT " + ARCHIVE_COLUMNS + " FROM " + AUDIT_TABLE
				+ " WHERE document_id = ? AND stamp < ? AND archive IS NOT NULL ORDER BY stamp DESC", documentId,
				before);
	}

	/** Reads the first row's zipped document; the query takes an id and, if given, a time. */
	private static DomDocumentHolder readStored(String sql, int id, Timestamp before)
	{
		Connection connection = AGlobal.getConnection();
		try(PreparedStatement statement = connection.prepareStatement(sql))
		{
			statement.setInt(1, id);
			if(before != null)
			{
				statement.setTimestamp(2, before);
			}
			try(ResultSet rs = statement.executeQuery())
			{
				if(!rs.next())
				{
					return null;
				}
				Timestamp stamp = rs.getTimestamp(1);
				byte[] bytes = rs.getBytes(2);
				if(bytes == null)
				{
					return null;
				}
				try(ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes)))
				{
					if(zip.getNextEntry() == null)
					{
						return null;
					}
					return new DomDocumentHolder(parse(zip), stamp);
				}
			}
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex);
			return null;
		}
	}

	private static Document parse(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(in);
	}

	/**
	 * Compares two documents element by element (children paired by name and
	 * order) and returns the difference document that DiffDocReader reads:
	 * the first document is shown left, the second right; what only the first
	 * holds is added, what only the second holds is removed. Returns null when
	 * either is missing or they do not differ.
	 */
	public static Document doDiff(Document first, Document second)
	{
		if(first == null || second == null)
		{
			return null;
		}
		try
		{
			Document diff = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = diff.createElement("diff");
			diff.appendChild(root);
			boolean changed = compare(root, first.getDocumentElement(), second.getDocumentElement(), 0);
			return changed ? diff : null;
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex);
			return null;
		}
	}

	private static boolean compare(Element root, Element left, Element right, int depth)
	{
		String indent = indent(depth);
		boolean changed = false;
		if(!left.getTagName().equals(right.getTagName()))
		{
			whole(root, left, depth, ADDED | LEFT);
			whole(root, right, depth, REMOVED | RIGHT);
			return true;
		}
		entry(root, indent + left.getTagName(), HEADING | BOLD | LEFT | RIGHT | ALWAYS);
		TreeSet<String> names = new TreeSet<String>(attributeNames(left));
		names.addAll(attributeNames(right));
		for(String name: names)
		{
			String a = left.hasAttribute(name) ? left.getAttribute(name) : null;
			String b = right.hasAttribute(name) ? right.getAttribute(name) : null;
			changed |= value(root, indent + "  " + name + ": ", a, b);
		}
		changed |= value(root, indent + "  ", ownText(left), ownText(right));
		List<Element> leftChildren = children(left);
		List<Element> rightChildren = children(right);
		for(Element child: leftChildren)
		{
			Element match = null;
			for(Element candidate: rightChildren)
			{
				if(candidate.getTagName().equals(child.getTagName()))
				{
					match = candidate;
					break;
				}
			}
			if(match == null)
			{
				whole(root, child, depth + 1, ADDED | LEFT);
				changed = true;
			}
			else
			{
				rightChildren.remove(match);
				changed |= compare(root, child, match, depth + 1);
			}
		}
		for(Element child: rightChildren)
		{
			whole(root, child, depth + 1, REMOVED | RIGHT);
			changed = true;
		}
		return changed;
	}

	/** Adds the line(s) of one value; returns whether the two sides differ. */
	private static boolean value(Element root, String label, String a, String b)
	{
		if(a == null && b == null)
		{
			return false;
		}
		if(a != null && a.equals(b))
		{
			entry(root, label + a, NORMAL | LEFT | RIGHT);
			return false;
		}
		if(a != null && b != null)
		{
			entry(root, label + a, CHANGED | EMPHASIS | LEFT);
			entry(root, label + b, CHANGED | EMPHASIS | RIGHT);
		}
		else if(a != null)
		{
			entry(root, label + a, ADDED | NORMAL | LEFT);
		}
		else
		{
			entry(root, label + b, REMOVED | NORMAL | RIGHT);
		}
		return true;
	}

	/** Adds a whole element, shown on one side only. */
	private static void whole(Element root, Element element, int depth, int flags)
	{
		String indent = indent(depth);
		entry(root, indent + element.getTagName(), flags | BOLD);
		NamedNodeMap attributes = element.getAttributes();
		for(int index = 0; index < attributes.getLength(); index++)
		{
			Node attribute = attributes.item(index);
			entry(root, indent + "  " + attribute.getNodeName() + ": " + attribute.getNodeValue(), flags | NORMAL);
		}
		String text = ownText(element);
		if(text != null)
		{
			entry(root, indent + "  " + text, flags | NORMAL);
		}
		for(Element child: children(element))
		{
			whole(root, child, depth + 1, flags);
		}
	}

	private static void entry(Element root, String text, int flags)
	{
		Element entry = root.getOwnerDocument().createElement(DiffDocReader.ENTRY);
		entry.setAttribute(DiffDocReader.FLAGS, Integer.toString(flags));
		entry.setTextContent(text + "\n");
		root.appendChild(entry);
	}

	private static String indent(int depth)
	{
		StringBuilder indent = new StringBuilder();
		for(int index = 0; index < depth; index++)
		{
			indent.append("  ");
		}
		return indent.toString();
	}

	private static List<String> attributeNames(Element element)
	{
		List<String> names = new ArrayList<String>();
		NamedNodeMap attributes = element.getAttributes();
		for(int index = 0; index < attributes.getLength(); index++)
		{
			names.add(attributes.item(index).getNodeName());
		}
		return names;
	}

	/** The element's own text, trimmed, or null if it has none. */
	private static String ownText(Element element)
	{
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for(int index = 0; index < nodes.getLength(); index++)
		{
			Node node = nodes.item(index);
			if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(node.getNodeValue());
			}
		}
		String trimmed = text.toString().trim();
		return trimmed.length() == 0 ? null : trimmed;
	}

	private static List<Element> children(Element element)
	{
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for(int index = 0; index < nodes.getLength(); index++)
		{
			if(nodes.item(index).getNodeType() == Node.ELEMENT_NODE)
			{
				children.add((Element)nodes.item(index));
			}
		}
		return children;
	}
}
