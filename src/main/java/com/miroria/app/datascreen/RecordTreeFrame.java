package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Internal frame that displays a tree view of a table populated with a
 * parent-child relationship.
 */
class RecordTreeFrame extends JInternalFrame
{

	private static final long serialVersionUID = -6304595886619254017L;

    private static final String[] strings;

    static
    {
        // The resource keys and query fragments are stored masked
        String[] masked = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[masked.length];
        for (int n = 0; n < masked.length; n++)
        {
            strings[n] = unmask(masked[n]);
        }
    }

    private static String unmask(String s)
    {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
    
    protected ArrayList<ScoredLine> rows;
    protected JDesktopPane desktop;
    protected DataFrame dataFrame;
    protected int selectedId=-1;
    protected String keyPath="";
    protected String tableName="";
    protected String []keyColumns;
    protected String firstKey="";
    protected int nKey;
    protected TableField parentTable;
    protected boolean recordOpened=false;

    private static final String k_sCANCEL  = strings[5];
    private static final String k_sNEW     = strings[3];
    private static final String k_sEDIT    = strings[4];
    private static final String k_sREFRESH = strings[2];
    private static final String k_sDELETE  = strings[0];
    private static final String k_sREPORT  = strings[8];
    private static final String k_sRETURN  = strings[9];
    
    protected ACheckBox filterCheckBox = new ACheckBox(DataFrame.getResource().getString(RecordTreeFrame.strings[6]));
    
    APanel buttonPanel = new APanel();
    JScrollPane scrollPane = new JScrollPane();
    DropTree tree = new DropTree(this);
    JTextField searchField = new JTextField();

    AButton newButton = new AButton();
    AButton editButton = new AButton();
    AButton deleteButton = new AButton();
    AButton refreshButton = new AButton();
    AButton reportButton = new AButton();
    
    JLabel searchLabel = new JLabel();

	/**
	 * Constructs the tree frame.
	 * @param t          The table panel owning the tree frame
	 * @param p_desktop  The desktop pane hosting the tree frame
	 */
    public RecordTreeFrame(TableField t, JDesktopPane p_desktop)
	{
        parentTable = t;
		
        Lang.setOrientation(tree);
        
		desktop = p_desktop;
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setMaximizable(true);
        setClosable(true);
        setResizable(true);
        setContentPane(new APanel());
        searchLabel.setText(DataFrame.getResource().getString(strings[7]));
        
        newButton.setText(DataFrame.getResource().getString(strings[3]));
        newButton.setMnemonic(DataFrame.getResource().getMnemonic(strings[3]));
        
        editButton.setText(DataFrame.getResource().getString(strings[4]));
        editButton.setMnemonic(DataFrame.getResource().getMnemonic(strings[4]));
         
        deleteButton.setText(DataFrame.getResource().getString(strings[0]));
        deleteButton.setMnemonic(DataFrame.getResource().getMnemonic(strings[0]));
   
        refreshButton.setText(DataFrame.getResource().getString(strings[2]));
        refreshButton.setMnemonic(DataFrame.getResource().getMnemonic(strings[2]));

        reportButton.setText(DataFrame.getResource().getString(strings[8]));

		getContentPane().setLayout(new BorderLayout(0,0));
		setVisible(false);

		getContentPane().add(scrollPane);
		scrollPane.setBounds(0,0,670,470);
		scrollPane.getViewport().add(tree);
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
		getContentPane().add(buttonPanel, strings[1]);
				
		buttonPanel.add(searchLabel);
				
		searchField.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.TEXT_CURSOR));
		searchField.setColumns(20);
		buttonPanel.add(searchField);
		
		newButton.setActionCommand(k_sNEW);
		buttonPanel.add(newButton);
		
		if (!t.restricted)
		{
			editButton.setActionCommand(k_sEDIT);
			buttonPanel.add(editButton);
			
			deleteButton.setActionCommand(k_sDELETE);
			buttonPanel.add(deleteButton);				
		}
		
		refreshButton.setActionCommand(k_sREFRESH);

		buttonPanel.add(refreshButton);

		if (!t.restricted && AGlobal.checkCurrentUserAccess(27))
			buttonPanel.add(reportButton);
		if (!t.restricted)
			buttonPanel.add(filterCheckBox);
		
		newButton.setEnabled(false);
		editButton.setEnabled(false);            
		reportButton.setEnabled(false);          
		TreeActionListener handler = new TreeActionListener(this);            
		newButton.addActionListener(handler);     
		editButton.addActionListener(handler);
		deleteButton.addActionListener(handler);
		refreshButton.addActionListener(handler);
		reportButton.addActionListener(handler);           
		DocumentListener d =new RecordSearchListener(this);
		searchField.getDocument().addDocumentListener(d);
		TreeSelectionListener l = new TreeSelectionHandler(this);
		tree.addTreeSelectionListener(l);
		MouseListener m= new TreeDoubleClickAdapter(this);
		tree.addMouseListener(m);
		RefreshButtonAction cancelAction = new RefreshButtonAction(this,k_sCANCEL);
		        
		getRootPane().getActionMap().put(k_sCANCEL, cancelAction);            
		getRootPane().getInputMap(
			JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0),k_sCANCEL);
		
		tree.getActionMap().put(k_sCANCEL, cancelAction);            
		tree.getInputMap(JComponent.WHEN_FOCUSED).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), k_sCANCEL);
	
		NewButtonAction returnAction = new NewButtonAction(this,k_sRETURN);
	
		getRootPane().getActionMap().put(k_sRETURN, returnAction);            
		getRootPane().getInputMap(
			JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER,0), k_sRETURN);
		
		tree.getActionMap().put(k_sRETURN, returnAction);            
		tree.getInputMap(JComponent.WHEN_FOCUSED).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), k_sRETURN);
		
		KeyListener k = new LetterKeyAdapter(this);
		tree.addKeyListener(k);
		
		pack();
		
		InternalFrameListener fl = new FrameActivatedListener(this);
		addInternalFrameListener(fl);
		
		Lang.setOrientation(this);

        // Center the tree frame in the host panel
        
        Dimension frameSize = p_desktop.getSize();
        Dimension windowSize = getSize();
        this.setLocation((frameSize.width - windowSize.width) / 2, 
        		(frameSize.height - windowSize.height) / 2);
        this.setVisible(true);
		try{
	
			desktop.add(this,JLayeredPane.PALETTE_LAYER);
			setSelected(true);
			desktop.moveToFront(this);
		}
		catch(java.beans.PropertyVetoException e){}
	}
 

	/**
	 * Initializes the field and populates the tree.
	 * @param p_tableName   The name of the table that the tree will load
	 * @param p_keyColumns  The names of the columns used to designate the
	 *                      table key
	 * @return              true if successful, false if not
	 */
	public boolean build(String p_tableName, String []p_keyColumns)
	{
		tableName = p_tableName;
		keyColumns = p_keyColumns;
		keyPath = strings[13];
		
		nKey = keyColumns.length;
		
		for (int i=0; i < nKey;i++)
		{
			keyPath += "" + keyColumns[i];
		}
		
		keyPath += strings[14];
		
		keyPath += tableName;
		firstKey = keyColumns[0];
		searchField.requestFocus();
		
		return loadRows();
	}

	/**
	 * Sets the id of the selected record.
	 * @param p_id  The ID of the record selected in the linked table panel
	 */
	public void setSelectedId(int p_id)
	{
		selectedId = p_id;	
		setId(p_id);	
	}


	/**
	 * Loads the records in the tree
	 * @return      true if successful, false if not
	 */
	protected boolean loadRows()
	{
		String p = keyPath + strings[12];
		if (nKey > 1)
		{
			p += strings[10];
		}
		else
		{
			p += strings[11];
		}
		
		rows = new  ArrayList<ScoredLine>();
		try (Statement s = AGlobal.getConnection().createStatement();
				ResultSet r = s.executeQuery(p))
		{
			while (r.next())
			{
				rows.add(readRow(r));
			}
		} 
		catch (Exception e) 
		{
			ErrorReport.process(e, getTitle());
			return false;
		}

		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		ScoredLine rowData = new ScoredLine(this);
		rowData.parts.add("");
		root.setUserObject(rowData);
                        
        // Only top level rows are added here; their children follow recursively
        for (ScoredLine row : rows)
		{
            if (row.score!= 0)
				continue;          
			addChildNodes(root, row);
        }
                        
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		tree.setModel(treeModel);
		rows.clear();		
		Lang.setOrientation(this);
		return true;	
	}
	

	/**
	 * Adds record data from the current row of the recordset.
	 * @param resultSet  The recordset
	 * @return           The structured record data
	 * @throws SQLException
	 */
	private ScoredLine readRow(ResultSet resultSet) throws SQLException
	{
		ScoredLine rowData = new ScoredLine(this);
		rowData.start = resultSet.getInt(1);
		rowData.score = resultSet.getInt(2);
		
		for (int i=0; i < nKey; i++)
		{
			String k = resultSet.getString(i + 3);
			rowData.parts.add(k);
		}
		
		return rowData;
	}
	

	/**
	 * Adds child nodes to the tree for each of the node's children.
	 * @param node     The node that is being processed
	 * @param row      The structured record data of the node
	 */
	protected void addChildNodes(DefaultMutableTreeNode node, ScoredLine row)
	{
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(row);
		node.add(n);
                        
		for (ScoredLine row1 : rows)
        {
            if (row1.score == row.start)
				addChildNodes(n, row1);   
        }
	}


	/**
	 * 
	 * Opens the record.
	 * 
	 * @param p_recordId  the id of the record that is opened
	 */
	public void openRecord(int p_recordId)
	{
		InternalFrameListener l;			
		RecordTree x;
		
		if (recordOpened) 
			return;
		
		if (desktop != null) 
		{
			x = new RecordTree();
			
			dataFrame = new DataFrame();
			if (!dataFrame.load(x, tableName, p_recordId)) 
				return;
			
			dataFrame.sizeWindow();
			
			l = new FrameClosedListener(this, p_recordId);
			dataFrame.addInternalFrameListener(l);
			
			desktop.add(dataFrame,JLayeredPane.POPUP_LAYER);
			
			dataFrame.setLocation(80,40);
			dataFrame.setVisible(true);
			try
			{
				dataFrame.setSelected(true);
				desktop.moveToFront(dataFrame);
			}
			catch(PropertyVetoException e)
			{
			}
			recordOpened = true;	
		}
	}	
	
	// runSearch runs the search
	
	protected void runSearch()
	{
		search(searchField.getText().trim());
	}    
	
	/**
	 * Selects the first node whose table name begins with the string.
	 * @param p_x1  The first part of the name to search for
	 */
	public void search(String p_x1)
	{
		TreePath p = null;
		
		Collator c = Collator.getInstance(Lang.getCurrentLocale());
		
		p_x1 = p_x1.toLowerCase();
		
		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)(tree.getModel().getRoot());
		
		DefaultMutableTreeNode n = root;
		
		TreePath path = new TreePath(n);
		
		p = findNodeByPrefix(path,c,p_x1);
		if (p == null) 
		{
			tree.setSelectionRow(0);
			return;
		}
		
		tree.setSelectionPath(p);
		tree.scrollPathToVisible(p);
	}
	
	/**
	 * 
	 * Finds the first node whose name starts with a given string.
	 * 
	 * @param p_startPath  The node where the search starts
	 * @param x1           The collator used to compare the names
	 * @param x2           The string to be searched for
	 * @return     The node if it is found, null if not
	 */
	TreePath findNodeByPrefix(
			TreePath p_startPath,Collator x1, String x2)
	{
		int c1 = 0;
		int c2 = 0;
		
		TreePath x = p_startPath;
		TreePath p = null;
		
		String name = null;
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) p_startPath.getLastPathComponent();
		ScoredLine rowData = (ScoredLine) n.getUserObject();
		if (rowData.parts.size() > 0) 
		{
			name = rowData.parts.get(0);
			
			if (name != null) 
			{
				c1 = x2.length();
				c2 = name.length();
				
				if (c2 > c1)
				{
					name = name.substring(0, c1);
				}
				
				c2 = x1.compare(name.toLowerCase(),x2);
				
				if (c2 == 0) 
					return p_startPath;
			}
		}
		
		for (Enumeration en=n.children(); en.hasMoreElements();) 
		{
			p = x.pathByAddingChild(
				(DefaultMutableTreeNode)(en.nextElement()));
			
			p = findNodeByPrefix(p,x1,x2);
			if (p != null) 
				return p;
		}
		
		return null;   
	}
	
	public void setId(int p_id)
	{
		String k;
		PreparedStatement p;
		ResultSet r;
		
		tree.setSelectionPath(null);
		
		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)(tree.getModel().getRoot());
		
		// The record is not in the tree yet: load it and insert it under its parent
		if (!selectNodeById(new TreePath(root), p_id)) 
		{
			k = strings[16];
			nKey = keyColumns.length;
			for (int i=0; i < nKey; i++)
			{
				k += "" + keyColumns[i];
			}
			
			k += strings[14];
			
			k += tableName;
			
			k += strings[15];
			
			try
			{
				p = AGlobal.getConnection().prepareStatement(k);
				
				p.setInt(1, p_id);
				r = p.executeQuery();
				if (r.next()) 
				{
					insertNode(root,readRow(r));
					selectNodeById(new TreePath(root), p_id);
				}
				r.close();
				p.close();
			}
			catch(Exception e)
			{
				ErrorReport.process(e, getTitle());
			}
		}
	}
	
	// insertNode inserts a new node
	
	private boolean insertNode(DefaultMutableTreeNode p_parent, ScoredLine rowData)
	{
		DefaultMutableTreeNode n;
		ScoredLine row;
		
		for (Enumeration en=p_parent.children(); en.hasMoreElements();)
		{
			n = (DefaultMutableTreeNode)(en.nextElement());
			
			row = (ScoredLine)n.getUserObject();
			if (row.start == rowData.score) 
			{
				n.add(new DefaultMutableTreeNode(rowData));
				return true;
			}
			
			if (insertNode(n, rowData))
				return true;
		}
		
		return false;
	}
	
	// selectNodeById() selects the node matching the id
	
	boolean selectNodeById(TreePath p_startPath, int p_id)
	{
		DefaultMutableTreeNode n;
		ScoredLine rowData;
				
		n = (DefaultMutableTreeNode) p_startPath.getLastPathComponent();
		rowData = (ScoredLine) n.getUserObject();
		if (rowData.start ==  p_id)
		{
			tree.setSelectionPath(p_startPath);
			tree.scrollPathToVisible(p_startPath);
			return true;
		}
		
		for (Enumeration en=n.children(); en.hasMoreElements();)
		{
			if (selectNodeById(p_startPath.pathByAddingChild(
				(DefaultMutableTreeNode)(en.nextElement())), p_id))
				return true;
		}
		
		return false;
	}
}
