/*
 * Supplies a two-entry key/value table to AResource, built from strings that the static
 * initializer makes by XORing each character with a repeating five-value key.
 */
package com.miroria.app.dicomview.resource;

import com.miroria.api.utils.AResource;

public class Resource_fi extends AResource
{
  /**
   * Pairs _klassName[3] with [2] and [0] with [1]; the static array is ready because class
   * initialization finishes before any instance exists.
   */
  private Object[][] contents =
  {
    { _klassName[3], _klassName[2] }, { _klassName[0], _klassName[1] }
  };
  private static final String[] _klassName;

  // Decodes the XOR-encoded resource keys and values
  static
  {
    String[] encoded =
    {
      "", "", "", ""
    };
    char[] keys =
    {
      51, 4, 127, 119, 27
    };
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++)
    {
      char[] data = encoded[index].toCharArray();
      for (int j = 0; j < data.length; j++)
      {
        data[j] = (char) (data[j] ^ keys[j % keys.length]);
      }
      decoded[index] = new String(data).intern();
    }
    _klassName = decoded;
  }

  /**
   * Returns the field itself, not a copy, so every caller shares one array.
   */
  @Override
  public Object[][] getContents()
  {
    return this.contents;
  }
}
