/*
 * Application-wide state shared by the screens: the current module, admin flag, license flag, the
 * bicutil helper and the DCConfigs holder. It also holds small string and number helpers, and the
 * license key derivation used by MainActivity.verlic, which compares aquece(pegaserial(), ids)
 * with the stored key file.
 */
package com.cyrebex.bicdata.datacollect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MyApp extends Application {
    bicutil BicUtil;
    public String user_R;
    public String senha_R;
    public String codIMG;
    private boolean useradmin;
    private String pastadarede;
    public String codigodeBarra;
    public Boolean LICENCIADO;
    /**
     * Product code passed to aquece, which returns null unless it is exactly 7 characters.
     */
    public String ids="OC01001";
    /**
     * Module in use until the user picks another one in the module dialog.
     */
    public String modulo="inventario";
    public DCConfigs DC = new DCConfigs();

    public void autentica(boolean confirma) {
        useradmin = confirma;
    }

    public boolean admin() {return useradmin;}

    public void setAdmin(boolean confirma) {useradmin = confirma;}

    public void setapasta(String quenome) {
        pastadarede=quenome;
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, such as "1e3" or "NaN". A null input
     * throws NullPointerException, which this catch does not cover.
     */
    public boolean isNumeric(String strNum) {
        boolean ret = true;
        try {
            Double.parseDouble(strNum);
        }catch (NumberFormatException e){
            ret = false;
        }
        return ret;
    }

    public static String padLeft(String stringToPad, int size) {
        // Every space in the formatted result becomes '0', including spaces that were inside the
        // input.
        stringToPad = String.format("%0$" + size + "s", stringToPad).replace(" ", "0");
        return stringToPad;
    }

    /**
     * Left-aligns to the given width with trailing spaces, so ("abc", 6) gives "abc   "; longer
     * strings are not cut.
     */
    public static String padRight(String stringToPad, int size) {
        stringToPad = String.format("%1$-" + size + "s", stringToPad);
        return stringToPad;
    }

    /**
     * Result is never negative when y is positive, for example mod(-7, 12) gives -7 + 12 = 5. A y
     * of 0 throws ArithmeticException.
     */
    public int mod(int x, int y){
        int result = x % y;
        return result < 0? result + y : result;
    }

    // Derives the license key from the device serial and the product code
    public String aquece(String interno, String idx) {
        // A null return ends the license check in MainActivity.verlic with a mismatch.
        if (idx.length() != 7 || interno.length() <= 5) return null;
        String interno1 = padRight(interno, 21);
        // The padding spaces become '*' markers, which are later replaced by letters from the
        // table.
        interno1 = interno1.replace(" ", "*");
        String lista = "B@5@P@G@2@H@T@0@F@I@C@E@R@X@A@3@Z@J@W@9@Q@Y@S@8@V@7@U@P@4@M@K@E@1";
        String[] letras = lista.split("@");
        Integer totLET = 0;
        // Weighted sum over the characters: a digit adds its value and any other character except
        // '*' adds its char code, each times its 1-based position. For example, "7" at position 3
        // adds 21.
        for (Integer i = 0; i < interno1.length(); i++) {
            int valor;
            String carac = interno1.substring(i, i + 1);
            if ("0123456789".indexOf(carac) >= 0) {
                valor = Integer.parseInt(carac);
                totLET += (valor * (i + 1));
            } else if (!carac.equals("*")) {
                valor = (int) carac.charAt(0);
                totLET += (valor * (i + 1));
            }
        }
        // A value from 0 to 11 that shifts which table letters fill the '*' slots.
        int indmod = mod(totLET, 12);
        String novointerno = "";
        for (int i = 0; i < interno1.length(); i++) {
            if (interno1.substring(i, i + 1).equals("*"))
                novointerno += letras[i + 1 + indmod];
            else
                novointerno += interno1.substring(i, i + 1);
        }
        String internofinal = "";
        Integer pos;
        Integer eca = 0;
        Integer totvarint=0;
        // Works through the padded serial in groups of three. For 21 characters this gives 7
        // groups, each paired with a different ids character in the order 2, 4, 6, 7, 5, 3, 1.
        for (pos = 0; pos < novointerno.length(); pos += 3) {
            if (pos == 0) eca = 2;
            if (pos == 3) eca = 4;
            if (pos == 6) eca = 6;
            if (pos == 9) eca = 7;
            if (pos == 12) eca = 5;
            if (pos == 15) eca = 3;
            if (pos == 18) eca = 1;
            Integer dff = (int) idx.charAt(eca - 1) +
                          (int) novointerno.charAt(pos) +
                          (int) novointerno.charAt(pos +1) +
                          (int) novointerno.charAt(pos + 2);
            String varint = String.valueOf(dff);
            // Each group's sum is multiplied by the char code of the group's first character and
            // reduced mod 33 to pick a table letter. Each such value is also added to the running
            // total.
            String varint1 = String.valueOf(Integer.parseInt(varint) * (int) novointerno.charAt(pos));
            String varint2 = String.valueOf(mod(Integer.parseInt(varint1), 33));
            totvarint += Integer.parseInt(varint2);
            internofinal += letras[Integer.parseInt(varint2)];
        }
        // Two letters chosen from the total mod 27 and mod 31 wrap the group letters, so a
        // 21-character serial gives a 9-letter key.
        internofinal = letras[mod(totvarint, 27)] + internofinal + letras[mod(totvarint, 31)];
        return internofinal;
    }



    /**
     * Returns Build.SERIAL, or the secure ANDROID_ID when SERIAL equals Build.UNKNOWN; the
     * returned value is what verlic passes to aquece.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String pegaserial(){
        String serialNumber = null;
        if (Build.SERIAL != Build.UNKNOWN) {
            serialNumber = Build.SERIAL;
         } else {
            serialNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        PackageManager pm = getPackageManager();
        int hasPerm = pm.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
        if (hasPerm == PackageManager.PERMISSION_GRANTED) {
            String simSerialNo = telephonyManager.getSimSerialNumber() + "--";
            simSerialNo += telephonyManager.getDeviceSoftwareVersion() + "--";
            simSerialNo += telephonyManager.getDeviceId() + "--";
        }
            StringBuilder versioninfo = new StringBuilder();
            versioninfo.append("PRODUCT").append(" ").append(Build.PRODUCT).append("\n");
            versioninfo.append("BOARD").append(" ").append(Build.BOARD).append("\n");
            versioninfo.append("BOOTLOADER").append(" ").append(Build.BOOTLOADER).append("\n");
            versioninfo.append("BRAND").append(" ").append(Build.BRAND).append("\n");
            versioninfo.append("DEVICE").append(" ").append(Build.DEVICE).append("\n");
            versioninfo.append("DISPLAY").append(" ").append(Build.DISPLAY).append("\n");
            versioninfo.append("FINGERPRINT").append(" ").append(Build.FINGERPRINT).append("\n");
            versioninfo.append("HARDWARE").append(" ").append(Build.HARDWARE).append("\n");
            versioninfo.append("HOST").append(" ").append(Build.HOST).append("\n");
            versioninfo.append("ID").append(" ").append(Build.ID).append("\n");
            versioninfo.append("MANUFACTURER").append(" ").append(Build.MANUFACTURER).append("\n");
            versioninfo.append("MODEL").append(" ").append(Build.MODEL).append("\n");
            versioninfo.append("PRODUCT").append(" ").append(Build.PRODUCT).append("\n");
            versioninfo.append("SERIAL").append(" ").append(Build.SERIAL).append("\n");
            versioninfo.append("TAGS").append(" ").append(Build.TAGS).append("\n");
            versioninfo.append("TIME").append(" ").append(Build.TIME).append("\n");
            versioninfo.append("TYPE").append(" ").append(Build.TYPE).append("\n");
            versioninfo.append("USER").append(" ").append(Build.USER).append("\n");
        return serialNumber;
    }
}
