/*
 * Stores a printer's enabled flag and name. It writes them under lowercase keys "usar" and "nome"
 * in a "[id]" section, with the flag as "true"/"false" rather than S/N, and reads those keys back
 * in setConfig.
 */
package com.cyrebex.bicdata.datacollect;

public class CfgPrinter {
    private String id = "";
    private boolean usar;
    /**
     * Exposed through getNome and setNome.
     */
    private String PrinterBT = "";

    public CfgPrinter(String id) {
        this.id = id;
    }
    public boolean getUsar(){
        return this.usar;
    }

    public void setUsar(boolean valor){
         this.usar = valor;
    }

    public String getNome(){
        return this.PrinterBT;
    }

    public void setNome(String nome){
        this.PrinterBT = nome;
    }

    public String getConfig(){
        String cfg = "";
        cfg += "["+this.id+"]"+"\r\n";
        cfg += "usar=" + this.usar +"\r\n";
        cfg += "nome=" + this.PrinterBT+"\r\n";
        return cfg;
    }

    public void setConfig(String c){
        String[] linhas = c.split("\\n");
        String[] campos;
        for(String s: linhas){
            campos = s.split("=");
            if (campos.length==2){
                // Boolean.valueOf gives true only for "true" in any letter case.
                if (campos[0].equals("usar"))
                    usar = Boolean.valueOf(campos[1]);
                else if (campos[0].equals("nome"))
                    PrinterBT = campos[1];
            }
        }
    }
}
