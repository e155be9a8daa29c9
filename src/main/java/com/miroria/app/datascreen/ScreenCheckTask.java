package com.miroria.app.datascreen;

/**
 * For delayed screen checking.
 */
class ScreenCheckTask implements Runnable {

	/**
	 * the Follicle of interest
	 */
	final AFollicle follicle;

	/**
	 * Instance constructor.
	 * 
	 * @param target the item doing the screen checking
	 */
	ScreenCheckTask (AFollicle target) {
		follicle = target;
	}

	/**
	 * Run the screen check.
	 */
	@Override
	public void run () {
		follicle.screen.CheckScreen (true);
	}
}
