package com.miroria.app.datascreen;

public interface RiskCalculator {

	/** 
	 * Returns the current state 
	 * of this risk calculator.
	 **/
	public RiskHandler.RiskState getState();

    /**
     * Calculates the Risk generating a probability.
     */
	public void calculate();

    /**
     * Removes any event listener and other stuff.
     * to free resources.
     */
	public void cleanup();
	
	/** Helper method to sequence notifications between calculators. 
	 */
	public int getNotificationSequence();

    /**
     * Helper method which returns the present state of the listened fields
     * replicated as String.
     */
	public String getRecalculateKey();

}
