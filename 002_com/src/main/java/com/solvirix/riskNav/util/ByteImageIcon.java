package com.solvirix.riskNav.util;

import javax.swing.ImageIcon;

/** An ImageIcon created from image bytes. */
final class ByteImageIcon extends ImageIcon {

	ByteImageIcon(byte[] b) {
		// Image bytes are decoded by ImageIcon.
		super(b);
	}
}
