/*
 * Holds license details as mutable properties and derives a signature from them. signRaw
 * serializes the object with JSONKit.toJsonString, and signature passes that text to
 * CryptoKit.getMD5. Both are computed on each call from the object's current state rather than
 * stored, so the signature is taken from whatever values are set when it is called.
 */
package group.rober.pdman.license;

import group.rober.pdman.kit.CryptoKit;
import group.rober.pdman.kit.JSONKit;

import java.io.Serializable;

public class  License implements Serializable,Cloneable {

    private  String machineId ;
    private  String machineOs ;
    private  String startDate ;
    private  String expiryDate ;
    private  String userName ;
    private  String mobilePhone ;
    private  String userCompany ;
    private  String userCompanyAddress ;
    /**
     * Starts as N until set otherwise.
     */
    private  String authorized ="N"  ;


    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineOs() {
        return machineOs;
    }

    public void setMachineOs(String machineOs) {
        this.machineOs = machineOs;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    public String getUserCompanyAddress() {
        return userCompanyAddress;
    }

    public void setUserCompanyAddress(String userCompanyAddress) {
        this.userCompanyAddress = userCompanyAddress;
    }

    public String getAuthorized() {
        return authorized;
    }

    public void setAuthorized(String authorized) {
        this.authorized = authorized;
    }

    /**
     * The text that signature is computed from; nothing is cached between calls.
     */
    public String signRaw()  {
        String jsonText = JSONKit.toJsonString(this);
        return jsonText;
    }


    /**
     * Recomputes signRaw on each call and returns the result of CryptoKit.getMD5 on it.
     */
    public String signature() {
        return CryptoKit.getMD5(signRaw());
    }
}
