package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.DrawPane;
import com.miroria.api.drawing2.core.avg.AVGLayer;
import com.miroria.api.drawing2.core.avg.AVGNode;
import com.miroria.api.drawing2.util.APoint2D;
import com.miroria.api.drawing2.util.DrawUtil;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The editor tool.
 */
public class PointerTool extends AbstractTool {
	@Override
	public String[] getProperties() {
		return new String[0];
	}
	
	@Override
	public AbstractTool.AbstractShape createShape(boolean userCreated) {
		return null;
	}
	
	@Override
	public AbstractTool.AbstractEditor createShapeCreator() {
		return new PointerEditor();
	}
	
	@Override
	public AbstractTool.AbstractEditor createShapeEditor(AbstractTool.AbstractShape shap) {
		AbstractTool.AbstractEditor e = super.createShapeEditor(shap);
		return e;
	}
	
	@Override
	public Object getToolbarItem() {
		return new ImageIcon(getClass().getResource(toolStrings[1]));
	}
	
	@Override
	public String xmlTag() {
		return toolStrings[0];
	}

	/**
	 * Decodes a string by XOR-ing each character with a repeating
	 * sequence of five values.
	 */
	private static String decode(String s, int k0, int k1, int k2, int k3, int k4) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
				case 0: k = k0; break;
				case 1: k = k1; break;
				case 2: k = k2; break;
				case 3: k = k3; break;
				default: k = k4; break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}

	private static final String[] toolStrings;
	
	static {
		final String[] toolStrings0 = new String[2];

		toolStrings0[0] = decode ("", 46, 25, 75, 76, 90);
		toolStrings0[1] = decode ("", 46, 25, 75, 76, 90);

		toolStrings = toolStrings0;

		factory.add(toolStrings[0], PointerTool.class);
	}

	/**
	 * The pointer/selection tool's editor.
	 */
	public class PointerEditor extends AbstractEditor {
		/**
		 * It's an editor for picking objects;
		 * it doesn't have a shape to show as a gizmo.
		 */
		public PointerEditor() {
			super (null);
		}
		
		@Override
		public void activate(AVGLayer l) {
			super.activate (l);
			setFocus (focusNode);
			
			/*
			 * Bind the Delete key to the editor's keyboard action.
			 */

			getCanvas().getActionMap().put (editorStrings[4], new DeleteNodeAction (this, editorStrings[4]));
			getCanvas().getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put (
						KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, 0),
						editorStrings[4]
				);
		}
		
		@Override
		public void deactivate() {
			setFocus (null);
			
			getCanvas().getActionMap().remove (editorStrings[4]);
			getCanvas().getInputMap()
				.remove (KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, 0));
			
			super.deactivate();
		}

		private static final String[] editorStrings;
		
		static {
		    final String[] s0 = new String[9];

		    s0[0] = decode ("", 58, 5, 104, 80, 1);
		    s0[1] = decode ("", 58, 5, 104, 80, 1);
		    s0[2] = decode ("", 58, 5, 104, 80, 1);
		    s0[3] = decode ("", 58, 5, 104, 80, 1);
		    s0[4] = decode ("", 58, 5, 104, 80, 1);
		    s0[5] = decode ("", 58, 5, 104, 80, 1);
		    s0[6] = decode ("", 58, 5, 104, 80, 1);
		    s0[7] = decode ("", 58, 5, 104, 80, 1);
		    s0[8] = decode ("", 58, 5, 104, 80, 1);

		    editorStrings = s0;
		}
		
		/**
		 * A node we focused on.
		 * If there's an active delegate editor, it belongs to 
		 * this focused node.
		 */
		protected AVGNode focusNode;
		public void setFocus(AVGNode fo) {
		    setDelegate (null);

		    focusNode = fo;
		    if (focusNode != null && focusNode.getShape() != null) {
				AbstractTool t = focusNode.getShape().getTool();
				setDelegate (t.createShapeEditor (focusNode.getShape()));
		    }
		    
		    DrawPane.StatusBar sb = getStatusBar();
		    if (sb == null) return;
		    sb.setStatus (editorStrings[3] + (focusNode == null ? editorStrings[2] : focusNode.toString()));
		}
		
		/**
		 * Picks a single node.
		 * If the active delegate's shape has a handle under this
		 * point, the focused node is returned.
		 * If something is under the point, the focused node is returned
		 * when it is among the picked objects, otherwise the last
		 * picked object.
		 * If nothing under the point, return null.
		 */
		public AVGNode pickSingleNode(Point p) {
		    if (delegate != null && delegate.shape != null) {
				// a delegate editor is active, but is it for the focusNode?
				if (delegate.shape.handleHit (p) >= 0) 
				    // yes - the user stroke on a hit handle, this
				    // is part of the delegate using this point; thus
				    // don't change focus - instead return the focusNode
				    return focusNode;
		    }
		    
		    Vector<AVGNode> clicked = layer.pickObjects (p);

		    // is the focus node also clicked on?
		    boolean clickedOnFocus = false;
		    if (clicked.size() > 0) {
				if (clicked.contains (focusNode)) clickedOnFocus = true;
		    }
		    
		    AVGNode pick = null;
		    if (clicked.size() > 0) {
		    	if (clickedOnFocus) {
		    		pick = focusNode;
		    	} else {
		    		pick = clicked.lastElement();
		    	}
		    	
		    }
		    
		    return pick;
		}

		protected SelectionSet selection = new SelectionSet();
		
		/**
		 * Reports the selection rectangle in the status bar.
		 */
		public void selectByRectangle(Rectangle rect) {
			DrawPane.StatusBar sb = getStatusBar();
			if (sb == null) return;
			sb.setStatus (editorStrings[5] + rect.toString());
		}
		
		/**
		 * Helper editor for selection rectangle drag operations.
		 */
		protected class RectSelTracker extends AbstractEditor {
			/**
			 * The selection rectangle, the selection region covered
			 * between mouse-down and mouse-up in canvas coordinates.
			 */
			protected Rectangle selectionRect = new Rectangle();
			/** The starting point */
			protected Point startPoint;
			
			/**
			 * The owning editor.
			 */
			protected PointerEditor owner;
			
			/**
			 * Creates a new rectangle selection tracker.
			 */
			public RectSelTracker (PointerEditor _owner) {
				super (null);
				owner = _owner;
			}
			
			@Override
			public void drawGizmo (Graphics2D g) {
			    super.drawGizmo (g);
			    
			    if (selectionRect == null || 
			    	selectionRect.getWidth() <= 0 ||
			    	selectionRect.getHeight() <= 0) return;
			    AffineTransform t = g.getTransform();
			    g.transform (getCanvas().getViewTransform());
			    DrawUtil.drawDashedRect (g, selectionRect.x, selectionRect.y,
			    						 selectionRect.width, selectionRect.height);
			    g.setTransform (t);
			}

			private static final String trackerLabel;
			
			static {
			    final String s = decode ("", 19, 12, 58, 86, 74);

			    trackerLabel = s;
			}

			@Override
			public void deactivate() {
			    super.deactivate();
			    
			    owner = null;
			}

			@Override
			public void mouseClicked (MouseEvent me) {
			}
			
			@Override
			public void mousePressed (MouseEvent me) {
				// grab start point, roughly
				Point p = fromView (me.getPoint());
				selectionRect.setLocation (p);
				startPoint = p;
				
				showGizmo (true);
				
				me.consume();
			}
			
			@Override
			public void mouseReleased (MouseEvent me) {
				showGizmo (false);

				owner.selectByRectangle (selectionRect);

				// return to the editor
				owner.setDelegate (null);

				me.consume();
			}
			
			@Override
			public void mouseDragged (MouseEvent me) {
				Point p = fromView (me.getPoint());
				
				showGizmo (false);
				
				// set a new frame from the start diagonal to
				// the new point
				
				selectionRect.setFrameFromDiagonal (startPoint, p);
				
				showGizmo (true);
				
				DrawPane.StatusBar sb = getStatusBar();
				if (sb != null) {
					sb.setStatus (trackerLabel + selectionRect.toString());
				}
				me.consume();
			}
			
			@Override
			public void mouseMoved (MouseEvent me) {
			}
		}
		
		/**
		 * The focused node's local transformation when
		 * the last drag operation started.
		 */
		protected AffineTransform startTransform;

		/**
		 * The dirty rectangle around the last modified 
		 * object.
		 */
		protected Rectangle dirtyRect;

		/**
		 * The starting point for the last drag operation.
		 */
		protected Point pressPoint;
		
		/**
		 * Did we "press" the mouse button somewhere?
		 */
		protected boolean pressed = false;
		
		/**
		 * Did the user "drag" it anywhere, i.e. did we
		 * exceed the click threshold for moving away about
		 * 5 pixels?
		 */
		protected boolean dragStarted = false;
		
		/**
		 * A delegate editor, if we hit a gizmo.
		 */
		protected AbstractEditor delegate;
		public void setDelegate (AbstractEditor e) {
		    if (delegate != null) {
				delegate.deactivate();
				delegate = null;
		    }
		    
		    delegate = e;
		    if (delegate == null) return;
		    
		    delegate.useMouseListeners = false;
		    delegate.activate (layer);
		    delegate.showGizmo (true);	
		}
		
		@Override
		public void mouseClicked (MouseEvent me) {
			if (delegate == null) return;
			delegate.mouseClicked (me);
		}
		
		@Override
		public void mousePressed (MouseEvent me) {
			Point p = fromView (me.getPoint());
			
			switch (me.getButton()) {
				case MouseEvent.BUTTON1: {
				    AVGNode clicked = pickSingleNode (p);
				    
					if (clicked == null) {
						/*
						 * User clicked on "nothing", i.e. no object; this is 
						 * interpreted as an interest in making a selection region.
						 */
						setFocus (null);
						setDelegate (new RectSelTracker (this));
						me.consume();
						break;
					}
				    if (clicked == focusNode) {		// push the drag/click decision to mouseDragged()
				    	pressed = true;
				    	break;
				    }
				    setFocus (clicked);
				    pressed = true;
				    break;
				}
				
				default:
					break;
			}
			
			if (delegate != null) {
				delegate.mousePressed (me);
			}
			
			if (!pressed) return;

			if (focusNode == null) {
				return;
			}
			
			if (me.isConsumed()) {
				pressed = false;
				return;
			}

			// potential drag of focused object
			getCanvas().setCursor (moveCursor);
			
			dirtyRect = focusNode.getBounds();
			
			// save starting transformation
			pressPoint = snap (p);
			startTransform = focusNode.getLocalTransform();
		}
		
		@Override
		public void mouseReleased (MouseEvent me) {
			pressed = false;
			
			if (dragStarted) {
				if (dirtyRect != null) {
					getCanvas().invalidate (dirtyRect);
					dirtyRect = null;
				}
				
				if (focusNode != null) {
					// the focused node may have been moved outside the
					// drawing area during the drag operation
					Rectangle rect = focusNode.getBounds();
					if (!getCanvas().getBounds().intersects (rect)) {
						// remove it, it is no longer visible
						layer.removeNode (focusNode);
						focusNode = null;
					}
					getCanvas().invalidate (rect);
				}
				
				getCanvas().partialRedraw();
				
				pressPoint = null;
				startTransform = null;
				
				// don't further process a drag operation in any delegate
				dragStarted = false;
			} else if (delegate != null) {
				delegate.mouseReleased (me);
			}
			
			if (delegate != null) {
				delegate.showGizmo (true);
			}
			
			getCanvas().setCursor (defaultCursor);
		}
		
		@Override
		public void mouseDragged (MouseEvent me) {
			Point p = fromView (me.getPoint());
			
			Point sp = snap (p);
			
			if (pressed) {
				// wait for drag threshold
				if (pressPoint.distanceSq (sp.x, sp.y) > 25) {
					dragStarted = true;
					pressed = false;
				}
			}
			
			if (dragStarted) {
				if (delegate != null && focusNode != null) {
					getCanvas().setCursor (moveCursor);

					Point2D delta = APoint2D.sub (sp, pressPoint);
					
					// demangle the delta so that it occurs in focusNode coordinates
					Point2D target = new Point2D.Double();
					focusNode.getParentTransform().deltaTransform (delta, target);
					
					// setup transformation
					AffineTransform newTransform = (AffineTransform) startTransform.clone();
					newTransform.translate (target.getX(), target.getY());
					
					// hide the delegate's gizmo while the node moves
					delegate.showGizmo (false);
					focusNode.setLocalTransform (newTransform);
					delegate.showGizmo (true);
					
					DrawPane.StatusBar sb = getStatusBar();
					if (sb != null) {
						sb.setStatus (
								editorStrings[6] + delta.getX() + "" +
										delta.getY() + editorStrings[8] + target.getX() + "" +
										target.getY() + editorStrings[7] + focusNode.getLocalTransform().toString ()
						);
					}
					me.consume();
					return;
				}
			}
			
			if (delegate == null) return;
			delegate.mouseDragged (me);
		}
		
		@Override
		public void mouseMoved (MouseEvent me) {
			Point p = fromView (me.getPoint());
			
			if (delegate != null) {
				delegate.mouseMoved (me);
			}
			
			if (delegate != null && delegate.hoverHandle >= 0) return;

			Vector<AVGNode> picks = layer.pickObjects (p);
			if (picks.size() == 0) {
				// set a defaultCursor if there's nothing interesting
				// below this position
				getCanvas().setCursor (defaultCursor);
			} else if (picks.contains (focusNode)) {
				// set a different cursor if the current focused
				// node is under the hand
				getCanvas().setCursor (moveCursor);
			} else {
				getCanvas().setCursor (crosshairCursor);
			}
			
			DrawPane.StatusBar sb = getStatusBar();
			if (sb == null) {
				me.consume();
				return;
			}
			
			sb.setStatus (editorStrings[0] + picks.size() + editorStrings[1]);
			me.consume();
		}

		@Override
		public void drawGizmo (Graphics2D g) {
			super.drawGizmo (g);
		}	
	
		protected class SelectionSet {
			/**
			 * Add an object to the set.
			 */
			public void add (AVGNode node) {
				if (!nodes.contains (node))
					nodes.add (node);
			}
			
			/**
			 * Remove an object, if present.
			 */
			public void remove (AVGNode node) {
				nodes.remove (node);
			}
			
			public int size() {
				return nodes.size();
			}
			
			public AVGNode get (int index) {
				return nodes.get (index);
			}
			
			/**
			 * Returns the union of the nodes' bounds,
			 * or null if the set is empty.
			 */
			public Rectangle getBounds() {
				Rectangle r = null;
				int i = 0;
				while (i < size()) {
					Rectangle r2 = get(i++).getBounds();
					if (r == null) r = (Rectangle) r2.clone();
					else r.add (r2);
				}
				
				return r;
			}
			
			protected Vector<AVGNode> nodes = new Vector<AVGNode>();
		}
	}
}
