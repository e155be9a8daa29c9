// Stand-in for the fax library's com.peltanor.rfax.FaxProducer: the source of the pages a FaxModem sends.
package com.peltanor.rfax;

import java.awt.Image;

/** Gives the pages of a fax, one by one; null past the last page. */
public interface FaxProducer {

    Image getFaxPage(int page);
}
