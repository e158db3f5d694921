/*
 * Holds one contact's details as seven independent strings: name, phone, email, address, company,
 * post code and note. The constructor fills every field at once, and each setter replaces a single
 * field afterwards. No value is checked or normalized, so null or empty strings are stored and
 * returned unchanged.
 */
package app.model;

/**
 * 联系人信息实体类
 */

public class ContactInfo {

    private String name;
    private String phone;
    private String email;
    private String address;
    private String company;
    private String postCode;
    private String note;


    /**
     * Arguments are taken by position in the order name, phone, email, address, company, postCode,
     * note; swapping two string arguments still compiles but puts the data in the wrong field.
     */
    public ContactInfo(String name, String phone, String email, String address, String company, String postCode, String note) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.company = company;
        this.postCode = postCode;
        this.note = note;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getNote() {
        return note;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostCode() {
        return postCode;
    }


    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }


}
