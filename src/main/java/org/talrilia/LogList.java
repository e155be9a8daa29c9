package org.talrilia;

import java.util.ArrayList;

/** The error messages gathered while the inputs are checked. */
class LogList extends ArrayList<String> {
    private static final long serialVersionUID = 1L;
}
