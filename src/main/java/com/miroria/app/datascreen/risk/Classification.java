package com.miroria.app.datascreen.risk;

/** The outcome classes of the adnexal mass risk models. */
enum Classification {
	NONE, BENIGN, MALIGNANT, UNCLASSIFIED
}
