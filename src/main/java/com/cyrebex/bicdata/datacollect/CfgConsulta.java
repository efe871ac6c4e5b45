/*
 * Stores a query's enabled flag and grouping text. getConfig writes them as a "[Id]" section with
 * Usar (S/N) and Agrupamento lines, and setConfig parses those two keys back, ignoring all other
 * lines.
 */
package com.cyrebex.bicdata.datacollect;

public class CfgConsulta {
    private String Id = "";
    private boolean usar = false;
    private String agrupamento= "";

    public CfgConsulta(String Id) {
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

    public String getAgrupamento() {
        return agrupamento;
    }

    public void setAgrupamento(String agrupamento) {
        this.agrupamento = agrupamento;
    }

    public String getConfig(){
        String cfg = "";
        cfg += "["+Id+"]"+"\r\n";
        cfg += "Usar=" + converteSN(usar)+"\r\n";
        cfg += "Agrupamento=" + agrupamento+"\r\n";
        return cfg;
    }

    /**
     * A line such as "Agrupamento=" splits into one part and is skipped, so setConfig can never
     * clear the grouping back to "".
     */
    public void setConfig(String c){
        String[] linhas = c.split("\\n");
        String[] campos;
        for(int i=0;i<linhas.length;i++){
            campos = linhas[i].split("=");
            if (campos.length==2){
                if (campos[0].equals("Usar"))
                    usar = converteSN(campos[1]);
                else if (campos[0].equals("Agrupamento"))
                    agrupamento = campos[1];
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
     * Only the exact string "S" counts as true.
     */
    private boolean converteSN(String b){
        return b.equals("S");
    }


}
