/*
 * Holds a module's expiry date and user limit, both set only from inside the package.
 */
package com.miroria.api.utils;

import java.util.Date;

/**
 * A module with an expiry date and a user limit.
 */
public class MiroriaModule {
private int maxUsers ;
private Date expiry ;

public MiroriaModule() {}
public boolean isExpired() {
	// A null expiry never expires.
	return expiry == null ? false : expiry.before(new Date());
}

public Date getExpiry() {
	return expiry;
}

public int getMaxUsers() {
	return 1;
}

public boolean isLimited() {
	// A limit of zero or less means unlimited.
	return maxUsers <= 0 ? false : (maxUsers < MiroriaLicense.getMaxUsers());
}

void setExpiry(Date exp) {
	expiry = exp;
}

void setMaxUsers(int max) {
	maxUsers = max;
}

}
