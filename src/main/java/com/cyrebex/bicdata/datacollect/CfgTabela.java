/*
 * Stores a table's settings: enabled flag, name, record size, key length, two optional extra
 * segments each with a start and a size, and a policy for entries that do not exist. getConfig
 * writes them as a "[Id]" section with S/N booleans and numbers as decimal text. setConfig parses
 * them back, with numbers going through toInt. Several stored keys differ from the field names,
 * for example tamReg is "Reg" and IniExtra1 is "Extra1Ini". Both methods must therefore use the
 * same key strings.
 */
package com.cyrebex.bicdata.datacollect;

public class CfgTabela {
    private String Id = "";
    private boolean usar = false;
    private String nome = "";
    /**
     * Numeric settings start at 0, which is also what toInt returns for unreadable values.
     */
    private int tamReg = 0;
    private int chaveTam = 0;
    private boolean extra1 = false;
    private int tamExtra1 = 0;
    private int IniExtra1 = 0;
    private boolean extra2 = false;
    private int tamExtra2 = 0;
    private int IniExtra2 = 0;
    /**
     * Defaults to Perguntar, and converteInexistente also falls back to Perguntar for unknown
     * text.
     */
    private eInexistente inexistente = eInexistente.Perguntar;

    /**
     * getConfig writes these by name, and converteInexistente maps the names back.
     */
    public enum eInexistente {
        Aceitar,
        Perguntar,
        Negar,
    }

    public CfgTabela(String Id) {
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

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getTamReg() {
        return tamReg;
    }

    public void setTamReg(int tamReg) {
        this.tamReg = tamReg;
    }

    public int getChaveTam() {
        return chaveTam;
    }

    public void setChaveTam(int chaveTam) {
        this.chaveTam = chaveTam;
    }

    public boolean isExtra1() {
        return extra1;
    }

    public void setExtra1(boolean extra1) {
        this.extra1 = extra1;
    }

    public int getTamExtra1() {
        return tamExtra1;
    }

    public void setTamExtra1(int tamExtra1) {
        this.tamExtra1 = tamExtra1;
    }


    public int getIniExtra1() {
        return IniExtra1;
    }
    public void setIniExtra1(int IniExtra1) {this.IniExtra1 = IniExtra1;}

    public boolean isExtra2() {
        return extra2;
    }

    public void setExtra2(boolean extra2) {
        this.extra2 = extra2;
    }

    public int getTamExtra2() {
        return tamExtra2;
    }

    public void setTamExtra2(int tamExtra2) {
        this.tamExtra2 = tamExtra2;
    }

    public int getIniExtra2() {
        return IniExtra2;
    }
    public void setIniExtra2(int IniExtra2) {
        this.IniExtra2 = IniExtra2;
    }

    public eInexistente getInexistente() {
        return inexistente;
    }

    public void setInexistente(eInexistente inexistente) {
        this.inexistente = inexistente;
    }

    /**
     * Writes the start of each extra segment before its size. setConfig does not depend on line
     * order.
     */
    public String getConfig(){
        String cfg = "";
        cfg += "["+Id+"]"+"\r\n";
        cfg += "Usar=" + converteSN(usar)+"\r\n";
        cfg += "Nome=" + nome+"\r\n";
        cfg += "Reg=" + tamReg +"\r\n";
        cfg += "ChaveTam=" + chaveTam +"\r\n";
        cfg += "Extra1=" + converteSN(extra1)+"\r\n";
        cfg += "Extra1Ini=" + IniExtra1 +"\r\n";
        cfg += "Extra1Tam=" + tamExtra1 +"\r\n";
        cfg += "Extra2=" + converteSN(extra2)+"\r\n";
        cfg += "Extra2Ini=" + IniExtra2 +"\r\n";
        cfg += "Extra2Tam=" + tamExtra2 +"\r\n";
        cfg += "Inexistente=" + inexistente.toString() +"\r\n";
        return cfg;
    }

    /**
     * A numeric line such as "Reg=" splits into one part and is skipped, so the field keeps its
     * value and does not become 0.
     */
    public void setConfig(String c){
        String[] linhas = c.split("\\n");
        String[] campos;
        for(int i=0;i<linhas.length;i++){
            campos = linhas[i].split("=");
            if (campos.length==2){
                if (campos[0].equals("Usar"))
                    usar = converteSN(campos[1]);
                else if (campos[0].equals("Nome"))
                    nome = campos[1];
                else if (campos[0].equals("Reg"))
                    tamReg = toInt(campos[1]);
                else if (campos[0].equals("ChaveTam"))
                    chaveTam = toInt(campos[1]);
                else if (campos[0].equals("Extra1"))
                    extra1 = converteSN(campos[1]);
                else if (campos[0].equals("Extra1Ini"))
                    IniExtra1 = toInt(campos[1]);
                else if (campos[0].equals("Extra1Tam"))
                    tamExtra1 = toInt(campos[1]);
                else if (campos[0].equals("Extra2"))
                    extra2 = converteSN(campos[1]);
                else if (campos[0].equals("Extra2Ini"))
                    IniExtra2 = toInt(campos[1]);
                else if (campos[0].equals("Extra2Tam"))
                    tamExtra2 = toInt(campos[1]);
                else if (campos[0].equals("Inexistente"))
                    inexistente = converteInexistente(campos[1]);
            }
        }
    }

    /**
     * Only "Negar" and "Aceitar" are recognised. Every other string, including "Perguntar",
     * returns Perguntar.
     */
    private eInexistente converteInexistente(String c){
        if (c.equals("Negar"))
            return eInexistente.Negar;
        else if (c.equals("Aceitar"))
            return eInexistente.Aceitar;
        else
            return eInexistente.Perguntar;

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
        if (b.equals("S"))
            return true;
        else
            return false;
    }

    /**
     * Any parse failure gives 0, for example "12a", "" or a value outside the int range.
     */
    private int toInt(String s){
        int retorno;
        try {
            retorno = Integer.parseInt(s);
        }catch (Exception e){
            retorno = 0;
        }
        return retorno;
    }
}
