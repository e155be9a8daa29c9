package com.miroria.app.plist;

import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.plugin.PluginContainer;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.alist.PluginManager;
import com.miroria.app.plist.interfaces.BdtReader;
import com.miroria.app.plist.interfaces.ChipCard;
import com.miroria.app.plist.interfaces.GenericXMLImport;
import com.miroria.app.plist.interfaces.HL7Interface;
import com.miroria.app.plist.interfaces.MedialogHISInterface;
import com.miroria.app.plist.interfaces.MedisoftInterface;
import com.miroria.app.plist.interfaces.MilanoInterface;
import com.miroria.app.plist.interfaces.MtSinaiInterface;
import com.miroria.app.plist.interfaces.ORCLViewInterface;
import com.miroria.app.plist.interfaces.OpaleInterface;
import com.miroria.app.plist.interfaces.PASInterface;
import com.miroria.app.plist.interfaces.PMIInterface;
import com.miroria.app.plist.interfaces.SOAPInterface;
import com.miroria.app.plist.interfaces.SONHOInterface;
import com.miroria.app.plist.interfaces.STARInterface;
import com.miroria.app.plist.interfaces.SkejbyInterface;
import com.miroria.app.plist.interfaces.UHLInterface;
import com.miroria.app.plist.interfaces.WorklistReader;
import com.miroria.app.plist.interfaces.ZIS.ZISInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/** This class is supposed to provide instances of available HIS interfaces.
 *
 * @see HISInterface
 */
public class HISFactory
{
  /**
   * The available interfaces, keyed by class name or plugin id.
   */
  private static HashMap<String, HISInterfaceHolder> interfaces = createInterfaceMap();

  /**
   * Does nothing itself; calling it loads the class and so builds the
   * interface list.
   */
  public static void init()
  {
  }

  /**
   * This returns the interfaces available to this system, sorted by name.
   */
  public static Collection<HISInterfaceHolder> getList()
  {
    return new TreeSet<HISInterfaceHolder>(interfaces.values());
  }

  /**
   * This builds the list of interfaces available in the system.
   */
  private static HashMap<String, HISInterfaceHolder> createInterfaceMap()
  {
    Class<?>[] allInterfaces =
    {
      HL7Interface.class,
      PASInterface.class,
      PMIInterface.class,
      SOAPInterface.class,
      ZISInterface.class,
      SkejbyInterface.class,
      ORCLViewInterface.class,
      BdtReader.class,
      STARInterface.class,
      ChipCard.class,
      UHLInterface.class,
      SONHOInterface.class,
      OpaleInterface.class,
      MtSinaiInterface.class,
      MedisoftInterface.class,
      GenericXMLImport.class,
      MedialogHISInterface.class,
      WorklistReader.class,
      MilanoInterface.class
    };

    HashMap<String, HISInterfaceHolder> map = new HashMap<String, HISInterfaceHolder>();
    for (int i = 0; i < allInterfaces.length; i++)
    {
      try
      {
        if (i != 0 || MiroriaLicense.isFeatureLicensed(""))
          if (i <= 0 || MiroriaLicense.isFeatureLicensed("Patient_data_interface"))
            map.put(allInterfaces[i].getName(), new HISInterfaceHolder((HISInterface) allInterfaces[i].newInstance()));
      }
      catch(Exception e)
      {
        ErrorReport.process(e);
      }
    }

    try
    {
      // these are plugged in as PLUG_AND_PLAY
      HashMap<String, PluginContainer> list = PluginManager.getPluginManager().findLatestModules("PLUG_AND_PLAY_HIS_INTERFACE");
      if (list != null)
      {
        Object x = null;
        Iterator<PluginContainer> iter = list.values().iterator();
        while (iter.hasNext())
        {
          PluginContainer pc = iter.next();
          if (pc != null)
            map.put(pc.descriptor.pluginId, new HISInterfaceHolder(pc));
        }
      }
    }
    catch (Throwable t)
    { System.err.println("plugin configuration and setup for list failed."); }

    return map;
  }

  public static HISInterfaceHolder getInterfaceRefInstance(String id)
  {
    return interfaces.get(id);
  }

  /**
   * Ask the host system for its interface; without one, create the
   * interface configured in System.HIS.Class.
   */
  public static HISInterface getInterface()
  {
    HISInterface hisi = null;

    HostSystem hs = AGlobal.getHostSystem();
    if (hs != null)
      hisi = hs.getHISInterface();

    if (hisi != null)
      return hisi;
    
    String hisClass = AProperties.get("System.HIS.Class");
    if (hisClass != null && hisClass.length() > 0)
    {
      HISInterfaceHolder holder = interfaces.get(hisClass);
      if (holder != null)
        hisi = holder.createNewInstance();
    }

    return hisi;
  }

  public static HISInterface getInitInterface()
  {
    HISInterface hi = getInterface();
    if (hi != null && !hi.initHISInterface())
      hi=null;

    return hi;
  }
  
  /**
   * This is a holder class that allows handling of the list of interfaces.
   */
  public static class HISInterfaceHolder implements Comparable
  {
    HISInterface instance = null;
    PluginContainer container = null;
    private static final String label = decode("");

    /**
     * Reverses the character-wise XOR encoding of the label.
     */
    private static String decode(String encoded)
    {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int key;
        switch (i % 5)
        {
          case 0:
            key = 1;
            break;
          case 1:
            key = 102;
            break;
          case 2:
            key = 1;
            break;
          case 3:
            key = 38;
            break;
          default:
            key = 106;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
    }

    public HISInterfaceHolder(HISInterface instance)
    { this.instance = instance; }

    public HISInterfaceHolder(PluginContainer pc)
    {
      this.container = pc;
      instance = (HISInterface)PluginManager.getPluginManager().getLatestModuleTypeX(container.descriptor.pluginType, container.descriptor.pluginId);
    }

    /**
     * Creates a new instance: from the plugin manager if a PluginContainer
     * is given, else from the class of the reference instance.
     */
    public HISInterface createNewInstance()
    {
      HISInterface newInstance = null;
      if (container != null)
        return (HISInterface)PluginManager.getPluginManager().getLatestModuleTypeX(container.descriptor.pluginType, container.descriptor.pluginId);

      try
      { newInstance = instance.getClass().newInstance(); }
      catch(Throwable e)
      { e.printStackTrace(); }

      return newInstance;
    }

    @Override
    public boolean equals(Object obj)
    {
      return (obj instanceof HISInterfaceHolder)
             ? ((HISInterfaceHolder)obj).toHashString().equals(toHashString())
             : false;
    }

    @Override
    public int hashCode()
    { return toHashString().hashCode(); }

    @Override
    public String toString()
    { return (instance == null) ? label : instance.toString(); }

    /**
     * This method returns a String that can be compared to look for equality.
     * In case of plugin it returns the plugin id, in case of no plugin
     * the class name of the reference instance.
     */
    public String toHashString()
    {
      String s = "";
      if (container != null)
        return container.descriptor.pluginId;
      else
      {
        if (instance == null)
          return s;
        else
          s = instance.getClass().getName();
      }
      return s;
    }

    /**
     * This returns the reference object of this interface. The object must not be modified
     * in any way, it is the object used as reference to instantiate all the other objects.
     */
    public HISInterface getRefInstance()
    { return instance; }

    @Override
    public int compareTo(Object o)
    {
      if (o == null)
        return -1;
      else
        return toString().compareTo(o.toString());
    }
  }
}
