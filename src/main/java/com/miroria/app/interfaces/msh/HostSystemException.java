/*
 * Checked exception that carries an MSH_HostSystem with its message; toString returns just the
 * message, without the class name.
 */
package com.miroria.app.interfaces.msh;

class HostSystemException extends Exception {
    final MSH_HostSystem host;

    public HostSystemException(MSH_HostSystem host, String error) {
        super(error);
        this.host = host;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
