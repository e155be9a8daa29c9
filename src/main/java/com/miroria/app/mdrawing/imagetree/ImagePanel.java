/*
 * Shows an image produced by an ImageTree as the background of a drawing pane, with a menu bar and
 * a floating magnifier that follows mouse presses and drags. paintComponent builds the
 * BackgroundDrawing and DrawPane on the first paint. It asks the tree to redraw only when the
 * panel size changes, and passes the resulting image to the drawing. updateMagnifier copies the
 * current image into a JAI image for the Magnifier, which the mouse handlers then move, show and
 * hide. init must be called with a tree before any image is painted.
 */
package com.miroria.app.mdrawing.imagetree;

import com.miroria.api.drawing2.DrawPane;
import com.miroria.api.drawing2.core.avg.AVGLayer;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ImagePanel extends JPanel implements MouseListener, MouseMotionListener
{	
  private ImageTree imageTree;
	private BufferedImage image; // shown image
  /**
   * JAI copy of image, rebuilt by each updateMagnifier call and passed to the magnifier.
   */
  private PlanarImage image_orig_p = null;
	/**	The panel where to draw. */
  DrawPane panel;
	/**	The menu bar for the drawing function. */
	private JMenuBar menuBar;
	
  /**
   * Created by the first updateMagnifier call that finds a DrawPane; until then the mouse handlers
   * leave it alone.
   */
  Magnifier m = null;

  @SuppressWarnings("unused")
	private int mouse_x, mouse_y;
  
  /**	The drawing to insert. */
	private BackgroundDrawing	fDrawing;
	/**
	 * Panel size at the last tree redraw; paintComponent compares the current size against these
	 * to avoid regenerating the image on every repaint.
	 */
	private int last_width, last_height;
	
	public ImagePanel()
	{
		super(new BorderLayout());
		super.setOpaque(true);
		menuBar = createMenuBar();  
    if (menuBar == null)
      return;
    add(menuBar, strings[4]);
  }
	/**
	 * With a null tree, paintComponent still builds the drawing and pane but stops before drawing
	 * any image.
	 */
	public void init(ImageTree _tree) {
		
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
    imageTree = _tree;
    if (imageTree == null)
      return;
    
	}
	// ___________________________________________________________________________
	/**
	* 
	* @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	*/  
	@Override
	public void paintComponent(Graphics _g) {
    try {
      // The drawing is sized to the panel as it is at the first paint; any failure here is
      // reported and the paint is abandoned.
      if (getFDrawing() == null)
      {
        fDrawing	= new BackgroundDrawing(this.getSize());
        getFDrawing().addLayer(new AVGLayer());
      }

      if (panel == null)
      {
        panel	= new DrawPane();
        panel.setDrawing(getFDrawing());
        add(panel,	strings[6]);
      }
    }
    catch (Throwable e)
    {
      ErrorReport.process(e);
      return;
    }

    Dimension d = getSize();
		super.paintComponent(_g); // draw background

    if (imageTree == null)
      return;
    
		Graphics2D	g2d = (Graphics2D)_g;
		
    g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
    
		// Regenerates only when there is no image yet or after a resize: a repaint at 400x300
		// after a 400x300 draw reuses the image, while 401x300 calls imageTree.draw again.
		if((image== null) || (d.width != last_width) || (d.height!= last_height))
		{ 
			last_width = d.width;
			last_height = d.height;
			imageTree.draw();
      image = imageTree.getImage(); // new image is needed
		}	
    
    if (image == null)
      return;

    if (getFDrawing() == null)
      return;

    // insert new background image
    getFDrawing().setBackgroundImage(image);
  }
  final void updateMagnifier() {

    // Returns with no image or an empty one, leaving the magnifier and its JAI copy unchanged.
    if (image == null || image.getWidth() <= 0 || image.getHeight()<=0)
      return;
    
    ParameterBlock p = new ParameterBlock();
    p.add(image);
    image_orig_p = JAI.create(strings[5], p);
    
    if (panel == null)
      return;
    
    // The magnifier is created and placed only once; later calls only refresh its source, its
    // image and the fixed 2x, 128x128 settings.
    if (m == null) {
      m = new Magnifier();
      m.setVisible(true);
      m.setLocation(64,64);
    }
    m.setSource(panel.getCanvas());
    m.setImage(image_orig_p);        
    m.setMagnification(2.0f);
    m.setSize(128,128);
    panel.getCanvas().add(m);
    m.repaint();

  }
	@Override
	public void mouseClicked(MouseEvent _e) {
	}

	@Override
	public void mouseEntered(MouseEvent _e) {

	}

	@Override
	public void mouseExited(MouseEvent _e) {

	}

	@Override
	public void mouseReleased(MouseEvent _e) {
    if (m == null)
      return;
    // Releasing the button hides the magnifier; it reappears on the next press or drag.
    m.setVisible(false);
    m.repaint();
	}
	
	@Override
	public void mousePressed(MouseEvent _e) {
    mouse_x = _e.getX();
    mouse_y = _e.getY();
    if (m == null)
      return;
    // Subtracts half the 128-pixel magnifier size so that it centres on the cursor: a press at
    // (200,150) places it at (136,86).
    m.setLocation(this.mouse_x-64, this.mouse_y - 64);
    m.setVisible(true);
    m.repaint();
  }
  @Override
  public void mouseMoved(MouseEvent _e)
  {
  }
  @Override
  public void mouseDragged(MouseEvent _e)
  {
    mouse_x = _e.getX();
		mouse_y = _e.getY();
    if (m == null)
      return;
    m.setLocation(this.mouse_x-64, this.mouse_y - 64);
    m.setVisible(true);
    m.repaint();
  }

  /** Falls back to the panel width while there is no drawing.
	*  @return	the width of the image	
	*/
	public int getImgWidth()
	{
		if(getFDrawing() == null)
		{
			return (super.getWidth());
		}
		// Integer division happens first, so width 800 gives 600 and width 10 gives 6.
		return getFDrawing().getSize().width / 4	* 3;
	}
	/** Falls back to the panel height while there is no drawing.
	*  @return	the height of the image	
	*/	
	public int getImgHeight()
	{
		if(getFDrawing() == null)
		{
			return super.getHeight();
		}
		return getFDrawing().getSize().height;
	}
	/** Encoded strings, decoded when the class is loaded. */
	private static final String[] strings =
{
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode("")
};
	/**
	*  Reverses the character-wise XOR encoding of the strings above.
	*/
	private static String decode(String _encoded)
	{
		char[] chars = _encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key cycles through five values by position; for example, index 7 uses 7 % 5 = 2,
			// which is key 79.
			switch (i % 5)
			{
				case 0:
					key = 16;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 108;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	/**
	*  Generate the menu bar.
	*/
	private JMenuBar createMenuBar()
	{
		JMenuBar		menuBar;
		JMenu				menu;
		JMenuItem		mi;
	
		menuBar	= new JMenuBar();
		menu		= new JMenu(strings[3]);
		menu.setMnemonic('D');
		menuBar.add(menu);
		mi			= new JMenuItem(strings[1], 'M');
		mi.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
		menu.add(mi);
		menu.addSeparator();
		mi	= new JMenuItem(strings[0], 'G');
		menu.add(mi);
		mi.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
		mi	= new JMenuItem(strings[2], 'Z');
		menu.add(mi);
		mi.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		
		// Index 1 is the separator, so items 0, 2 and 3 are the three menu items in the order they
		// were added; adding or removing an item shifts these indices.
		mi			= menu.getItem(0);
		mi.addActionListener(new OverlayResetListener(this));
		mi	= menu.getItem(2);
		mi.addActionListener(new GridSettingsListener(this));
		mi	= menu.getItem(3);
		mi.addActionListener(new ZoomInputListener(this));
	
		return (menuBar);
	}
	public BackgroundDrawing getFDrawing() {
		return fDrawing;
	}
}
