/*
 * Provides array-to-stream helpers built on the j$ stream types. Each stream overload asks
 * Spliterators for a spliterator over the index range and wraps it in a sequential StreamSupport
 * stream of the matching element type. The object-array and primitive overloads share this path,
 * differing only in the StreamSupport factory. deepEquals0 separately compares two values by their
 * runtime array type.
 */
package j2$.util;

import j$.util.stream.DoubleStream;
import j$.util.stream.IntStream;
import j$.util.stream.LongStream;
import j$.util.stream.Stream;
import j$.util.stream.StreamSupport;

import java.util.Arrays;

public final class DesugarArrays {

   /**
    * Picks the Arrays comparison that matches both arguments' runtime array type and falls back to
    * plain equals otherwise.
    */
   static boolean deepEquals0(Object e1, Object e2) {
      boolean result = false;
      // Only e1 is checked; a null e2 reaches e1.equals(null) or an Arrays call with null.
      if(e1 == null) {
         throw new NullPointerException("e1 is null!");
      } else if(e1 instanceof Object[] && e2 instanceof Object[]) {
         // deepEquals recurses, so nested arrays are compared by content rather than by reference.
         return Arrays.deepEquals((Object[])e1, (Object[])e2);
      } else if(e1 instanceof byte[] && e2 instanceof byte[]) {
         return Arrays.equals((byte[])e1, (byte[])e2);
      } else if(e1 instanceof short[] && e2 instanceof short[]) {
         return Arrays.equals((short[])e1, (short[])e2);
      } else if(e1 instanceof int[] && e2 instanceof int[]) {
         return Arrays.equals((int[])e1, (int[])e2);
      } else if(e1 instanceof long[] && e2 instanceof long[]) {
         return Arrays.equals((long[])e1, (long[])e2);
      } else if(e1 instanceof char[] && e2 instanceof char[]) {
         return Arrays.equals((char[])e1, (char[])e2);
      } else if(e1 instanceof float[] && e2 instanceof float[]) {
         return Arrays.equals((float[])e1, (float[])e2);
      } else if(e1 instanceof double[] && e2 instanceof double[]) {
         return Arrays.equals((double[])e1, (double[])e2);
      } else {
         if(e1 instanceof boolean[] && e2 instanceof boolean[]) {
            result = Arrays.equals((boolean[])e1, (boolean[])e2);
         } else {
            // Mismatched array types also land here, where array equals is identity: int[]{1}
            // against long[]{1} gives false.
            result = e1.equals(e2);
         }

         return result;
      }
   }

   public static Spliterator spliterator(Object[] array, int fromIndex, int toIndex) {
      // All four overloads pass the same characteristics value 1040 for the fromIndex-inclusive,
      // toIndex-exclusive range.
      return Spliterators.spliterator(array, fromIndex, toIndex, 1040);
   }

   public static Spliterator.OfInt spliterator(int[] array, int fromIndex, int toIndex) {
      return Spliterators.spliterator(array, fromIndex, toIndex, 1040);
   }

   public static Spliterator.OfLong spliterator(long[] array, int fromIndex, int toIndex) {
      return Spliterators.spliterator(array, fromIndex, toIndex, 1040);
   }

   public static Spliterator.OfDouble spliterator(double[] array, int fromIndex, int toIndex) {
      return Spliterators.spliterator(array, fromIndex, toIndex, 1040);
   }

   public static <T> Stream<T> stream(T[] array) {
      // Covers the whole array as the range 0 to length; a null array fails on length.
      return stream(array, 0, array.length);
   }

   public static Stream stream(Object[] array, int fromIndex, int toIndex) {
      // The false argument requests a sequential, non-parallel stream.
      return StreamSupport.stream(spliterator(array, fromIndex, toIndex), false);
   }

   public static IntStream stream(int[] array, int fromIndex, int toIndex) {
      return StreamSupport.intStream(spliterator(array, fromIndex, toIndex), false);
   }

   public static LongStream stream(long[] array, int fromIndex, int toIndex) {
      return StreamSupport.longStream(spliterator(array, fromIndex, toIndex), false);
   }

   public static DoubleStream stream(double[] array, int fromIndex, int toIndex) {
      return StreamSupport.doubleStream(spliterator(array, fromIndex, toIndex), false);
   }
}
