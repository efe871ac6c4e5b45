/*
 * Stores an enabled flag and a format string. getConfig serialises them as a "[Id]" section with
 * Usar (S/N) and Formato lines, and setConfig reads only those two keys back.
 */
package com.cyrebex.bicdata.datacollect;

public class CfgData {
    private String Id;
    private boolean usar = false;
    private String formato = "";

    public CfgData(String Id) {
        this.Id = Id;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public boolean isUsar() {
        return usar;
    }

    public void setUsar(boolean usar) {
        this.usar = usar;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public String getConfig(){
        String cfg = "";
        cfg += "["+Id+"]"+"\r\n";
        cfg += "Usar=" + converteSN(usar)+"\r\n";
        cfg += "Formato=" + formato+"\r\n";
        return cfg;
    }

    /**
     * An empty value, or one containing '=', does not give exactly two parts. The line is skipped
     * and the field keeps its current value.
     */
    public void setConfig(String c){
        String[] linhas = c.split("\\n");
        String[] campos;
        for(int i=0;i<linhas.length;i++){
            campos = linhas[i].split("=");
            if (campos.length==2){
                if (campos[0].equals("Usar"))
                    usar = converteSN(campos[1]);
                else if (campos[0].equals("Formato"))
                    formato = campos[1];
            }
        }
    }

    private String converteSN(boolean b){
        if (b)
            return "S";
        else
            return "N";
    }

    /**
     * Any value other than the exact "S" is false.
     */
    private boolean converteSN(String b){
        if (b.equals("S"))
            return true;
        else
            return false;
    }


}
