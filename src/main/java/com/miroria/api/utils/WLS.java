package com.miroria.api.utils;

import Jama.Matrix;
import Jama.QRDecomposition;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/** 
 A simple class for weighted least squares polynomial regression.
* For a set of {x}, {y} data with optional non-uniform weights
* associated with each y, find polynomial coefficients a[0], a[1], ..
* which minimize the weighted sum of squares
* w[0]*(y[0]-a[0]-a[1]*x[0]-..)**2 + w[1]*(y[1]-a[0]-a[1]*x[1]-..)**2 ...
* If the weight is null, then the weights w[0], w[1].. are all assumed
* to be 1.0.

* Note also:
* the x values and y values are rounded to two places after the
* decimal point and are used in this format.
* The weights, if present, must be non-negative.

 */  
 public class WLS  {
	  
	 private static final String[] STRINGS;

		// The strings are stored XOR-encoded and decoded once at class load
		static {
			String[] encoded = { "", "", "", "", "", "" };
			STRINGS = new String[encoded.length];
			for (int n = 0; n < encoded.length; n++)
				STRINGS[n] = decode(encoded[n]);
		}

		private static String decode(String text) {
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 48;
						break;
					case 1:
						key = 30;
						break;
					case 2:
						key = 1;
						break;
					case 3:
						key = 93;
						break;
					default:
						key = 22;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
    // Degree of polynomial to fit
   int degree;
    // The x values and y values
   double xs[],ys[];
    // Weights associated with y values (or null)
   double weights[];
    // Number of data points
   int nData;
    // Coefficients for the best fit polynomial curve
   double coeffs[];
   
  /*
   * Constructor: simply remember the degree of the desired fit
   * polynomial.
   */ 
 public WLS(int degree) {       
     this.degree = degree;
 }

  // ----------------------------------------------------
   /*
   * Set and save x, y and weights from the three passed in arrays.
   * Round off the x values and y values to two decimal places.
   * Return true on success, false if the array sizes are not all
   * the same or if there are not enough data for the fit.
   */ 
 public boolean setData(double xin[],double yin[], int wIn[]) {
    // Check array sizes
     nData = xin.length;
     if (nData != yin.length)
          return (1 > 2);
     if (wIn != null)
          if (nData != wIn.length)
               return (1 > 2);
    // If there aren't enough data to do the fit quit
     if (nData < degree+1)
          return (1 > 2);
     xs = xin;
     ys = yin;
  
 
     // Round off x,y data to two decimal places
     for (int i = 0; i < xs.length; i++) {
         xs[i] = Math.round(100*xs[i])/100.0;
         ys[i] = Math.round(100*ys[i])/100.0;
     }
    // Convert weights from int to double, normalize them to sum to 1.0
     if (wIn != null) {
         weights = new double[wIn.length];
         double sum = 0.0;
         for (int i = 0; i < wIn.length; i++)
             sum += wIn[i];
         for (int i = 0; i < wIn.length; i++)
             weights[i] = wIn[i]/sum;
     } else
         weights = null;
    // All ok.
          return (true);
  }
  
  /*
   * Compute and return the coefficients, or null if the degree is
   * not positive or the system could not be solved.
   */ 
  public double[] getCoeffs() {
      if (degree <= 0)
          return(null);
      coeffs = new double[degree+1];
       if (!solveCoefficients())
          return(null);
      return(coeffs);
  }

  /*
   * Solve for additive coefficients that minimize the weighted
   * sum of squares: w[0](y[0]-a[0]-a[1]*x[0]-..)**2 + ...
   * Set the coeffs array and return true if successful, 
   * false otherwise
   */ 
  private boolean solveCoefficients() {
      // For convenience get the max power; polynomial degree
      int p_max = degree;
    // Create the minimization matrix of simultaneous equations.
     // This is a matrix of size (p_max + 1) squared.
    // The values will be sum_{i} weight_{i} x_i**(j+k) where
    // the sum is over the data elements. It will be a symmetric
    // matrix.
     double m_matrix[][] = new double[p_max+1][p_max+1];
    // According to M matrix equation we also need another matrix "b"
    // The elements on this vector correspond to:
    // sum_{i} weight_{i}*y_i*x_i**k
    // They are the right hand sides of the new simultaneous equation
    // system.
    double b_matrix[] = new double[p_max+1];
    // Set these matrices
     for (int j = 0; j <= p_max; j++) {
         // Fill the 'j' row of the M matrix from the diagonal on
        for (int k = j; k <= p_max; k++) {
             // Second row loop
             m_matrix[j][k] = 0;
             // Sum on elements of data arrays
             for (int i = 0; i < nData; i++) {
                 // xi will be the x value raised to the j+k power
                 double xj = 1.0;
                 for (int p = 0; p < j; p++)
                     xj *= xs[i];
                 double xk = 1.0;
                 for (int p = 0; p < k; p++)
                     xk *= xs[i];
                 double xi = xj*xk;
                 // Multiply by weight
                 if (weights != null)
                     xi = xi*weights[i];
                 m_matrix[j][k] += xi;   
             }
              m_matrix[k][j] = m_matrix[j][k];
        }           
         // Set the j element of the b vector
        b_matrix[j] = 0;
         for (int i = 0; i < nData; i++) {
             // yi is the value of y*x**j
             double xj = 1.0;
             for (int p = 0; p < j; p++)
                 xj *= xs[i];
             double yi = ys[i]*xj;
             // multiply by weight
             if (weights != null)
                 yi = yi*weights[i];
             b_matrix[j] += yi;
         }
     }
     int P = p_max + 1;
    // We have the M matrix and b vector. Solve to get the coefficients.
   Matrix A = new Matrix(m_matrix);
   
   QRDecomposition qr = new QRDecomposition(A) ;
   Matrix B = new Matrix(b_matrix,p_max+1);
   Matrix coeff_vec = null;
   try {                                
         coeff_vec = qr.solve(B);
   }
   catch (Exception e) {
       System.out.println(STRINGS[0]+e);
       return(1 > 2);
   }
   
     for (int i = 0; i < P; i++) {
         coeffs[i] = coeff_vec.get(i,0);
     }
         return(true);
  }
  
  /*
   * Evaluate the model function that we have fitted at the
   * desired x value and return.
   */ 
  private double evaluateModel(double x) {
      // The point on the fitted curve at x
      double move = 0;
      int p_max = degree;
      // Now just evaluate using the best fit coefficients.
      for (int i = 0; i <= p_max; i++) {
         move += coeffs[i]*powerOrOne(x,i);
      }
      return(move);
  }

  // ---------------------------------------------------------
  /*
   * Return x to the desired power. If both values are zero,
   * return 1.
   */ 
  private double powerOrOne(double x, double p) {
      if ((x == 0) && (p == 0))
          return(1.0);
      return (Math.pow(x,p));
  }
  
  /*
   * Compute and return the correlation coefficient between the
   * fitted model and the y values, to be used for model checking.
   */ 
  public double correl() {
          double yd = 0,yd_ms = 0,y= 0,y_ms = 0,yd_y = 0;
      for (int i = 0; i < nData; i++) {
          double ydi = evaluateModel(xs[i]);
          double yi = ys[i];
          yd += ydi;
          y += yi;
          yd_y += ydi*yi;
          yd_ms += ydi*ydi;
          y_ms += yi*yi;
          
      }
      double r = (yd_y - yd*y/nData) /
          Math.sqrt((yd_ms - yd*yd/nData)*(y_ms - y*y/nData));
      return(r);
  }    
  
  
  /*
   * Demo and test of the weighted fit.
   */ 
  public static void main(String argsv[]) throws Exception {
      // These will be the x,y,weight values to be passed to the
      // weighted least squares class.
      double x[] = new double[30];
      int w[] = new int[30];
      double y1[] = new double[30];
      double y2[] = new double[30];
      double y3[] = new double[30];
      // Coefficient results
      double coeff_res[];
      // Read data from the data file
      BufferedReader reader = new BufferedReader(new FileReader(WLS.STRINGS[4]));
      int i = 0;
      while (true) {
          // Read an input line
          String line = reader.readLine();
          if (line == null)
              break;
          // Pull out the tokens
          StringTokenizer tokens = new StringTokenizer(line,WLS.STRINGS[5]);
          int which = 0;
          while (tokens.hasMoreTokens()) {
              // Get next piece of data
              String val = tokens.nextToken();
              double dval = Double.parseDouble(val);
              if (which == 0)
                  x[i] = dval;
              if (which == 1)
                  w[i] = (int) dval;
              if (which == 2)
                  y2[i] = dval;
              if (which == 3)
                 y1[i] = dval;
              if (which == 4)
                    y3[i] = dval;
              which++;
          }
          i++;
      }
    // Degree 2 problem
    WLS wls = new WLS(2);
    wls.setData(x,y1,w);
    coeff_res = wls.getCoeffs();
    System.out.println(STRINGS[1]);
    for (i = 0; i < coeff_res.length; i++) 
        System.out.println(""+i+STRINGS[3]+coeff_res[i]);
    System.out.println(STRINGS[2]+wls.correl());
    
    wls.setData(x,y2,w);
    coeff_res = wls.getCoeffs();
    System.out.println(STRINGS[1]);
    for (i = 0; i < coeff_res.length; i++) 
        System.out.println(""+i+STRINGS[3]+coeff_res[i]);
    System.out.println(STRINGS[2]+wls.correl());
    
    wls.setData(x,y3,w);
    coeff_res = wls.getCoeffs();
    System.out.println(STRINGS[1]);
    for (i = 0; i < coeff_res.length; i++) 
        System.out.println(""+i+STRINGS[3]+coeff_res[i]);
    System.out.println(STRINGS[2]+wls.correl());
    
  }  
}
