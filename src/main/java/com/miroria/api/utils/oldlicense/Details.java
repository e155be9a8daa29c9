/*
 * Builds a readable summary of the license held by the static LicenseHandler. The File constructor
 * only stores the file and sets the application name; the license is checked against that file
 * when isReadable is called. The String constructor checks the given license text at once and
 * leaves file null. getDescription joins the user name, the maximum user count, module lines with
 * optional expiry dates, one label per licensed feature and the raw license string, taking every
 * label from a masked string table. main runs this path against a fixed file.
 */
package com.miroria.api.utils.oldlicense;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class Details
{
    public Details(File file)
    {      
        this.file = file;
        // The application name is set on the shared handler here, before isReadable runs its
        // check.
        LicenseHandler.setAppName(STRINGS[23]);
    }

    public Details(String licStr)
    {
        // Only the handler's static state records the result; this instance keeps no file.
        LicenseHandler.checkLicense(licStr);
    }

    public boolean isReadable()
    {
        return LicenseHandler.checkLicense( file );
    }

    public String getUserName()
    {
        return LicenseHandler.getUserName();
    }

    public String getDescription()
    {
        String desc = "";
        desc += STRINGS[5] + LicenseHandler.getUserName() + "\n";
        desc += STRINGS[21] + LicenseHandler.getMaxUsers() + "\n";
        desc += "\n";

        // Module 0 always adds text: its label and date when licensed, or a fallback with no
        // newline added after it. Modules 2 to 5 appear only when licensed, and module 1 is never
        // listed.
        if( LicenseHandler.permissionOfModule( 0 )
            == LicenseHandler.PERMISSION_YES )
            desc += STRINGS[3] + checkDate(0) + "\n";
        else
            desc += STRINGS[12];

        if( LicenseHandler.permissionOfModule( 2 )
            == LicenseHandler.PERMISSION_YES )
            desc += STRINGS[17] + checkDate(2) + "\n";
        if( LicenseHandler.permissionOfModule( 3 )
            == LicenseHandler.PERMISSION_YES )
            desc += STRINGS[9] + checkDate(3) + "\n";
        if( LicenseHandler.permissionOfModule( 4 )
            == LicenseHandler.PERMISSION_YES )
            desc += STRINGS[0] + checkDate(4) + "\n";
        if( LicenseHandler.permissionOfModule( 5 )
            == LicenseHandler.PERMISSION_YES )
            desc += STRINGS[14] + checkDate(5) + "\n";

        desc += "\n";

        // Each licensed feature appends its label in this fixed order, and no newline is added
        // between them here.
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_AUTOIMAGE ) )
            desc += STRINGS[4];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_BREAST ) )
            desc += STRINGS[16];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_DIARY ) )
            desc += STRINGS[7];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_HIS ) )
            desc += STRINGS[8];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_HL7 ) )
            desc += STRINGS[2];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_IMAGEVIEWER ) )
            desc += STRINGS[15];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_INFERTILITY ) )
            desc += STRINGS[20];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_LAB_INTERFACE ) )
            desc += STRINGS[1];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_MEASUREMENTDATA ) )
            desc += STRINGS[19];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_MIDWIFE ) )
            desc += STRINGS[18];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_MRI ) )
            desc += STRINGS[6];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_SIMPLE ) )
            desc += STRINGS[11];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_TRANSLATE ) )
            desc += STRINGS[10];
        if( LicenseHandler.permissionOfFeature( LicenseHandler.FEATURE_TWAIN ) )
            desc += STRINGS[13];

        desc += "\n";
        // After a blank line, the raw license string closes the description.
        desc += LicenseHandler.getLicenseString() + "\n";

        return desc;
    }
    
    /**
     * With no expiry date this returns an empty string, so the module line ends right after its
     * label. Otherwise it returns a prefix and the date in the default locale's medium style.
     */
    private String checkDate(int id)
    {
        Date date = LicenseHandler.getExpDate( id );
        if (date == null)
            return "";
        return STRINGS[24] + DateFormat.getDateInstance().format(date);
    }

   /*////////////
   // properties
   ///////////*/

    File file;

   /*//////////////
   // static stuff
   //////////////*/

    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored masked with a repeating five-value XOR key
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= maskAt(i);
        // Interned, so equal unmasked labels share one instance.
        return new String(chars).intern();
    }

    /**
     * The key cycles by position modulo five: index 0 uses 47, and index 6 gives 6 % 5 = 1, so key
     * 74.
     */
    private static int maskAt(int index)
    {
        switch (index % 5)
        {
            case 0: return 47;
            case 1: return 74;
            case 2: return 45;
            case 3: return 97;
            default: return 122;
        }
    }
    
   /**
    * Test function
    */

    public static void main( String[] args )
    {
        // Index 22 names the test license file; the description is printed only when the check on
        // that file succeeds.
        Details details = new Details( new File( STRINGS[22] ));
        if( details.isReadable())
        {
            System.out.println(details.getDescription());
        }
    }
}
