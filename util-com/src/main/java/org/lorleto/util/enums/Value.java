package org.lorleto.util.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The external value of an enum constant, as {@link EnumCodec} encodes it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Value
{
  /**
   * Retained at runtime so EnumCodec can read it by reflection.
   */
  String value();
}
