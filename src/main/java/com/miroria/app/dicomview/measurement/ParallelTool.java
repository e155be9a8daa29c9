package com.miroria.app.dicomview.measurement;

import com.miroria.app.dicomview.DCMViewport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Vector2f;

import sun.java2d.loops.XORComposite;

/**
 * Two parallel lines + distance
 */
public class ParallelTool extends MeasurementTool{

	public ParallelTool() {
		super();
		cursor=Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	// 0 = idle, 2 = placing the line, 3 = placing the offset point
	int state;
	Point startPoint,endPoint,offsetPoint;
	
	public void activate(DCMViewport viewport)
	{
		super.activate(viewport);
		state=0;
		startPoint=endPoint=offsetPoint=null;
		distance = Double.NaN;
	}
	
	// current measured distance
	double distance=Double.NaN;

	public Icon getIcon() {
		return new ImageIcon(getClass().getResource(strings[1]));
	}

	static final float[] dash1 = {4.0f,3.0f};
	static final BasicStroke dashStroke=new BasicStroke(1.5f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,
														10.0f,dash1,1.0f);
	public void mouseMoved(MouseEvent e) {
		Point tmp=toImagePoint(e.getPoint());
		// wait for 1st or 2nd point state
		if(state==0) return;
		else if(state==2){
			drawRubberBand();
			endPoint=tmp;
			drawRubberBand();
		}
		else{
			drawRubberBand();
			offsetPoint=tmp;
			drawRubberBand();
		}
	}
		
	public void mouseDragged(MouseEvent e) {
		Point tmp=toImagePoint(e.getPoint());
		if(state==2){
			drawRubberBand();
			endPoint=tmp;
			drawRubberBand();
		}
		else{
			drawRubberBand();
			offsetPoint=tmp;
			drawRubberBand();
		}
	}
		
	public void mousePressed(MouseEvent e)
	{
		if(e.getButton()==MouseEvent.BUTTON2 || e.getButton()==MouseEvent.BUTTON3){
			// step back from offset placement, or abort line placement
			if(state==3){
				drawRubberBand();
				state=2;
				drawRubberBand();
				return;
			}
			if(state!=2) return;
			state=0;
			viewport.repaint();
			return;
		}
		if(e.getButton()!=MouseEvent.BUTTON1 || e.isConsumed()) return;
		if(state==0){
			if(!target.isCalibrated()){
				viewport.doCalibration();
				return;
			}
			startPoint=e.getPoint();
			endPoint=new Point(startPoint);
			state=2;
			drawRubberBand();
			return;
		}
		if(state==2){
			drawRubberBand();
			endPoint=e.getPoint();
			offsetPoint=new Point(endPoint);
			state=3;
			drawRubberBand();
			return;
		}

		if(state!=3) return;
		Parallel p = new Parallel(target.getMeasurementTargetID(),
							 startPoint, endPoint,offsetPoint,
							 distance*target.getMMPerPixelX(), strings[0], null);
		addToViewport(p);
		state=0;
	}

	void drawRubberBand(){
		if(state!=2 && state!=3) return;
		Graphics2D g=(Graphics2D)viewport.getGraphics();
		Rectangle r=viewport.getImageRect();
		g.setXORMode(Color.green);
		g.setPaint(Color.black);
		XORComposite xc=(XORComposite)g.getComposite();
		if(xc.getAlphaMask()!=0){
			g.setPaintMode();
			viewport.paintImmediately(r);
			g.setPaint(Color.green);
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		
		g.setStroke(dashStroke);

		Shape s=g.getClip();
		g.setClip(r);
		/////// extend line to viewport border
		double m;
		// handle horizontal & vertical lines
		if(startPoint.y==endPoint.y){
			g.drawLine(r.x,startPoint.y,r.x+r.width,startPoint.y);
			m=0;
		}
		else if(startPoint.x==endPoint.x){
			g.drawLine(startPoint.x,r.y+1,startPoint.x,r.y+r.height-2);
			m=Double.POSITIVE_INFINITY;
		}
		else{
			m=(startPoint.y-endPoint.y)/(double)(startPoint.x-endPoint.x);
			int y1 = (int)(endPoint.y - m*(endPoint.x - r.x));
			int y2 = (int)(endPoint.y - m*(endPoint.x - r.x - r.width));
			g.drawLine(r.x,y1,r.x+r.width,y2);
		}
		if(state==2){
			drawCrosshair(g, startPoint);
			if(startPoint.equals(endPoint)){
				g.setClip(s);
				g.setPaintMode();
				return;
			}
			drawCrosshair(g, endPoint);
			g.setClip(s);
			g.setPaintMode();
			return;
		}

		//////// extended offset line
		if(m==0){

			if(offsetPoint.y==startPoint.y){
				drawCrosshair(g, offsetPoint);
				g.setClip(s);
				g.setPaintMode();
				return;
			}
			g.drawLine(r.x+1,offsetPoint.y,r.x+r.width-2,offsetPoint.y);
			distance = Math.abs(endPoint.y-offsetPoint.y); // since they are parallel
			// a temp line down to actual measurement line
			g.drawLine(offsetPoint.x,offsetPoint.y,offsetPoint.x,endPoint.y);
			drawCrosshair(g, offsetPoint);
			g.setClip(s);
			g.setPaintMode();
			return;
		}
		else if(Double.isInfinite(m)){

			if(offsetPoint.x==startPoint.x){
				drawCrosshair(g, offsetPoint);
				g.setClip(s);
				g.setPaintMode();
				return;
			}
			g.drawLine(offsetPoint.x,r.y+1,offsetPoint.x,r.y+r.height-2);
			distance = Math.abs(endPoint.x-offsetPoint.x); // since they are parallel
			// a temp line down to actual measurement line
			g.drawLine(offsetPoint.x,offsetPoint.y,endPoint.x,offsetPoint.y);
			drawCrosshair(g, offsetPoint);
			g.setClip(s);
			g.setPaintMode();
			return;
		}
		else{
			int y1 = (int)(offsetPoint.y - m*(offsetPoint.x - r.x));
			int y2 = (int)(offsetPoint.y - m*(offsetPoint.x - r.x - r.width));
			g.drawLine(r.x,y1,r.x+r.width,y2);
		}
		/////////// draw distance line
		// vector from 1st to 2nd point along line direction
		Vector2f v = new Vector2f(endPoint.x-startPoint.x,endPoint.y-startPoint.y);
		// normalise v
		v.normalize();
		// vector from 1st to mouse point
		Vector2f v2 = new Vector2f(offsetPoint.x-startPoint.x,offsetPoint.y-startPoint.y);

		// v3 = projected vector : 
		// dot product v.v2 gives projected distance along v
		// times by v to get projected vector
		v.scale(v.dot(v2));
		// get new perpendicular vector 2 = v2 - v3
		Vector2f vperp=new Vector2f(v2);
		vperp.sub(v);
		distance=vperp.length();
		// reverse vperp and translate to appropriate point
		vperp.scaleAdd(-1.0f,v2);
		vperp.add(new Vector2f(startPoint.x,startPoint.y));
		
		int x2=Math.round(vperp.x);
		int y2=Math.round(vperp.y);
		g.drawLine(offsetPoint.x,offsetPoint.y,x2,y2);
		drawCrosshair(g, offsetPoint);
		g.setClip(s);
		g.setPaintMode();
	}

 	private static final String[] strings = { decode(""), decode("") };

	// strings are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 123;
					break;
				default:
					key = 15;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
