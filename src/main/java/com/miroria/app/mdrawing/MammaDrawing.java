/*
 * Builds a drawing from two XML files in the user directory and fills it with image nodes taken
 * from a RecordTree. initState must run first: it creates the image map, loads it from the map
 * file, builds the node tree from the tree file against that map, then calls updateState.
 * updateState empties two anchor nodes found in the node map. Then, for each DataKeys entry of the
 * map, it adds one child per usable record under the left and right record paths. The static
 * verbose flag and the strings table are shared by all instances and steer most checks.
 */
package com.miroria.app.mdrawing;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.mdrawing.imagetree.DataKeys;
import com.miroria.app.mdrawing.imagetree.ImageNodeData;
import com.miroria.app.mdrawing.imagetree.ImageTree;
import com.miroria.app.mdrawing.imagetree.ImageTreeNode;
import com.miroria.app.mdrawing.imagetree.ImgHashMap;

import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JPanel;

/**

 This Class provides a component that can display drawings.

 */

public class MammaDrawing
        extends ImageTree
        implements DataUser
{
    /**
     * Both file-name fields read the strings table, which the static initializer fills before any
     * instance exists; initState uses the same two slots directly.
     */
    private final String treeFileName = strings[1];

    private final String mapFileName = strings[0];

    /**
     * Shared by every instance; when true, the null checks in initState, addImageNodes and
     * isFilled are bypassed and updateState returns at once.
     */
    public static boolean verbose = false;
    /**
     * Created by initState and read by updateState and addImageNodes; while it is null, those
     * methods report or return without drawing anything.
     */
    private ImgHashMap imgMap;
    private Vector listeners;
    private String name;

    /**
     * <p/>
     * Constructs a new MammaDrawing with a specified name. Default width is 1024 pixels. Default height is 768
     * pixels.
     *
     * @param name . the name of the drawing component
     */

    public MammaDrawing(String name)
    {
        this(name, 1024, 768);
    }

    /**
     *
     * Constructs a new MammaDrawing with a specified name and a specified width and height.
     *
     * @param name . the name of the drawing component
     * @param width . the width of the drawing
     * @param height . the height of the drawing
     */

    public MammaDrawing(String name, int width, int height)
    {
        super();
        boolean flag = verbose;
        this.name = name;
        super.init(width, height);
        // When verbose is set at construction time, the resource-wide verbose flag is inverted
        // after init.
        if(flag)
            AResource.verbose = !AResource.verbose;
    }

    /**
     *
     * Invokes {@link #initState(com.miroria.api.data.RecordTree, String)
     * initState(tree, null)}
     *
     * @see #initState(com.miroria.api.data.RecordTree, String)
     */
    public JPanel initState(RecordTree tree)
    {
        return initState(tree, null);
    }

    /**
     *
     * Initialises the component JPanel and populates the drawing with Nodes and
     * Images similar to those contained within RecordTree. This disconnects any
     * nodes that were on the drawing before the method was called.
     *
     * @param tree .
     * @param mammaRange . currently unused
     * @return this components JPanel containing the drawing, or null if no
     *         drawing has been created
     */

    public JPanel initState(RecordTree tree, String mammaRange)
    {

        boolean flag = verbose;
        if(!flag)
        {

            if(tree == null)
            {
                // A null tree drops the previous image map, so a later updateState writes an error
                // message instead of drawing with stale images.
                imgMap = null;
                return null;
            }

            // Each call creates a fresh map, so images loaded by an earlier initState are not
            // reused.
            imgMap = new ImgHashMap();

        }

        try
        {
            File dir = new File(AGlobal.getUserDir(), strings[0]);
            File file = dir;
            boolean flag1 = verbose;
            if(!flag1)
            {
                if(file == null)
                    return null;
                file = dir;
            }
            // A missing or unreadable map file yields null without an error report; only
            // exceptions thrown while loading are reported.
            flag1 = file.exists();
            if(!flag1)
                return null;
            boolean flag2 = file.canRead();
            if(!flag2)
                return null;
            // The image map is loaded first because the tree file is built against it in the next
            // step.
            imgMap.buildFromXML(dir, this);
        }
        catch(Throwable throwable)
        {
            ErrorReport.process(throwable);
            return null;
        }

        try
        {
            File dir = new File(AGlobal.getUserDir(), strings[1]);
            File file = dir;
            boolean flag3 = verbose;

            if(!flag3)
            {
                if(file == null)
                    return null;
                file = dir;
            }
            flag3 = file.exists();
            if(!flag3)
                return null;
            boolean flag4 = file.canRead();
            if(!flag4)
                return null;
            // Builds the node tree that getNodeMap later searches for the two anchor nodes.
            buildFromXML(dir, imgMap);
        }
        catch(Throwable throwable1)
        {
            ErrorReport.process(throwable1);
            return null;
        }

        // isFilled then decides, from whether the root has a child, if the panel is returned.
        updateState(tree);

        return isFilled() ? getImgPanel() : null;
    }

    /**
     *
     * Updates the drawing with Nodes and Images similar to those contained
     * within the RecordTree.
     *
     * @param tree .
     */

    public void updateState(RecordTree tree)
    {
        if(verbose)
            return;

        // The guards run in order: tree and map, node map, both anchors, then field list; each
        // failure writes its own message from strings and stops.
        if(tree == null || (imgMap == null))
        {
            ErrorReport.write(strings[7]);
            return;
        }

        HashMap nodemap = this.getNodeMap();
        if(nodemap == null)
        {
            ErrorReport.write(strings[8]);
            return;
        }

        ImageTreeNode left = (ImageTreeNode)nodemap.get(strings[6]);
        ImageTreeNode right = (ImageTreeNode)nodemap.get(strings[5]);

        {
            if(left == null || right == null)
            {
                ErrorReport.write(strings[4]);
                return;
            }

            // Both anchors lose their child before repopulating, which is how nodes from the
            // previous update get disconnected.
            left.setChild(null);
            right.setChild(null);

            LinkedList linkedlist = imgMap.getFieldList();

            if(linkedlist == null)
            {
                ErrorReport.write(strings[3]);
                return;
            }

            // Each DataKeys entry adds nodes from its left record path to the left anchor and from
            // its right path to the right anchor.
            for(java.util.Iterator iterator = linkedlist.iterator(); iterator.hasNext();)
            {
                DataKeys dataKeys = (DataKeys)iterator.next();
                addImageNodes(tree, dataKeys, dataKeys.getLeft(), left);
                addImageNodes(tree, dataKeys, dataKeys.getRight(), right);
            }
        }
    }

    /**
     * Adds one child under imagetreenode for each record at path s whose four size and position
     * values are all non-negative. The current record is saved and temporary moves are switched on
     * while the loop visits records 0 to count-1; both are restored afterwards, so callers see the
     * record pointer unchanged.
     */
    private void addImageNodes(RecordTree tree, DataKeys keys, String s, ImageTreeNode imagetreenode)
    {
        boolean flag = verbose;
        if(!flag)
        {
            if(tree == null || (imgMap == null) || (imagetreenode == null))
                return;

            // With no records at this path there is nothing to add, and the record pointer is left
            // untouched.
            int i = tree.getRecordCount(s);
            if(i == 0)
                return;
            int k = tree.getCurrentRecord(s);
            tree.setTempMove(true, false);
            String s2 = keys.getImgBase();
            int j = 0;
            do
            {
                if(!(j < i))
                    break;
                tree.setCurrentRecord(s, j);
                {
                    int l = getVariableValue(tree, s, keys.getXsize());
                    int i1 = getVariableValue(tree, s, keys.getYsize());
                    int j1 = getVariableValue(tree, s, keys.getHours());
                    int k1 = getVariableValue(tree, s, keys.getDist());
                    // The distance is scaled by ten before the sign test; a missing variable, or
                    // one of 10000 or more, arrives here as -1 and makes the loop skip the record.
                    k1 *= 10;
                    if(verbose || l < 0)
                        j++;
                    else
                    if(verbose || (i1 < 0))
                        j++;
                    else
                    if(verbose || (j1 < 0))
                        j++;
                    else
                    if(verbose || (k1 < 0))
                        j++;
                    else
                    {
                        // With no subtypes, the base key alone names the image. Otherwise each
                        // subtype appends its list position, or strings[2] when findInList gives
                        // -1 or more than 9999, and the longest key still in the map wins; the
                        // walk stops at a null subtype or at the first miss. Example: base B with
                        // positions 2 then 1: B2 is found and B21 is not, so the node takes B2's
                        // image and name.
                        LinkedList linkedlist = keys.getSubTypes();

                        StringBuffer stringbuffer = new StringBuffer(s2);
                        Image image = null;
                        String s3 = stringbuffer.toString();

                        if(!verbose)
                        {
                            if(!linkedlist.isEmpty())
                            {
                                Iterator iterator = linkedlist.iterator();

                                boolean flag1 = true;
                                image = (Image)imgMap.get(stringbuffer.toString());

                                // extend the image key by each sub type until no image matches
                                while(flag1 && iterator.hasNext())
                                {
                                    String s1 = (String)iterator.next();
                                    flag1 = s1 != null;

                                    if(flag1)
                                    {
                                        // A subtype whose list has no item in the record's text
                                        // yields 0, and that digit is appended.
                                        int listIndex = findInList(tree, s, s1);
                                        String s5 = listIndex != -1 ? (listIndex <= 9999 ? new String(listIndex + "") : strings[2]) : strings[2];
                                        stringbuffer.append(s5);

                                        Image subImage = (Image)imgMap.get(stringbuffer.toString());
                                        if(subImage == null)
                                            flag1 = false;
                                        else
                                        {
                                            image = subImage;
                                            s3 = stringbuffer.toString();
                                        }
                                    }
                                }
                            }
                            else
                            {
                                image = (Image)imgMap.get(stringbuffer.toString());
                                s3 = stringbuffer.toString();
                            }
                        }

                        // The image is still null when even the base key has no entry; the node is
                        // added anyway and is named after the base key.
                        ImageNodeData imagenodedata = new ImageNodeData();

                        imagenodedata.setComment(s);

                        imagenodedata.setXSize(l);
                        imagenodedata.setYSize(i1);
                        imagenodedata.setCenterClock(j1, k1);
                        imagenodedata.setImg(image);
                        imagenodedata.setImgName(s3);

                        imagetreenode.setNewTreeNodeChild(imagenodedata);
                        j++;
                    }
                }

                if(verbose)
                    break;
            }
            while(true);
            // Restores the record that was selected before the loop, then switches temporary moves
            // back.
            tree.setCurrentRecord(s, k);
            tree.setTempMove(true, true);
        }
    }

    /**
     * Returns true only when the panel exists and the root already has a child; with verbose set,
     * only the root's presence is checked.
     */
    public boolean isFilled()
    {
        boolean flag = verbose;
        if(!flag)
        {
            if(getImgPanel() == null)
                return false;
        }

        ImageTreeNode imgtnode = getRoot();
        if(!flag)
        {
            if(imgtnode == null)
                return false;
            imgtnode = getRoot().getChild();
        }
        return imgtnode != null;

    }

    /**
     * The listener list is created on first use; Vector.add accepts the same listener twice.
     */
    public void addDocumentListener(MDrawingListener listener)
    {
        Vector vector = listeners;
        boolean flag = verbose;

        if(!flag)
        {
            if(vector == null)
                listeners = new Vector();
            vector = listeners;
        }
        vector.add(listener);

        // While AResource.verbose is set, each registration inverts the static verbose flag that
        // every instance shares.
        if(AResource.verbose)
            verbose = flag = !flag;
    }

    /**
     * Does nothing before any listener has been added or while verbose is set; Vector.remove drops
     * only the first matching entry.
     */
    public void removeDocumentListener(MDrawingListener listener)
    {
        Vector vector = listeners;
        if(verbose || (vector == null))
            return;
        vector = listeners;
        vector.remove(listener);
    }

    /**
     * A whole-tree change rebuilds both anchors' children through updateState; the per-variable
     * callbacks below leave the drawing unchanged.
     */
    public void dataChanged(RecordTree recordtree)
    {
        updateState(recordtree);
    }

    @Override
    public void dataChanged(String s, Variable variable)
    {
    }

    public void dataChanged(Variable variable)
    {
    }

    @Override
    public void remove(RecordTree recordtree)
    {
    }

    /*
     * Returns the value of the variable at record path s and key s1, 15 for the
     * key strings[2], or -1 if it is missing or not below 10000.
     */
    private int getVariableValue(RecordTree recordtree, String s, String s1)
    {
        {
            if(s == null)
                return -1;
            if(s1 == null)
                return -1;
            if(recordtree == null)
                return -1;

            // The strings[2] key is answered with 15 before any lookup, so it needs no variable in
            // the tree.
            boolean flag = s1.equals(strings[2]);
            if(!flag)
            {

                // Example: path P and key K read variable PK; a value of 350 is returned, while
                // 12000 or a missing variable give -1; negative values pass through and make
                // addImageNodes skip the record.
                String s2 = new String(s + "" + s1);
                Variable variable = recordtree.get(s2, null);

                if(variable == null)
                    return -1;
                int i = 0;
                i = variable.toInt();
                if(i >= 10000)
                    i = -1;
                else
                    i = variable.toInt();

                return i;
            }
            else
            {
                return 15;
            }
        }
    }

    /*
     * For a key of the form "list*variable", returns the 1-based position of the
     * first list item contained in the variable's text, -1 if the list or the
     * variable is missing, and 0 otherwise.
     */
    private int findInList(RecordTree recordtree, String s, String s1)
    {
        boolean flag = verbose;
        int i = -1;
        String s2 = null;
        String s3 = null;
        // Only the first '*' splits the key; a key that starts with '*' or has none takes the else
        // branch, which reads the variable but returns 0.
        i = s1.indexOf('*');
        if(flag || i > 0)
        {
            s2 = s1.substring(0, i);
            s3 = s1.substring(i + 1, s1.length());
            Iterator iterator = Lists.iterator(s2);
            Variable variable = recordtree.get(new String(s + "" + s3), null);

            if(flag || iterator == null)
                return -1;

            if(variable == null)
                return -1;
            String s5 = variable.toString();
            
            // Positions count from 1 because j is incremented before the match test. Matching is
            // substring containment, so the first list item found anywhere in the text wins: text
            // "upper left" against items [left, upper] returns 1.
            int j = 0;

            do
            {
                if(!(flag || iterator.hasNext()))
                    break;
                j++;

                ListItem listitem = (ListItem)iterator.next();

                String s4 = listitem.toString();

                i = s5.indexOf(s4);


                if(!flag)
                {
                    if(i >= 0)
                        return j;

                }
                else return i;
            }
            while(true);
        }
        else
        {

            String s6 = new String(s + "" + s1);
            recordtree.get(s6, null);
        }
        // Reached when no list item occurs in the text, and after the else branch.
        return 0;
    }

    /**
     * Nine entries filled by the static block: slots 0 and 1 are the map and tree file names, 5
     * and 6 are the anchor keys in the node map, 2 is a special variable key, and 3, 4, 7 and 8
     * are the messages updateState writes.
     */
    private static final String strings[];
    static
    {
        String as[] = new String[9];
        String as1[] = as;
        int i = 0;
        String s = "";
        int j = -1;
        decode:
        do
        {
            // Each pass XORs every character of the pending text with one of five key characters,
            // chosen by the character's index modulo 5, then interns the result.
            char ac[] = s.toCharArray();
            int l = 0;
            while (l < ac.length)
            {
                ac[l] = (char)(ac[l] ^ (l % 5 == 0 ? 'I' : l % 5 == 1 ? 'v' : l % 5 == 2 ? '\"' : l % 5 == 3 ? '@' : '\026'));
                l++;
            }

            String s1 = (new String(ac)).intern();
            // The state j selects the next slot: the default case (j = -1) fills slot 0, cases 0
            // to 6 fill slots 1 to 7, and case 7 fills slot 8 and leaves the loop.
            switch(j)
            {
            case 0:
                as1[i] = s1;
                as1 = as;
                i = 2;
                s = "";
                j = 1;
                break;

            case 1:
                as1[i] = s1;
                as1 = as;
                i = 3;
                s = "";
                j = 2;
                break;

            case 2:
                as1[i] = s1;
                as1 = as;
                i = 4;
                s = "";
                j = 3;
                break;

            case 3:
                as1[i] = s1;
                as1 = as;
                i = 5;
                s = "";
                j = 4;
                break;

            case 4:
                as1[i] = s1;
                as1 = as;
                i = 6;
                s = "";
                j = 5;
                break;

            case 5:
                as1[i] = s1;
                as1 = as;
                i = 7;
                s = "";
                j = 6;
                break;

            case 6:
                as1[i] = s1;
                as1 = as;
                i = 8;
                s = "";
                j = 7;
                break;

            case 7:
                as1[i] = s1;
                break decode;

            default:
                as1[i] = s1;
                as1 = as;
                i = 1;
                s = "";
                j = 0;
                break;

            }
        } while(true);
        // The table is published only after all nine slots are set.
        strings = as;
    }
}
