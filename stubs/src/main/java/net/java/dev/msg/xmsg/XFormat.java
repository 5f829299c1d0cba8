/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

import java.util.Map;

/**
 * What styled and unstyled formats have in common.
 */
interface XFormat
{
  /**
   * Formats the argument of the given key.
   *
   * @param argKey key of the argument in the pattern
   * @param args the arguments
   * @param env the environment (e.g. the gender of the current user)
   * @param into where the result goes
   */
  public void format(String argKey, Map<String, Object> args, Map<String, Object> env, StringBuilder into);
}
