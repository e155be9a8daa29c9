package com.miroria.app.interfaces.kryptor;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Orders a Kryptor analysis: the chosen analyzer gets a request file named after the sample,
 * holding the sample number, and the record keeps the sample number for its results.
 */
public class Request extends BasicDialog
{
    /** The record field that holds the sample number ordered. */
    static final String SAMPLE = "exam.kryptor_sample";

    final RecordTree tree;
    final Vector<Analyzer> analyzers = Analyzer.read(Setup.load());
    final AComboBox analyzerBox = new AComboBox();
    final ATextField sampleField = new ATextField(15);

    public Request(RecordTree tree)
    {
        super(AGlobal.getFrame(), "", true);
        this.tree = tree;
        for (int i = 0; i < analyzers.size(); i++)
        {
            analyzerBox.addItem(analyzers.get(i));
        }
        getMainPanel().add(new JLabel(), analyzerBox, 1, 1);
        getMainPanel().add(new JLabel(), sampleField, 2, 1);
        sampleField.getDocument().addDocumentListener(new RecordTreeDocumentListener(this, tree));
        analyzerBox.addActionListener(new RecordTreeActionListener(this, tree));
        onRecordChanged(tree);
        pack();
    }

    /** OK is possible once an analyzer and a sample number are given. */
    void onRecordChanged(RecordTree tree)
    {
        ok.setEnabled(analyzerBox.getSelectedItem() != null && sampleField.getText().trim().length() > 0);
    }

    @Override
    public void onOK()
    {
        Analyzer analyzer = (Analyzer) analyzerBox.getSelectedItem();
        String sample = sampleField.getText().trim();
        try
        {
            File dir = analyzer.getRequestDir();
            dir.mkdirs();
            FileWriter out = new FileWriter(new File(dir, sample + ".req"));
            out.write(sample + "\r\n");
            out.close();
            tree.store(SAMPLE, sample, null);
        }
        catch (IOException e)
        {
            ErrorReport.process(e, getTitle());
            return;
        }
        super.onOK();
    }
}
