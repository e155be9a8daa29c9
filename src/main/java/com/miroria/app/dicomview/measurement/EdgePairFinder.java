/*
 * Finds a dark band between two opposite sides of a quadrilateral in an image and measures the
 * widest gap between the edges bordering it. configure stores the image, four corners and a
 * direction flag, then runs detectEdges. That method walks scan lines joining the sides, turns
 * each into a median-filtered gray profile and sets a darkness threshold from a gray histogram.
 * findCenterIndex locates each line's dark run near the previous one, and findEdgeIndices picks an
 * edge on each side of it. The edge points are smoothed and checked for ordering, and
 * findClosestPair sets the results the getters return.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.api.utils.WLS;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class for detecting and manipulating edge points
 */
class EdgePairFinder
{
    /**
     * Largest nearest-neighbour distance found by findClosestPair, in pixels; 0.0 whenever
     * detection stops early.
     */
    double bestDistance = 0.0;
    /**
     * Per accepted scan line, the point at findEdgeIndices' firstEdge, in scan-line order; entry i
     * is paired with rightPoints entry i.
     */
    final ArrayList<Point> leftPoints = new ArrayList<>();
    /**
     * closestStart and closestEnd are the ends of the pair findClosestPair picks; both are null
     * whenever detection stops early.
     */
    Point closestStart;
    Point closestEnd;
    /**
     * Per accepted scan line, the point at findEdgeIndices' secondEdge.
     */
    final ArrayList<Point> rightPoints = new ArrayList<>();
    BufferedImage image;
    /**
     * Corners 0 to 3; the side from 0 to 1 and the side from 3 to 2 are joined by scan lines, and
     * all must lie inside image because every traced point is read with getRGB.
     */
    Point[] corners;
    /**
     * Chooses the search directions in findEdgeIndices and the expected y ordering in
     * isOutOfOrder.
     */
    boolean flipped;
    /**
     * maxIndex and minIndex bound the gray levels whose histogram bins hold more than 50 samples;
     * findCenterIndex derives its darkness threshold from them.
     */
    int maxIndex;
    int minIndex;
    /**
     * Profile index of the last accepted dark-run center; -1 means unset, which findCenterIndex
     * replaces with the profile's middle.
     */
    int referenceIndex;

    EdgePairFinder() {}

    /**
     * Must run before the getters; it redoes the whole detection and overwrites every result field
     * and list.
     */
    void configure(BufferedImage bufferedImage, Point[] points, boolean flipped)
    {
        this.image = bufferedImage;
        this.corners = points;
        this.flipped = flipped;
        detectEdges();
    }

    double getBestDistance()
    {
        return bestDistance;
    }

    /**
     * Returns the live list; the next configure clears and refills it.
     */
    ArrayList<Point> getLeftPoints()
    {
        return leftPoints;
    }

    Point getClosestStart()
    {
        return closestStart;
    }

    Point getClosestEnd()
    {
        return closestEnd;
    }

    ArrayList<Point> getRightPoints()
    {
        return rightPoints;
    }

    private void detectEdges()
    {
        var topEdge = new ArrayList<Point>();
        var bottomEdge = new ArrayList<Point>();
        // traceLine orders points by increasing x (increasing y for steep sides), so a side may
        // run from either corner; scan line i joins entry i of both sides.
        traceLine(corners[0], corners[1], topEdge);
        traceLine(corners[3], corners[2], bottomEdge);
        var histogram = new int[256];
        for (var bin = 0; bin < histogram.length; bin++)
        {
            histogram[bin] = 0;
        }

        var scanLine = new ArrayList<Point>();
        // Using the shorter side keeps every index valid for both lists; a traced list always
        // holds at least one point, so max is at least 1.
        int max = Math.min(topEdge.size(), bottomEdge.size());
        leftPoints.clear();
        rightPoints.clear();
        for (var line = 0; line < max; line++)
        {
            // This first pass only fills the gray histogram from every scan line.
            traceLine(topEdge.get(line), bottomEdge.get(line), scanLine);
            var profile = new int[scanLine.size()];
            for (var j = 0; j < scanLine.size(); j++)
            {
                profile[j] = grayAt(scanLine.get(j));
            }
            // Median filtering leaves the two samples at each end at 0, so bin 0 also collects
            // padding; the range searches below skip bin 0.
            profile = medianFilterPoints(profile);
            var values = profile;
            var count = values.length;
            for (var j = 0; j < count; j++)
            {
                histogram[values[j]]++;
            }
        }

        // Gray range covered by histogram bins holding more than 50 samples
        minIndex = 255;
        for (var i = 1; i < 256; i++)
        {
            if (histogram[i] > 50)
            {
                minIndex = i;
                break;
            }
        }

        maxIndex = 0;
        for (var j = 255; j > 0; j--)
        {
            if (histogram[j] > 50)
            {
                maxIndex = j;
                break;
            }
        }

        // Too little contrast ends detection with empty lists and no pair; for example minIndex 40
        // and maxIndex 100 span 60, below the required 64.
        if (minIndex == 255 || maxIndex == 0 || (maxIndex - minIndex) < 64)
        {
            bestDistance = 0.0;
            closestStart = null;
            closestEnd = null;
            return;
        }

        var edgeStarts = new Point[max];
        var edgeEnds = new Point[max];
        for (var k = 0; k < max; k++)
        {
            edgeStarts[k] = null;
            edgeEnds[k] = null;
        }

        int i = max / 2;
        referenceIndex = -1;
        int line = i;
        for (; line >= 0; line--)
        {
            traceLine(topEdge.get(line), bottomEdge.get(line), scanLine);
            var profile = new int[scanLine.size()];
            for (var j = 0; j < scanLine.size(); j++)
            {
                profile[j] = grayAt(scanLine.get(j));
            }

            profile = medianFilterPoints(profile);
            var edges = findEdgeIndices(profile);
            if (edges != null)
            {
                edgeStarts[line] = scanLine.get(edges[0]);
                edgeEnds[line] = scanLine.get(edges[1]);
            }
        }

        // Resetting here makes the upward pass start from the profile middle again, not from the
        // middle line's center.
        referenceIndex = -1;
        for (i++; i < max; i++)
        {
            traceLine(topEdge.get(i), bottomEdge.get(i), scanLine);
            var profile = new int[scanLine.size()];
            for (var j = 0; j < scanLine.size(); j++)
            {
                profile[j] = grayAt(scanLine.get(j));
            }

            profile = medianFilterPoints(profile);
            var edges = findEdgeIndices(profile);
            if (edges != null)
            {
                edgeStarts[i] = scanLine.get(edges[0]);
                edgeEnds[i] = scanLine.get(edges[1]);
            }
        }

        // Lines without edges are skipped, so entries follow scan-line order but need not come
        // from adjacent lines.
        for (i = 0; i < max; i++)
        {
            if (edgeStarts[i] != null && edgeEnds[i] != null)
            {
                leftPoints.add(edgeStarts[i]);
                rightPoints.add(edgeEnds[i]);
            }
        }

        bestDistance = 0.0;
        closestStart = null;
        closestEnd = null;
        // The radius-4 median in smoothPoints drops about 4 entries at each end, so the second
        // check needs more than 16 pairs to begin with.
        if (leftPoints.size() <= 8 || rightPoints.size() <= 8)
        {
            return;
        }

        smoothPoints(leftPoints);
        smoothPoints(rightPoints);
        if (leftPoints.size() <= 8 || rightPoints.size() <= 8)
        {
            return;
        }

        // An order-5 fit straightens each side before the ordering check and distance search.
        smoothPoints(leftPoints, 5);
        smoothPoints(rightPoints, 5);
        // An ordering failure keeps the lists but leaves no closest pair.
        if (isOutOfOrder())
        {
            return;
        }
        findClosestPair();
    }

    /**
     * Returns true if any index breaks the expected order: unflipped, each left point needs y no
     * greater than its partner's; flipped, no smaller.
     */
    private boolean isOutOfOrder()
    {
        for (var i = 0; i < leftPoints.size(); i++)
        {
            var left = leftPoints.get(i);
            var right = rightPoints.get(i);
            if (!flipped && left.y > right.y)
            {
                return true;
            }

            if (flipped && left.y < right.y)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * For each point takes the distance to its nearest point on the other side and keeps the
     * largest; a right-to-left result replaces the left-to-right one only if strictly larger, and
     * then closestStart is the right point. Example: left nearest distances 3, 5, 4 and a right
     * one of 6 give bestDistance 6.
     */
    private void findClosestPair()
    {
        bestDistance = 0.0;
        for (var i = 0; i < leftPoints.size(); i++)
        {
            var point = leftPoints.get(i);
            // Starting at 1000 means only candidates closer than 1000 pixels can become nearest.
            var nearestDistance = 1000.0;
            Point nearest = null;
            for (var j = 0; j < rightPoints.size(); j++)
            {
                var candidate = rightPoints.get(j);
                var dist = distance(point, candidate);
                if (dist < nearestDistance)
                {
                    nearestDistance = dist;
                    nearest = candidate;
                }
            }

            if (nearestDistance > bestDistance)
            {
                closestStart = point;
                closestEnd = nearest;
                bestDistance = nearestDistance;
            }
        }

        for (var i = 0; i < rightPoints.size(); i++)
        {
            var point = rightPoints.get(i);
            var nearestDistance = 1000.0;
            Point nearest = null;
            for (var j = 0; j < leftPoints.size(); j++)
            {
                var candidate = leftPoints.get(j);
                var dist = distance(point, candidate);
                if (dist < nearestDistance)
                {
                    nearestDistance = dist;
                    nearest = candidate;
                }
            }

            if (nearestDistance > bestDistance)
            {
                closestStart = point;
                closestEnd = nearest;
                bestDistance = nearestDistance;
            }
        }
    }

    /**
     * Returns profile indices {firstEdge, secondEdge} or null; they index scanLine directly
     * because filtering keeps the profile length.
     */
    private int[] findEdgeIndices(int[] profile)
    {
        var center = findCenterIndex(profile);
        if (center < 0)
        {
            return null;
        }

        // A center more than 10 samples from the last accepted one is rejected and referenceIndex
        // is kept, so later lines compare against the last good center.
        var shift = Math.abs(center - referenceIndex);
        if (shift > 10)
        {
            return null;
        }

        referenceIndex = center;
        var firstEdge = -1;
        var secondEdge = -1;
        var end = 0;
        var step = -1;
        if (flipped)
        {
            end = profile.length - 1;
            step = 1;
        }

        // Walking from center towards index 0 (towards the end when flipped, final index
        // excluded), firstEdge is the second consecutive sample brighter than the center by over
        // 30; e.g. center value 20 gives threshold 50, and readings 60 at 45 and 70 at 44 give
        // firstEdge 44.
        var threshold = profile[center] + 30;
        var aboveCount = 0;
        for (var pos = center; pos != end; pos += step)
        {
            if (profile[pos] > threshold)
            {
                aboveCount++;
                if (aboveCount == 2)
                {
                    firstEdge = pos;
                    break;
                }
            } else
            {
                aboveCount = 0;
            }
        }

        // The opposite direction is copied into tail and smoothed with an order-4 fit, and its
        // brightest smoothed sample becomes secondEdge; if none is above 0 it stays -1.
        end = profile.length;
        step = 1;
        if (flipped)
        {
            end = 0;
            step = -1;
        }
        var tail = new int[Math.abs(center - end) + 1];
        var index = 0;
        for (var pos = center; pos != end; pos += step)
        {
            tail[index++] = profile[pos];
        }

        smoothWls(tail, 4);
        index = 0;
        var peak = 0;
        for (var pos = center; pos != end; pos += step)
        {
            if (tail[index] > peak)
            {
                peak = tail[index];
                secondEdge = pos;
            }
            index++;
        }

        // Edges within the last 7 samples are dropped, e.g. above 92 in a 100-sample profile; a
        // non-positive edge then yields null.
        if (secondEdge > profile.length - 8)
        {
            secondEdge = 0;
        }
        if (firstEdge <= 0)
        {
            return null;
        }

        if (secondEdge <= 0)
        {
            return null;
        } else
        {
            var edges = new int[2];
            edges[0] = firstEdge;
            edges[1] = secondEdge;
            return edges;
        }
    }

    /**
     * Finds runs of at least 4 samples below minIndex plus a sixth of the gray range in a second
     * radius-2 median of the profile, and returns the midpoint nearest referenceIndex, or -1 if
     * none. Example: minIndex 40 and maxIndex 220 give threshold 70. Only positions 2 to length-3
     * are scanned, at most 4 runs are kept, and a run still open at the end is not counted.
     */
    protected int findCenterIndex(int[] profile)
    {
        var filtered = medianFilter(profile, 2);
        var centers = new int[4];
        var count = 0;
        var runStart = -1;
        var runLength = 0;
        var threshold = minIndex + (maxIndex - minIndex) / 6;
        for (var pos = 2; pos < filtered.length - 2 && count < 4; pos++)
        {
            if (filtered[pos] < threshold)
            {
                if (runStart < 0)
                {
                    runStart = pos;
                    runLength = 1;
                } else
                {
                    runLength++;
                }
            } else
            {
                if (runStart > 0)
                {
                    if (runLength > 3)
                    {
                        // pos is the first bright sample after the run, so a run starting at 20
                        // and ending before 26 gives center 23.
                        var mid = (pos + runStart) / 2;
                        centers[count++] = mid;
                    }
                    runLength = 0;
                    runStart = -1;
                }
            }
        }

        // This runs even when no run was found, so the first line of each pass fixes the reference
        // at its middle.
        if (referenceIndex < 0)
        {
            referenceIndex = profile.length / 2;
        }
        if (count == 0)
        {
            return -1;
        }
        var bestShift = 999;
        var best = -1;
        for (var n = 0; n < count; n++)
        {
            var shift = Math.abs(centers[n] - referenceIndex);
            // Ties keep the earlier center; centers 20 and 60 with reference 50 give 60.
            if (shift < bestShift)
            {
                bestShift = Math.abs(centers[n] - referenceIndex);
                best = centers[n];
            }
        }

        return best;
    }

    /**
     * Gray from 0 to 255 with weights 11, 16 and 5, which sum to 32; RGB (100, 200, 50) gives 4550
     * / 32 = 142 after integer division.
     */
    private int grayAt(Point point)
    {
        var rgb = image.getRGB(point.x, point.y) & 0xffffff;
        int red = rgb >> 16 & 0xff;
        int green = rgb >> 8 & 0xff;
        int blue = rgb & 0xff;
        var gray = ((red * 11) + (green * 16) + (blue * 5)) / 32;
        return gray;
    }

    /**
     * Bresenham walk that clears the list and adds every pixel between the ends, both included,
     * swapping axes for steep lines and ends so the major coordinate increases; (0,0) to (4,2)
     * gives (0,0), (1,0), (2,1), (3,1), (4,2).
     */
    private void traceLine(Point point, Point point1, ArrayList<Point> arraylist)
    {
        var x0 = point.x;
        var y0 = point.y;
        var x1 = point1.x;
        var y1 = point1.y;
        arraylist.clear();
        var steep = false;
        if (Math.abs(y1 - y0) > Math.abs(x1 - x0))
        {
            steep = true;
        }
        if (steep)
        {
            var tmp = y0;
            y0 = x0;
            x0 = tmp;
            tmp = y1;
            y1 = x1;
            x1 = tmp;
        }
        if (x0 > x1)
        {
            var tmp = y0;
            y0 = y1;
            y1 = tmp;
            int tmpX = x0;
            x0 = x1;
            x1 = tmpX;
        }
        var deltaX = x1 - x0;
        var deltaY = Math.abs(y1 - y0);
        var error = deltaX / 2;
        var y = y0;
        var yStep = -1;
        if (y0 < y1)
        {
            yStep = 1;
        }
        for (var x = x0; x <= x1; x++)
        {
            if (steep)
            {
                arraylist.add(new Point(y, x));
            } else
            {
                arraylist.add(new Point(x, y));
            }
            error -= deltaY;
            if (error < 0)
            {
                y += yStep;
                error += deltaX;
            }
        }
    }

    private double distance(Point point, Point point1)
    {
        var dx = point.x - point1.x;
        var dy = point.y - point1.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private int[] medianFilterPoints(int[] values)
    {
        return medianFilter(values, 2);
    }

    /**
     * Returns a new same-length array where each entry from radius to length-radius-1 is its
     * window's median; the first and last radius entries stay 0, and input shorter than the window
     * gives all zeros. Example: [5,1,9,3,7] with radius 2 gives [0,0,5,0,0].
     */
    static int[] medianFilter(int[] values, int radius)
    {
        var result = new int[values.length];
        for (var pos = radius; pos < values.length - radius; pos++)
        {
            var window = new int[2 * radius + 1];
            System.arraycopy(values, pos - radius, window, 0, (2 * radius + 1));
            Arrays.sort(window);
            result[pos] = window[radius];
        }

        return result;
    }

    /**
     * Filters x and y separately with radius 4, so a rebuilt point need not be an original one,
     * then drops entries with x 0, which removes the zero ends and any real point at x 0.
     */
    private void smoothPoints(ArrayList<Point> arraylist)
    {
        var xs = new int[arraylist.size()];
        var ys = new int[arraylist.size()];
        for (var i = 0; i < arraylist.size(); i++)
        {
            xs[i] = arraylist.get(i).x;
            ys[i] = arraylist.get(i).y;
        }

        xs = medianFilter(xs, 4);
        ys = medianFilter(ys, 4);
        arraylist.clear();
        for (var j = 0; j < xs.length; j++)
        {
            if (xs[j] != 0)
            {
                arraylist.add(new Point(xs[j], ys[j]));
            }
        }
    }

    /**
     * Replaces x and y with order-given fits over the list index, then drops points whose fitted x
     * rounds to 0.
     */
    private void smoothPoints(ArrayList<Point> arraylist, int order)
    {
        var xs = new int[arraylist.size()];
        var ys = new int[arraylist.size()];
        for (var j = 0; j < arraylist.size(); j++)
        {
            xs[j] = arraylist.get(j).x;
            ys[j] = arraylist.get(j).y;
        }

        smoothWls(xs, order);
        smoothWls(ys, order);
        arraylist.clear();
        for (var k = 0; k < xs.length; k++)
        {
            if (xs[k] != 0)
            {
                arraylist.add(new Point(xs[k], ys[k]));
            }
        }
    }

    /**
     * Fits a WLS of the given order to value against index and overwrites each value in place with
     * the rounded fit, reading coeffs as ascending powers of the index; a null coeffs leaves the
     * array unchanged.
     */
    private void smoothWls(int[] values, int order)
    {
        var wls = new WLS(order);
        var xs = new double[values.length];
        var ys = new double[values.length];
        for (var j = 0; j < values.length; j++)
        {
            xs[j] = j;
            ys[j] = values[j];
        }

        wls.setData(xs, ys, null);
        var coeffs = wls.getCoeffs();
        if (coeffs == null)
        {
            return;
        }
        for (var k = 0; k < values.length; k++)
        {
            var sum = 0.0D;
            var power = 1.0D;
            for (var c = 0; c < coeffs.length; c++)
            {
                sum += power * coeffs[c];
                power *= k;
            }

            values[k] = (int)Math.round(sum);
        }
    }
}
