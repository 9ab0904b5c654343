package com.talbeno.pocketpill.pillreminder.model;

import com.google.a.a.c_2;

/**
 * Model for patient info of a medication
 */
public class PatientInfo {

    @c_2(a = "userId")
    public String userId;

    @c_2(a = "profileId")
    public String profileId;

    @c_2(a = "self")
    public boolean self;

    @c_2(a = "mob")
    public String mob;

    @c_2(a = "relation")
    public String relation;

    @c_2(a = "patientName")
    public String patientName;
}
