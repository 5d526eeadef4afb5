/*
 * Wraps a java.awt Image as a MathObject. The image can be given at construction or later through
 * setImage, and it may be null. isValid is false while no image is held, and getExpression always
 * returns an empty string.
 */
package com.tallezo.mathobject;

import java.awt.Image;

public class MathObjectImage
	implements MathObject
{
	private Image image = null;

    public
    MathObjectImage()
    {
        image = null;
    }

	public
	MathObjectImage(Image img)
	{
        setImage(img);
	}

    public void
    setImage(Image img)
    {  
        image = img;
    }

    public Image
    getImage()
    { return image; }
  
    public boolean 
    isValid()
    {
        if( image == null )
            return false;

        return true;
    }

	public String
	toString()
	{
        String imageStr = null;

        // The null check lets toString and dump work before any image is set, printing "No Image"
        // in place of the image's own toString.
        if( image != null )
            imageStr = image.toString();
        else
            imageStr = "No Image";

		return("MapleObjectImage(image = " + imageStr + ")" );
	}


	public String
	getExpression()
	{ return ""; }


	public String
	dump(String indent)
	{
        String imageStr = null;

        if( image != null )
            imageStr = image.toString();
        else
            imageStr = "No Image";

		return( indent + this.getClass().getName() + "\n" +
				indent + "\t- Image :\n" +
				indent + "\t  " + imageStr );
	}


}
