/*
 * Checked, message-less exception; ApplicationManager catches it when removing an exited
 * application from its math engine manager.
 */
package com.tallezo.applicationmanager;

class ApplicationNotFoundException extends java.lang.Exception
{
}
