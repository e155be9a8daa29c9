package com.miroria.api.framework.gui.controls;

import com.miroria.api.utils.ResourceUnpacker;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ToolTipManager;

/**
 * A class that defines the format for displaying a Stop/Cancel button. 
 * It defines the image to use in different button states, its dimensions and the initialization required for displaying the button.
 * 
 */
public class StopButton extends CustomButton {
	private static final long serialVersionUID = 1042339728190583922L;
	/**
	 * Define a new 'dimension' for the button
	 */
	private Dimension buttonSize = new Dimension(22, 20);
	private static BufferedImage disabledImage, hoveredImage, pushedImage, enabledImage;
	static {
		try {
			/**
			 * Specify the image that should be used for each state.
			 */
			disabledImage = ImageIO.read(ResourceUnpacker.getResource(decode("")));
			hoveredImage = ImageIO.read(ResourceUnpacker.getResource(decode("")));
			pushedImage = ImageIO.read(ResourceUnpacker.getResource(decode("")));
			enabledImage = ImageIO.read(ResourceUnpacker.getResource(decode("")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses the XOR encoding of a string constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 66;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Add tool-tip to button
	 */
	@Override 
	public void initialize() {
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	@Override 
	public Dimension getButtonSize() {
		return buttonSize;
	}

	@Override 
	public Image getEnabledImage() {
		return enabledImage;
	}

	@Override 
	public Image getHoveredImage() {
		return hoveredImage;
	}

	@Override 
	public Image getDisabledImage() {
		return disabledImage;
	}

	@Override 
	public Image getPushedImage() {
		return pushedImage;
	}
}
