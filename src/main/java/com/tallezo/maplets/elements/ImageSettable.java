package com.tallezo.maplets.elements;

import java.awt.Image;

/**
 *
 * An implementation of this interface may have an image
 * set by a third party.
 *
 */
public interface ImageSettable {

	/**
	 * Supplies an image for the element identified by imageID.
	 */
	void setImage(String imageID, Image img);
}
