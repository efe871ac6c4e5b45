/*
 * Serializable record of one collected entry: ID, code, description, quantity, sector and two
 * extra text fields, each with a plain getter and setter. Fields start as empty strings and 0, so
 * the no-argument constructor yields no null fields.
 */
package com.cyrebex.bicdata.datacollect;

import java.io.Serializable;

public class regColeta implements Serializable {
    private String ID = "";
    private String Codigo = "";
    private String Descricao = "";
    /**
     * A double, so fractional quantities can be stored.
     */
    private double Qtd = 0;
    private String Setor = "";
    private String Comp1 = "";
    private String Comp2 = "";
    public regColeta(){}

    /**
     * Arguments are stored exactly as given, in field order, so passing null here leaves that
     * field null.
     */
    public regColeta(String ID, String codigo, String descricao,
                     double qtd, String setor, String comp1,
                     String comp2) {
        this.ID = ID;
        this.Codigo = codigo;
        this.Descricao = descricao;
        this.Qtd = qtd;
        this.Setor = setor;
        this.Comp1 = comp1;
        this.Comp2 = comp2;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public double getQtd() {
        return Qtd;
    }

    public void setQtd(double qtd) {
        Qtd = qtd;
    }

    public String getSetor() {
        return Setor;
    }

    public void setSetor(String setor) {
        Setor = setor;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getComp1() {
        return Comp1;
    }

    public void setComp1(String comp1) {
        Comp1 = comp1;
    }

    public String getComp2() {
        return Comp2;
    }

    public void setComp2(String comp2) {
        Comp2 = comp2;
    }

}
