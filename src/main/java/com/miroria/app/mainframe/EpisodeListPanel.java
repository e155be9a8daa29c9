/*
 * Shows a patient's episodes in a single-selection table as the final step of the wizard it is
 * given, and hands the chosen row back to that wizard. populate reads the patient's record tree
 * and adds one row per episode: an id pair, a formatted date, a case-type label and a summary
 * built by buildEpisodeSummary. It then sizes the scroll pane to show at most six rows. A
 * selection listener passes selection changes to the wizard, and canFinish copies the selected
 * row's values into the wizard's fields. Column headings, record keys and separators come from a
 * static string table.
 */
package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.sql.Date;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class EpisodeListPanel extends PatientWizardPanel
{
   /**
    * The table is created at field initialisation, so it exists before the constructor calls
    * populate, which gives it its model and adds it to the panel.
    */
   ATable table = new ATable();
   final DeleteEpisodeWizard wizard;

   /**
    * Components are added top to bottom: the patient header, two blank labels as spacing, and then
    * the label and scroll pane added by populate. The selection listener is attached only after
    * the table has its rows.
    */
   EpisodeListPanel(DeleteEpisodeWizard wizard)
   {
      this.wizard = wizard;

      add( createPatientHeader( wizard.patientId ) );
      add( new JLabel( " " ) );
      add( new JLabel( " " ) );

      populate();

      ListSelectionModel lsm = table.getSelectionModel();
      lsm.addListSelectionListener(new WizardSelectionListener( this, wizard ) );

      Lang.setOrientation( this );
   }

   /**
    * Builds the record tree for wizard.patientId and gives the table a non-editable model with
    * four columns: an unnamed column holding IntPair objects, then three headings from the string
    * table. Each record in the episode collection (strings[5]) becomes one row.
    */
   private void populate()
   {
      RecordTree rt = new RecordTree();
      rt.BuildTree( strings[3], wizard.patientId );

      table.setRowSelectionAllowed( true );
      DefaultTableModel model = new NonEditableTableModel( this );
      table.setTableHeader( new ATableHeader() );
      table.setModel( model );
      model.addColumn( "" );
      model.addColumn( strings[6] );
      model.addColumn( strings[1] );
      model.addColumn( strings[2] );
      table.setModel( model );

      // The episode count drives both the row loop and the visible height computed at the end.
      int rows = rt.getRecordCount( strings[5] );
      for(int i=0;i<rows;i++ ) {
         Vector row = new Vector(3);
         // Each record is made current before it is read, so the id and fields below belong to
         // record i.
         rt.setCurrentRecord( strings[5],i );
         // The pair holds the record id and the 1-based row number (i+1). canFinish later reads
         // its index field back from column 0.
         row.add( new IntPair( this, rt.getCurrentRecordId( strings[5] ), i+1 ) );
         Variable vaDate = rt.get( strings[4], i );
         if( vaDate == null )
         	row.add( null );
         else {
            // Date.valueOf needs the yyyy-[m]m-[d]d form and throws IllegalArgumentException on
            // anything else. The date is then shown in the default locale's default date style.
            Date date = Date.valueOf( vaDate.toString() );
            row.add( DateFormat.getDateInstance().format( date ) );
         }
         Variable vaCaseType = rt.get( strings[7], i );
         // With no case type, the row gets only three cells. DefaultTableModel pads the missing
         // summary cell with null when the row is added.
         if( vaCaseType == null )
         	row.add( null );
         else {
	    // The same integer type picks both the label in column 2 and the summary layout chosen in
	    // buildEpisodeSummary.
	    int type = vaCaseType.toInt();
            row.add( CaseTypes.getLabel( type ) );
            row.add( buildEpisodeSummary( i, type, rt ) );
         }
         model.addRow( row );
      }
      // Single selection means canFinish only ever sees one row to copy into the wizard.
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      TableColumnModel tecm = table.getColumnModel();
      TableColumn tc = tecm.getColumn( 0 );
      // Column 0 only holds the IntPair number, so it is capped at 40 pixels.
      tc.setMaxWidth( 40 );

      // The viewport shows at most six rows. With 10 episodes and a row height of 16, the height
      // is 6 * 16 + 3 = 99 pixels. With 2 episodes it is 35, and with none it is 3.
      rows = Math.min( rows, 6 );
      // The label text is looked up in the frame's resource bundle, using a key taken from the
      // string table.
      JLabel dateLabel = new JLabel( MiroriaFrame.getResource().getString( strings[0] ) );
      add( dateLabel );
      JScrollPane scroller = new JScrollPane( table );
      add( scroller );
      Dimension d = scroller.getPreferredSize();
      d.height = table.getRowHeight() * rows + 3;
      scroller.setPreferredSize( d );
   }

   /**
    * Returns an empty string for any type other than 1 or 2. For type 1, it joins the list text of
    * each child record in the strings[2] collection, using strings[11] as the separator. For type
    * 2, it joins up to three stored values, skipping any that are missing.
    */
   String buildEpisodeSummary( int index, int type, RecordTree rt )
   {
      StringBuffer b = new StringBuffer();
      // Positions the tree on this episode before its child records are counted and read. populate
      // calls this method in the middle of its own row, so the same record stays current.
      rt.setCurrentRecord( strings[5], index );
      if( type == 1 ) {
         int inps = rt.getRecordCount( strings[2] );
         for(int i=0;i<inps;i++ ) {
		rt.setCurrentRecord( strings[2], i );
         	// A separator goes only between parts, never before the first. Three children A, B and
         	// C give A, sep, B, sep, C.
         	if( b.length() > 0 )
            		b.append( strings[11] );
            	b.append( Lists.getListText( strings[12], rt ) );
            	// The second list text (strings[13]) is appended only when there is exactly one
            	// child record and its text is non-empty. With two or more children, only the
            	// first list text of each is shown.
            	if( inps == 1 && b.length() > 0 ) {
               		String admType = Lists.getListText( strings[13], rt );
			if( admType.length() > 0 ) {
               			b.append( strings[11] );
               			b.append( admType );
            		}
         	}
         }
      }
      else if( type == 2 ) {
         // For type 2, the three values are read in the order strings[9], strings[8], strings[10].
         // If the first is missing, the result starts directly with the second, with no leading
         // separator.
         Variable vaDiagnosis = rt.get( strings[9], null );
         if( vaDiagnosis != null )
            b.append( vaDiagnosis.toString() );
         vaDiagnosis = rt.get( strings[8], null );
         if( vaDiagnosis != null ) {
            // The check is on the buffer length, not on whether a value was found before. So if an
            // earlier value's text was empty, no separator is written either.
            if( b.length() > 0 )
               b.append( strings[11] );
            b.append( vaDiagnosis.toString() );
         }
         vaDiagnosis = rt.get( strings[10], null );
         if( vaDiagnosis != null ) {
            if( b.length() > 0 )
               b.append( strings[11] );
            b.append( vaDiagnosis.toString() );
         }
      }
      return b.toString();
   }

   /**
    * Returning false makes this panel the last step, which matches getNextPanel returning null.
    */
   public boolean hasNextPanel() { return false; }

   /**
    * episodeId is reset to 0 first, so with no selection the wizard is left holding 0 and false is
    * returned. With a selection, the date and type come from columns 1 and 2. These cells can be
    * null when the record had no value, and null is then stored in the wizard.
    */
   public boolean canFinish()
   {
      wizard.episodeId = 0;
      int row = table.getSelectedRow();
      if( row >= 0 ) {
         IntPair ip = (IntPair)table.getModel().getValueAt( row, 0 );
         wizard.episodeId = ip.index;
         wizard.episodeDate = (String)table.getModel().getValueAt( row, 1 );
         wizard.episodeType = (String)table.getModel().getValueAt( row, 2 );
         return true;
      } else
         return false;
   }
	
   public WizardPanel getNextPanel()
   {
      return null;
   }
	/**
	 * Each of the fourteen entries is built in its own loop with the same five-key XOR cycle,
	 * chosen by character position mod 5, and then interned. The final loop tests its end
	 * condition first, but it produces its entry the same way.
	 */
	static final String[] strings = new String[14];
	static {
		char[] chars= "".toCharArray();
		int a = chars.length;
		int b = 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[0]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a = chars.length;
		b = 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[1]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[2]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[3]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[4]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[5]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[6]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[7]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[8]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[9]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[10]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[11]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b<a) {
				switch (b % 5) {
				case 0:
					chars[b]= ((char) (chars[b]^ 0x1D));
					break;
				case 1:
					chars[b]= ((char) (chars[b]^ 0x75));
					break;
				case 2:
					chars[b]= ((char) (chars[b]^ 0x3C));
					break;
				case 3:
					chars[b]= ((char) (chars[b]^ 0x55));
					break;
				default:
					chars[b]= ((char) (chars[b]^ 0x21));
				}
				b++;
				continue;
			}
			strings[12]= new String(chars).intern();
			break;
		}
		chars= "".toCharArray();
		a= chars.length;
		b= 0;
		while (true) {
			if (b>=a) {
				strings[13]= new String(chars).intern();
				break;
			}
			switch (b % 5) {
			case 0:
				chars[b]= ((char) (chars[b]^ 0x1D));
				break;
			case 1:
				chars[b]= ((char) (chars[b]^ 0x75));
				break;
			case 2:
				chars[b]= ((char) (chars[b]^ 0x3C));
				break;
			case 3:
				chars[b]= ((char) (chars[b]^ 0x55));
				break;
			default:
				chars[b]= ((char) (chars[b]^ 0x21));
			}
			b++;
		}
	}
}
