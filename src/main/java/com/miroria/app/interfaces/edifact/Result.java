/*
 * A dialog that collects sample results from files in a directory named in a properties file,
 * shows them for selection and hands back the chosen sample as text rows. The constructor sets up
 * logging and loads the config. scan then reads the sender, recipient and date from a header
 * record, parses every file in the directory with one Parser, and fills the shared results list.
 * buildResult must come after a successful scan, since it fills the combo box from that list.
 * getResults reads the selected combo index as an index into results, formats that sample and then
 * removes it from its source file.
 */
package com.miroria.app.interfaces.edifact;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.edifact.resource.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.hs.formlayout.FormPanel;

/**
 * Displays the results of the samples found in the configured result directory.
 */
public class Result extends BasicDialog
{
    ResourceBundle bundle = ResourceBundle.getBundle(Resource.class.getName());
    /**
     * Created in the constructor with its own console handler and a rotating file handler, both
     * used by scan and removeSample.
     */
    Logger logger;
    /**
     * Loaded in the constructor; it holds the result directory setting and also maps test codes to
     * row labels in getResults.
     */
    Properties config;
    /**
     * Filled by scan from the header and passed to the Parser; a value from an earlier scan is
     * kept when the header lacks the field.
     */
    String senderId, recipientId;
    Date date;
    /**
     * One inner list per sample: element 0 is the Parser.Sample and the rest are its Parser.Result
     * entries, in the same order as the combo box items.
     */
    ArrayList<ArrayList<Object>> results = new ArrayList<ArrayList<Object>>();
    AComboBox sampleBox = new AComboBox();
    JTable resultTable = new JTable();
    /**
     * All 25 entries are filled by the static block below and looked up by position everywhere
     * else.
     */
    static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once at class load.
    static
    {
        String[] ss = new String[25];
        ss[0] = decode("");
        ss[1] = decode("");
        ss[2] = decode("");
        ss[3] = decode("");
        ss[4] = decode("");
        ss[5] = decode("");
        ss[6] = decode("");
        ss[7] = decode("");
        ss[8] = decode("");
        ss[9] = decode("");
        ss[10] = decode("");
        ss[11] = decode("");
        ss[12] = decode("");
        ss[13] = decode("");
        ss[14] = decode("");
        ss[15] = decode("");
        ss[16] = decode("");
        ss[17] = decode("");
        ss[18] = decode("");
        ss[19] = decode("");
        ss[20] = decode("");
        ss[21] = decode("");
        ss[22] = decode("");
        ss[23] = decode("");
        ss[24] = decode("");
        STRINGS = ss;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, cycling through five
     * fixed values; XOR applied twice restores the input, so the same routine both encodes and
     * decodes. The result is interned, so equal decoded strings share one instance.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for(int ii=0; ii<chars.length; ++ii)
        {
            int key;
            switch(ii % 5)
            {
                case 0: key = 11; break;
                case 1: key = 115; break;
                case 2: key = 72; break;
                case 3: key = 102; break;
                default: key = 33; break;
            }
            chars[ii] = (char)(chars[ii] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * If the log file cannot be opened, the stack trace is printed and the logger keeps only its
     * console handler. If the config cannot be read, the error is reported and config stays empty,
     * so scan later stops at the missing directory setting.
     */
    public Result()
    {
        super(AGlobal.getFrame(), "");
        setTitle(bundle.getString(STRINGS[11]));
            try
            {
                logger = Logger.getLogger(STRINGS[12]);
                // Turning off parent handlers keeps records from also going to the root logger's
                // handlers, so the logger writes only through the handlers added here.
                logger.setUseParentHandlers(false);
                ConsoleHandler logHandler = new ConsoleHandler();
                logHandler.setLevel(Level.FINEST);
                logger.addHandler(logHandler); // console

                logger.setLevel(Level.FINEST);
                // Each log file holds up to 60000 bytes, rotation runs over 4 files, and new
                // records are appended to an existing log.
                FileHandler fileHandler = new FileHandler(STRINGS[14], 60000, 4, true);
                fileHandler.setFormatter(new SimpleFormatter());
                logger.addHandler(fileHandler);
            }
            catch(IOException e){ e.printStackTrace(); }

        this.config = new Properties();
        try
        {
            File configFile = new File(AGlobal.getConfigDir(), STRINGS[13]);
            config.load(new FileInputStream(configFile));
        }
        catch(IOException e){ ErrorReport.process(e, getTitle()); }
    }

    /**
     * Returns true only when at least one sample was collected. It returns false without a sender,
     * without a configured directory, or when that path is not a directory.
     */
    public boolean scan(RecordTree header)
    {
        if(header != null)
        {
            Variable v = header.get(STRINGS[4], null);
            if(v != null)
                 this.senderId = v.toString();
            v = header.get(STRINGS[10], null);
            if(v != null)
                 this.recipientId = v.toString();
            v = header.get(STRINGS[6], null);
            if(v != null)
                this.date = v.toDate();
        }

        if(senderId == null)
        {
            JOptionPane.showMessageDialog(AGlobal.getFrame(), bundle.getString(STRINGS[2]),
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        String resFileDir = config.getProperty(STRINGS[9]);
        if(resFileDir == null || resFileDir.length() == 0)
        {
            logger.warning(STRINGS[8]);
            return false;
        }

        File dir = new File(resFileDir);
        if(!dir.exists() || !dir.isDirectory())
        {
            logger.warning(resFileDir + STRINGS[0]);
            return false;
        }

        // The created subdirectory is also listed below, and opening a directory with
        // FileInputStream throws FileNotFoundException, so the continue skips it.
        File subDir = new File(dir, STRINGS[7]);
        if (!subDir.exists())
            subDir.mkdir();

        File[] resultFiles = dir.listFiles();
        // A single Parser is reused for every file; after each parse its samples are copied into
        // results.
        Parser parser = new Parser(senderId, recipientId, date);
        for(int ii=0; ii < resultFiles.length; ++ii)
        {
            File file = resultFiles[ii];
            try
            {
                BufferedInputStream fileReader;
                try
                {
                    fileReader = new BufferedInputStream(new FileInputStream(file));
                }
                catch(FileNotFoundException fnf)
                {
                    continue;
                }

                ByteArrayOutputStream recordWriter = new ByteArrayOutputStream();
                // Reading stops at end of stream (-1) or at the first zero byte, so any content
                // after a zero byte is ignored.
                do
                {
                    int ic = fileReader.read();

                    if(ic <= 0)
                        break;

                    recordWriter.write(ic);
                } while(true);
                fileReader.close();

                // The bytes are turned into text with the platform default charset.
                parser.parse(recordWriter.toString());
                for(Iterator rEnum = parser.getSamples(); rEnum.hasNext(); )
                {
                    Parser.Sample sample = (Parser.Sample)rEnum.next();
                    ArrayList<Object> sampleList = new ArrayList<Object>();
                    sampleList.add(sample);
                    for(Iterator ePnl = sample.getResults(); ePnl.hasNext(); )
                        sampleList.add(ePnl.next());
                    results.add(sampleList);
                }
            }
            catch(IOException ixt)
            {
                // A read error in one file is reported and the loop goes on with the next file.
                ErrorReport.process(ixt);
            }
        }

        if(results.size() == 0)
        {
            JOptionPane.showMessageDialog(AGlobal.getFrame(), bundle.getString(STRINGS[1]),
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
            logger.log(Level.INFO, STRINGS[5] + senderId);
            return false;
        }
        logger.log(Level.INFO, results.size() + STRINGS[3] + senderId);

        return true;
    }

    /**
     * Lays out the label and combo box on row 1, a spacer on row 2 and the table on row 4. It adds
     * combo items in results order, so a combo index is also a results index. The first two
     * control-panel buttons get localized text.
     */
    public void buildResult()
    {
        FormPanel mainPnl = getMainPanel();
            mainPnl.add(new JLabel(bundle.getString(STRINGS[16])), sampleBox, 1,1);
        mainPnl.add(new JLabel(" "), 2,1);
        mainPnl.add(new JScrollPane(resultTable), 4,1);

        sampleBox.addActionListener(new SampleSelectListener(this));
        resultTable.setAutoCreateColumnsFromModel(true);
        for(Iterator<ArrayList<Object>> rEnum = results.iterator(); rEnum.hasNext();)
        {
            ArrayList aList = rEnum.next();
            sampleBox.addItem(aList.get(0));
        }

        javax.swing.JPanel btnPnl = getControlPanel();
            ((javax.swing.JButton)btnPnl.getComponent(0)).setText(bundle.getString(STRINGS[17]));
            ((javax.swing.JButton)btnPnl.getComponent(1)).setText(bundle.getString(STRINGS[15]));

        pack();
    }

    /**
     * A sample must be selected: index -1 would make results.get fail. The rows are an optional
     * date row, a name row and one row per result whose test code has a label in config; unmapped
     * codes are skipped. The sample is then removed from its file, so each call uses up that
     * sample.
     */
    public Collection<String> getResults()
    {
        ArrayList<String> rows = new ArrayList<String>();
        ArrayList<Object> sampleList = results.get(sampleBox.getSelectedIndex());
        Parser.Sample sample = (Parser.Sample)sampleList.get(0);
        if(sample.date != null)
            rows.add(STRINGS[19] + new java.sql.Date(sample.date.getTime()).toString());
        rows.add(STRINGS[18] + sample.name);

        for(int ii=1; ii<sampleList.size(); ++ii)
        {
            Parser.Result result = (Parser.Result)sampleList.get(ii);
            String itemStr = config.getProperty(result.testCode);
            if(itemStr != null)
                rows.add(itemStr + "" + result.value);
        }
        removeSample(sample);
        return rows;
    }

    /**
     * Re-reads every file in the configured directory and searches for the marker string. At each
     * hit it compares the text from four characters past the marker start up to end with the
     * sample's uid. Only the first match is removed, and the method returns.
     */
    private void removeSample(Parser.Sample patId)
    {
        String resFileDir = config.getProperty(STRINGS[9]);
        File[] resultFiles = new File(resFileDir).listFiles();
        for(int ii=0; ii < resultFiles.length; ++ii)
        {
            File file = resultFiles[ii];
            try
            {
                BufferedInputStream fileReader;
                try
                {
                    fileReader = new BufferedInputStream(new FileInputStream(file));
                }
                catch(FileNotFoundException fnf)
                {
                    continue;
                }

                ByteArrayOutputStream recordWriter = new ByteArrayOutputStream();
                do
                {
                    int ic = fileReader.read();

                    if(ic <= 0)
                        break;

                    recordWriter.write(ic);
                } while(true);
                fileReader.close();

                String buffer = recordWriter.toString();
                // After a non-matching hit, the search resumes at end.
                int start=0;
                while(true)
                {
                    int begin = buffer.indexOf(STRINGS[21], start);
                    if(begin < 0)
                        break;
                    int end = buffer.indexOf("", start+4);
                    if(buffer.substring(begin+4, end).equals(patId.getUid()))
                    {
                        int next = buffer.indexOf(STRINGS[21], end);
                        if(next < 0)
                        {
                            // the sample is the last one in the file: drop the whole file
                            if(file.delete())
                                logger.log(Level.INFO, STRINGS[20] + file + STRINGS[24]);
                            else
                                logger.log(Level.WARNING, STRINGS[23] + file);
                            return;
                        }
                        // The matched sample's text runs from its marker to the next marker. For
                        // example, with markers at offsets 0, 120 and 300 and the match at 120,
                        // offsets 0–119 and 300 onward are kept.
                        buffer = buffer.substring(0, begin) + buffer.substring(next);

                        // Up to 10 write attempts are made, with a 100 ms pause after each
                        // failure, about one second in all. The success log below runs whether or
                        // not an attempt succeeded.
                        for(int ii2=0; ii2<10; ++ii2)
                            try
                            {
                                BufferedOutputStream fileWriter = new BufferedOutputStream(new FileOutputStream(file));
                                // Encoded with the platform default charset, the same one used
                                // when the file was read.
                                fileWriter.write(buffer.getBytes());
                                fileWriter.close();
                                break;
                            }
                            catch(IOException ixt)
                            {
                                logger.log(Level.FINE, "", ixt);
                                try{ Thread.sleep(100); }catch(InterruptedException ixt2){}
                            }
                        logger.log(Level.INFO, STRINGS[20] + file + STRINGS[22] + patId.getUid() + STRINGS[24]);
                        return;
                    }
                    start = end;
                }
            }
            catch(IOException ixt)
            {
                // An error on one file is logged as a warning, and the search continues with the
                // next file.
                logger.log(Level.WARNING, "", ixt);
            }

        }
    }
}
