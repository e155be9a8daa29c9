package com.miroria.app.configuration;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.data.Text;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.configuration.models.DictUserLangItem;
import com.miroria.app.configuration.source.SQLSource;
import com.miroria.app.mainframe.resource.Resource;
import com.miroria.app.print.Mailer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * The screen configuration of a case type, opened from the Edit menu. It
 * shows the user's own texts of the data fields (those with translations of
 * their own) and saves them to a file or mails them (SaveLangListener,
 * MailLangListener). Selecting a row shows the row's block in the block
 * editor (BlockPanel); a click on a field opens the editor of its texts.
 */
public class ConfigScreen extends JInternalFrame
{
	/** Flow switches of the configuration classes; 0 is the normal flow. */
	static int flag;
	static int guard;
	static int mode;
	static int traceLevel;
	/** The texts of the configuration views: those of the main window. */
	static ResourceBundle messages = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());

	static final String[] COLUMNS = { "Table", "Field", "Block", "Text" };

	final JDesktopPane desktop;
	final ConfigurationSource dataAccess = new SQLSource();
	/** The case type configured. */
	int sequenceContext;
	final ScrollablePanel content = new ScrollablePanel(this);
	final JScrollPane scrollPane = new JScrollPane(content);
	final DefaultTableModel textModel = new DefaultTableModel(COLUMNS, 0)
	{
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	final BlockModel blockModel = new BlockModel(this);
	final BlockBrowser blockBrowser = new BlockBrowser(this, textModel);
	final BlockPanel blockEditor = new BlockPanel(this);
	ConfigDialog configDialog;
	/** The fields, in the panel of the configured blocks. */
	ConfigPanel configPanel = new ConfigPanel(this);
	final JPanel blockPanel = new JPanel(new BorderLayout());
	private final JPanel editorArea = new JPanel(new BorderLayout());
	private EditorSection editor;

	public ConfigScreen(JDesktopPane desktop)
	{
		super("", true, true, true, true);
		this.desktop = desktop;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new ConfigFrameCloseAdapter(this));
		content.setLayout(new BorderLayout());
		content.add(blockBrowser.getTableHeader(), BorderLayout.NORTH);
		content.add(blockBrowser, BorderLayout.CENTER);
		blockPanel.add(configPanel, BorderLayout.CENTER);
		blockPanel.add(blockEditor, BorderLayout.SOUTH);
		content.add(blockPanel, BorderLayout.SOUTH);
		content.add(editorArea, BorderLayout.EAST);
		scrollPane.getViewport().addChangeListener(new ViewportClampListener(this));
		AButton saveButton = new AButton("Save texts...");
		saveButton.addActionListener(new SaveLangListener(this));
		AButton mailButton = new AButton("Mail texts...");
		mailButton.addActionListener(new MailLangListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(saveButton);
		buttons.add(mailButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** Shows the configuration of the given case type. */
	public void build(int caseType)
	{
		sequenceContext = caseType;
		setTitle(CaseTypes.getLabel(caseType));
		textModel.setRowCount(0);
		configPanel.removeAll();
		select(null, 0);
		for(DictUserLangItem item: dataAccess.getDictUserItemWithSpecificTranslations())
		{
			configPanel.validationContext = item.getBlock();
			configPanel.addField(item.getTname() + '.' + item.getCname(), item.getDna());
			Vector<Object> row = new Vector<Object>();
			row.add(item.getTname());
			row.add(item.getCname());
			row.add(Integer.valueOf(item.getBlock()));
			row.add(Text.get(item.getDna()));
			textModel.addRow(row);
		}
		pack();
		if(desktop != null && getWidth() > desktop.getWidth())
		{
			setSize(desktop.getWidth(), Math.min(getHeight(), desktop.getHeight()));
		}
	}

	/** Opens the editor of the texts of the given field, or closes it for any other item. */
	void select(Object item, int index)
	{
		editorArea.removeAll();
		editor = item instanceof ValidatedField ? new EditorSection(this, (ValidatedField)item) : null;
		if(editor != null)
		{
			editorArea.add(editor, BorderLayout.NORTH);
		}
		editorArea.revalidate();
		editorArea.repaint();
	}

	/** Scrolls the view by the given distance of a drag. */
	void scroll(int distance)
	{
		Point pos = scrollPane.getViewport().getViewPosition();
		pos.y = Math.max(0, pos.y - distance);
		scrollPane.getViewport().setViewPosition(pos);
	}

	/** Applies the changes of the open field editor. */
	void performAction()
	{
		if(editor != null)
		{
			editor.applyButton.doClick();
		}
	}

	/** Shows the configuration again, after a change. */
	void refresh()
	{
		int row = blockBrowser.getSelectedRow();
		build(sequenceContext);
		if(row >= 0 && row < blockBrowser.getRowCount())
		{
			blockBrowser.setRowSelectionInterval(row, row);
		}
	}

	/** The user's own field texts as XML. */
	static String textsAsXml()
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<texts>\n");
		for(DictUserLangItem item: new SQLSource().getDictUserItemWithSpecificTranslations())
		{
			xml.append("  <text table=\"").append(escape(item.getTname())).append("\" field=\"")
					.append(escape(item.getCname())).append("\" block=\"").append(item.getBlock())
					.append("\" dna=\"").append(item.getDna()).append("\">").append(escape(Text.get(item.getDna())))
					.append("</text>\n");
		}
		return xml.append("</texts>\n").toString();
	}

	private static String escape(String text)
	{
		if(text == null)
		{
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Saves the user's own field texts to a file chosen by the user. */
	static void saveLang()
	{
		AFileChooser chooser = new AFileChooser();
		chooser.setSelectedFile(new File("texts.xml"));
		if(chooser.showSaveDialog(AGlobal.getFrame()) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		try(Writer out = new OutputStreamWriter(new FileOutputStream(chooser.getSelectedFile()),
				StandardCharsets.UTF_8))
		{
			out.write(textsAsXml());
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex);
		}
	}

	/** Mails the user's own field texts to the recipients the user chooses. */
	static void mailLang()
	{
		try
		{
			Mailer mailer = new Mailer("Texts");
			mailer.addMessage(textsAsXml());
			if(mailer.showDialog(null))
			{
				mailer.send(false);
			}
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex);
		}
	}
}
