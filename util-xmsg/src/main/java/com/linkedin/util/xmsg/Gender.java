/*
 * Defines a gender as a single getType method, plus a three-value Type enum, a shared undefined
 * instance and a key string built from the interface's canonical name.
 */
package com.linkedin.util.xmsg;

/**
 * Interface to specify gender
 *
 */

public interface Gender
{
  String GENDER_KEY = Gender.class.getCanonicalName() + ":GENDER";
  Gender GENDER_UNDEFINED = new Gender()
  {
    @Override
    public Type getType()
    {
      return Type.undefined;
    }
  };

  enum Type
  {
    male,
    female,
    undefined;

    public static String getAsString()
    {
      StringBuilder buffer = new StringBuilder("");
      for (Type name : Type.values())
      {
        if (buffer.length() > 0)
          buffer.append(",");
        buffer.append(name.name());
      }
      return buffer.toString();
    }

    public static Type getValueOf(String value)
    {
      try
      {
        return Type.valueOf(value);
      }
      catch(IllegalArgumentException e)
      {
        // Names are matched case-sensitively, and an unknown name yields null instead of an
        // exception.
        return null;
      }
    }
  }

  Type getType();
}
