package com.miroria.app.datascreen.risk;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.datascreen.RiskCalculator;
import com.miroria.app.datascreen.RiskHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import javax.xml.parsers.SAXParserFactory;

import org.talrilia.Trim1Risk;

/**
 * First trimester risk: hands the record to the risk engine ({@link Trim1Risk}), reads its result document into the
 * record through {@link RiskXmlSaxHandler}, and gives the MoM values of the biochemistry.
 */
public class Risk1Handler implements RiskCalculator {

	/** Name of the risk result file in the user directory, read when the engine gives no result. */
	static final String RESULT_FILE = "risk1.xml";
	static final String GA_DAYS_KEY = "gaDays";
	static final String BUILD_KEY = "riskBuild";

	RecordTree records;
	/** Number of the risk entry being read. */
	int count;
	final DecimalFormat decimalFormat = new DecimalFormat("0.000");
	boolean dataChanged;
	boolean versionChanged;
	final StringBuffer methodology = new StringBuffer();

	public Risk1Handler(RecordTree records) {
		this.records = records;
	}

	/** The title of the risk messages. */
	String loadText() {
		return DataFrame.getResource().getString("");
	}

	int getInt(String key) {
		Variable v = records.get(key, null);
		return v == null ? 0 : v.toInt();
	}

	/** The multiple of the median of a biochemistry value at the gestational age of the record, 0 if unknown. */
	public double getMoM(String code) {
		Variable v = records.get(code, null);
		Trim1Risk risk = Trim1Risk.getRisk();
		if (v == null || risk == null)
			return 0.;
		double median = risk.bcMedian(code, "", getInt(GA_DAYS_KEY));
		return median > 0. ? v.toDouble() / median : 0.;
	}

	/** The result document: from the risk engine, else from the result file. */
	private byte[] readResult() throws IOException {
		Trim1Risk risk = Trim1Risk.getRisk();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (risk != null && risk.getResult(out) && out.size() > 0)
			return out.toByteArray();
		File file = new File(AGlobal.getUserDir(), RESULT_FILE);
		if (!file.exists())
			return null;
		InputStream in = new FileInputStream(file);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** Parses the result document; with store false it only notes whether the record differs from it. */
	boolean read(byte[] result, boolean store) {
		if (result == null)
			return false;
		dataChanged = false;
		versionChanged = false;
		count = 0;
		methodology.setLength(0);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(result),
					new RiskXmlSaxHandler(this, store, methodology));
			return true;
		} catch (Exception e) {
			ErrorReport.process(e);
			return false;
		}
	}

	@Override
	public void calculate() {
		try {
			// the engine computes from the record's inputs, as a document like its own main reads
			Trim1Risk risk = Trim1Risk.getRisk();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (risk != null && records.export(data))
				risk.setData(new ByteArrayInputStream(data.toByteArray()));
			records.startUpdate();
			try {
				read(readResult(), true);
			} finally {
				records.endUpdate();
			}
		} catch (IOException e) {
			ErrorReport.process(e);
		}
	}

	@Override
	public RiskHandler.RiskState getState() {
		if (!Trim1Risk.isInitialised())
			return RiskHandler.RiskState.UNLICENSED;
		try {
			if (!read(readResult(), false))
				return RiskHandler.RiskState.CALC;
		} catch (IOException e) {
			return RiskHandler.RiskState.DISABLE;
		}
		if (versionChanged && dataChanged)
			return RiskHandler.RiskState.OLDVERSION;
		return dataChanged ? RiskHandler.RiskState.RECALC : RiskHandler.RiskState.CALC;
	}

	@Override
	public void cleanup() {
		records = null;
	}

	@Override
	public int getNotificationSequence() {
		return 400;
	}

	@Override
	public String getRecalculateKey() {
		return String.valueOf(getInt(GA_DAYS_KEY));
	}
}
