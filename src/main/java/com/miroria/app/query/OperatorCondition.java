/*
 * Holds one named condition made of an integer operator code and up to two arguments, where arg1
 * may instead be an ArrayList of values. toString renders the condition as text from the name,
 * pieces of the strings table and the formatted arguments, and equals compares those renderings.
 * writeXml stores the name, the code and the arguments as attributes, and the Node constructor
 * reads them back, with parseValue turning each stored literal into a Date, Double, SDate or
 * String.
 */
package com.miroria.app.query;

import com.miroria.api.calculator.Variable;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.SDate;
import com.miroria.api.utils.db.DBClass;
import com.miroria.api.utils.xml.XMLUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

class OperatorCondition extends NamedItem
{
  protected int operator;
  protected Object arg1,arg2;
  public OperatorCondition(String n,int ope,Object a1) {
    this(n,ope,a1,null);
  }
  public OperatorCondition(String n,int ope,Object a1,Object a2) {
    name=n;
    operator=ope;
    arg1=a1;
    arg2=a2;
  }

  public OperatorCondition(Node node) throws Exception {
    AttributeMap attribs=new AttributeMap(node.getAttributes());
    name=attribs.getString(strings[19]);
    // A name attribute is required, and construction fails with an exception when it is absent.
    if (name==null) throw new Exception(strings[18]);
    operator=attribs.getInt(strings[16]);
    String s=attribs.getString(strings[20]);
    // When the list attribute is present, its tokens become Integer entries in arg1 and the
    // single-value attributes are not read; a token that is not an integer throws
    // NumberFormatException out of the constructor.
    if (s!=null) {
      arg1=new ArrayList();
      StringTokenizer subst=new StringTokenizer(s,"");
      while (subst.hasMoreTokens()) {
        s=subst.nextToken();
        ((ArrayList)arg1).add(Integer.valueOf(s));
      }
    } else {
      s=attribs.getString(strings[21]);
      if (s!=null) arg1=parseValue(s);
      s=attribs.getString(strings[17]);
      if (s!=null) arg2=parseValue(s);
    }
  }

  public int getOperator() { return operator; }
  public Object getArg1()  { return arg1; }
  public Object getArg2()  { return arg2; }

  public void update(int ope,Object a1,Object a2) {
    operator=ope;
    arg1=a1;
    arg2=a2;
  }

  public String toString() {
    // For a list in arg1 the operator is ignored and each element is rendered after the name
    // through appendValue, with the strings[2] separator added once the builder holds more than
    // one character.
    if (arg1 instanceof ArrayList) {
      StringBuilder sb=new StringBuilder("");
      for (Object o: (ArrayList)arg1) {
        if (sb.length()>1) sb.append(strings[2]);
        sb.append(name);
        sb.append("");
        appendValue(sb,o);
      }
      sb.append("");
      return sb.toString();
    }
    StringBuilder sb=new StringBuilder(name);
    // Operator 0, and any code outside 0 to 11, leaves only the name.
    if (operator==0);
    else if (operator==1) sb.append(strings[9]);
    else if (operator==2) sb.append(strings[8]);
    else if (operator==3) { sb.append(strings[4]); sb.append(String.valueOf(arg1).replace("'","''")); sb.append(strings[5]); }
    else if (operator==4) { sb.append(strings[1]); sb.append(String.valueOf(arg1).replace("'","''")); sb.append(strings[5]); }
    else if (operator==5) { sb.append(""); appendValue(sb,arg1); }
    else if (operator==6) { sb.append(strings[7]); appendValue(sb,arg1); }
    else if (operator==7) {
      // Code 7 is the only two-argument form; it writes the name a second time before arg2.
      sb.append(strings[0]); appendValue(sb,arg1);
      sb.append(strings[6]);
      sb.append(name); sb.append(strings[3]); appendValue(sb,arg2);
    } else if (operator==8) { sb.append("");  appendValue(sb,arg1); }
    else if (operator==9) { sb.append("");  appendValue(sb,arg1); }
    else if (operator==10) { sb.append(strings[0]); appendValue(sb,arg1); }
    else if (operator==11) { sb.append(strings[3]); appendValue(sb,arg1); }
    return sb.toString();
  }
  // writes this condition as an XML element
  void writeXml(StringBuilder sb) {
    sb.append(strings[15]);
    sb.append(XMLUtils.format(name));
    sb.append(strings[14]);
    sb.append(operator);
    sb.append('"');
    // A list is written as one attribute of its elements, and no single-value attributes follow
    // it.
    if (arg1 instanceof ArrayList) {
      sb.append(strings[13]);
      StringBuilder parms=new StringBuilder();
      for (Object o: (ArrayList)arg1) {
        if (parms.length()>0) parms.append("");
        parms.append(o);
      }
      parms.append('"');
      sb.append(parms.toString());
    } else {
      // null values are left out
      if (operator>2 && arg1!=null) {
        // arg1 is written only for codes above 2 and arg2 only for code 7, matching the codes
        // whose toString output uses them.
        sb.append(strings[12]);
        sb.append(XMLUtils.format(toLiteral(arg1)));
        sb.append('"');
      }
      if (operator==7 && arg2!=null) {
        sb.append(strings[11]);
        sb.append(XMLUtils.format(toLiteral(arg2)));
        sb.append('"');
      }
    }
    sb.append(strings[10]);
  }

  void appendValue(StringBuilder b,Object v) {
    // Numbers go in bare, Dates go through DBClass.dateLiteral for the configured database type,
    // and anything else, including null which becomes the text null, is single-quoted with inner
    // quotes doubled, so O'Neil becomes 'O''Neil'.
    if (v instanceof Number)
      b.append(v);
    else if (v instanceof Date)
      b.append(DBClass.dateLiteral(AProperties.DBType(),v.toString()));
    else
      { b.append('\''); b.append(String.valueOf(v).replace("'","''")); b.append('\''); }
  }
  /**
   * The type checks run Date first, then Number, and everything else falls to the strings[23]
   * prefix.
   */
  String toLiteral(Object v) {
    return (v instanceof Date ? strings[24]+v+"" :
            (v instanceof Number ? strings[22]+v+"" :
             strings[23]+v+""));
  }
  Object parseValue(String v) {
    int l=v.length();
    char t=v.charAt(0);
    // v needs at least three characters, because the first is the type letter and the second and
    // last are dropped; for a 6-character input, characters 2 to 4 are kept.
    String str=v.substring(2,l-1);
    // D expects java.sql.Date's yyyy-mm-dd form, and N gives a Double. For T, a ParseException
    // only prints its trace, and the stripped text is returned as a String, the same as for any
    // other letter.
    if (t=='D') return java.sql.Date.valueOf(str);
    else if (t=='N') return Double.valueOf(str);
    else if (t=='T') {
      try {
        return new SDate(str,Variable.dateFormat);
      } catch (ParseException pex) { pex.printStackTrace(); }
    }
    return str;
  }

  public boolean equals(Object ob) {
    // Any object with the same toString text counts as equal, including an object of another
    // class.
    return ob!=null && toString().equals(ob.toString());
  }

  private static final String[] strings;

  static {
    String[] encoded={
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "",
    };
    strings=new String[encoded.length];
    for (int i=0;i<encoded.length;i++)
      strings[i]=decode(encoded[i]);
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(String s) {
    char[] cs=s.toCharArray();
    int i=0;
    while (i<cs.length) {
      int k;
      switch (i%5) {
        case 0: k=19; break;
        case 1: k=114; break;
        case 2: k=15; break;
        case 3: k=80; break;
        default: k=50; break;
      }
      cs[i]=(char)(cs[i]^k);
      i++;
    }
    return new String(cs).intern();
  }
}
