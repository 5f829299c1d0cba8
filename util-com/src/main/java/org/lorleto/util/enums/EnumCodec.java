package org.lorleto.util.enums;

/**
 * Encodes enum constants as their {@link Value} and decodes them back.
 */
public class EnumCodec
{
  /**
   * The codec for values used in URLs (query parameter names, cookie segments).
   */
  public static final EnumCodec URL = new EnumCodec();

  private EnumCodec()
  {
  }

  /**
   * @return the {@link Value} of the constant
   * @throws IllegalArgumentException if the constant has no {@link Value}
   */
  public String encode(Enum<?> constant)
  {
    try
    {
      // The annotation sits on the constant's public static field, because @Value targets fields,
      // not the enum type.
      Value value = constant.getDeclaringClass().getField(constant.name()).getAnnotation(Value.class);
      if (value == null)
      {
        throw new IllegalArgumentException("No @Value on " + constant.getDeclaringClass().getName() + "." + constant.name());
      }
      return value.value();
    }
    catch (NoSuchFieldException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * @return the constant of the enum whose {@link Value} is the given one
   * @throws IllegalArgumentException if no constant has that value
   */
  public <E extends Enum<E>> E decode(Class<E> enumClass, String value)
  {
    for (E constant : enumClass.getEnumConstants())
    {
      // A constant without @Value makes decode throw even if a later constant matches; a null
      // value never matches and also throws.
      if (encode(constant).equals(value))
      {
        return constant;
      }
    }
    throw new IllegalArgumentException("No constant of " + enumClass.getName() + " has the value " + value);
  }
}
