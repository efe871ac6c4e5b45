package com.cyrebex.bicdata.datacollect;

/**
 * One entry of a pick list: the item code and its description.
 */
public class itemItem {
    private String item = "";
    private String descricao = "";

    public itemItem(String item, String descricao) {
        this.item = item;
        this.descricao = descricao;
    }

    public String getItem() {
        return item;
    }

    public String getDescricao() {
        return descricao;
    }
}
