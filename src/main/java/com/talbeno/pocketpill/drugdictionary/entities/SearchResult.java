/*
 * Gathers the generic drugs, brands and groups returned by one search into three separate lists.
 */
package com.talbeno.pocketpill.drugdictionary.entities;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "fts")
public class SearchResult {

	/**
	 * Lists start empty, so getters return an empty list instead of null until a setter replaces
	 * it. Getters hand out the live list, so a caller that adds to it changes this result.
	 */
	private List<GenericDrug> genericDrugs = new ArrayList<GenericDrug>();
	private List<Brands> brands = new ArrayList<Brands>();
	private List<Groups> groups = new ArrayList<Groups>();

	public List<Brands> getBrands() {
		return brands;
	}

	public List<GenericDrug> getGenericDrugs() {
		return genericDrugs;
	}

	public List<Groups> getGroups() {
		return groups;
	}

	public void setBrands(List<Brands> brands) {
		this.brands = brands;
	}

	public void setGenericDrugs(List<GenericDrug> genericDrugs) {
		this.genericDrugs = genericDrugs;
	}

	public void setGroups(List<Groups> groups) {
		this.groups = groups;
	}
}
