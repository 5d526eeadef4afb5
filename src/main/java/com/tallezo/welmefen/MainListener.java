package com.tallezo.welmefen;

import java.util.EventListener;

/**
 * Callback receiving a new width, passed as a string.
 */
interface MainListener extends java.util.EventListener 
{
	public void webeqResize(String width);
}
