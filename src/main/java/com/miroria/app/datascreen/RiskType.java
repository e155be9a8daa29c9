package com.miroria.app.datascreen;

/**
 * The risk calculations a record screen can run through its {@link RiskHandler}.
 */
public enum RiskType {
	RISK1, RISK2, RISK2B, RISKCERVIX, RISKMASS
}
