/*
 * Keeps an in-memory cache of named lookup lists, each a list of ListItem objects, filled from the
 * database and written back to it. load rebuilds every list from two queries: the first creates
 * the items and the second attaches their text references (dna). refresh does the same for a
 * single list, and the lookup methods then read only the cache. addText and update change a list
 * by writing all its rows back and, after a commit, replacing the cached list. The getListText
 * methods turn an item id, given directly or read from a record field, into display text through
 * Text. All state lives in the static itemLists map, so lookups find nothing until load or refresh
 * has filled it.
 */
package com.miroria.api.data;

import com.miroria.api.calculator.Variable;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.SqlString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <h3>Manages user-editable lookup lists</h3>
 */
public class Lists {
   //Keyed by list name, each value is an ArrayList of the list's ListItems
   protected static DataMap<ArrayList<ListItem>> itemLists = new DataMap<>();

   /**
    * Query and message text used by the methods below, decoded once when the class loads and
    * referenced by index throughout.
    */
   private static final String[] strings = {
         decode(""),  //0
         decode(""),  //1
         decode(""),  //2
         decode(""),  //3
         decode(""),  //4
         decode(""),  //5
         decode(""),  //6
         decode(""),  //7
         decode(""),  //8
         decode(""),  //9
         decode(""),  //10
         decode(""),  //11
         decode(""),  //12
         decode(""),  //13
         decode(""),  //14
         decode(""),  //15
         decode(""),  //16
         decode(""),  //17
         decode(""),  //18
         decode("")   //19
   };

   /**
    * Only static members are used, so no instance is ever created.
    */
   private Lists() {}

   //Reverses the XOR encoding of the string constants
   private static String decode(String s) {
      // Works on a copy of the characters so the argument string is left as it is.
      char[] chars=s.toCharArray();

      for (int i=0;i<chars.length;i++) {
         int k;

         // The key cycles with the character position, so positions 0, 5 and 10 share a key. For
         // example, position 7 gives 7%5=2 and uses key 101.
         switch (i%5) {
            case 0:
               k=60;
               break;
            case 1:
               k=40;
               break;
            case 2:
               k=101;
               break;
            case 3:
               k=61;
               break;
            default:
               k=60;
               break;
         }

         // XOR with the same key restores the character, so applying this twice returns the input.
         chars[i]=(char) (chars[i]^k);
      }

      // Interning lets equal decoded constants share one String instance.
      return new String(chars).intern();
   }

   /**
    * Load the lookup lists
    */
   public static boolean load() {
      // Clears the whole cache before querying, so a failure part way leaves only the lists read
      // so far.
      Connection con=AGlobal.getConnection();
      itemLists.clear();

      String name;

      try {
         Statement stm=con.createStatement();
         // First pass: each row carries a list name in column 1 and item fields in columns 2 to
         // 10.
         ResultSet rs=stm.executeQuery(strings[6]);

         ArrayList listGroup=null;
         ListItem listItem;
         String ct;
         int iid,tid;
         boolean def,rep;

         while (rs.next()) {
            name=rs.getString(1);

            //A new group is only started for a name not seen yet
            if (itemLists.get(name)==null) {
               listGroup=new ArrayList();
               itemLists.put(name,listGroup);
            }

            iid=rs.getInt(2);
            tid=rs.getInt(3);
            def=rs.getBoolean(4);
            rep=rs.getBoolean(5);
            ct=rs.getString(6);

            if (ct!=null&&ct.length()>0) {
               // A non-empty column 6 selects the custom-text constructor; otherwise the default
               // and alert flags from columns 4 and 5 are used.
               listItem=new ListItem(tid,iid,ct);   //Custom Text
            } else {
               listItem=new ListItem(tid,iid,def,rep);
            }

            // Column 7 is applied only when not null, so a null keeps whatever associated value
            // the constructor set.
            ct=rs.getString(7);

            if (ct!=null) {
               listItem.setAssociatedValue(ct);
            }

            if (rs.getBoolean(8)) {
               listItem.deleted=true;
            }

            ct=rs.getString(9);
            // Unlike column 7, the department id is set even when column 9 is null.
            listItem.setDepartmentId(ct);

            if (rs.getBoolean(10)) {
               listItem.includeParentText=true;
            }

            listGroup.add(listItem);
         }

         rs.close();

         // Second pass: for each row, the item whose id equals column 3 in the list named by
         // column 1 gets column 2 as its dna.
         rs=stm.executeQuery(strings[8]);

         while (rs.next()) {
            name=rs.getString(1);
            iid=rs.getInt(2);
            tid=rs.getInt(3);
            listGroup=(ArrayList) itemLists.get(name);

            // Rows for a list name not created by the first pass are skipped.
            if (listGroup!=null) {
               for (int i=0,j=listGroup.size();i<j;i++) {
                  listItem=(ListItem) listGroup.get(i);

                  // Only the first item with a matching id is updated.
                  if (listItem.getItemId()==tid) {
                     listItem.setDna(iid);
                     break;
                  }
               }
            }
         }

         rs.close();
         stm.close();

         return(true);
      } catch (Exception e) {
         // Any SQL or read failure is reported and turns into a false return instead of an
         // exception.
         ErrorReport.process(e,strings[7]);
      }

      return(false);
   }

   /**
    * Reload a specific list
    */
   public static boolean refresh(String name) {
      Connection con=AGlobal.getConnection();

      // An existing list is cleared in place rather than replaced, so code already holding this
      // ArrayList sees the reloaded items.
      ArrayList listGroup=(ArrayList) itemLists.get(name);

      if (listGroup==null) {
         listGroup=new ArrayList();
         itemLists.put(name,listGroup);
      } else {
         listGroup.clear();
      }

      ListItem listItem;

      try {
         Statement stm=con.createStatement();
         // The list name is passed through SqlString.format before being placed into the query
         // text.
         ResultSet rs=stm.executeQuery(strings[5]+SqlString.format(name)+strings[4]);

         String ct;
         int iid,tid;
         boolean def;

         while (rs.next()) {
            iid=rs.getInt(2);
            // Each text id read is checked with Text before the item is built.
            Text.checkExists(iid);
            tid=rs.getInt(3);
            def=rs.getBoolean(4);
            
			boolean rep=rs.getBoolean(5);
            ct=rs.getString(6);

            if (ct!=null&&ct.length()>0) {
               listItem=new ListItem(tid,iid,ct);
               // Here the alert flag is also applied to custom-text items; load passes column 5
               // only to the non-custom constructor.
               listItem.alertItem=rep;
            } else {
               listItem=new ListItem(tid,iid,def,rep);
            }

            ct=rs.getString(7);

            if (ct!=null) {
               listItem.setAssociatedValue(ct);
            }

            if (rs.getBoolean(8)) {
               listItem.deleted=true;
            }

            ct=rs.getString(9);
            listItem.setDepartmentId(ct);

            if (rs.getBoolean(10)) {
               listItem.includeParentText=true;
            }

            listGroup.add(listItem);
         }

         rs.close();

         // This query returns dna in column 1 and item id in column 2, unlike the three-column
         // second query in load.
         rs=stm.executeQuery(strings[2]+SqlString.format(name)+"");

         while (rs.next()) {
            iid=rs.getInt(1);
            tid=rs.getInt(2);

            for (int i=0,j=listGroup.size();i<j;i++) {
               listItem=(ListItem) listGroup.get(i);

               if (listItem.getItemId()==tid) {
                  listItem.setDna(iid);
                  break;
               }
            }
         }

         rs.close();
         stm.close();

         return(true);
      } catch (Exception e) {
         ErrorReport.process(e,strings[3]);
      }

      return(false);
   }

   /**
    * Iterate through a given list
    */
   public static Iterator<ListItem> iterator(String name) {
      // An unknown list yields an empty iterator, never null, so callers can loop without a check.
      ArrayList<ListItem> listGroup=itemLists.get(name);

      if (listGroup==null) {
         listGroup=new ArrayList<>();
      }

      return listGroup.iterator();
   }

   /**
    * Get an item for this list by Item ID
    */
   public static ListItem getItem(String name,int itemId) {
      // Linear scan; the first item with the id wins, and an unknown list or id gives null.
      ArrayList listGroup=(ArrayList) itemLists.get(name);

      if (listGroup==null) {
         return null;
      }

      ListItem li;
      Iterator iterator=listGroup.iterator();

      while (iterator.hasNext()) {
         li=(ListItem) iterator.next();

         if (li.itemId==itemId) {
            return li;
         }
      }

      return null;
   }

   /**
    * Reads the record field's value as an item id, finds the list mapped to that field through
    * Dictionary, and returns the item's text. Any missing step returns an empty string.
    */
   public static String getListText(String mapname,RecordTree hashObj) {
      // The null second argument reads the field without an index, unlike the overload below.
      Variable iiv=hashObj.get(mapname,null);

      if (iiv==null) {
         return "";
      }

      int itemId=iiv.toInt();
      String listName=Dictionary.getList(mapname);

      if (!(listName.length()>0)) {
         return "";
      }

      ListItem listItem=getItem(listName,itemId);

      if (listItem==null) {
         return "";
      }

      return Text.get(listItem.dna);
   }

   /**
    * Same lookup as above, but reads the field value at the given index.
    */
   public static String getListText(String mapname,int index,RecordTree hashObj) {
      Variable iiv=hashObj.get(mapname,index);

      if (iiv==null) {
         return "";
      }

      int itemId=iiv.toInt();
      String listName=Dictionary.getList(mapname);

      if (!(listName.length()>0)) {
         return "";
      }

      ListItem listItem=getItem(listName,itemId);

      if (listItem==null) {
         return "";
      }

      return Text.get(listItem.dna);
   }

   /**
    * Get text of an item for this list by Item ID
    */
   public static String getListText(String name,int itemId) {
      // Returns an empty string rather than null when the list or item is missing.
      ListItem li=getItem(name,itemId);

      if (li==null) {
         return "";
      }

      return Text.get(li.dna);
   }

   /**
    * Get the associated value for a list by referencing mapped field
    */
   public static String getListAssociatedValue(String mapname,RecordTree hashObj) {
      // Follows the same path as getListText, but returns null instead of an empty string at every
      // miss.
      Variable iiv=hashObj.get(mapname,null);

      if (iiv==null) {
         return null;
      }

      int itemId=iiv.toInt();
      String listName=Dictionary.getList(mapname);

      if (listName.length()<=0) {
         return null;
      }

      ListItem listItem=getItem(listName,itemId);

      if (listItem==null) {
         return null;
      }

      return listItem.getAssociatedValue();
   }

   /**
    * Get an item for this list by text
    */
   public static ListItem getItem(String name,String key) {
      // Compares each item's current text, fetched through Text, ignoring case. The first match is
      // returned, and null is returned when there is no match.
      ArrayList listGroup=(ArrayList) itemLists.get(name);
      ListItem li=null;

      if (listGroup==null) {
         return li;
      }

      ListItem listItem;
      Iterator iterator=listGroup.iterator();
      String testKey;

      while (iterator.hasNext()) {
         listItem=(ListItem) iterator.next();
         testKey=Text.get(listItem.dna);

         if (testKey.equalsIgnoreCase(key)) {
            li=listItem;
            break;
         }
      }

      return li;
   }

   /**
    * Returns true if the text of any non-deleted alert item on the specified list is found
    */
   public static boolean isTextHighlighted(String evalStr,String listName) {
      ListItem li;
      // The iterator method gives an empty iterator for an unknown list, so this then returns
      // false.
      Iterator iterator=iterator(listName);

      while (iterator.hasNext()) {
         li=(ListItem) iterator.next();

         if (li.getDeleted()) {
            continue;
         }

		 if (!li.getAlertItem()) {
		 	 continue;
		 }

         // Only the item text is lowercased; evalStr is searched as given.
         String find=li.toString().toLowerCase();

         if (evalStr.contains(find)) {
            // Only the first occurrence of the item text is tested.
            int f=evalStr.indexOf(find);
            // A match at position 0 needs no check before it. Otherwise the character before the
            // match must appear in strings[17]. For example, with find "word" at f=2,
            // evalStr.charAt(1) is looked up.
            int e=(f>0?strings[17].indexOf(evalStr.charAt(f-1)):find.length());

            if (e>=0) {
               // Both branches give the same value, the index just past the match: f=2 with "word"
               // gives 6.
               e=f+(e>0?find.length():find.length());

               // A match ending the string counts as found. Otherwise the following character must
               // also appear in strings[17].
               if ((e<evalStr.length())) {
                  if (strings[17].indexOf(evalStr.charAt(e))>=0) {
                     return true;
                  }
               } else {
                  return true;
               }
            }
         }
      }

      return false;
   }

   public static int addText(String listName,String itemText,boolean deleted) {
      ListItem listItem;

      ArrayList listGroup=(ArrayList) itemLists.get(listName);

      // New ids start at 10000 and go one past the highest existing id. For example, items 3 and
      // 10004 give 10005.
      int maxId=10000;

      if (listGroup!=null) {

         //Search for the text among the items already present
         Iterator iterator=listGroup.iterator();
         int tid;
         String testKey;

         while (iterator.hasNext()) {
            listItem=(ListItem) iterator.next();
            testKey=Text.get(listItem.dna);
            if (testKey.equalsIgnoreCase(itemText)) {
               // Text already on the list, compared ignoring case, returns the existing id and
               // adds nothing.
               return listItem.itemId;
            }

            tid=listItem.itemId;

            if (tid>=maxId) {
               maxId=tid+1;
            }
         }
      }

      // The text is stored first. A dna of 0 or less means it was not stored and the method
      // returns 0.
      int dna=Text.update(0,strings[0],itemText);

      //If we successfully added the custom text, update this list
      if (dna>0) {
         int iid=maxId;
         ListItem li=new ListItem(iid,dna);
         if (deleted)
            li.deleted=true;

         if (listGroup==null) {
            // A new group is not put in the map here; update stores it after a successful write.
            listGroup=new ArrayList();
         }

         listGroup.add(li);

         //Write the whole list back
         update(listName,listGroup.iterator());
         return iid;
      }

      return 0;
   }

   //Determine if specified dna is used by another list
   public static String isMultiUseDna(String source,int dna) {
      StringBuffer sb=null;
      String name;
      ArrayList listGroup;

      //Test for sharing with other lookup lists
      Iterator iterator=itemLists.keySet().iterator();

      // The source list is skipped by name ignoring case. Each other list is named at most once,
      // joined by strings[1], and null means no other list uses the dna.
      while (iterator.hasNext()) {
         name=(String) iterator.next();

         if (name.equalsIgnoreCase(source)) {
            continue;
         }

         listGroup=(ArrayList) itemLists.get(name);
         ListItem listItem;

         for (int i=0,j=listGroup.size();i<j;i++) {
            listItem=(ListItem) listGroup.get(i);

            if (listItem.dna==dna) {
               if (sb==null) {
                  sb=new StringBuffer();
               } else {
                  sb.append(strings[1]);
               }

               sb.append(name);
               break;
            }
         }
      }

      if (sb==null) {
         return null;
      } else {
         return sb.toString();
      }
   }

	/**
	 * Sets a user-defined item on the specified list.
	 */
	public static boolean setUserList(String listName,ListItem listItem,String text) {
      try {
         Statement stm=AGlobal.getConnection().createStatement();
         // The text is stored before the row is written. The in-memory item gets the new dna only
         // after the commit succeeds.
         int dna=Text.setUserText(-1,text);

         stm.executeUpdate(strings[19]+SqlString.format(listName)+strings[13]+listItem.itemId+""
            +dna+"");

         stm.close();
         AGlobal.getConnection().commit();

         listItem.setDna(dna);

         return(true);
      } catch (Exception ex) {
         ErrorReport.process(ex,strings[18]);
      }

      return(false);
   }

   /**
    * Update a single list and set it's items in sync
    */
   public static boolean update(String listName,Iterator<ListItem> iterator) {
      // Copies the items first, so the caller may pass an iterator over the cached list that is
      // replaced at the end.
      ArrayList listGroup=new ArrayList();
      ListItem listItem;

      while (iterator.hasNext()) {
         listItem=iterator.next();
         listGroup.add(listItem);
      }

      Connection con=AGlobal.getConnection();
      Statement stm=null;

      try {
         stm=con.createStatement();
         // Runs once for the whole list before the per-item statements, all inside one commit.
         stm.executeUpdate(strings[15]+SqlString.format(listName)+"");
         // Positions are written from 1 in iteration order, so the stored order follows the
         // iterator.
         int itemPos=1;

         iterator=listGroup.iterator();

         while (iterator.hasNext()) {
            listItem=iterator.next();
            String sqlStr=strings[16]+SqlString.format(listName)+strings[13]
               +(itemPos++)+""+listItem.dna+""+listItem.itemId+"";

            String ct=listItem.child;

            // A null or empty child gets the strings[11] fragment instead of quoted text.
            if (ct==null||!(ct.length()>0)) {
               sqlStr+=strings[11];
            } else {
               sqlStr+=""+SqlString.format(listItem.child)+strings[13];
            }

            // Each boolean flag is written as strings[10] when set and strings[11] when not.
            sqlStr+=(listItem.defaultItem?strings[10]:strings[11]);
            sqlStr+=(listItem.alertItem?strings[10]:strings[11]);
            sqlStr+=(listItem.includeParentText?strings[10]:strings[11]);

            ct=listItem.getAssociatedValue();

            if (ct==null) {
               sqlStr+=strings[11];
            } else {
               sqlStr+=(""+SqlString.format(listItem.getAssociatedValue())+strings[13]);
            }

            ct=listItem.getDepartmentId();

            if (ct==null) {
               sqlStr+=strings[11];
            } else {
               sqlStr+=(""+SqlString.format(listItem.getDepartmentId())+strings[13]);
            }

            // The deleted flag selects the closing fragment: strings[14] when deleted, strings[12]
            // otherwise.
            sqlStr+=(listItem.deleted?strings[14]:strings[12]);

            stm.executeUpdate(""+sqlStr);
         }

         stm.close();
         con.commit();
      } catch (Exception ex) {
         ErrorReport.process(ex,strings[9]);
         try {
            if (stm!=null) {
               // Rolls back only if a statement was created; errors during rollback or close are
               // ignored.
               con.rollback();
               stm.close();
            }
         } catch (Exception ex1) {
         }

         return(false);
      }

      // Reached only after a commit, so a failed write leaves the cached list unchanged.
      itemLists.remove(listName);
      itemLists.put(listName,listGroup);
      return(true);
   }
}
