/*
 * Measures the angle between two line segments drawn with three left clicks on the canvas, when
 * Viewer.flowFlag is 0. The first click fixes the vertex, the second fixes the end of the first
 * leg, and the third fixes the end of the second leg and records an Angle measurement. Between
 * clicks, mouseMoved and mouseDragged move the free end, which is startPoint or endPoint depending
 * on state. They call draw() once to erase the old rubber-band lines and once to paint the new
 * ones; this works because the lines are drawn in XOR mode. mousePressed and draw() share the same
 * leg-direction arithmetic: the first produces the stored signed angle, and the second sizes the
 * arc that marks it.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;

import javax.swing.SwingUtilities;

public class AngleTool extends Tool {
    /**
     * Drawing stage. 0 means idle, 1 means the vertex is placed and the first leg follows the
     * pointer, and 2 means the second leg follows the pointer. Every branch in the mouse handlers
     * and draw() is chosen by this value.
     */
    int state = 0;
    /**
     * Free end of the first leg. It starts as the vertex itself and then tracks the pointer until
     * the second click fixes it.
     */
    Point startPoint;
    Point vertexPoint;
    /**
     * End of the second leg. It is null until the second click and tracks the pointer until the
     * third click.
     */
    Point endPoint;
    /**
     * Signed result in degrees, kept within -180 to 180 by the wrap in mousePressed. It is NaN
     * until the first angle is completed.
     */
    float angle = Float.NaN;
    /**
     * Label given to a new Angle when the view's getMeasurementLabel returns null.
     */
    private static final String defaultLabel;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        defaultLabel = new String(chars).intern();
    }

    public AngleTool(ImageCanvas canvas) {
        super(canvas);
    }

    @Override
    public void activate() {
        super.activate();
        // Dropping back to stage 0 means a half-drawn angle left from an earlier activation is not
        // continued.
        this.state = 0;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        int flag = Viewer.flowFlag;
        int value = this.view.hasSelectedMeasurement() ? 1 : 0;
        if (flag == 0) {
            if (value != 0) {
                return;
            }
            value = event.getButton();
        }
        // Only button 1 places points. Any other button abandons an angle in progress: the repaint
        // removes its XOR lines. With no angle in progress, another button falls through to the
        // check below and returns.
        int reference = 1;
        buttonCheck:
        {
            if (flag == 0) {
                if (value != reference) {
                    value = this.state;
                    if (flag == 0) {
                        if (value != 0) {
                            // another button cancels the angle being drawn
                            this.view.repaint();
                            this.state = 0;
                            return;
                        }
                        value = event.getButton();
                    }
                } else {
                    value = event.getButton();
                }
                if (flag != 0) {
                    break buttonCheck;
                }
                reference = 1;
            }
            if (value != reference) {
                return;
            }
            // Events already consumed by another listener are ignored, so one press cannot place
            // two points.
            value = event.isConsumed() ? 1 : 0;
        }
        if (flag == 0) {
            if (value != 0) {
                return;
            }
            value = this.state;
        }
        if (flag == 0) {
            if (value == 0) {
                // The first click fixes the vertex. startPoint begins as a copy of it, so the
                // first leg has zero length until the pointer moves.
                this.startPoint = event.getPoint();
                this.vertexPoint = new Point(this.startPoint);
                this.endPoint = null;
                this.state = 1;
                this.draw();
                if (flag == 0) {
                    return;
                }
            }
            value = this.state;
        }
        int operand = 1;
        if (flag == 0) {
            if (value == operand) {
                // Erases the current first leg before the points change, because XOR drawing only
                // restores pixels when the same lines are redrawn.
                this.draw();
                this.startPoint = event.getPoint();
                // The second leg starts with zero length at the vertex, so draw() in stage 2
                // always has a non-null endPoint.
                this.endPoint = new Point(this.vertexPoint);
                this.state = 2;
                try {
                    // move the mouse pointer back onto the vertex
                    Robot robot = new Robot();
                    Point screenPoint = new Point(this.vertexPoint);
                    SwingUtilities.convertPointToScreen(screenPoint, this.view);
                    robot.mouseMove(screenPoint.x, screenPoint.y);
                } catch (Exception ignored) {
                }
                this.draw();
                event.consume();
                if (flag == 0) {
                    return;
                }
            }
            value = this.state;
            operand = 2;
        }
        if (flag == 0) {
            if (value != operand) {
                return;
            }
            // Erases both legs and the arc before endPoint takes the final click position.
            this.draw();
            this.endPoint = event.getPoint();
            this.state = 0;
            value = this.vertexPoint.y;
            operand = this.startPoint.y;
        }
        // Differences are taken as vertex.y minus point.y because screen y grows downward, so a
        // positive dy means the point is above the vertex. Dividing by dx as a double gives plus
        // or minus infinity for a vertical leg, so atan yields plus or minus 90 degrees there.
        int dy1 = value - operand;
        int dx1 = this.startPoint.x - this.vertexPoint.x;
        double slope1 = Math.atan((double) dy1 / dx1);
        int dy2 = this.vertexPoint.y - this.endPoint.y;
        int dx2 = this.endPoint.x - this.vertexPoint.x;
        double angle2 = Math.atan((double) dy2 / dx2);
        double angle1 = slope1 * 180.0D / Math.PI;
        // atan only covers -90 to 90 degrees, so a leg pointing left (dx below 0) gets 180 added
        // whatever the sign of dy. Both nested branches end in that addition. For example, start
        // (90,100) with vertex (100,100) gives atan(-0.0) = -0, so the direction is 180.
        int sign = dx1;
        firstLeg:
        {
            if (flag == 0) {
                if (sign < 0) {
                    sign = dy1;
                    if (flag == 0) {
                        if (sign >= 0) {
                            angle1 = 180.0D + angle1;
                            if (flag == 0) {
                                angle2 = angle2 * 180.0D / Math.PI;
                                sign = dx2;
                                break firstLeg;
                            }
                        }
                        sign = dx1;
                    }
                } else {
                    sign = dx1;
                }
            }
            if (flag == 0) {
                if (sign < 0) {
                    sign = dy1;
                    if (flag == 0) {
                        if (sign < 0) {
                            angle1 = 180.0D + angle1;
                        }
                        angle2 = angle2 * 180.0D / Math.PI;
                        sign = dx2;
                    }
                } else {
                    angle2 = angle2 * 180.0D / Math.PI;
                    sign = dx2;
                }
            }
        }
        result:
        {
            normalize:
            {
                // Applies the same left-pointing correction to the second leg. Each leg's
                // direction then lies between -90 and 270 degrees.
                secondLeg:
                {
                    if (flag == 0) {
                        if (sign < 0) {
                            sign = dy2;
                            if (flag == 0) {
                                if (sign >= 0) {
                                    angle2 = 180.0D + angle2;
                                    if (flag == 0) {
                                        break secondLeg;
                                    }
                                }
                                sign = dx2;
                            }
                        } else {
                            sign = dx2;
                        }
                    }
                    if (flag != 0) {
                        break normalize;
                    }
                    if (sign < 0) {
                        sign = dy2;
                        if (flag != 0) {
                            break normalize;
                        }
                        if (sign < 0) {
                            angle2 = 180.0D + angle2;
                        }
                    }
                }
                // Example: the first leg at 180 and the second leg pointing straight down at -90
                // give -270. Its magnitude is above 180 and it is negative, so 360 is added,
                // giving 90. A magnitude of exactly 180 is kept unchanged.
                this.angle = (float) (angle2 - angle1);
                if (flag != 0) {
                    break result;
                }
                float magnitude = Math.abs(this.angle);
                sign = magnitude > 180.0F ? 1 : magnitude == 180.0F ? 0 : -1;
            }
            if (sign > 0) {
                if (flag == 0) {
                    if (this.angle > 0.0F) {
                        this.angle -= 360.0F;
                        if (flag != 0) {
                            this.angle += 360.0F;
                        }
                    } else {
                        this.angle += 360.0F;
                    }
                } else {
                    this.angle += 360.0F;
                }
            }
        }
        // The label is fetched only on completion, so a label chosen in the view while the angle
        // was being drawn is the one applied.
        String label = this.view.getMeasurementLabel();
        if (flag == 0) {
            if (label == null) {
                label = defaultLabel;
            }
            this.view.addMeasurement(new Angle(this.startPoint, this.vertexPoint, this.endPoint, label, this.angle));
        }
        event.consume();
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        int flag = Viewer.flowFlag;
        if (this.view.hasSelectedMeasurement()) {
            return;
        }
        Point point = event.getPoint();
        if (flag == 0) {
            if (this.view.inImage(point)) {
                this.view.setCursor(cursor);
                if (flag != 0) {
                    this.view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            } else {
                this.view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else {
            this.view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        int value = this.state;
        if (flag == 0) {
            if (value <= 0) {
                return;
            }
            value = this.view.getSelectedRectangle().contains(point) ? 1 : 0;
        }
        if (flag == 0) {
            if (value == 0) {
                return;
            }
            this.draw();
            value = this.state;
        }
        // In stage 1 the moving point is the end of the first leg. In stage 2 it is the end of the
        // second leg, and the vertex never moves after the first click.
        int expected = 1;
        if (flag == 0) {
            if (value == expected) {
                this.startPoint = point;
            }
            if (flag != 0) {
                this.draw();
                return;
            }
            value = this.state;
            expected = 2;
        }
        if (value == expected) {
            this.endPoint = point;
        }
        this.draw();
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        int flag = Viewer.flowFlag;
        int value = this.view.hasSelectedMeasurement() ? 1 : 0;
        if (flag == 0) {
            if (value != 0) {
                return;
            }
            value = this.state;
        }
        if (value != 0) {
            Point point = event.getPoint();
            int inside = this.view.getSelectedRectangle().contains(point) ? 1 : 0;
            if (flag == 0) {
                if (inside == 0) {
                    return;
                }
                this.draw();
                inside = this.state;
            }
            int expected = 1;
            if (flag == 0) {
                if (inside == expected) {
                    this.startPoint = point;
                }
                if (flag != 0) {
                    this.draw();
                    return;
                }
                inside = this.state;
                expected = 2;
            }
            if (inside == expected) {
                this.endPoint = point;
            }
            this.draw();
        }
    }

    @Override
    void draw() {
        int flag = Viewer.flowFlag;
        Graphics2D graphics = (Graphics2D) this.view.getGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.green);
        drawCrosshair(graphics, this.vertexPoint);
        graphics.setColor(Color.black);
        graphics.setXORMode(Color.green);
        graphics.setStroke(dashStroke);
        graphics.drawLine(this.startPoint.x, this.startPoint.y, this.vertexPoint.x, this.vertexPoint.y);
        // Below stage 2 there is no second leg yet, so only the first leg is drawn and no arc is
        // sized.
        int value = this.state;
        int operand = 2;
        if (flag == 0) {
            if (value != operand) {
                return;
            }
            graphics.drawLine(this.vertexPoint.x, this.vertexPoint.y, this.endPoint.x, this.endPoint.y);
            drawCrosshair(graphics, this.startPoint);
            value = this.vertexPoint.y;
            operand = this.startPoint.y;
        }
        // Leg directions are computed as in mousePressed, so the arc and the recorded angle agree.
        int dy1 = value - operand;
        int dx1 = this.startPoint.x - this.vertexPoint.x;
        double slope1 = Math.atan((double) dy1 / dx1);
        int dy2 = this.vertexPoint.y - this.endPoint.y;
        int dx2 = this.endPoint.x - this.vertexPoint.x;
        double angle2 = Math.atan((double) dy2 / dx2);
        double angle1 = slope1 * 180.0D / Math.PI;
        int sign = dx1;
        firstLeg:
        {
            if (flag == 0) {
                if (sign < 0) {
                    sign = dy1;
                    if (flag == 0) {
                        if (sign >= 0) {
                            angle1 = 180.0D + angle1;
                            if (flag == 0) {
                                angle2 = angle2 * 180.0D / Math.PI;
                                sign = dx2;
                                break firstLeg;
                            }
                        }
                        sign = dx1;
                    }
                } else {
                    sign = dx1;
                }
            }
            if (flag == 0) {
                if (sign < 0) {
                    sign = dy1;
                    if (flag == 0) {
                        if (sign < 0) {
                            angle1 = 180.0D + angle1;
                        }
                        angle2 = angle2 * 180.0D / Math.PI;
                        sign = dx2;
                    }
                } else {
                    angle2 = angle2 * 180.0D / Math.PI;
                    sign = dx2;
                }
            }
        }
        secondLeg:
        {
            if (flag == 0) {
                if (sign < 0) {
                    sign = dy2;
                    if (flag == 0) {
                        if (sign >= 0) {
                            angle2 = 180.0D + angle2;
                            if (flag == 0) {
                                sign = angle1 < 0.0D ? -1 : angle1 == 0.0D ? 0 : 1;
                                break secondLeg;
                            }
                        }
                        sign = dx2;
                    }
                } else {
                    sign = dx2;
                }
            }
            if (flag == 0) {
                if (sign < 0) {
                    sign = dy2;
                    if (flag == 0) {
                        if (sign < 0) {
                            angle2 = 180.0D + angle2;
                        }
                        sign = angle1 < 0.0D ? -1 : angle1 == 0.0D ? 0 : 1;
                    }
                } else {
                    sign = angle1 < 0.0D ? -1 : angle1 == 0.0D ? 0 : 1;
                }
            }
        }
        double minuend;
        double subtrahend;
        positive:
        {
            // Both directions are moved into 0 to 360 by adding 360 to a negative one, so angle1
            // can serve directly as the arc's start angle.
            if (flag == 0) {
                if (sign < 0) {
                    angle1 += 360.0D;
                }
                minuend = angle2;
                subtrahend = 0.0D;
                if (flag != 0) {
                    break positive;
                }
                sign = minuend < subtrahend ? -1 : minuend == subtrahend ? 0 : 1;
            }
            if (sign < 0) {
                angle2 += 360.0D;
            }
            minuend = angle2;
            subtrahend = angle1;
        }
        // An extent beyond 180 is brought back by 360 so the arc marks the smaller opening between
        // the legs. For example, angle1 = 350 and angle2 = 10 give -340 before the wrap and 20
        // after it.
        double extent = minuend - subtrahend;
        double magnitude = Math.abs(extent);
        int comparison = magnitude > 180.0D ? 1 : magnitude == 180.0D ? 0 : -1;
        wrap:
        {
            double base;
            double delta;
            if (flag == 0) {
                if (comparison <= 0) {
                    break wrap;
                }
                base = extent;
                delta = 0.0D;
                if (flag != 0) {
                    extent = base + delta;
                    break wrap;
                }
                comparison = base > delta ? 1 : base == delta ? 0 : -1;
            }
            if (comparison > 0) {
                extent -= 360.0D;
                if (flag != 0) {
                    base = extent;
                    delta = 360.0D;
                    extent = base + delta;
                }
            } else {
                base = extent;
                delta = 360.0D;
                extent = base + delta;
            }
        }
        // The arc sits in a 32-pixel square centred on the vertex, giving a radius of 16. Type 0
        // is Arc2D.OPEN, so no chord or radii are drawn. Arc2D measures degrees counterclockwise
        // from the 3 o'clock direction, which matches the upward-positive dy used above.
        Arc2D.Double arc = new Arc2D.Double(this.vertexPoint.x - 16, this.vertexPoint.y - 16, 32.0D, 32.0D, angle1, extent, 0);
        graphics.setStroke(new BasicStroke(1.0F));
        graphics.draw(arc);
    }
}
