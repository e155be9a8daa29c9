package com.miroria.api.setup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the user's configuration does with the sequences (sections) of a record: which are
 * hidden, and which blocks a sequence is made of. A sequence that no protocol names is its own
 * single block.
 */
public class UserAction {

  /** The actions a configuration can set on a sequence. */
  public enum types {
    SHOW, HIDE, REQUIRED
  }

  private static final Map<Integer, int[]> protocols = new HashMap<Integer, int[]>();

  private final Set<Integer> hidden = new HashSet<Integer>();

  public UserAction() {
  }

  /** Registers the blocks (record types) that a protocol's sequence is made of. */
  public static synchronized void addProtocol(int sequence, int[] blocks) {
    protocols.put(sequence, blocks.clone());
  }

  /** The blocks of a sequence. */
  public int[] getBlocks(int sequence) {
    synchronized (UserAction.class) {
      int[] blocks = protocols.get(sequence);
      return blocks != null ? blocks.clone() : new int[] { sequence };
    }
  }

  /** Whether the user's configuration hides the sequence. */
  public boolean isHidden(int sequence) {
    return hidden.contains(sequence);
  }
}
