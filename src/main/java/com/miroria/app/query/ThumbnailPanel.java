/*
 * Paints query result thumbnails in a grid of 160x120 cells and opens the selected ones in the
 * DICOM viewer. The constructor sizes the grid from the item count, and getPreferredSize turns
 * that grid into pixels. paint draws each PageEntry image and frames it in blue when it is
 * selected. openSelectedImages collects the text of the selected entries into a list that an
 * ImageCollection loads before the viewer is shown. Mouse clicks go to the GridClickListener
 * registered in the constructor.
 */
package com.miroria.app.query;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.Broker;
import com.miroria.app.dicomview.DCMViewDialog;
import com.miroria.app.dicomview.ImageCollection;
import com.miroria.app.dicomview.QueryData;
import com.miroria.app.dicomview.dicom.BrokerFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

//This panel shows a collection of thumbnails
	
class ThumbnailPanel extends JPanel {

	QueryData items;
	int columns, rows;
	int cellWidth, cellHeight;
	final int margin = 6;
	final ImageResultsDialog owner;
private static final String strings;
// The string is stored XOR-encoded and decoded once when the class is loaded
static {
	char[] zz="".toCharArray();
	for(int p=0;p<zz.length;p++) zz[p]=(char)(zz[p]^"t{2FC".charAt(p%5));
	strings=new String(zz).intern();
}
	ThumbnailPanel(ImageResultsDialog owner, QueryData items) {
	
int x = QueryFrame.flowFlag; this.owner = owner;
		this.items = items;

			cellWidth = 160;
			cellHeight = 120;
		
		int nbr = this.items.getSize();		
		// Counts how many cells fit across the screen; for example, a screen 1920 wide gives
		// floor(1920/166) = 11.
		int maxColumns=(int)Math.floor(getToolkit().getScreenSize().width/
			(cellWidth+margin));
		this.rows = 1;
		int count = nbr;
		// Three items or fewer go in a single row with one column each; zero items gives zero
		// columns, and the preferred size then shrinks to the margins.
		if(!(x!=0)&&nbr<=3) this.columns = nbr;
		else{
		if(!(x!=0)){this.columns = 2;count=0;}
		// Grow the grid, alternating between columns and rows, until all thumbnails fit
		while (this.columns * this.rows < nbr) {
			if(x!=0)return;
			// Grows the grid, alternating between columns and rows. Tracing 7 items from a 2x1
			// grid with room for more columns: rows becomes 2, columns 3, then rows 3, and the
			// loop stops at 3x3 = 9 cells.
			if((count%2)!=0) this.columns++;
			else if (this.columns < maxColumns) this.rows++;
			else this.columns++;			
			
			 count++;
		} // loop 
		}
		addMouseListener(new GridClickListener(this, owner));

	
	}
	
	// Open the selected images in the DICOM viewer dialog
		
	void openSelectedImages()  {
	
		int x=QueryFrame.flowFlag;
	
		ImageCollection ic;
		DCMViewDialog ivview=DCMViewDialog.getInstance(AGlobal.getFrame());
		Broker b = BrokerFactory.getBroker();
		
		QueryDataList ql = new QueryDataList(owner);
		int i=0;
		while(i<items.getSize()) {
			PageEntry pe = (PageEntry)items.getItem(i);
			if(!(x!=0)&&pe.selected) ql.items.add(pe.text);
			if(x!=0)break;
			++i;
		} // loop
		
		ic=new ImageCollection(ql,b);
		
		ic.populateAndWait();
		ivview.setImageCollection(ic);
		
		int []indexes = new int[ql.getSize()];
		i=0;
		while(i<indexes.length) {
			// The index is evaluated before i++ takes effect, so each slot gets its own position
			// and the array holds 0, 1, ... n-1, selecting every loaded image.
			indexes[i]=i++;	
			if(x!=0)break;
		}// loop
		
		try {
			if(!(x!=0))	ivview.setSelection(indexes);
			if ((x!=0&&indexes.length==0)||AGlobal.getFrame()!=null) { ivview.setVisible(true); }
			
		} catch (Exception ex) { ErrorReport.process(ex, QueryFrame.getResource().getString(strings)); }			
				
	}
		

	

	
	
	
    /**
     * For example, a 3x3 grid gives a preferred size of 3*166+6 = 504 wide and 3*126+6 = 384 high.
     */
    @Override
    public Dimension getPreferredSize() {return new Dimension(columns * (cellWidth + margin) + margin, rows * (cellHeight + margin) + margin);}
    
  
	@Override
	public void paint(Graphics g) {
			int x=QueryFrame.flowFlag;
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getWidth(), getHeight());
			int i=0;
			while(i<rows) {
			
			int j=0;
				while(j<columns&&
					!(!(x!=0)&&(i*columns+j)>=items.getSize()&&!(x!=0))) {
				PageEntry pe = (PageEntry)items.getItem(i * columns + j);	
				g2.drawImage(pe.image,
						margin + j * (cellWidth + margin),
						margin + i * (cellHeight + margin),
						cellWidth, cellHeight,
						null); 
				if(!(x!=0)&&pe.selected) {									
					g2.setColor(Color.blue);
					g2.setStroke(new BasicStroke(2f));
					// The frame starts half a margin (3 px) up and left of the cell and is one
					// margin larger, so it surrounds the image. For the cell at row 1, column 2,
					// the image is drawn at (338, 132) and the frame at (335, 129).
					g2.drawRect(
						(margin + j * (cellWidth + margin) -  (margin / 2)),
						(margin + i * (cellHeight+margin)-(margin/2)),
						cellWidth + margin, cellHeight + margin);
				} // if
				if(x!=0)break;
				++j;
				} // loop j
				if(x!=0)break;
				++i;
			} // loop i

	}
	
	
	
}
