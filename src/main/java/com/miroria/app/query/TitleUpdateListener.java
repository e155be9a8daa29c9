package com.miroria.app.query;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TitleUpdateListener implements DocumentListener {	
private static final String[] strings;
// The strings are stored XOR-encoded and decoded once when the class is loaded
static {
	String[] w={"", ""};
	for(int m=0;m<w.length;m++){
		char[] zz=w[m].toCharArray();
		for(int p=0;p<zz.length;p++) zz[p]=(char)(zz[p]^"E\n`\u000bP"
			.charAt(p%5));
		w[m]=new String(zz).intern();
	}
	strings=w;
    }
	
	final FrameHost owner;
	
	TitleUpdateListener(FrameHost owner) {
		this.owner = owner;
	}
					
	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.setTitle(QueryFrame.bundle.getString(strings[0])+strings[1]+
			owner.titleField.getText());
	}
	@Override
	public void insertUpdate(DocumentEvent e) {
		owner.setTitle(QueryFrame.bundle.getString(strings[0])+strings[1]+
			owner.titleField.getText());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.setTitle(QueryFrame.bundle.getString(strings[0])+strings[1]+
			owner.titleField.getText());
	}


}
