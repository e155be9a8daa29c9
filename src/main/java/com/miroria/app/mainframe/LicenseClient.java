package com.miroria.app.mainframe;

import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.EnvProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.StringUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class LicenseClient
{
    /** The instance */
    private static LicenseClient instance;

    /** Lines of the last server response */
    protected static String[] hosts;

    /** Has a warning dialog been shown */
    private static boolean warningShown;

    /** A list of ethernet MAC addresses */
    private Collection<String> hardwareAddresses;

    /** The server host address */
    private String host;

    /** The server port */
    private int port;

    /** A socket connection */
    private Socket socket;

    /** Text read from socket */
    BufferedInputStream input;

    /** Text written to socket */
    BufferedOutputStream output;

    /** Periodic timer started once the license was granted */
    private Timer timer;

    /** Encoder and decoder */
    StringUtilities codec;

    /**
     * Creates a License Client instance
     * 
     * @param hostName IP address or domain name
     * @param portNum Port number
     */
    private LicenseClient(final String hostName, final int portNum)
    {
        this.hardwareAddresses = MiroriaLicense.getLocalHardwareAddresses();
        this.host = hostName;
        this.port = portNum;
    }

    /**
     * Gets an instance of the LicenseClient
     * 
     * @param hostName The server address
     * @param portNum The server port
     * @return A LicenseClient instance
     */
    static LicenseClient getInstance(final String hostName, final int portNum)
    {
        if (!MiroriaFrame.bypass && instance == null)
           instance = new LicenseClient(hostName, portNum);

        return instance;
    }

    /**
     * Checks the State of the License
     * 
     * @return <code>false</code> if an error occurred or no license was granted
     */
    boolean checkLicense() throws Exception
    {
        codec = new StringUtilities();
        openConnection();

        try
        {
            StringBuilder request = buildRequest();
            request.append(strings[9]);
            sendRequest(request.toString());
            String[] lines = readResponse().split("");

            if (lines[0].equals(strings[6]))
            {
                // read license
                ByteArrayOutputStream licenseData = new ByteArrayOutputStream();

                for (int i = 1; i < lines.length && !MiroriaFrame.bypass; i++)
                  if (!lines[i].startsWith(strings[7]) || MiroriaFrame.bypass)
                  {
                      licenseData.write(lines[i].getBytes());
                      licenseData.write('\n');
                  }

                if (!MiroriaFrame.bypass || lines.length <= 1)
                  MiroriaLicense.readLicense(
                      new ByteArrayInputStream(licenseData.toByteArray()), false);

                // start messaging timer
                timer = new Timer(25000, new LicenseActionListener(this));
                timer.start();

                if (!MiroriaFrame.bypass)
                  return true;
            }

            // 5 second timer, stopped once the dialog is closed
            Timer timeoutTimer = new Timer(5000, new LicenseCheckListener(this));
            timeoutTimer.start();

            LicenseDialog dialog = new LicenseDialog(this);
            boolean isError = false;

            for (String line : lines)
            {
                isError = line.startsWith(strings[10]);

                if (MiroriaFrame.bypass)
                  return isError;

                if (isError)
                {
                    showLicenseMessage(line.substring(8));
                    return false;
                }

                if (line.startsWith(strings[8]))
                  dialog.addHost(line.substring(5));
            }

            int maxUsers = MiroriaLicense.getMaxUsers();

            dialog.runModal(MessageFormat.format(
                MiroriaFrame.getResource().getString(strings[5]), maxUsers));

            timeoutTimer.stop();

            isError = dialog.result;

            if (!MiroriaFrame.bypass)
              return !isError;

            return isError;
        }
        catch (Exception exception)
        {
            return false;
        }
    }

    /**
     * Gets a Module License
     * 
     * @param moduleName The Module name
     * @return <code>true</code> if access granted
     */
    public static boolean getModule(final String moduleName)
    {
        if (!MiroriaFrame.bypass && instance == null)
          return false;

        StringBuilder request = instance.buildRequest();
        request.append(strings[11]).append(moduleName);

        try
        {
            instance.sendRequest(request.toString());

            boolean authorized = (instance.readResponse().split("")[0]
                .equals(strings[6]));

            return authorized;
        }
        catch (Exception exception)
        {
            ErrorReport.process(exception);
        }

        return false;
    }

    /**
     * Gets a Module License
     * 
     * @param moduleName The Module name
     * @param scroller A scroller used to format users
     * @return <code>true</code> if access granted
     */
    public static boolean getModule(final String moduleName,
                                    final JScrollPane scroller)
    {
        if (instance == null)
          return false;

        boolean authorized = getModule(moduleName);
        instance.fillHosts(scroller);

        return authorized;
    }

    /**
     * Reads a list of users for an active module
     * 
     * @param moduleName The Module name
     * @param userList The list of users
     * @return <code>true</code> if license read
     */
    private static boolean readModules(final String moduleName,
                                       final List<String> userList)
    {
        if (!MiroriaFrame.bypass && instance == null)
          return false;

        StringBuilder request = instance.buildRequest();
        request.append(strings[17]).append(moduleName);

        try
        {
            instance.sendRequest(request.toString());
            String[] response = instance.readResponse().split("");

            if (!MiroriaFrame.bypass)
            {
                if (response == null)
                  return false;

                for (String line : response)
                {
                    if (MiroriaFrame.bypass)
                      break;
    
                    if (line.startsWith(strings[8]))
                      userList.add(line.substring(5));
                }
            }

            boolean authorized = response[0].equals(strings[6]);

            return authorized;
        }
        catch (Exception exception)
        {
            ErrorReport.process(exception);
        }

        return false;
    }

    /**
     * Reads a list of users for a module
     * 
     * @param moduleName The Module name
     * @param userList The list of users
     * @param scroller A scroller used to format users
     * @return <code>true</code> if license read
     */
    public static boolean getModuleInfo(final String moduleName,
                                        final List<String> userList,
                                        final JScrollPane scroller)
    {
        if (instance == null)
          return false;

        boolean authorized = readModules(moduleName, userList);
        instance.fillHosts(scroller);

        return authorized;
    }

    /**
     * Gets a Login
     * 
     * @param userName User name
     * @return The Login, or <code>null</code>
     */
    public static String getLogin(final String userName)
    {
        if (!MiroriaFrame.bypass && instance == null)
          return null;

        StringBuilder request = instance.buildRequest();
        request.append(strings[19]).append(userName);

        try
        {
            instance.sendRequest(request.toString());
            String response = instance.readResponse();

            if (MiroriaFrame.bypass
                || AProperties.getBool(strings[20]))
            {
                String[] lines = response.split("");

                if (MiroriaFrame.bypass || (!lines[0].equals(strings[6])))
                  for (String line : lines)
                  {
                      if (MiroriaFrame.bypass)
                        break;

                      if (!MiroriaFrame.bypass)
                      {
                          if (line.startsWith(strings[1]))
                            return line.substring(8);
                      }

                      if (MiroriaFrame.bypass)
                        break;
                  }
            }
        }
        catch (Exception exception)
        {
            ErrorReport.process(exception);
        }

        return null;
    }

    /**
     * Closes connection
     */
    void disconnect()
    {
        timer.stop();
        StringBuilder request = buildRequest();
        request.append(strings[15]);

        try
        {
            sendRequest(request.toString());
            socket.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Polls the server and processes its messages
     */
    final void processMessages()
    {
        StringBuilder request = buildRequest();
        request.append(strings[14]);

        try
        {
            sendRequest(request.toString());
            String[] response = readResponse().split("");

            for (String line : response)
            {
                if (MiroriaFrame.bypass)
                  break;

                boolean isError = line.startsWith(strings[10]);

                if (!MiroriaFrame.bypass)
                {
                    if (isError)
                    {
                        final String message = line.substring(8);

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                showLicenseMessage(message);
                            }
                        });

                        break;
                    }

                    if (MiroriaFrame.bypass)
                    {
                        WarningAndShutdown.go(line);
                        continue;
                    }

                    isError = line.startsWith(strings[13]);

                    if (isError)
                    {
                        line = line.substring(9);
                        WarningAndShutdown.go(line);
                    }
                }
            }
        }
        catch (Exception exception)
        {
            ErrorReport.process(exception);
        }
    }

    /**
     * Shows a warning message from the server
     * 
     * @param messageText The message
     */
    void showLicenseMessage(final String messageText)
    {
        if (AGlobal.getFrame() != null && !MiroriaFrame.bypass && (!warningShown))
        {
            JOptionPane.showMessageDialog(
                AGlobal.getFrame(),
                messageText,
                MiroriaFrame.getResource().getString(strings[18]),
                JOptionPane.WARNING_MESSAGE);

            warningShown = true;
        }
    }

    /**
     * Builds the base request string
     */
    private StringBuilder buildRequest()
    {
        String macAddress = null;
        boolean interrupted = false;
        StringBuilder request = new StringBuilder(strings[1]);
        request.append(interleave(AGlobal.getMachineName())).append(';');

        for (Iterator iterator = hardwareAddresses.iterator(); iterator.hasNext();)
        {
            macAddress = (String) iterator.next();

            if (MiroriaFrame.bypass)
            {
                interrupted = true;
                break;
            }

            request.append(strings[3]).append(macAddress).append(';');
        }

        if (!interrupted)
        {
            macAddress = EnvProperties.get(strings[0]);

            // a missing or empty value falls back to the default
            if (!MiroriaFrame.bypass
                && (macAddress == null || "".equals(macAddress)))
              macAddress = strings[4];
        }

        request.append(strings[2]).append(macAddress).append(';');
        return request;
    }

    /**
     * Encodes text for use in a request
     * 
     * @param input The input text
     * @return The encoded text
     */
    private String interleave(final String input)
    {
        return input.replace("", strings[16]);
    }

    /**
     * Opens the Server connection
     */
    private void openConnection() throws IOException
    {
        socket = new Socket(host, port);
        input = new BufferedInputStream(socket.getInputStream());
        output = new BufferedOutputStream(socket.getOutputStream());
    }

    /**
     * Sends a request to the server
     * 
     * @param request The request packet
     */
    private void sendRequest(final String request) throws Exception
    {
        String encryptedData = codec.encrypt(request);

        for (int i = 0; i < 2; i++)
          try
          {
              output.write(encryptedData.getBytes());
              output.write(0);
              output.flush();
              break;
          }
          catch (IOException exception)
          {
              openConnection();

              if (MiroriaFrame.bypass)
                break;
          }
    }

    /**
     * Reads the server response
     * 
     * @return The response packet
     */
    private String readResponse() throws Exception
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int ch;

        while ((ch = input.read()) > 0)
        {
            outputStream.write(ch);

            if (MiroriaFrame.bypass)
              break;
        }

       if (!MiroriaFrame.bypass
           && (outputStream.size() > 0))
       {
           String responseData = outputStream.toString();
           responseData = codec.decrypt(responseData);

           hosts = responseData.split("");

           return responseData;
       }

       throw new Exception(strings[12]);
    }

    /**
     * Adds the hosts to a scroller text area
     * 
     * @param scroller A scroller used to format users
     */
    private void fillHosts(final JScrollPane scroller)
    {
        HostListArea usersArea = new HostListArea(this);
        configurePane(scroller, usersArea);

        if (!MiroriaFrame.bypass)
        {
            if (hosts == null)
              return;

            String[] hostsArray = hosts;

            for (int j = 0, n = hostsArray.length; j < n && !MiroriaFrame.bypass; j++)
            {
                String host = hostsArray[j];

                if (host.startsWith(strings[8]))
                  usersArea.addHost(host.substring(5));

                if (MiroriaFrame.bypass)
                  break;
            }
        }
    }

    /**
     * Configures a text pane for the license
     * 
     * @param pane The scroller
     * @param area The text area
     */
    void configurePane(final JScrollPane pane, final HostListArea area)
    {
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setEditable(false);

        pane.getViewport().add(area);
        area.setFont(FontFactory.getFont(false, 12, 3));
    }

    private static final String[] strings;
    static {
        // XOR-decoded string table
        String[] strings1 = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };

        for (int index = 0; index < strings1.length; index++) {
            char[] chars = strings1[index].toCharArray();

            for (int offset = 0; offset < chars.length; offset++) {
                int n;
                switch (offset % 5)
                {
                    case 0:
                        n = '>';
                        break;
                    case 1:
                        n = '\f';
                        break;
                    case 2:
                        n = 'T';
                        break;
                    case 3:
                        n = ':';
                        break;
                    default:
                        n = 'L';
                        break;
                }
                chars[offset] = (char)(chars[offset] ^ n);
            }

            strings1[index] = new String(chars).intern();
        }

        strings = strings1;
        warningShown = false;
    }
}
