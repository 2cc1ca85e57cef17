/*
 * Pairs a familyGroupSn string with a nested DoctorInfo object and an int type, giving one record
 * that ties a family group to its medical data.
 */
package com.yk2020.rbtuser.main.model;

public class Doctor {

    private String familyGroupSn;
    private DoctorInfo medicalData;
    /**
     * type is a plain int, so it reads 0 until setType is called.
     */
    private int type;

    public String getFamilyGroupSn() {
        return familyGroupSn;
    }

    public void setFamilyGroupSn(String familyGroupSn) {
        this.familyGroupSn = familyGroupSn;
    }

    public DoctorInfo getMedicalData() {
        return medicalData;
    }

    public void setMedicalData(DoctorInfo medicalData) {
        this.medicalData = medicalData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
