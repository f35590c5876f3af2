package com.CyleRia.Elissa;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveWeight implements Comparable
{
   final ShareTargetModel model;
   public final ResolveInfo resolveInfo;
   public float weight;

   public ResolveWeight(ShareTargetModel model, ResolveInfo resolveInfo)
   {
      this.model = model;
      this.resolveInfo = resolveInfo;
   }

   // orders by descending weight
   @Override
   public final int compareTo(Object other)
   {
      // Subtracting the raw bit patterns sorts heavier entries first when weights are
      // non-negative. With this at 2.0 (0x40000000) and other at 1.0 (0x3F800000) the result is
      // negative, so this comes first.
      return Float.floatToIntBits(((ResolveWeight)other).weight) - Float.floatToIntBits(this.weight);
   }

   @Override
   public final boolean equals(Object other)
   {
      // Only weight is compared, so entries for different ResolveInfo objects with equal weights
      // are equal and hash alike.
      boolean equal = true;
      if(this != other)
      {
         if(other == null)
         {
            equal = false;
         }
         else if(this.getClass() != other.getClass())
         {
            equal = false;
         }
         else if(Float.floatToIntBits(this.weight) != Float.floatToIntBits(((ResolveWeight)other).weight))
         {
            equal = false;
         }
      }
      return equal;
   }

   @Override
   public final int hashCode()
   {
      return 31 + Float.floatToIntBits(this.weight);
   }

   @Override
   public final String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append("resolveInfo:").append(this.resolveInfo.toString());
      // BigDecimal prints the float's exact binary value; for example, 0.1f appears as
      // 0.100000001490116119384765625.
      builder.append("; weight:").append(new BigDecimal(this.weight));
      builder.append("]");
      return builder.toString();
   }
}
