package jaldevel.logic;

import java.util.Locale;

/**
 * The lab customer's data, stored in data/User.xml. The number identifies the customer in every
 * order (at least 6 characters), and the numeric workplace is the first part of every order number.
 */
public class UserInfo {
    private String number;
    private String workplace;
    private String name;
    private String company;
    private String address;
    private String city;
    private String zip;
    private String country;
    private String phone;
    private String email;
    private Locale locale;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The default locale while none is stored; never null.
     */
    public Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * True when the number has at least 6 characters and the workplace is a whole number.
     */
    public boolean isValid() {
        if (number == null || number.length() < 6) {
            return false;
        }
        try {
            Integer.parseInt(workplace);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
