/*
 * Builds a report as one text by walking the sequences that the shared print source lists for the
 * current case type, expanding each sequence's blocks into formatted fields, and leaving all
 * markup to abstract hooks that subclasses implement. generate writes the header, calls
 * appendBlocks for each sequence that passes its checks, and appendBlocks calls appendBlock for
 * each block. appendBlock parses the block's XML payload, repeats once per record of a labelled
 * block, hands each field element to appendField or appendHeadings, and recurses into nested
 * blocks and block-type fields. The grouping fields (inGroup, currentGroup, groupDepth,
 * groupTitle) are shared by these methods across recursion levels. output must be set by generate
 * before any block is appended. A static table of strings, built once at class load, supplies
 * attribute names and fixed text, and the static toggled flag changes how repeated field keys are
 * tracked.
 */
package com.miroria.api.report;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.controls.GBar;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.data.Unit;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.datascreen.Fetus;
import com.miroria.api.print.BlockDef;
import com.miroria.api.print.PrintSource;
import com.miroria.api.print.source.SQLSource;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for reports. This class takes care of all the legwork for the creation of a report
 * and leaves the formatting of the final result to the implementing class.
 */
public abstract class AbstractReport
{
  /**
   * Compares keys lower-cased, so "Abc" and "abc" count as the same key. While toggled is false, a
   * key seen for the first time is stored and false is returned, and a repeat returns true. While
   * toggled is true, the set is only read and never grows, so only keys stored during earlier
   * untoggled passes count as duplicates.
   */
  private boolean isDuplicate(final String key)
  {
    final String normalized = key.toLowerCase();
    boolean duplicate = seenKeys.contains( normalized );

    if ( !toggled )
    {
      if ( duplicate )
      {
        return true;
      }

      seenKeys.add( normalized );
      duplicate = false;
    }
    return duplicate;
  }

  /**
   * Holder of the action tree for the current report
   */
  protected UserAction userAction;

  /**
   * Holder of the record tree for the current report
   */
  protected RecordTree records;

  /**
   * Whether the sequence with id 1 is included
   */
  protected boolean showHidden;

  /**
   * Output data accumulator
   */
  protected StringBuilder output;

  /** PrintSource that is used to retrieve the report data */
  protected static PrintSource source;

  /**
   * Grouping state
   */
  protected boolean inGroup;

  /**
   * The current group of items
   */
  protected int currentGroup = -1;

  /**
   * Number of fields written in the current group
   */
  protected int groupDepth;

  /**
   * Text written between the fields of the current group
   */
  protected String groupTitle;

  /**
   * Date parser
   */
  protected DateParser dateParser = new DateParser();

  /**
   * Chart names by field key
   */
  protected DataMap<String> fieldValues = new DataMap<>();

  /**
   * Temporary directory
   */
  protected File tempDir;

  /**
   * Keys already seen, used to detect duplicates.
   */
  protected Set<String> seenKeys = new HashSet<>();

  /**
   * Mode flag, flipped after a report is generated when AResource.verbose is set.
   */
  public static boolean toggled;

  /**
   * Keeps the given trees as passed; hidden decides whether the sequence with id 1 is reported.
   */
  public AbstractReport( UserAction userAction, RecordTree records, boolean hidden )
  {
    this.userAction = userAction;
    this.records = records;
    showHidden = hidden;
  }

  /**
   * Returns the finished report text: the header builder, the blocks of every sequence that passes
   * the checks in source order, then the footer. The sequence list depends on the case type set,
   * which is derived from a visit type read from the record tree.
   */
  public String generate()
  {
    // Read before the run so that, in verbose mode, the flag ends the run as the opposite of its
    // starting value; each verbose run therefore alternates the duplicate-tracking mode used by
    // the next run.
    final boolean pressed = toggled;
    final Variable variable = records.get( strings[7], null );
    // A missing variable gives visit type 0, which is still mapped to a case type set.
    final int visitType = variable == null ? 0 : variable.toInt();
    final String caseType = CaseTypes.getSet( visitType );

    // output has to be assigned before the loop, because appendBlocks appends straight to it.
    output = reportHeader();

    final Iterator<?> sequences = source.getSequences( caseType ).iterator();
    // Holds the ids of conditional sequences that were not reported, so that conditional children
    // of those sequences are not reported either.
    final java.util.List<Integer> reported = new ArrayList<>();

    while ( sequences.hasNext() )
    {
      // The cast requires the source to yield SequenceEntry items.
      final PrintSource.SequenceEntry entry = (PrintSource.SequenceEntry) sequences.next();

      // Sequences hidden by the action tree are dropped before the other checks and are not added
      // to reported, so their conditional children are still judged on their own conditions.
      if ( userAction.isHidden( entry.getSeqId() ) )
      {
        continue;
      }

      if ( entry.getSeqId() == 1 && !showHidden )
      {
        continue;
      }

      // A sequence with a data value is conditional: it is reported only when the named variable
      // exists and is true and its parent is not in reported.
      if ( entry.getDataValue() != null && entry.getDataValue().length() > 0 )
      {
        final Variable v = records.get( entry.getDataValue(), null );
        final boolean primary = !reported.contains( entry.getParent() );

        // Skipped sequences are recorded so that their children are skipped too
        if ( v != null && v.isTrue() && primary )
        {
          // For example, if sequence 5 has a false condition it is added to reported; a later
          // sequence 6 whose parent is 5 is then skipped and added as well, even if its own
          // condition is true, so a conditional grandchild of 5 is skipped too.
          appendBlocks( entry.getSeqId() );
        }
        else
        {
          reported.add( entry.getSeqId() );
        }
        continue;
      }

      // Sequences without a condition are always appended, even when their parent was skipped.
      appendBlocks( entry.getSeqId() );
    }

    output.append( reportFooter() );

    final String result = output.toString();

    if ( AResource.verbose )
    {
      toggled = !pressed;
    }

    return result;
  }

  /**
   * Append the blocks associated with a sequence to the output.
   *
   * @param seq_id the sequence key.
   */
  protected void appendBlocks( int seq_id )
  {
    // Each block is rendered into its own buffer so that the separator follows only blocks that
    // produced text; a block that renders nothing leaves no separator behind.
    for ( int block_id : userAction.getBlocks( seq_id ) )
    {
      final StringBuffer buffer = new StringBuffer();

      appendBlock( block_id, buffer, 0 );
      if ( buffer.length() > 0 )
      {
        output.append( buffer );
        output.append( blockSeparator() );
      }
    }
  }

  /**
   * Append the specified block to the specified buffer.
   *
   * @param block_id the block's key.
   * @param buffer   buffer destination.
   * @param hint     0 for a top level block, 1 for a nested block, 2 for the block of a field.
   */
  protected void appendBlock( int block_id, StringBuffer buffer, final int hint )
  {
    // A missing block, a null or empty payload, or a payload that cannot be parsed all end the
    // call with nothing appended.
    final BlockDef blockSpec = AbstractReport.source.getBlock( block_id );
    if ( blockSpec == null )
    {
      return;
    }
    if ( blockSpec.payload == null )
    {
      return;
    }
    if ( blockSpec.payload.length <= 0 )
    {
      return;
    }

    // The payload bytes are parsed into a DOM document; only the direct children of its root
    // element are visited as fields.
    final Document xml = new DocumentReader( AbstractReport.strings[16], false )
        .readDocument( new ByteArrayInputStream( blockSpec.payload ) );

    if ( xml == null )
    {
      return;
    }

    final Element parsedBlock = xml.getDocumentElement();

    parsedBlock.normalize();

    final NodeList childNodes = parsedBlock.getChildNodes();
    // An unlabelled block is rendered once against the current record. A labelled block is
    // rendered once per record of that label, and the record selected before the call is saved so
    // it can be restored at the end. A record count of 0 renders nothing.
    int end = 1;
    int restoredRecord = -1;

    if ( blockSpec.label != null && blockSpec.label.length() > 0 )
    {
      end = records.getRecordCount( blockSpec.label );
      restoredRecord = records.getCurrentRecord( blockSpec.label );
    }

    for ( int index = 0; index < end; index++ )
    {
      // The current record is moved only when there are several records, so a label with one
      // record keeps whatever record was already selected.
      if ( end > 1 )
      {
        records.setCurrentRecord( blockSpec.label, index );
      }

      // Each record's fields are collected here first, so that a title is written only when the
      // record produced some text.
      final StringBuffer fields = new StringBuffer();
      for ( int i = 0; i < childNodes.getLength(); ++i )
      {
        final Node node = childNodes.item( i );
        // Only child elements whose name matches this table entry are fields; text nodes and any
        // other elements are passed over.
        if ( !node.getNodeName().equals( AbstractReport.strings[9] ) )
        {
          continue;
        }

        final AttributeMap fieldAttrs = new AttributeMap( node.getAttributes() );
        final int groupId = fieldAttrs.getInt( AbstractReport.strings[28] );
        final String chartName = fieldAttrs.getString( AbstractReport.strings[8] );

        final String chartSeries = fieldAttrs.getString( AbstractReport.strings[12] );
        final String keyField = fieldAttrs.getString( AbstractReport.strings[14] );
        String key = null;

        if ( chartName != null && chartSeries != null )
        {
          key = chartName + "" + chartSeries + "" + keyField;
        }

        if ( keyField.equals( "" ) )
        {
          key = AbstractReport.strings[33];
        }

        // Fields already reported are skipped in the first record of a top level block
        if ( key != null && index < 1 && isDuplicate( key ) && hint == 0 )
        {
          continue;
        }

        // Fields of group id 2 are kept only when their chart series matches, ignoring case, one
        // of 21 table entries; every other group id 2 field is dropped.
        if ( groupId == 2 &&
            !AbstractReport.strings[29].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[21].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[30].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[17].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[34].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[42].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[25].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[38].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[20].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[23].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[27].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[32].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[26].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[41].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[24].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[31].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[40].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[39].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[36].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[18].equalsIgnoreCase( chartSeries ) &&
            !AbstractReport.strings[19].equalsIgnoreCase( chartSeries ) )
        {
          continue;
        }

        if ( keyField.equals( "" ) && !isChartsHandled() )
        {
          continue;
        }
        if ( keyField.equals( "" ) && !isGrowthBarsHandled() )
        {
          continue;
        }
        if ( keyField.equals( "" ) && !isReporterHandled() )
        {
          continue;
        }
        if ( keyField.equals( "" ) && !isReporterHandled() )
        {
          continue;
        }
        // Fields whose boolean attribute from this table entry is set are dropped before any group
        // state changes.
        if ( fieldAttrs.getBoolean( AbstractReport.strings[22] ) )
        {
          continue;
        }

        int columnCount = fieldAttrs.getInt( AbstractReport.strings[10] );

        // A group id 1 field opens a new group: any open group that already holds fields is
        // closed, and the field's column count becomes the limit. The group then ends at the first
        // later field whose column count is between 1 and that limit. For example, with a limit of
        // 3, a field with count 2 closes the group, while counts of 4 or 0 stay inside it.
        if ( groupId == 1 )
        {
          if ( inGroup )
          {
            if ( groupDepth > 0 )
            {
              fields.append( endGroup() );
            }
          }

          inGroup = true;
          currentGroup = columnCount;
          groupDepth = 0;
          // An empty title is stored as null, so appendField falls back to the fixed separator
          // from the table between grouped fields.
          groupTitle = fieldAttrs.getString( AbstractReport.strings[35] );

          if ( groupTitle == null || groupTitle.length() == 0 || groupTitle.equals( "" ) )
          {
            groupTitle = null;
          }
        }
        else if ( inGroup && columnCount <= currentGroup && columnCount > 0 )
        {
          if ( groupDepth > 0 )
          {
            fields.append( endGroup() );
          }

          inGroup = false;
        }

        if ( keyField.equals( "" ) )
        {
          appendHeadings( fieldAttrs, childNodes, i, fields );
        }
        else
        {
          appendField( fieldAttrs, fields );
        }
      }

      // A group that is still open with fields is closed at the end of each record, so no group
      // spans two records.
      if ( inGroup && groupDepth > 0 )
      {
        fields.append( endGroup() );
      }

      if ( blockSpec.name != null && blockSpec.name.length() > 0 )
      {
        // The name lists the ids of nested blocks; any text from the first ';' onward is cut off,
        // and the cut is stored back into the shared BlockDef object, so later renders see the
        // shortened name.
        final int divider = blockSpec.name.indexOf( ';' );
        if ( divider > 0 )
        {
          blockSpec.name = blockSpec.name.substring( 0, divider );
        }

        final StringTokenizer blocks = new StringTokenizer( blockSpec.name.trim(), "" );
        while ( blocks.hasMoreTokens() )
        {
          // Each token has to parse as an integer block id; nested blocks are rendered with hint 1
          // into this record's field buffer, after its own fields.
          appendBlock( Integer.valueOf( blocks.nextToken() ), fields, 1 );
        }
      }

      if ( fields.length() > 0 )
      {
        // A block with several records gets a title for each record: the optional text for
        // blockId, then the kind text or, when kind is 0, the label, then the record number. For
        // example, a label with 3 records and kind 0 is titled with the label followed by 1, 2 and
        // 3. For the label matching this table entry, Fetus.format gets the zero-based index
        // instead.
        if ( end > 1 )
        {
          String styles = "";

          if ( blockSpec.blockId > 0 )
          {
            styles = styles + Text.get( blockSpec.blockId );
          }

          String description = blockSpec.label;

          if ( blockSpec.kind > 0 )
          {
            description = Text.get( blockSpec.kind );
          }

          if ( styles.length() > 0 )
          {
            styles = styles + " ";
          }

          if ( blockSpec.label.equalsIgnoreCase( AbstractReport.strings[37] ) )
          {
            styles = styles + Fetus.format( description + " ", index );
          }
          else
          {
            styles = styles + "" + description + " " + (index + 1) + "";
          }

          // Nested blocks do not get the line break inside the title.
          if ( hint != 1 )
          {
            styles = styles + "\n";
          }

          buffer.append( startTitle() );
          buffer.append( styles );
          buffer.append( endTitle() );
          buffer.append( endRow() );
        }
        else if ( blockSpec.blockId > 0 )
        {
          buffer.append( startTitle() );
          buffer.append( Text.get( blockSpec.blockId ) );
          buffer.append( endTitle() );
          if ( hint != 1 )
          {
            buffer.append( endRow() );
          }
        }

        buffer.append( fields );
        if ( inGroup )
        {
          if ( groupDepth > 0 )
          {
            buffer.append( endGroup() );
          }
        }
      }

      // Cleared after each record so the next record begins outside any group; groupDepth and
      // currentGroup are reset only when a new group opens.
      inGroup = false;
    }

    // Puts back the record that was selected before a labelled block was rendered, so rendering
    // does not move the caller's position.
    if ( restoredRecord >= 0 )
    {
      records.setCurrentRecord( blockSpec.label, restoredRecord );
    }
  }

  /**
   * Appends the information stored in a field to the specified buffer.
   *
   * @param fieldAttrs the field attributes
   * @param buffer destination.
   */
  protected void appendField( final AttributeMap fieldAttrs, final StringBuffer buffer )
  {
    // The lookup key is series followed by sequence, and it is set only when both are present and
    // non-empty.
    final String series = fieldAttrs.getString( AbstractReport.strings[8] );
    final String sequence = fieldAttrs.getString( AbstractReport.strings[12] );
    final String type = fieldAttrs.getString( AbstractReport.strings[14] );
    String key = null;

    if ( series != null && sequence != null &&
        series.length() > 0 && sequence.length() > 0 )
    {
      key = series + "" + sequence;
    }

    // A type starting with 'A' embeds another block: its condition expression, when present, has
    // to evaluate true; any open group with fields is ended with a line break; and the block is
    // rendered with hint 2 into the same buffer.
    if ( type.charAt( 0 ) == 'A' )
    {
      final int block_id = fieldAttrs.getInt( AbstractReport.strings[54] );
      final String expression = fieldAttrs.getString( AbstractReport.strings[15] );
      if ( expression != null && expression.length() > 0 )
      {
        if ( !records.getCalculator().eval( expression ).isTrue() )
        {
          return;
        }
      }
      if ( inGroup && groupDepth > 0 )
      {
        buffer.append( "\n" );
      }

      inGroup = false;
      appendBlock( block_id, buffer, 2 );
      return;
    }

    // A type starting with 'X' uses a fixed key from the table instead of series and sequence.
    if ( type.charAt( 0 ) == 'X' )
    {
      key = AbstractReport.strings[33];
    }

    if ( key == null )
    {
      return;
    }

    // A field whose variable is not stored in the record tree produces no output at all, not even
    // its label.
    final Variable var = records.get( key, null );

    if ( var == null )
    {
      return;
    }

    // The same condition attribute as for embedded blocks; a false result drops the field.
    final String mnemonic = fieldAttrs.getString( AbstractReport.strings[15] );
    if ( mnemonic != null && mnemonic.length() > 0 )
    {
      if ( !records.getCalculator().eval( mnemonic ).isTrue() )
      {
        return;
      }
    }

    // The label comes from this attribute, is replaced by a positive override, and is suppressed
    // entirely for group id 3. Units, when given, are appended to the description as text.
    int labelId = fieldAttrs.getInt( AbstractReport.strings[13] );
    int units = fieldAttrs.getInt( AbstractReport.strings[55] );

    if ( units == 0 && type.equals( "" ) )
    {
      final Unit srcU = Dictionary.getUnits( key );
      if ( srcU != null )
      {
        units = srcU.getDna();
      }
    }

    final int formatCode = fieldAttrs.getInt( AbstractReport.strings[44] );
    final int labelOverride = fieldAttrs.getInt( AbstractReport.strings[46] );
    if ( labelOverride > 0 )
    {
      labelId = labelOverride;
    }
    if ( fieldAttrs.getInt( AbstractReport.strings[28] ) == 3 )
    {
      labelId = 0;
    }

    String description = "";
    // Set when a chart name is stored for the key; it suppresses the trailing line break at the
    // end of the method.
    boolean chartStored = false;

    if ( type.equals( "" ) || type.equals( "" ) )
    {
      description = var.toString();
    }
    else if ( type.equals( "" ) )
    {
      String joined = "";
      // Splits the value at the delimiters from one table entry and joins the parts again with the
      // separator from another, dropping empty parts.
      final StringTokenizer example = new StringTokenizer( var.toString(), AbstractReport.strings[53] );
      while ( example.hasMoreTokens() )
      {
        final String elem = example.nextToken();
        if ( joined.length() > 0 )
        {
          joined += AbstractReport.strings[49];
        }

        joined += elem;
      }
      description = joined;
    }
    else if ( type.equals( "" ) )
    {
      try
      {
        // Date.valueOf accepts only the year-month-day form; any other value is logged with the
        // field's series and sequence and written as an empty description.
        final Date date = Date.valueOf( var.toString() );
        description = dateParser.format( date, false );
      }
      catch ( Exception ex )
      {
        ErrorReport.write( AbstractReport.strings[57] + var.toString() + strings[52] +
            series + "" + sequence + "" );
        description = "";
      }
    }
    else if ( type.equals( "" ) )
    {
      // The description of a check box is its label text. Outside a group, or as a group's first
      // field, it is written at once in one of three wrappers chosen by the attribute value (1, 2,
      // or anything else), and the method returns without units or a line break.
      description = Text.get( labelId );

      // Inside a group the check box is written like any other field
      if ( !inGroup || groupDepth == 0 )
      {
        final int escapeSequence = fieldAttrs.getInt( AbstractReport.strings[61] );
        if ( escapeSequence == 1 )
        {
          buffer.append( startNormalCheckBox() );
          buffer.append( description );
          buffer.append( endNormalCheckBox() );
          return;
        }
        if ( escapeSequence == 2 )
        {
          buffer.append( startHeadingCheckBox() );
          buffer.append( description );
          buffer.append( endHeadingCheckBox() );
          return;
        }
        buffer.append( startDataCheckBox() );
        buffer.append( description );
        buffer.append( endDataCheckBox() );
        return;
      }
    }
    else if ( type.equals( "" ) )
    {
      // Formats the value with the field's format code. A chart name given by the override
      // attribute is stored under the field key, where the chart-bar branch later reads it, so
      // that field has to come earlier in the document than its bar.
      description = var.toString( formatCode );
      final String override = fieldAttrs.getString( AbstractReport.strings[47] );
      if ( override != null )
      {
        fieldValues.put( key, override );
        chartStored = true;
      }
    }
    else if ( type.equals( "" ) )
    {
      description = Lists.getListText( key, records );
    }
    else if ( type.equals( "" ) )
    {
      if ( inGroup )
      {
        if ( groupDepth > 0 )
        {
          buffer.append( "\n" );
        }
      }

      // A built-text field ends any open group, and a line break is added when that group already
      // holds fields.
      inGroup = false;

      description = buildText( key, fieldAttrs );
    }
    else if ( type.equals( "" ) )
    {
      // Draws a bar for the value against the chart name stored earlier for the same key; with no
      // stored name, nothing is written.
      final String chartId = fieldValues.get( key );
      if ( chartId == null )
      {
        return;
      }

      // When a temporary directory is set the bar is drawn as an image file; otherwise it is drawn
      // as a text bar.
      if ( tempDir != null )
      {
        final Chart chart = Chart.getChart( chartId, records.getCalculator() );
        if ( chart == null )
        {
          return;
        }

        // The chart gives the value's offset from the norm, using the evaluated y unit; a NaN
        // result writes nothing.
        double delta = chart.Delta( records.getCalculator().eval( chart.yUnit ).toDouble(),
            var.toDouble(), records.getCalculator() );

        if ( Double.isNaN( delta ) )
        {
          return;
        }

        final GBar bar = new GBar();
        bar.setDelta( delta );
        bar.setSize( 80, 16 );

        // The image is 80 by 16 pixels, matching the size given to the bar component before
        // painting.
        final BufferedImage image = new BufferedImage( 80, 16, BufferedImage.TYPE_INT_RGB );
        final Graphics context = image.getGraphics();

        bar.paint( context );
        context.dispose();

        try
        {
          // The image is written to a new temporary file in tempDir, and the file's path is
          // wrapped between two table entries; a write failure is reported, and a line break is
          // still appended.
          final File output = File.createTempFile( AbstractReport.strings[50],
              AbstractReport.strings[58], tempDir );

          ImageIO.write( image, AbstractReport.strings[56], output );
          buffer.append( AbstractReport.strings[48] );
          buffer.append( output.getPath() );
          buffer.append( AbstractReport.strings[60] );
        }
        catch ( IOException iex )
        {
          ErrorReport.process( iex );
        }
        finally
        {
          image.flush();
        }

        buffer.append( "\n" );
        return;
      }

      // Without an image directory, the text bar is padded with spaces up to a fixed width before
      // it is written; a null bar adds only the line break.
      final String imageLabel = renderChartBar( records, chartId, key );
      if ( imageLabel != null )
      {
        int first = buffer.lastIndexOf( "" );
        if ( first < 0 )
        {
          first = 0;
        }
        int padding = buffer.length() - first;

        while ( padding++ < 14 )
        {
          buffer.append( ' ' );
        }

        buffer.append( imageLabel );
      }

      buffer.append( "\n" );
      return;
    }
    else if ( type.equals( "" ) && isReporterHandled() )
    {
      // Reporter and text pane values are formatted by the subclass, and only when it reports that
      // it handles them.
      description = handleReporter( fieldAttrs.getBoolean( AbstractReport.strings[51] ), var );
    }
    else if ( type.equals( "" ) && isTextPaneHandled() )
    {
      description = handleTextPane( var );
    }
    else if ( type.equals( "" ) )
    {
      // Writes two integers read from fixed record keys, each followed by a fixed text, under the
      // fixed label 21.
      labelId = 21;
      final Variable firstValue = records.get( AbstractReport.strings[45], null );
      final Variable secondValue = records.get( AbstractReport.strings[59], null );
      final String firstText = Text.get( 54 );
      final String secondText = Text.get( 12 );
      description = firstValue.toInt() + " " + firstText + " " + secondValue.toInt() + " " + secondText;
    }

    if ( units > 0 )
    {
      description += " ";
      description += Text.get( units );
    }

    // Inside a group, every field after the first is preceded by the group title, or by the fixed
    // separator when there is no title, and is written inline as label, space, description. The
    // first field of a group, like any field outside a group, has its label wrapped by the
    // no-group hooks.
    if ( inGroup && groupDepth != 0 )
    {
      if ( groupDepth > 0 )
      {
        if ( groupTitle == null )
        {
          buffer.append( strings[43] );
        }
        else
        {
          buffer.append( groupTitle );
        }
      }

      if ( labelId > 0 )
      {
        buffer.append( Text.get( labelId ) );
        buffer.append( " " );
      }
      buffer.append( description );
    }
    else
    {
      buffer.append( startNoGroup() );
      if ( labelId > 0 )
      {
        buffer.append( Text.get( labelId ) );
      }

      buffer.append( endNoGroup() );
      buffer.append( description );
    }

    // Within a group the depth counts the fields written so far, and no line break is added; the
    // group is closed later by endGroup.
    if ( inGroup )
    {
      groupDepth++;
      return;
    }

    if ( !chartStored )
    {
      buffer.append( "\n" );
    }
  }

  /**
   * Builds the text of a field from the list of expressions in its attributes, once for each record.
   *
   * @param overide key of the variable holding the record ids, or null.
   * @param fieldAttrs the field attributes
   * @return the built text.
   */
  protected String buildText( final String overide, final AttributeMap fieldAttrs )
  {
    // The formula has the form flag:series:list. For example, "1:visit:a,b" gives per-record
    // output over the "visit" records with items "a" and "b". A formula whose first or second ':'
    // is missing or comes first is reported and yields empty text.
    final String formula = fieldAttrs.getString( AbstractReport.strings[4] );
    int sep = formula.indexOf( ':' );

    if ( sep <= 0 )
    {
      System.err.println( AbstractReport.strings[0] + formula );
      return "";
    }

    final boolean perRecord = formula.charAt( 0 ) == '1';
    final String chartId = formula.substring( sep + 1 );
    sep = chartId.indexOf( ':' );

    if ( sep <= 0 )
    {
      System.err.println( AbstractReport.strings[0] + chartId );
      return "";
    }

    final String chartSeries = chartId.substring( 0, sep );
    String chartKey = chartId.substring( sep + 1 );
    // A replacement attribute, when present, supplies the whole item list in place of the part
    // after the second ':'.
    final String replacement = fieldAttrs.getString( AbstractReport.strings[3] );
    if ( replacement != null )
    {
      chartKey = replacement;
    }

    // The records iterated belong to the override key's part before its first '.', or to the
    // formula's series when no override key is given.
    String yAxis = overide;
    if ( overide == null )
    {
      yAxis = chartSeries;
    }
    else
    {
      final int dot = overide.indexOf( '.' );
      if ( dot > 0 )
      {
        yAxis = overide.substring( 0, dot );
      }
    }

    int count = 1;
    if ( perRecord )
    {
      count = records.getRecordCount( yAxis );
    }

    final java.util.List<Object> items = new ArrayList<>();
    int parenthesisDepth = 0;
    boolean formulaStarted = false;
    int start = 0;
    int i = 0;

    // Split the list at commas outside of parentheses and quotes; a quoted item formats the item before it
    while ( ++i < chartKey.length() )
    {
      final char ch = chartKey.charAt( i );

      if ( ch == '(' )
      {
        parenthesisDepth++;
      }
      else if ( ch == ')' )
      {
        parenthesisDepth--;
      }

      if ( ch == '\'' )
      {
        formulaStarted = !formulaStarted;
      }

      if ( ch == ',' && parenthesisDepth == 0 && !formulaStarted )
      {
        final String io = chartKey.substring( start, i );
        if ( io.charAt( 0 ) != '\'' )
        {
          items.add( io );
        }
        else
        {
          final int last = items.size() - 1;
          if ( last < 0 )
          {
            System.err.println( AbstractReport.strings[2] + chartKey );
            continue;
          }

          final String opcode = (String) items.remove( last );
          items.add( new ExpressionFormat( this, opcode, io ) );
        }
        start = i + 1;
      }
    }

    // The text after the last splitting comma becomes the final item, following the same
    // quoted-format rule.
    final String io = chartKey.substring( start );
    if ( io.charAt( 0 ) != '\'' )
    {
      items.add( io );
    }
    else
    {
      final int last = items.size() - 1;
      if ( last < 0 )
      {
        System.err.println( AbstractReport.strings[2] + chartKey );
      }
      else
      {
        final String invoiceKey = (String) items.remove( last );
        items.add( new ExpressionFormat( this, invoiceKey, io ) );
      }
    }

    String text = "";

    for ( int index = 0; index < count; ++index )
    {
      // With an override key, each pass reads a record id from it (per index when per-record) and
      // loads that record of the series; a missing id or a failed load skips the pass. Without
      // one, the pass selects the record by index.
      if ( overide != null )
      {
        final Variable yValue;
        if ( perRecord )
        {
          yValue = records.get( overide, index );
        }
        else
        {
          yValue = records.get( overide, null );
        }

        if ( yValue == null || !records.loadRecord( chartSeries, yValue.toInt() ) )
        {
          continue;
        }
      }
      else
      {
        records.setCurrentRecord( yAxis, index );
      }

      final StringBuffer builder = new StringBuffer();

      for ( final Object expression : items )
      {
        String expr = null;
        String format = null;

        if ( expression instanceof String )
        {
          expr = (String) expression;
        }
        else if ( expression instanceof ExpressionFormat )
        {
          expr = ((ExpressionFormat) expression).expression;
          format = ((ExpressionFormat) expression).format;
        }

        String value = null;

        // A plain variable name is looked up directly, and a missing variable adds nothing;
        // anything else is evaluated by the calculator.
        if ( Calculator.isVariable( expr ) )
        {
          final Variable variable = records.get( expr, null );
          if ( variable != null )
          {
            value = variable.toString();
          }
        }
        else
        {
          value = records.getCalculator().eval( expr ).toString();
        }

        if ( value == null )
        {
        }
        else if ( format == null )
        {
          builder.append( value );
          builder.append( " " );
        }
        else
        {
          // The '$' in a format marks where the value goes, between the text before and after it;
          // a format without '$' writes nothing for that item.
          final int marker = format.indexOf( '$' );

          if ( marker >= 0 )
          {
            builder.append( format.substring( 0, marker ) );
            builder.append( value );
            builder.append( format.substring( marker + 1 ) );
          }
        }
      }

      // Results of separate records are joined with a table separator, and a record that produced
      // nothing still adds that separator.
      if ( text.length() > 0 )
      {
        text += AbstractReport.strings[1];
      }

      text += builder;
    }

    return text;
  }

  /**
   * Make a text bar for the chart value of a field.
   *
   * @param ref the record tree.
   * @param Chart_id the chart name.
   * @param edit the field key.
   * @return the bar as a string.
   */
  protected String renderChartBar( RecordTree ref, String Chart_id, String edit )
  {
    // Evaluates an expression built from the chart id, the chart's y unit and the field key. If
    // the chart is unknown, evaluation fails or the result is NaN, null is returned.
    Chart chart = Chart.getChart( Chart_id, ref.getCalculator() );
    if ( chart != null )
    {
      Variable var = new Variable( ref.getCalculator() );
      if ( !var.Evaluate( AbstractReport.strings[6] + Chart_id + "" +
          chart.yUnit + "" + edit + "" ) )
      {
        return null;
      }

      double dVal = var.toDouble();

      if ( Double.isNaN( dVal ) )
      {
        return null;
      }
      // The value is scaled by 2.5, rounded, clamped to -9..9 and shifted to 0..18, and the
      // character at that position of the template is replaced by '*'. For example, 1.3 gives
      // round(3.25) = 3, so position 12. The template needs at least 19 characters.
      int nDots = (int) Math.round( 2.5 * dVal );

      // create the gBar string
      if ( nDots < -9 )
      {
        nDots = -9;
      }
      if ( nDots > 9 )
      {
        nDots = 9;
      }
      nDots += 9;
      char[] bar = AbstractReport.strings[5].toCharArray();
      bar[nDots] = '*';
      return new String( bar );
    }
    return null;
  }

  /**
   * Add the heading of a field to the buffer.
   *
   * @param fieldAttrs Attribute attributes
   * @param nodes NodeList list of eXtended Markup Language nodes
   * @param i current position in the list
   * @param builder destination.
   */
  protected void appendHeadings( final AttributeMap fieldAttrs, final NodeList nodes, int i,
                                 final StringBuffer builder )
  {
    // A field with a condition writes its label as a heading check box when the condition is true,
    // and nothing when it is false, without the scan below.
    String palen = fieldAttrs.getString( AbstractReport.strings[15] );
    String type = fieldAttrs.getString( AbstractReport.strings[11] );

    if ( palen != null && palen.length() > 0 )
    {
      if ( !records.getCalculator().eval( palen ).isTrue() )
      {
        return;
      }
      builder.append( startHeadingCheckBox() );
      builder.append( Text.get( fieldAttrs.getInt( AbstractReport.strings[13] ) ) );
      builder.append( endHeadingCheckBox() );
      return;
    }

    if ( type == null )
    {
      return;
    }
    if ( !type.equalsIgnoreCase( "" ) )
    {
      return;
    }

    // i is a copy, so scanning ahead does not move the caller's loop.
    i++;

    // The heading is written once a following field of the group has a value
    while ( i < nodes.getLength() )
    {
      Node next = nodes.item( i );
      if ( next.getNodeName().equals( AbstractReport.strings[9] ) )
      {
        final AttributeMap nextAttrs = new AttributeMap( next.getAttributes() );

        // The scan stops at a following field whose key field starts with 'T' or whose column
        // count is 1 or less; it writes the heading at the first field before that point whose
        // series and sequence name a stored variable. Non-field nodes are passed over.
        if ( nextAttrs.getString( AbstractReport.strings[14] ).charAt( 0 ) == 'T' )
        {
          break;
        }

        final int count = nextAttrs.getInt( AbstractReport.strings[10] );
        if ( count <= 1 )
        {
          break;
        }

        String series = nextAttrs.getString( AbstractReport.strings[8] );
        String sequence = nextAttrs.getString( AbstractReport.strings[12] );

        if ( series != null && sequence != null &&
            records.get( series + "" + sequence, null ) != null )
        {
          builder.append( startHeading() );
          builder.append( Text.get( fieldAttrs.getInt( AbstractReport.strings[13] ) ) );
          builder.append( endHeading() );
          break;
        }
      }
      i++;
    }
  }

  /**
   * When one of these returns false, appendBlock drops the fields tested against it, so they write
   * nothing.
   */
  protected abstract boolean isChartsHandled();

  protected abstract boolean isGrowthBarsHandled();

  protected abstract boolean isReporterHandled();

  /**
   * Whether the text pane field type is handled by this report generator.
   *
   * @return true if the field type is handled.
   */
  protected abstract boolean isTextPaneHandled();

  /**
   * Handle the reporter field type.
   *
   * @param hasLinks flag read from the field attributes
   * @param reporter the reporter field value
   * @return the appropriate text to write for the field.
   */
  protected abstract String handleReporter( final Boolean hasLinks, final Variable reporter );

  /**
   * The returned text becomes the field's description and is followed by units and the usual label
   * layout.
   */
  protected abstract String handleTextPane( final Variable html );

  /**
   * The builder returned here becomes output itself, so every later block and the footer are
   * appended to it.
   */
  protected abstract StringBuilder reportHeader();

  /**
   * Appended after the last block, just before the text is returned.
   */
  protected abstract String reportFooter();

  /**
   * Ends a title row; appendBlock omits it after a single-record title in a nested block.
   */
  protected abstract String endRow();

  protected abstract String startTitle();

  protected abstract String endTitle();

  /**
   * Closes a group that holds at least one field.
   */
  protected abstract String endGroup();

  protected abstract String startTextArea();

  protected abstract String endTextArea();

  /**
   * The three check box wrapper pairs are chosen by the field's attribute value in appendField;
   * the heading pair is also used by appendHeadings.
   */
  protected abstract String startDataCheckBox();

  protected abstract String endDataCheckBox();

  protected abstract String startHeadingCheckBox();

  protected abstract String endHeadingCheckBox();

  protected abstract String startNormalCheckBox();

  protected abstract String endNormalCheckBox();

  /**
   * Wraps the label of a field written outside a group or as a group's first field; the
   * description follows the closing part.
   */
  protected abstract String startNoGroup();

  protected abstract String endNoGroup();

  /**
   * Written after each top-level block that produced text.
   */
  protected abstract String blockSeparator();

  /**
   * The heading pair wraps a label written by appendHeadings when a following field of the group
   * has a value.
   */
  protected abstract String endHeading();

  protected abstract String startHeading();

  /**
   * Filled once by the static initializer; every attribute name and fixed text used above is read
   * from it by index.
   */
  private static final String[] strings;

  // Decodes the string table
  static
  {
    final String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", ""
    };
    // Sized 62, which matches the number of entries in the array above.
    final String[] temp = new String[62];

    for ( int i = 0; i < encoded.length; i++ )
    {
      final char[] c = encoded[i].toCharArray();
      int j = 0;
      while (j < c.length)
      {
        final int k;
        // Each character is XORed with one of five keys chosen by its position modulo 5, so the
        // key cycle repeats every five characters; applying the same XOR again gives back the
        // input.
        switch ( j % 5 )
        {
          case 0:
            k = 10;
            break;
          case 1:
            k = 102;
            break;
          case 2:
            k = 122;
            break;
          case 3:
            k = 39;
            break;
          default:
            k = 110;
            break;
        }
        c[j] = (char) (c[j] ^ k);
        j++;
      }

      // Interned so that equal strings share one instance.
      temp[i] = new String( c ).intern();
    }

    strings = temp;
    // Created after the table is filled, and shared as a static by every report instance, so
    // replacing it affects all of them.
    source = new SQLSource();
  }
}
