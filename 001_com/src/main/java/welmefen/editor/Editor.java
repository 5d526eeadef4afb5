package welmefen.editor;

import welmefen.ExpiredFrame;
import welmefen.Key;

/**
 * Starting point of the editor. The license status is read from Key, and
 * either the EditorFrame or an ExpiredFrame window is opened.
 */
public class Editor 
{
  
 private int licenseStatus;
 
 private Key key = new Key();
 
 /**
  * Standard main method.
  */
 public static void main(String[] args)
 {
  // All setup runs in the constructor.
  new Editor(args);
 }


 public Editor(String[] args)
 {
  /*-----------INITIALIZATION-------------*/

  //check the license and throw up an editor frame or an expired frame
  licenseStatus = key.getLicenseStatus();

  // Only status 2 opens the editor frame. Every other status value opens an ExpiredFrame instead.
  switch (licenseStatus)
  {
   case 2:
    new EditorFrame(args, this);
    break;

   default:
    new ExpiredFrame();
    break;
  }
 }
  /*-----------END INITIALIZATION-------------*/

}
