package com.miroria.app.audit2b;

class Measurement2 {

	double rawValue;
	double concentration;
    String label = "";

}
