/*
 * Paints one main slice image plus one, two or seven sub images in fixed square cells that
 * setDisplayMode lays out from the viewer's layoutMode. Over the main cell it draws slice-position
 * lines and, unless hidden, measurement readouts and a footer of angles, zoom and spacing. The
 * viewer pushes rendered images in through setBufferedImage, so setDisplayMode must run first to
 * size subImages and subRects. drawImage and drawScale serve both paintComponent and export, which
 * writes each cell to its own file.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.vecmath.Vector3f;

/**
 * Panel that draws a main image with its slice scale and a set of sub images.
 *
 */
class ImagePanel extends ImageCanvas {

	/**
	 * Drawn into mainRect; while null, drawImage fills that cell with black.
	 */
	BufferedImage mainImage;

	/**
	 * One slot per sub cell, always the same length as subRects; filled through setBufferedImage
	 * at index minus 2.
	 */
	BufferedImage[] subImages;

	Rectangle mainRect;

	Rectangle[] subRects;

	/**
	 * Built in the constructor with 3-pixel dashes and 3-pixel gaps; drawScale uses it for slices
	 * outside the range shown in the sub images.
	 */
	private Stroke dashedStroke;

	/**
	 * Solid half-pixel line that drawScale uses for slices shown in the sub images.
	 */
	private Stroke thinStroke = new BasicStroke(0.5f);

	boolean active;

	Point mouseStart;

	Point mouseEnd;

	BufferedImage overlayImage;

	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------
	
	ImagePanel(Viewer viewer){
		super(viewer);
		float[] dash = new float[] {3,3};
		dashedStroke = new BasicStroke(0.5f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10,dash,1);
		// The same adapter receives both clicks and drag motion on this panel.
		ImageMouseAdapter mouseAdapter = new ImageMouseAdapter(this);
		this.addMouseListener(mouseAdapter);
		this.addMouseMotionListener(mouseAdapter);
	}

	// ------------------------------------------------------------------------
	// Bounding Rectangle
	// ------------------------------------------------------------------------
	
	@Override
	void setDisplayMode(){
		reset();
		int panelWidth = viewer.getWidth();
		if(viewer.layoutMode==2){
			// 2 Images
			viewer.setResolution(500);
			int h = 4;
			// The two cells sit on either side of the panel centre with an 8-pixel gap on each
			// side; with a panel width of 1200, the main cell starts at 600-500-8=92 and the sub
			// cell at 608.
			int x = panelWidth/2 - 500 - 2*h;
			int y = h;
			mainRect = new Rectangle(x,y,500,500);
			subRects = new Rectangle[1];
			x = panelWidth/2 + 2*h;
			y = h;
			subRects[0] = new Rectangle(x,y,500,500);
			subImages = new BufferedImage[1];
		}
		else if(viewer.layoutMode==3){
			// 3 Images
			viewer.setResolution(400);
			// The three cells sit at fixed x positions 4, 408 and 812 with 4-pixel gaps, and are
			// not centred on the panel width.
			int x = 4;
			int y = 4;
			mainRect = new Rectangle(x,y,400,400);
			subRects = new Rectangle[2];
			x = 408;
			y = 4;
			subRects[0] = new Rectangle(x,y,400,400);
			x = 812;
			y = 4;
			subRects[1] = new Rectangle(x,y,400,400);
			subImages = new BufferedImage[2];
		}
		else{
			// 8 Images
			viewer.setResolution(250);
			// Centres a row 1024 pixels wide, made of four 250-pixel cells and three 8-pixel gaps
			// (1000+24).
			int xOffset = (panelWidth-1024)/2;
			int h = 8;
			int x = xOffset;
			int y = h;
			mainRect = new Rectangle(x,y,250,250);
			subRects = new Rectangle[7];
			x = x + mainRect.width + h;
			for(int i=0; i<subRects.length; i++){
				subRects[i] = new Rectangle(x,y,250,250);
				x = x + 250 + h;
				// In layout 8 the row wraps after the third sub cell, so the main cell and three
				// sub cells fill the first row and the other four sit 254 pixels lower (250 plus
				// h/2); other modes that reach this branch keep all seven in one row.
				if(viewer.layoutMode == 8 && i==2){
					x = xOffset;
					y = y + 250 + h/2;
				} 
			}
			subImages = new BufferedImage[7];
		}
	}

	@Override
	public Rectangle getSelectedRectangle(){
		return this.getBounds();
	}

	@Override
	public boolean inImage(Point point) {
		return true;
	}

	@Override
	public void addMeasurement(Measurement measurement){
		measurements.add(measurement);
		// getBounds is in the parent's coordinates, while paintComponent draws with x and y reset
		// to zero.
		measurement.setDisplayRectangle(this.getBounds());
		this.repaint();
	}

	/**
	 * Sets the 2D BufferedImages to be displayed.
	 * @param index the image index
	 * @param bufferedImage
	 */
	@Override
	public void setBufferedImage(int index, BufferedImage bufferedImage){
		// Index 1 is the main image and indexes from 2 up map to subImages[index-2]; indexes past
		// the last sub cell are ignored, and 0 or lower would index subImages at a negative
		// position.
		if(index==1) mainImage = bufferedImage; 
		else if(index-2<subImages.length){
			subImages[index-2] = bufferedImage;
		}
	}

	/**
	 * Part of the Swing component infrastructure
	 */
	@Override
	public void paintComponent(Graphics g){
		Rectangle b = this.getBounds();
		// Zeroing x and y turns the parent-relative bounds into this panel's own drawing
		// coordinates.
		b.y = 0;
		b.x = 0;
		//Fill the background
		g.setColor(Color.black);
		g.fillRect(0,0,b.width,b.height);
		// Without volume data only the black background is shown.
		if(this.viewer.volumeData==null) return;
		if(this.mainRect!=null){
			drawImage(mainImage, mainRect, g);
		}
		for(int i=0; i<subRects.length; i++){
			drawImage(subImages[i], subRects[i], g);
		}
		if(this.mainRect!=null){
			// The scale is drawn after the images so its lines lie on top of the main image.
			drawScale(g, mainRect);
		}

		// yOffset counts readout lines stacked upward from the bottom right, 16 pixels apart, e.g.
		// the first line sits at height-8 and the second at height-24.
		int yOffset = 0;
		int xOffset = 0;
		if(this.viewer.hideOverlay) return;
		Iterator<Measurement> it = measurements.iterator();
		Font font = new Font(strings[5],Font.PLAIN,11);
		while(it.hasNext()){
			Measurement measurement = it.next();
			String txt = measurement.getLabel() + strings[1] 
									  + formatter.format(measurement.getValue()) + " " 
									  + measurement.getUnits();
			// Text starts 100 pixels left of the right edge: an 8-pixel margin plus 92 pixels for
			// the text.
			int txtX = b.x + b.width - 8 - 92;
			int txtY = b.y + b.height - 8 - 16 * yOffset++;
			g.setFont(font);
			g.setColor(Color.yellow);
			g.drawString(txt,txtX,txtY);
			// A measurement that reports more than one value gets one readout line per value
			// before its shape is drawn.
			while(measurement.nextValue()){
				txt = measurement.getLabel() + strings[1] 
								  + formatter.format(measurement.getValue()) + " " 
								  + measurement.getUnits();
				txtX = b.x + b.width - 8 - 92;
				txtY = b.y + b.height - 8 - 16 * yOffset++;
				g.setColor(Color.yellow);
				g.drawString(txt,txtX,txtY);	 
			}
			measurement.draw((Graphics2D) g);
		}

		Font font2=this.getFont();
		g.setFont(font2);
		g.setColor(Color.white);
		FontMetrics metrics = g.getFontMetrics(font2);

		DecimalFormat dFormator = new DecimalFormat(strings[4]);
		String txt = strings[8] + dFormator.format(viewer.firstAngle) + "";
		g.drawString(txt,xOffset + 10,b.height - 10);
		// Each footer label is placed after the previous one's measured width plus a 16-pixel gap;
		// e.g. a 60-pixel first label puts the second at 10+60+16=86.
		xOffset = xOffset + 10 + metrics.stringWidth(txt) + 16;
		txt = strings[3] + dFormator.format(viewer.secondAngle) + "";
		g.drawString(txt,xOffset,b.height - 10);
		xOffset = xOffset + metrics.stringWidth(txt) + 16;
		txt = strings[7] + dFormator.format(viewer.thirdAngle) + "";
		g.drawString(txt,xOffset,b.height - 10);  
		xOffset = xOffset + metrics.stringWidth(txt) + 16;
		txt = viewer.resources.getString(strings[2]) + strings[1] + dFormator.format(viewer.volumeView.getActualZoom());
		g.drawString(txt,xOffset,b.height - 10); 
		xOffset = xOffset + metrics.stringWidth(txt) + 16;
		txt = viewer.resources.getString(strings[0]) + strings[1] + dFormator.format(viewer.sliceSpacing) + strings[6];
		g.drawString(txt,xOffset,b.height - 10);
		xOffset = xOffset + metrics.stringWidth(txt) + 16;
	}

	private void drawScale(Graphics g, Rectangle r){
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		// Clipping to the cell keeps scale lines inside the main image; it is cleared with null at
		// the end rather than restored.
		g.setClip(r);

		Vector3f intersection =  viewer.volumeView.getIntersection();
		// The intersection coordinate multiplied by the resolution (the cell side) gives the pixel
		// column of the centre line; orientation 2 uses z, and every other orientation uses x.
		int pixelIntersection = viewer.getResolution();
		int xOffset;
		if(viewer.orientation==2){
			xOffset = r.x + (int) (pixelIntersection * intersection.z);
		}
		else{
			xOffset = r.x + (int) (pixelIntersection * intersection.x);
		}

		// Lines are centred on the intersection: sliceCount 7 gives offsets -3 to 3, while 8 gives
		// -4 to 3 because of integer division.
		int cur = -viewer.sliceCount/2;
		float pixPerMM = mm2pix(viewer.sliceSpacing);
		g2D.setColor(Color.white);
		for(int i=0; i<viewer.sliceCount; i++){
			// slices shown in the sub images are drawn solid, the others dashed
			if((i>=viewer.firstSlice) && (i<viewer.firstSlice+subImages.length)){
				g2D.setStroke(thinStroke);	
			}
			else g2D.setStroke(dashedStroke);

			int x = xOffset + (int) (cur++ * pixPerMM);
			g2D.drawLine(x,r.y + 4, x, r.y + r.height - 8);
		}
		g.setClip(null);
	}

	private void drawImage(BufferedImage bufferedImage, Rectangle r, Graphics g){
		if(r==null) return;
		Graphics2D g2D = (Graphics2D) g;
		// A missing image becomes a black-filled cell; a present one is drawn at its top-left
		// corner at natural size and returns early.
		if(bufferedImage==null) g2D.setColor(Color.black);
		else{
			g2D.drawImage(bufferedImage, r.x, r.y,null);
			return;
		}
		g2D.fillRect(r.x, r.y, r.width, r.height);
	}

	@Override
	public void export(File selectedFile, String type) throws Exception {
		BufferedImage exportImage = new BufferedImage(mainRect.width, mainRect.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = exportImage.getGraphics();
		// Shifting by minus the cell origin makes drawImage and drawScale, which work in panel
		// coordinates, land at 0,0 of the export image; measurements and footer text are not
		// exported.
		g.translate(-mainRect.x,-mainRect.y);
		drawImage(mainImage, mainRect, g);
		drawScale(g, mainRect);
		g.translate(mainRect.x,mainRect.y);
		ImageIO.write(exportImage, type,withSuffix(selectedFile,strings[9]));
		g.dispose();
		exportImage.flush();
		for(int i=0; i<subRects.length; i++){
			exportImage = new BufferedImage(subRects[i].width, subRects[i].height, BufferedImage.TYPE_INT_RGB);
			g = exportImage.getGraphics();
			g.translate(-subRects[i].x,-subRects[i].y);
			drawImage(subImages[i], subRects[i], g);
			g.translate(subRects[i].x,subRects[i].y);
			// Sub cells get their index as the suffix, so "scan.png" yields "scan0.png",
			// "scan1.png" and so on, without scale lines.
			ImageIO.write(exportImage, type,withSuffix(selectedFile,i+""));
			g.dispose();
			exportImage.flush();
		}
	}

	/**
	 * Inserts the suffix before the last '.' in the whole path; the path must contain a dot, since
	 * lastIndexOf returns -1 otherwise and substring(0,-1) throws StringIndexOutOfBoundsException.
	 */
	private File withSuffix(File file, String suffix){
		String fileName = file.getPath();
		int position = fileName.lastIndexOf('.');
		StringBuilder sBuilder = new StringBuilder(fileName.substring(0,position));
		sBuilder.append(suffix);
		sBuilder.append(fileName.substring(position));
		return new File(sBuilder.toString());
	}

	/**
	 * Label and format strings that paintComponent and export index from 0 to 9, filled once by
	 * the static block below.
	 */
	private final static String[] strings;
	static {
		// XOR-decodes the obfuscated string table
		String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", ""};
		String[] decoded = new String[encoded.length];
		for(int n=0; n<encoded.length; n++){
			char[] chars = encoded[n].toCharArray();
			for(int index=0; index<chars.length; index++){
				int key;
				// The key repeats every five characters, so e.g. the character at position 7 uses
				// the case 2 key.
				switch(index%5){
				case 0 :
					key='w'; /* 0x77 */
					break;
				case 1 :
					key='y'; /* 0x79 */
					break;
				case 2 :
					key='('; /* 0x28 */
					break;
				case 3 :
					key='d'; /* 0x64 */
					break;
				default:
					key='i'; /* 0x69 */
				}
				chars[index] = (char)(chars[index]^key);
			}
			decoded[n] = (new String(chars)).intern();
		}
		strings = decoded;
	}
}
