/*
 * Holds one snapshot of engine memory sizes and time used. The constructor sets the values, the
 * getters read them back, and dump and toString render them as text.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.mathconnection.MathEngineStatusContext;

public class MapleEngineStatusContext implements MathEngineStatusContext {

   /**
    * The zero defaults are replaced by the only constructor, which sets all three fields.
    */
   protected int mAllocatedMemorySize = 0;

   protected int mUsedMemorySize = 0;

   protected double mTimeUsed = 0.0;


   public MapleEngineStatusContext( int aAllocatedMemorySize,
                             int aUsedMemorySize,
                             double aTimeUsed )  {
      mAllocatedMemorySize = aAllocatedMemorySize;
      mUsedMemorySize = aUsedMemorySize;
      mTimeUsed = aTimeUsed;
   }

   public int getAllocatedMemorySize()
   {
      return mAllocatedMemorySize;
   }


   public int getUsedMemorySize()
   {
      return mUsedMemorySize;
   }


   public double getTimeUsed()
   {
      return mTimeUsed;
   }


   /**
    * Returns true for every instance; no field is checked.
    */
   public boolean isValid()
   {
      return true;
   }


   /**
    * <p>Creates a String instance that contains a representation of the status context.</p>
    * 
    * @return String instance containing a representation of the status information
    */
   public String dump(String indent) {
      // Every line starts with indent, and the value lines add a tab. So dump with two spaces puts
      // the class name after two spaces and each value after two spaces and a tab.
      return new StringBuffer().append(indent).append(getClass().getName()).append("\n")
      .append(indent).append("\t- Allocated Memory Size : ").append(mAllocatedMemorySize).append("\n")
      .append(indent).append("\t- Used Memory Size : ").append(mUsedMemorySize).append("\n")
      .append(indent).append("\t- Time Used : ").append(mTimeUsed).append("\n")
      .toString();
   }


   public String toString() {
      // Single-line form: with the values 100, 40 and 1.5, the class name is followed by [Alloc.:
      // 100, Used: 40, Time: 1.5].
      return new StringBuffer()
      .append(getClass().getName()).append(" [")
      .append("Alloc.: ").append(mAllocatedMemorySize).append(", ")
      .append("Used: ").append(mUsedMemorySize).append(", ")
      .append("Time: ").append(mTimeUsed)
      .append("]")
      .toString();
   }
}
