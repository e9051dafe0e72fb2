package ch.ntb.fenravia.base.util;

/*
 * Reusable simple flag
 */
public class SimpleBitSet64
{
  /**
   * The count of valid indices is 0..63, not a valid index itself.
   */
  public static final byte MAX_INDEX = 64;
  
  private long bits = 0;

  public long getBits()
  {
    return bits;
  }
  
  /**
   * true: Flag is set, false: Flags value was already set
   */
  public boolean setFlag(int flagBitMask)
  {
    checkIndex(flagBitMask);
    long tmp = bits | (1L << flagBitMask);
    boolean modified = bits != tmp;
    this.bits = tmp;
    return modified;
  }
  
  /**
   * true: Flag value was changed, false: Flag already had the given value
   */
  public boolean setFlag (int flagBitMask, boolean value)
  {
    return value ? setFlag(flagBitMask) : clearFlag(flagBitMask);
  }
  
  /**
   * true: flag is cleared, false: flag was not set anyway
   * 
   * @param flagBitMask index of the flag to clear
   * @return true, if the flag was changed
   */
  public boolean clearFlag(int flagBitMask)
  {
    checkIndex(flagBitMask);
    long tmp = bits & ~((1L << flagBitMask));
    
    boolean modified = bits != tmp;
    bits = tmp;
    return modified;
  }

  /**
   * 
   * @param flagBitMask index of the flag to check
   * @return true, if flag is set
   */
  public boolean isFlagSet(int flagBitMask)
  {
    return (bits & (1L << flagBitMask)) != 0L;
  }
  
  
  /**
   * Checks if any flag of the given flag array is set
   * @param indices bitflag indices to check
   * @return true if any flag or the given set is set
   */
  public boolean areAnyFlagsSet(int[] indices)
  {
    if (indices == null)
    {
      throw new IllegalArgumentException("indices can not be null!");
    }

    boolean result = false;
    for (int index : indices)
    {
      if (isFlagSet(index))
      {
        result = true;
        break;
      }
    }

    return result;
  }
  

  /**
   * Checks if a flags of the given flag array are set
   * @param indices bitflag indices to check
   * @return true if all flag or the given set are set
   */
  public boolean areAllFlagsSet(int[] indices)
  {
    if (indices == null)
    {
      throw new IllegalArgumentException("indices can not be null!");
    }
    
    boolean result = true;
    
    for (int index : indices)
    {
      if (isFlagSet(index) == false)
      {
        result = false;
        break;
      }
    }

    return result;
  }
  

  private void checkIndex(int index)
  {
    if(index < 0) throw new IndexOutOfBoundsException("index < 0: " + index);
    else if(index >= MAX_INDEX) throw new IndexOutOfBoundsException("index >= MAX_INDEX: " + index);
  }


  /**
   * The unsigned shift ends the loop for negative values too; -1 sets all 64 flags.
   */
  public static SimpleBitSet64 convert(long value)
  {
    SimpleBitSet64 bits = new SimpleBitSet64();
    int index = 0;
    while (value != 0)
    {
      if (value % 2 != 0)
      {
        bits.setFlag(index);
      }
      ++index;
      value = value >>> 1;
    }

    return bits;
  }


  /**
   * Only the low 32 flags are used; bit 31 gives a negative int. For example, flags {0,2} give 5.
   */
  public static int convertToInt(SimpleBitSet64 bitSet)
  {
    int result = 0;

    for (int i = 0; i < 32; ++i)
    {
      long additionalValue = bitSet.isFlagSet(i) ? (long)1 << i : 0;
      result += additionalValue;
    }
    
    return result;
  }
  
  
}
