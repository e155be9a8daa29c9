package com.miroria.api.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;

/**
 * Mouse press event handler for GestationSlider. Opens the popup containing the
 * slider when the mouse is pressed and closes it when the mouse is released.
 */
class GestationSliderPressHandler extends MouseAdapter {

	/**
	 * {@link GestationSlider} that is being listened to.
	 */
	
	final GestationSlider	owner;
	
	/**
	 * Encoded strings used by this handler.
	 */
	
	private static final String[] STRINGS = { decode(""), decode("") };
	
	/**
	 * Creates a new mouse event handler.
	 *
	 * @param owner slider to listen to
	 */
	
	GestationSliderPressHandler(GestationSlider owner) {
		this.owner = owner;
		}
	
	/**
	 * Decodes one of the stored strings.
	 *
	 * @param s encoded string
	 * @return decoded string
	 */
	
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int idx = 0; idx < chars.length; idx++) {
			int key;
			switch (idx % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 19;
					break;
				}
			chars[idx] = (char) (chars[idx] ^ key);
			}
		return new String(chars).intern();
		}
	
	/**
	 * Handles the button press event.
	 *
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void mousePressed(MouseEvent e) {
		owner.active = true;
		owner.date = owner.dateParser.parse(owner.dateField.getText());
	
		
		//Create Popup
		owner.slider = new JSlider(JSlider.HORIZONTAL,28,294,28);
		owner.slider.setMajorTickSpacing(28);
		owner.slider.setMinorTickSpacing(7);
		owner.slider.setPaintTicks(true);
		owner.slider.setPaintLabels(true);
		owner.slider.setPaintTrack(false);
		owner.slider.setPreferredSize(new Dimension(266,owner.slider.getPreferredSize().height+4));
		owner.slider.setBorder(new BevelBorder(BevelBorder.RAISED));

		Hashtable<Integer, JLabel> labels=new Hashtable<Integer, JLabel>();
		for (int i=28;i<=294;i+=28) {
			labels.put(new Integer(i),new JLabel(""+i/7));
		}
		owner.slider.setLabelTable(labels);
		
		
		owner.slider.setValue(owner.getGestation());
		owner.days = owner.slider.getValue();
		
		owner.popupMenu=new JPopupMenu();
		owner.popupMenu.setLayout(new BorderLayout());
		
		owner.popupMenu.add(owner.slider,STRINGS[0]);
		
		Point p=owner.getLocation();
		java.awt.Dimension size=owner.getSize();
		p.y=p.y+size.height;
		
		owner.popupMenu.show(owner.getParent(),p.x,p.y);
		
		owner.mousePoint=e.getPoint();
		owner.mousePoint.x+=owner.days-24;
		owner.popupMenu.setVisible(true);

		//move mouse pointer to thumb
		Point p_loc=owner.getLocationOnScreen();
		try {
		    Robot robby=new Robot();
		    int newx=p_loc.x+owner.days-24;
		    int newy=p_loc.y+size.height+10;
		    
		    Dimension d=owner.slider.getSize();
		    if (newx-p_loc.x>d.width) {
		    	newx=p_loc.x+d.width-3;
				owner.mousePoint.x=d.width-3;
		    } else if (newx<p_loc.x) {
		    	newx=p_loc.x+3;
				owner.mousePoint.x=3;
		    }
			
			    robby.mouseMove(newx,newy);
			} catch (Exception exc) {
			    exc.printStackTrace();
			}
		
		owner.slider.setValue(owner.days);
		
		
		//create label
		Point p2=owner.popupMenu.getLocationOnScreen();
		java.awt.Dimension d=owner.popupMenu.getSize();
		p2.x=p2.x+d.width;
		owner.window=new JWindow();
		owner.window.setLocation(p2.x-30,p2.y-18);
		
		owner.label=new JLabel(STRINGS[1]);
		owner.window.getContentPane().add(owner.label);
		owner.window.pack();
		
		owner.window.setVisible(true);
		int value=owner.slider.getValue();
		owner.updateLabel(value);
	    
		owner.slider.addChangeListener(new GestationSliderChangeListener(this));
		}
	
	/**
	 * Handles the button release event.
	 *
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (owner.popupMenu!=null) {
			owner.popupMenu.setVisible(false);
			owner.popupMenu=null;
			owner.window.setVisible(false);
			owner.window.dispose();
			owner.window=null;
			}
		}
	}
