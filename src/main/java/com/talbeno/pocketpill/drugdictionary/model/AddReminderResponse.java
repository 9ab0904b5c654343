/*
 * Gson-mapped reply to adding a pill reminder: a boolean result and the NamedEntity sent back.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;

public class AddReminderResponse {

    @SerializedName("addPillReminder")
    public boolean addPillReminder;

    @SerializedName("entity")
    public NamedEntity entity;
}
